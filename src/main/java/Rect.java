/**
 * Used for collision detection.
 */
public class Rect {
	
	public int posX;
	public int posY;
	public int width;
	public int height;

	public Rect() {
		height = 0;
		width = 0;
		posY = 0;
		posX = 0;
	}
	
	// Checks for collision with another rectangle
	public boolean intersects(Rect rect) {
		// Edges that only touch count as a collision, because all four comparisons are inclusive.
		if (posX <= rect.posX + rect.width && 
				posX + width >= rect.posX && 
				posY <= rect.posY + rect.height && 
				posY + height >= rect.posY)
			return true;
		else
			return false;
	}

	// Checks for collision with arguments listed as x, y, width, height
	public boolean overlaps(int x, int y, int w, int h) {
		return (posX <= x + w && posX + width >= x && posY <= y + h && posY + height >= y);
	}
	
	// Checks for collision with arguments listed as x, y, width, height and arguments listed as offset
	public boolean overlapsMoved(int offsetX, int offsetY, int boxWidth, int boxHeight, int x, int y, int w, int h) {
		// The offsets move and resize this rectangle before it is tested against the given box,
		// which is inclusive like overlaps.
		return (posX + offsetX <= x + w && posX + offsetX + boxWidth >= x && posY + offsetY <= y + h && posY + offsetY + boxHeight >= y);
	}
}
