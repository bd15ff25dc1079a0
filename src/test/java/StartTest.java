import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Issue 3: splash, music question, every main-menu item, pause and resume, through the real MIDlet. */
public class StartTest {
	/**
	 * Runs once after every test here; the emulator and the MIDlet stay up between tests, so
	 * menus, volume and saved slots carry over.
	 */
	@AfterClass
	public static void end() throws Exception {
		Emu.stop();
	}

	@Test
	public void splashThenMusicQuestion() throws Exception {
		Emu.start();
		assertTrue(Emu.current() instanceof SplashScreen);
		assertEquals(1, ((Byte) Emu.get(Emu.current(), "stage")).byteValue()); // the one logo
		Emu.key(Emu.FIRE);
		assertEquals(2, ((Byte) Emu.get(Emu.current(), "stage")).byteValue()); // "Mở âm nhạc?"
		Emu.key(Emu.SOFT_L);
		assertTrue(Emu.current() instanceof MainMenu);
		assertTrue(GameWorld.soundEnabled && GameWorld.musicPlaying);
		assertEquals(20, MusicPlayer.volume);
		Emu.menu(false);
		assertFalse(GameWorld.soundEnabled || GameWorld.musicPlaying);
		assertEquals(0, MusicPlayer.volume);
	}

	@Test
	public void newGame() throws Exception {
		Emu.menu(true); // the cursor starts on item 0
		assertEquals(-1, Emu.keyToNextScreen(Emu.SOFT_L));
		assertTrue(Emu.current() instanceof GameWorld);
	}

	@Test
	public void continueSlots() throws Exception {
		MainMenu m = Emu.menu(true);
		// shared store: 7 reward flags, pending index, then slot 1 saved at 65 minutes
		byte[] rec = { -1, -1, -1, -1, -1, -1, -1, 1, 0, 0, 0, 0, -1, 1, 1, 65, 0, 0, 0, -1 };
		// true creates the store if it is absent; the record must be written and closed before
		// loadGame reads it.
		RecordStore rs = RecordStore.openRecordStore(MainScreen.gameName + "GameStore", true);
		rs.addRecord(rec, 0, rec.length);
		rs.closeRecordStore();
		new GameSaver(null, Emu.screen).loadGame();
		Emu.open(m, 1);
		// Slot 1's 65 minutes show as 01:05.
		assertArrayEquals(new String[] { "AutoArchive", "01:05", "Không" }, (String[]) Emu.get(m, "items"));
		Emu.key(Emu.SOFT_L); // slot 0 is empty
		assertTrue(((Boolean) Emu.get(m, "saveMessageShown")).booleanValue());
		// Closes the empty-slot message before moving down to slot 1.
		Emu.key(Emu.SOFT_L);
		Emu.key(Emu.DOWN);
		assertEquals(1, Emu.keyToNextScreen(Emu.SOFT_L));
		assertTrue(Emu.current() instanceof GameWorld);
	}

	@Test
	public void volumeKept() throws Exception {
		MainMenu m = Emu.menu(true);
		Emu.open(m, 2);
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.SOFT_L);
		// From 20, as after the yes answer, two RIGHT presses give 40: 10 per press.
		assertEquals(40, MusicPlayer.volume);
		assertFalse(((Boolean) Emu.get(m, "active")).booleanValue());
	}

	@Test
	public void helpAndAbout() throws Exception {
		MainMenu m = Emu.menu(false);
		Emu.open(m, 3);
		assertTrue(((String[]) Emu.get(m, "items"))[0].startsWith("Phím mũi tên"));
		Emu.key(Emu.SOFT_R);
		Emu.open(m, 4);
		assertEquals(Emu.screen.aboutText, ((String[]) Emu.get(m, "items"))[0]);
		Emu.key(Emu.SOFT_R);
		assertFalse(((Boolean) Emu.get(m, "active")).booleanValue());
	}

	@Test
	public void exitShowsTheOfferThenQuits() throws Exception {
		MainMenu m = Emu.menu(false);
		Emu.open(m, 5);
		Emu.key(Emu.SOFT_R); // no: back to the menu
		// The same MIDlet is still current, so answering no did not quit.
		assertSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
		Emu.open(m, 5);
		Emu.key(Emu.SOFT_L); // "có": the entry of /exiturl.txt
		assertTrue(((Boolean) Emu.get(m, "showingInfo")).booleanValue());
		assertEquals("http://127.0.0.1:8000/", Emu.get(m, "url"));
		Emu.key(Emu.SOFT_L); // platformRequest of the URL, then the game stops
		assertTrue(Emu.quit());
	}

	@Test
	public void urlItemAsksThenOpensGameCenterUrl() throws Exception {
		MainMenu m = Emu.menu(false);
		Emu.open(m, 6); // shown because tt's @url is set
		Emu.key(Emu.SOFT_L); // "không": back to the menu
		assertSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
		assertFalse(((Boolean) Emu.get(m, "active")).booleanValue());
		Emu.open(m, 6);
		Emu.key(Emu.SOFT_R); // "Hãy": platformRequest of GameCenterUrl, then the game stops
		assertTrue(Emu.quit());
	}

	@Test
	public void pauseAndResume() throws Exception {
		Emu.menu(true);
		// Pass 0 resumes with the left soft key, pass 1 with a touch.
		for (int touch = 0; touch < 2; touch++) {
			Emu.frames(8); // hideNotify needs six painted frames since the last pause
			Display d = Display.getDisplay(GameMidlet.instance);
			d.setCurrent(new Form("call")); // hideNotify
			// The pause is not immediate, so poll for at most 50 × 10 ms = 0.5 s.
			for (int i = 0; i < 50 && !Emu.screen.paused; i++)
				Thread.sleep(10);
			assertTrue(Emu.screen.paused && !GameWorld.musicPlaying);
			Thread.sleep(1000); // long enough for the JIT to compile the loop's pause spin
			d.setCurrent(Emu.screen);
			for (int i = 0; i < 50 && !Emu.screen.isShown(); i++)
				Thread.sleep(10);
			if (touch == 0) {
				Emu.key(Emu.SOFT_L);
			} else {
				Emu.display().pointerPressed(120, 160);
				Emu.display().pointerReleased(120, 160);
			}
			for (int i = 0; i < 50 && Emu.screen.paused; i++)
				Thread.sleep(10);
			assertFalse(Emu.screen.paused);
			assertTrue(GameWorld.musicPlaying);
			// The counter must move after one frame, proving the loop left its pause.
			int f = Emu.screen.frameCounter;
			Emu.frames(1);
			assertNotEquals("the game loop runs again", f, Emu.screen.frameCounter);
		}
	}
}
