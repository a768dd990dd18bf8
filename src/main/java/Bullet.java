import javax.microedition.lcdui.Image;

/**
 * Represents a basic bullet.
 */
public class Bullet extends Sprite {

	public int speed;
	/**
	 * range and hit are not read in this class.
	 */
	public int range	= 32;
	public boolean hit	= false;
	public boolean expired;

	public Bullet(Image image, int x, int y, int speed) {
		super(image);
		setPosition(x, y);
		this.speed = speed;
		expired = false;
	}
	
	public void expire() {
		this.expired = true;
	}
	
}
