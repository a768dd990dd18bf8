/*
 * Holds a grid of tile numbers and a parallel grid of collision flags, both indexed [column][row],
 * and draws them from one tileset image. Tiles are numbered from 1 in row-major order across the
 * tileset, 0 means nothing is drawn, and negative numbers are looked up in the animations list.
 * The collision methods visit only the tiles under a box and match a flag value exactly. The
 * layer's position comes from the inherited bounds, and its size is the column and row counts
 * times the tile size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Manages a matrix of tiles.
 */
public class TileLayer extends Actor {

	private int rows;
	private int cols;
	private int tileHeight;
	private int tileWidth;
	private int[][] tiles;
	private int[][] flags; 
	private Image tileset;
	/**
	 * Uses the tileWidth parameter, since the field is assigned only afterwards.
	 */
	private int tilesPerRow;
	/**
	 * Tile -k maps to entry k - 1; SafeList.get throws IndexOutOfBoundsException when that entry
	 * does not exist.
	 */
	private SafeList animations;
	
	public TileLayer(int cols, int rows, Image tileset, int tileWidth, int tileHeight) {
		this.cols = cols;
		this.rows = rows;
		tiles = new int[cols][rows];
		flags = new int[cols][rows];
		this.tileset = tileset;
		tilesPerRow = tileset.getWidth() / tileWidth;
		// Tile 0 means an empty cell that draw skips.
		fill(0, 0, cols, rows, 0);
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.bounds.width = cols * tileWidth;
		this.bounds.height = rows * tileHeight;
		
		this.animations = new SafeList();
	}
	
	// Fill rectangle with one tile
	public void fill(int x, int y, int w, int h, int tile) {
		// There is no bounds check: a rectangle reaching past the grid throws
		// ArrayIndexOutOfBoundsException.
		for (int i = x+w-1; i >= x; i--)
			for (int j = y+h-1; j >= y; j--)
				tiles[i][j] = tile;
	}
	
	// Set a tile
	public void setTile(int i, int j, int tile) {
		tiles[i][j] = tile;
	}
	
	// Set flag of a tile
	public void setFlag(int u, int v, int flag) {
		flags[u][v] = flag;
	}
	
	// Look up the tile behind a negative (animated) tile index
	public int resolveTile(int index) {
		// Tile -1 reads entry 0 and -3 reads entry 2; each entry must be an Integer.
		return ((Integer) animations.get(-index - 1)).intValue();
	}
	
	// Check for collision with flag
	public boolean collidesWith(Actor actor, int flag) {
		// Actor offsets are measured relative to the layer. Math.max clamps offsets left or above
		// the layer to 0, and division truncating toward zero also maps -15 through -1 to 0.
		int startTileX = Math.max(0, (actor.bounds.posX - this.bounds.posX) / tileWidth);
		int startTileY = Math.max(0, (actor.bounds.posY - this.bounds.posY) / tileHeight);
		// The +1 covers a box that straddles tile edges. An actor 20 wide at offset 10 gets tiles
		// 0 to 2, spanning pixels 0 to 47. If the actor is past the last column, end < start and
		// the loop never runs.
		int endTileX = Math.min(startTileX + actor.bounds.width / tileWidth + 1, cols - 1);
		int endTileY = Math.min(startTileY + actor.bounds.height / tileHeight + 1, rows - 1);
		int x1 = this.bounds.posX + startTileX * tileWidth;
		
		for (int u = startTileX; u <= endTileX; ++u) {
			int y1 = this.bounds.posY + startTileY * tileHeight;
			for (int v = startTileY; v <= endTileY; ++v) {
				// Rect.overlaps uses <= and >=, so touching an edge of a flagged tile already
				// counts as a collision.
				if ((flags[u][v] == flag) && actor.bounds.overlaps(x1, y1, tileWidth, tileHeight))
					return true;
				
				y1 += tileHeight;
			}
			
			x1 += tileWidth;
		}
		
		return false;
	}

	// Check for place-free collision with a flag (with tiles around)
	public boolean collidesWithBox(Actor actor, int flag, int offsetX, int offsetY,
				int boxWidth, int boxHeight) {
		// The probe box is placed relative to the actor's position.
		int startTileX = Math.max(0, (actor.bounds.posX + offsetX - this.bounds.posX) / tileWidth);
		// Same scan as collidesWith, but the tile range comes from the offset probe box instead of
		// the actor's own size.
		int startTileY = Math.max(0, (actor.bounds.posY + offsetY - this.bounds.posY) / tileHeight);
		int endTileX = Math.min(startTileX + boxWidth / tileWidth + 1, cols - 1);
		int endTileY = Math.min(startTileY + boxHeight / tileHeight + 1, rows - 1);
		int x1 = this.bounds.posX + startTileX * tileWidth;
		
		for (int u = startTileX; u <= endTileX; ++u) {
			int y1 = this.bounds.posY + startTileY * tileHeight;
			for (int v = startTileY; v <= endTileY; ++v) {
				if ((flags[u][v] == flag) && actor.bounds.overlapsMoved(offsetX, offsetY, boxWidth, boxHeight, x1, y1, tileWidth, tileHeight))
					return true;
				
				y1 += tileHeight;
			}
			
			x1 += tileWidth;
		}
		
		return false;
	}
	
	// Draw the matrix
	public void draw(Graphics g) {
		int tile, currentTile, offsetX, offsetY, drawX, drawY;
		int clipCx = g.getClipX(), clipCy = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		
		// Nothing is drawn when the layer lies wholly outside the current clip.
		if (!this.bounds.overlaps(clipCx, clipCy, clipWidth, clipHeight))
			return;

		// Only tiles under the clip are visited, clamped to the grid as in collidesWith.
		int startTileX	= Math.max(0, (clipCx - this.bounds.posX) / tileWidth);
		int startTileY	= Math.max(0, (clipCy - this.bounds.posY) / tileHeight);
		int endTileX	= Math.min(startTileX + clipWidth / tileWidth + 1, cols - 1);
		int endTileY 	= Math.min(startTileY + clipHeight / tileHeight + 1, rows - 1);
		
		for (int u = startTileX; u <= endTileX; ++u) {
			for (int v = startTileY; v <= endTileY; ++v) {
				tile = tiles[u][v];
				if (tile != 0) {
					if (tile < 0) {
						tile = resolveTile(tile);
					}
					// Each tile is clipped to its own cell, inside the caller's clip, so that only
					// one tile of the whole tileset image shows there.
					g.setClip(clipCx, clipCy, clipWidth, clipHeight);
					g.clipRect(this.bounds.posX + u * tileWidth, this.bounds.posY + v * tileHeight, tileWidth, tileHeight);
					// Tile numbers start at 1. With 8 tiles per row, tile 11 becomes index 10,
					// giving a source offset of 32 across and 16 down.
					currentTile = tile - 1;
					offsetX = currentTile % tilesPerRow * tileWidth;
					offsetY = currentTile / tilesPerRow * tileHeight;
					// The whole tileset is drawn shifted by that offset, so the chosen tile lands
					// on cell (u, v).
					drawX = this.bounds.posX + u * tileWidth - offsetX;
					drawY = this.bounds.posY + v * tileHeight - offsetY;
					g.drawImage(tileset, drawX, drawY, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		
		// Restores the caller's clip, which the per-tile clipping narrowed.
		g.setClip(clipCx, clipCy, clipWidth, clipHeight);
	}    
}
