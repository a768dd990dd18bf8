import javax.microedition.lcdui.Image;

/**
 * An enemy sprite that waits until it is spawned at a position.
 */
public class Enemy extends Sprite {

	public int speed;
	public int fallTicks;
	public int riseTicks = 0;
	public boolean waiting;
	public boolean flyingLeft;
	
	public Enemy(Image image, int width, int height) {
		super(image, width, height);
		reset();
	}
	
	/**
	 * A reset enemy is waiting and is not placed until spawnAt is called.
	 */
	public void reset() {
		waiting = true;
		flyingLeft = false;
		speed = 6;
		fallTicks = 0;
		riseTicks = 0;
	}
	
	public void spawnAt(int x, int y) {
		// Spawning clears waiting but leaves flyingLeft and the tick counters as reset set them.
		waiting = false;
		setPosition(x, y);
	}
	
}
