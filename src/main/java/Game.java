/*
 * MIDlet entry point whose constructor publishes itself in the static instance, creates the game
 * canvas and makes it current; the lifecycle callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet {
	
	public Display display;
	public GameCanvas screen;
	public static Game instance = null;

	public Game() {
		instance = this;
		display = Display.getDisplay(this);
		screen = new GameCanvas();
		display.setCurrent(screen);
	}

	public void startApp() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}	

}
