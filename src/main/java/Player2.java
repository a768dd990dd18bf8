import javax.microedition.lcdui.Image;

/**
 * Holds the player's state (lives, speed, movement flags...).
 */
public class Player2 extends Sprite {

	public static final int STATE_ALIVE = 0;
	public static final int STATE_DEAD	= 1;

	public int lives;
	public int maxSpeed		= 10;
	public int speed;
	public int deathState;
	public int deathTicks;
	public int invulnerableTicks;
	public int stepCount;
	public int level;
	public int baseY		= 72;
	public int stateTimer;
	public int coins		= 0;
	public boolean jumping;
	public boolean attacking	= false;
	public boolean sliding		= false;
	public boolean crouching	= false;
	public boolean grounded		= true;
	public boolean landed		= false;
	public boolean shooting		= false;
	public boolean dashing		= false;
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
			level = 0;
			stepCount = 0;
			stateTimer = 3;
		} else if (mode == 1) { // Lose a life
			// Lives are not floored at zero here; the caller decides what happens when they run
			// out.
			lives--;
			stepCount = 0;
			stateTimer = 3;
		}
		
		// Any mode other than 0 or 1 skips the counters above and only clears the per-life state
		// below.
		deathTicks = 0;
		invulnerableTicks = 0;
		deathState = STATE_ALIVE;
		speed = 0;
		jumping = false;
		attacking = false;
		sliding = false;
		crouching = false;
		grounded = true;
		landed = false;
		shooting = false;
		dashing = false;
		invulnerable = false;
	}
	
	public void update() {
		// Speed climbs by 2 per update and can pass maxSpeed by at most 1 when it starts odd.
		if (speed < maxSpeed)
			speed += 2;
		
		// Once stateTimer reaches zero the player is marked dead on every update, and deathTicks
		// then counts frames of death.
		if (stateTimer <= 0)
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
		
		// landed is a one-update flag, cleared at the end of each update.
		landed = false;
	}
	
}
