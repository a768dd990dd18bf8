import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Any actor that uses a spritesheet.
 */
public class Sprite extends Actor {
	
	public Image image;
	private int[] frameIndices;
	private int frameCount;
	private int columns;
	private int rows;
	private int frameOffsetX;
	private int frameOffsetY;
	private int frame;
	
	public Sprite(Image image) {
		this.image = image;
		this.bounds.width = image.getWidth();
		this.bounds.height = image.getHeight();
		// A single-image sprite has frame -1 and no index table.
		frame = -1;
		frameCount = 1;
	}
	
	// Constructor for multiple frames
	public Sprite(Image image, int frameW, int frameH) {
		this.image = image;
		this.bounds.width = frameW;
		this.bounds.height = frameH;
		// Frames are read row by row from a grid; any leftover pixels past whole frames are
		// ignored.
		this.columns = image.getWidth() / frameW;
		this.rows = image.getHeight() / frameH;
		// A sheet that holds exactly one frame has frameCount 1, which takes the single-image
		// drawing path.
		frameCount = columns * rows;
		frameOffsetY = 0;
		frameOffsetX = 0;
		frame = 0;
		
		buildFrames();
	}
	
	// Creates the frame index table
	private void buildFrames() {
		frameIndices = null;
		
		// The table maps frame numbers to sheet cells and starts out as the identity.
		if (frameCount > 1) {
			frameIndices = new int[frameCount];
			for (int i = frameCount - 1; i >= 0; --i)
				frameIndices[i] = i;
		}
	}
	
	// Change current frame
	public void setFrame(int newFrame) throws IndexOutOfBoundsException {
		// The bounds check and the index table are only for multi-frame sprites; one frame has
		// no table and no offsets.
		if (frameCount > 1)
			if (newFrame < 0 || newFrame >= frameIndices.length)
				throw new IndexOutOfBoundsException("Sprite#setFrame(" + newFrame + "), given index is out of bounds!");

		frame = newFrame;
		
		if (frameCount > 1) {
			int newFr = frameIndices[frame];
			// For example, cell 5 in a 4-column sheet of 16x16 frames gives offsets 16 and 16.
			frameOffsetX = (newFr % columns) * bounds.width;
			frameOffsetY = (newFr / columns) * bounds.height;
		}
	}
	
	// Returns the current frame
	public int getFrame() {
		return frame;
	}
	
	// Change current frame to next one
	public void nextFrame() {
		// The frame wraps back to 0 after the last one.
		setFrame((frame + 1) % frameCount);
	}
	
	// Checks for collision with another sprite
	public boolean collidesWith(Sprite spr) {
		return bounds.intersects(spr.bounds);
	}
	
	// Checks bounding box for overlap with another box
	public boolean collidesWithBox(Sprite spr, int offsetX, int offsetY, int newW, int newH) {
		// The box is placed relative to the other sprite, not to this one.
		return bounds.overlaps(spr.bounds.posX + offsetX, spr.bounds.posY + offsetY, newW, newH);
	}
	
	// Draw the sprite
	public void draw(Graphics g) {
		if (frameCount > 1) {
			int clipCx = g.getClipX(), clipCy = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
			// The clip is narrowed to this sprite's cell; the whole sheet is drawn shifted so
			// the chosen frame lands there.
			g.clipRect(this.bounds.posX, this.bounds.posY, this.bounds.width, this.bounds.height);
			g.drawImage(image, this.bounds.posX - frameOffsetX, this.bounds.posY - frameOffsetY, Graphics.LEFT | Graphics.TOP);
			// The caller's clip is restored afterwards.
			g.setClip(clipCx, clipCy, clipWidth, clipHeight); 
		} else {
			g.drawImage(image, this.bounds.posX, this.bounds.posY, Graphics.LEFT | Graphics.TOP);
		}
	}
}
