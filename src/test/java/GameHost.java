import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host and drives its canvas
 * with keys, as the host does; the canvas's private state is read through reflection.
 */
public class GameHost {

	/**
	 * Keypad digits as character codes: '2' (50) is up, '8' down, '4' left, '6' right, '5' fire.
	 */
	public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final int TITLE = 0, MENU = 1, PAUSE = 2, SETTINGS = 3, HELP = 4, PLAYING = 5;
	public static final int INTRO = 0, GAMEPLAY = 10, FANFARE = 20, WON = 30;
	/**
	 * Resource names without "/" and ".mid". tune() tells them apart by tick length only, so two
	 * tunes of equal length would both read as the first.
	 */
	private static final String[] TUNES = { "0", "1", "levelup", "pass", "die" };

	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Synchronized so the host is launched at most once, however many threads ask.
	 */
	public static synchronized GameCanvas screen() {
		if (Game.instance == null) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--device",
					"org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320", "Game" });
		}
		return Game.instance.screen;
	}

	public static Image image(int w, int h) {
		// Image.createImage needs the emulator running, so the host is started first.
		screen();
		return Image.createImage(w, h);
	}

	// Waits for a state with a generous time-out, never for a time
	public static void waitFor(String what, Condition c) throws Exception {
		// A failed wait ends the test through fail() after 30 s instead of hanging the run.
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}

	// Presses a key until the condition holds, then releases it
	public static void pressUntil(int key, String what, Condition c) throws Exception {
		screen().keyPressed(key);
		try {
			waitFor(what, c);
		} finally {
			// Released in finally so a timed-out wait does not leave the key held for later tests.
			screen().keyReleased(key);
		}
	}

	public static void step(int key, String field, int value) throws Exception {
		pressUntil(key, field + " " + value, () -> num(field) == value);
	}

	// Lets the loop run the given number of gameplay ticks
	public static void ticks(int n) throws Exception {
		// Counts changes of phaseTimer, not its value. Several ticks between two 5 ms polls count
		// as one, so at least n ticks pass. A stopped loop times out.
		int[] seen = { num("phaseTimer"), 0 };
		waitFor(n + " ticks", () -> {
			int t = num("phaseTimer");
			if (t != seen[0]) {
				seen[0] = t;
				seen[1]++;
			}
			return seen[1] >= n;
		});
	}

	// Puts the canvas on a screen, with the music stopped and no key held
	public static void show(int state) throws Exception {
		GameCanvas s = screen();
		// All three fields change under the canvas lock, so they are set together.
		synchronized (s) {
			s.stopMusic();
			s.clearKeys();
			set(s, "state", state);
			set(s, "phaseTimer", 0);
			set(s, "menuCursor", 0);
		}
	}

	// Starts a level as the main menu's Play does, then waits for its play to begin
	public static void play(int level) throws Exception {
		GameCanvas s = screen();
		synchronized (s) {
			show(PLAYING);
			set(s, "gamePhase", INTRO);
			set(s, "level", level);
			set(s, "lastLoadedLevel", level - 1);
			// Mode 0 is a fresh start: gold 0, health 3.
			hero().respawn(0);
		}
		waitFor("play", () -> num("gamePhase") == GAMEPLAY);
		// 240 is the floor's y on the 240x320 device.
		waitFor("hero on the floor", () -> hero().grounded && hero().getY() == 240);
	}

	public static Player2 hero() throws Exception {
		return (Player2) get(screen(), "hero");
	}

	public static Level world() throws Exception {
		return (Level) get(screen(), "world");
	}

	public static Monster[] enemies() throws Exception {
		return (Monster[]) get(screen(), "enemies");
	}

	public static Item[] food() throws Exception {
		return (Item[]) get(screen(), "foodItems");
	}

	// The tune that is playing now, by its file name, or null
	public static String tune() throws Exception {
		Sequence sequence;
		// The lock is held only to read the player; the MIDI files are parsed after it is
		// released.
		synchronized (screen()) {
			Player p = (Player) get(screen(), "player");
			if (p == null || p.getState() != Player.STARTED)
				return null;
			sequence = (Sequence) get(p, "sequence");
		}
		if (sequence == null)
			return null;
		long length = sequence.getTickLength();
		for (int i = 0; i < TUNES.length; i++)
			if (MidiSystem.getSequence(GameHost.class.getResourceAsStream("/" + TUNES[i] + ".mid")).getTickLength() == length)
				return TUNES[i];
		// A playing sequence that matches no listed tune.
		return "?";
	}

	// Paints one frame as the host would
	public static Image frame() {
		GameCanvas s = screen();
		// Same size as the resizable device given at launch.
		Image img = Image.createImage(240, 320);
		synchronized (s) {
			s.paint(img.getGraphics());
		}
		return img;
	}

	public static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops alpha so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	public static int num(String name) throws Exception {
		// The field must hold an Integer, or this throws ClassCastException.
		return ((Integer) get(screen(), name)).intValue();
	}

	public static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	public static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	/**
	 * Walks up the superclasses so inherited private fields are found. When no class declares the
	 * name, the last NoSuchFieldException is thrown.
	 */
	private static Field field(Class c, String name) throws Exception {
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}
}
