import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
	This class extends MIDlet.
	It implements the abstract methods from MIDlet,
	and uses a Display object to hold the current screen. Screen transitions
	are done by calling Display.setCurrent() with the next screen to show.
*/
public class GameMidlet extends MIDlet {
	static GameMidlet instance;
	private static MainScreen gameScreen;
	private Display display = null;

	static {
		// The id 13 passed here must match the case 13 entry in Static's switches, or the wrong
		// class gets reset.
		Static.regClass(13);
		cinitclone();
	}
	
	public GameMidlet() {
		instance = this;
		display = Display.getDisplay(this); // get the Display for this midlet
		gameScreen = new MainScreen(this); // create our main screen
	}
	
	/**
	 * Any exception from exitApp is swallowed, so shutdown always completes even if the screen
	 * fails to close.
	 */
	protected void destroyApp(boolean unconditional) {
		try {
			gameScreen.exitApp();
		} catch (Exception e) { }
	}
	
	protected void pauseApp() {}
	
	protected void startApp() {
		display.setCurrent(gameScreen);
	}

	public static void cinitclone() {}

	/**
	 * Drops the only static reference to the main screen; startApp would then pass null unless the
	 * constructor runs again.
	 */
	public static void clears() {
		gameScreen = null;
	}
}
