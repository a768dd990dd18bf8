import javax.microedition.lcdui.Image;

/**
 * A collectable item whose spritesheet frame and tier depend on its kind.
 */
public class Item extends Sprite {
	
	public int kind;
	public int tier;
	public boolean active;
	public boolean available;
	public boolean visible;
	
	public Item(Image image, int width, int height, int x, int y, int kind) {
		super(image, width, height);

		// Set spritesheet frame and tier based on item kind
		this.kind = kind;
		// Frame 1 is not used by any kind; kinds outside 0 to 4 stay on frame 0 with tier 0.
		if (this.kind == 0) {
			setFrame(0);
			tier = 0;
		} else if (this.kind == 1) {
			setFrame(2);
			tier = 1;
		} else if (this.kind == 2) {
			setFrame(3);
			tier = 1;
		} else if (this.kind == 3) {
			setFrame(4);
			tier = 1;
		} else if (this.kind == 4) {
			setFrame(5);
			tier = 2;			
		}
		
		setPosition(x, y);
		active = true;
		// A new item starts available, but reset clears available, so show does nothing
		// until it is set again.
		available = true;
		visible = false;
	}
	
	public void reset() {
		active = true;
		available = false;
		visible = false;
	}
	
	// Places the item at its spawn point; its eaten or visible state stays as it is
	public void spawnAt(int x, int y) {
		setPosition(x, y);
	}
	
	public void show() {
		if (available) {
			active = false;
			visible = true;
		}
	}
}
