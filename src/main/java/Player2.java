import javax.microedition.lcdui.Image;

/**
 * Holds the player's state (lives, health, movement flags...).
 */
public class Player2 extends Sprite {

	public static final int STATE_ALIVE = 0;
	public static final int STATE_DEAD	= 1;

	public int lives;
	public int throwDelay		= 10;
	public int throwTimer;
	public int deathState;
	public int deathTicks;
	public int invulnerableTicks;
	public int stepCount;
	public int gold;
	public int maxJumpHeight		= 72;
	public int health;
	public int jumpHeight		= 0;
	public boolean facingLeft;
	public boolean onSlope	= false;
	public boolean jumping		= false;
	public boolean rising	= false;
	public boolean grounded		= true;
	public boolean onPlatform		= false;
	public boolean shooting		= false;
	public boolean windingUp		= false;
	public boolean invulnerable;
	
	public Player2(Image image, int width, int height) {
		super(image, width, height);
		// Mode 0 is a full reset; the constructor reuses it so a new player starts with 2 lives at
		// level 0.
		respawn(0);
	}

	public void respawn(int mode) {
		if (mode == 0) { // Full reset
			lives = 2;
			gold = 0;
			stepCount = 0;
			health = 3;
		} else if (mode == 1) { // Lose a life
			// Lives are not floored at zero here; the caller decides what happens when they run
			// out.
			lives--;
			stepCount = 0;
			health = 3;
		}
		
		// Any mode other than 0 or 1 skips the counters above and only clears the per-life state
		// below.
		deathTicks = 0;
		invulnerableTicks = 0;
		deathState = STATE_ALIVE;
		throwTimer = 0;
		facingLeft = false;
		onSlope = false;
		jumping = false;
		rising = false;
		grounded = true;
		onPlatform = false;
		shooting = false;
		windingUp = false;
		invulnerable = false;
	}
	
	public void update() {
		// throwTimer climbs by 2 per update and can pass throwDelay by at most 1 when it starts odd.
		if (throwTimer < throwDelay)
			throwTimer += 2;
		
		// Once health reaches zero the player is marked dead on every update, and deathTicks
		// then counts frames of death.
		if (health <= 0)
			deathState = STATE_DEAD;
		
		if (deathState == STATE_DEAD)
			deathTicks++;
		
		if (invulnerable) {
			invulnerableTicks++;
			// Invulnerability lasts exactly 30 updates after it is switched on.
			if (invulnerableTicks == 30) {
				invulnerableTicks = 0;
				invulnerable = false;
			}
		}
		
		// onPlatform is a one-update flag, cleared at the end of each update.
		onPlatform = false;
	}
	
}
