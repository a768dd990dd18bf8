import javax.microedition.lcdui.Image;

/**
 * Represents a basic bullet.
 */
public class Bullet extends Sprite {

	public int type;
	/**
	 * range and carrying are not read in this class.
	 */
	public int range	= 32;
	public boolean carrying	= false;
	public boolean active;

	public Bullet(Image image, int x, int y, int type) {
		super(image);
		setPosition(x, y);
		this.type = type;
		active = false;
	}
	
	public void activate() {
		this.active = true;
	}
	
}
