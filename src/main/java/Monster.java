import javax.microedition.lcdui.Image;

/**
 * A monster whose damage and knockback depend on its kind.
 */
public class Monster extends Sprite {

	public int kind;
	public boolean chasing		= false;
	public boolean stunned		= false;
	public int hitTimer			= 0;						
	public int facing			= 1;
	public int phase;
	public boolean idle;
	public boolean returning;
	public int homeX;
	public int homeY;
	public int attackTimer;
	public boolean aggro;
	public boolean dying;
	public int moveSpeed		= 8;
	public int damage;
	public int knockback;

	public Monster(Image image, int width, int height, int x, int y, int kind) {
		super(image, width, height);
		this.kind = kind;
		// homeX and homeY hold the frame width and height, and getWidth and getHeight return them.
		homeX = width;
		homeY = height;
		setPosition(x, y);
		setFrame(0);
		idle = true;
		chasing = false;
		stunned = false;
		hitTimer = 0;
		facing = 1;
		aggro = true;
		dying = false;
		
		// Kinds outside 10 to 17 keep damage and knockback at 0.
		if (kind == 10) {
			damage = 2;
			knockback = 1;
		} else if (kind == 11) {
			damage = 2;
			knockback = 1;
		} else if (kind == 12) {
			damage = 2;
			knockback = 1;
		} else if (kind == 13) {
			damage = 5;
			knockback = 2;
		} else if (kind == 14) {
			damage = 2;
			knockback = 1;
		} else if (kind == 15) {
			damage = 10;
			knockback = 1;
		} else if (kind == 16) {
			damage = 2;
			knockback = 1;
		} else if (kind == 17) {
			damage = 30;
			knockback = 1;
		}
	}
	
	public void calm() {
		idle = true;
		aggro = false;
		dying = false;
	}
	
	public void lunge() {
		// lunge has no effect unless aggro is set; calm clears it.
		if (aggro) {
			idle = false;
			attackTimer = 6;
			dying = true;
		}		
	}
	
	public void retreatOffscreen() {
		idle = false;
		attackTimer = 6;
		dying = true;
		damage = 2;
		// The position (160, 174) matches the first boss spawn in Level.enemySpawnData.
		setPosition(160, 174);
		setFrame(0);
	}
	
	public int getWidth() {
		return homeX;
	}
	
	public int getHeight() {
		return homeY;
	}

}
