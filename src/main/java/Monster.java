import javax.microedition.lcdui.Image;

/**
 * A monster whose health and damage depend on its kind.
 */
public class Monster extends Sprite {

	public int kind;
	public boolean airborne		= false;
	public boolean rising		= false;
	public int attackPhase			= 0;						
	public int facing			= 1;
	public int blinkTicks;
	public boolean idle;
	public boolean blinking;
	public int frameWidth;
	public int frameHeight;
	public int deathTimer;
	public boolean alive;
	public boolean active;
	public int moveCounter		= 8;
	public int health;
	public int damage;

	public Monster(Image image, int width, int height, int x, int y, int kind) {
		super(image, width, height);
		this.kind = kind;
		// getWidth and getHeight return the frame size.
		frameWidth = width;
		frameHeight = height;
		setPosition(x, y);
		setFrame(0);
		idle = true;
		airborne = false;
		rising = false;
		attackPhase = 0;
		facing = 1;
		alive = true;
		active = false;
		
		// Kinds outside 10 to 17 keep health and damage at 0.
		if (kind == 10) {
			health = 2;
			damage = 1;
		} else if (kind == 11) {
			health = 2;
			damage = 1;
		} else if (kind == 12) {
			health = 2;
			damage = 1;
		} else if (kind == 13) {
			health = 5;
			damage = 2;
		} else if (kind == 14) {
			health = 2;
			damage = 1;
		} else if (kind == 15) {
			health = 10;
			damage = 1;
		} else if (kind == 16) {
			health = 2;
			damage = 1;
		} else if (kind == 17) {
			health = 30;
			damage = 1;
		}
	}
	
	public void kill() {
		idle = true;
		alive = false;
		active = false;
	}
	
	public void activate() {
		// activate has no effect unless alive is set; kill clears it.
		if (alive) {
			idle = false;
			deathTimer = 6;
			active = true;
		}		
	}
	
	public void respawn() {
		idle = false;
		deathTimer = 6;
		active = true;
		health = 2;
		// The position (160, 174) matches the first boss spawn in Level.enemySpawnData.
		setPosition(160, 174);
		setFrame(0);
	}
	
	public int getWidth() {
		return frameWidth;
	}
	
	public int getHeight() {
		return frameHeight;
	}

}
