import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the real GameMidlet in MicroEmulator's headless mode, in this JVM (system class loader,
 * so the game's statics are the ones a test reads), with an in-memory record store. Keys go
 * through the emulator's display to the current Displayable.
 */
final class Emu {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	static MainScreen screen;

	/** Stops a running game, resets every registered class's statics and starts GameMidlet anew. */
	static MainScreen start() throws Exception {
		// Set before the emulator starts, so no AWT window is opened.
		System.setProperty("java.awt.headless", "true");
		stop();
		Static s = new Static();
		// Every registered class id is cleared and re-initialised, so each start sees fresh
		// statics.
		for (int id = 0; id < 28; id++) {
			s.clears(id);
			s.cinitclones(id);
		}
		// Cleared so the wait below sees the new MIDlet's instance, not the last one's.
		GameMidlet.instance = null;
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--quiet", "--resizableDevice", "240", "320",
				"--propertiesjad", "src/main/jad/GameMidlet.jad", "GameMidlet" });
		// 200 waits of 20 ms: 4 s at most for the game to come up.
		for (int i = 0; i < 200 && (GameMidlet.instance == null || GameWorld.screen == null); i++)
			Thread.sleep(20);
		screen = GameWorld.screen;
		frames(2);
		return screen;
	}

	/** Ends the game loop of the last start, if it still runs. */
	static void stop() throws Exception {
		if (screen != null) {
			Thread loop = (Thread) get(screen, "gameThread");
			if (loop.isAlive()) {
				screen.stop(); // the loop ends with notifyDestroyed
				loop.join(2000);
			} else {
				screen.exitApp(); // the loop died of an exception
			}
			Thread.sleep(100); // lets paints already queued finish before the statics are reset
			screen = null;
		}
	}

	/** Waits until the game loop has run n more frames (1 s at most each; none while paused or ended). */
	static void frames(int n) throws Exception {
		Thread loop = (Thread) get(screen, "gameThread");
		for (int i = 0; i < n; i++) {
			int f = screen.frameCounter;
			// 250 sleeps of 4 ms make the 1 s limit; it returns early when the loop is dead or
			// paused, so callers must check the state themselves.
			for (int t = 0; t < 250 && screen.frameCounter == f && loop.isAlive() && !screen.paused; t++)
				Thread.sleep(4);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
	}

	/** Presses a key for two frames, releases it and lets two more frames run. */
	static void key(int code) throws Exception {
		DisplayAccess d = display();
		d.keyPressed(code);
		frames(2);
		d.keyReleased(code);
		frames(2);
	}

	/** Presses a key and returns MainScreen.pendingLoadSlot as it is when nextScreen is set (before the next screen loads). */
	static int keyToNextScreen(int code) throws Exception {
		DisplayAccess d = display();
		d.keyPressed(code);
		// 2 s at most.
		for (int t = 0; t < 2000 && MainScreen.nextScreen == -1; t++)
			Thread.sleep(1);
		Thread.sleep(5); // the menu sets pendingLoadSlot just after nextScreen; the load comes a frame later
		int last = MainScreen.pendingLoadSlot;
		d.keyReleased(code);
		frames(2);
		return last;
	}

	/** Waits for the game loop to end; true when the MIDlet is no longer the current one. */
	static boolean quit() throws Exception {
		((Thread) get(screen, "gameThread")).join(2000);
		// 100 waits of 10 ms: 1 s at most.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == GameMidlet.instance; i++)
			Thread.sleep(10);
		return MIDletBridge.getCurrentMIDlet() != GameMidlet.instance;
	}

	/** The screen MainScreen runs now (splash, menu or game). */
	static Screen current() throws Exception {
		return (Screen) get(screen, "currentScreen");
	}

	/** Starts the game and answers the music question (left soft key: music on); returns at the idle menu. */
	static MainMenu menu(boolean music) throws Exception {
		start();
		for (int i = 0; i < 5 && ((Byte) get(current(), "stage")).byteValue() != 2; i++)
			key(FIRE);
		key(music ? SOFT_L : SOFT_R);
		MainMenu m = (MainMenu) current();
		for (int i = 0; i < 100 && ((Byte) get(m, "state")).byteValue() != 99; i++)
			frames(1);
		return m;
	}

	/** Moves the menu cursor to item and opens it. */
	static void open(MainMenu m, int item) throws Exception {
		// At most 20 presses; if item is never reached, the one last selected opens.
		for (int i = 0; i < 20 && ((Integer) get(m, "selected")).intValue() != item; i++)
			key(DOWN);
		key(SOFT_L);
	}

	/** Reads a field, private ones too, declared on the object's class. */
	static Object get(Object o, String name) throws Exception {
		// Only the object's own class is searched; an inherited field throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
