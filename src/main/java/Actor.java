/**
 * Anything in the game that has a position and a size.
 */
public abstract class Actor {

	/**
	 * Every actor owns its own Rect; position and size are read and written through it.
	 */
	protected Rect bounds = new Rect();
	
	// Returns X coordinate
	public int getX() {
		return bounds.posX;
	}
	
	// Returns Y coordinate
	public int getY() {
		return bounds.posY;
	}

	// Returns width
	public int getWidth() {
		return bounds.width;
	}
	
	// Returns height
	public int getHeight() {
		return bounds.height;
	}
	
	// Moves the actor
	public void move(int x, int y) {
		// Move is relative to the current position; setPosition below is absolute.
		bounds.posX += x;
		bounds.posY += y;
	}
	
	// Sets the actor`s position
	public void setPosition(int x, int y) {
		bounds.posX = x;
		bounds.posY = y;
	}
	
}
