import static org.junit.Assert.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

/** Issue 8: SMS offers through PaymentCanvas, the goods of a paid one, the records, the ad fetch. */
public class PaymentTest {
	@After
	public void unpaid() {
		// paid is static: left true, it would make the next unpaid test's send succeed.
		org.microemu.cldc.sms.Connection.paid = false;
	}

	@AfterClass
	public static void end() throws Exception {
		Emu.stop();
	}

	/** A new game with the map menu open on its offers (page 1). */
	static GameWorld mapMenu() throws Exception {
		Emu.menu(false);
		Emu.keyToNextScreen(Emu.SOFT_L);
		return offers();
	}

	/** Opens the map menu (left soft key) on its offers. */
	static GameWorld offers() throws Exception {
		Emu.key(Emu.SOFT_L);
		GameWorld game = (GameWorld) Emu.current();
		// mode 0 is the page chooser; otherwise the menu is already on its offers.
		if (((Integer) Emu.get(game.currentMenu, "mode")).intValue() == 0)
			Emu.key(Emu.FIRE); // the page chooser, on page 1
		assertEquals(1, ((Integer) Emu.get(game.currentMenu, "page")).intValue());
		return game;
	}

	/** Presses a key on the payment canvas and waits for the screen state. */
	static void pay(int code, int state) throws Exception {
		// Pressed and released at once, with no frames; the canvas state is then polled for up to
		// 3 s.
		Emu.display().keyPressed(code);
		Emu.display().keyReleased(code);
		for (int t = 0; t < 300 && PaymentCanvas.screenState != state; t++)
			Thread.sleep(10);
		assertEquals(state, PaymentCanvas.screenState);
	}

	/** Confirms offer id under the cursor and waits for the offer page (state 0). */
	static void buy(int id) throws Exception {
		// Reset so the wait sees the new flow reach state 0, not a value left by an earlier flow.
		PaymentCanvas.screenState = -1;
		Emu.display().keyPressed(Emu.FIRE); // held until the game loop reads it
		for (int t = 0; t < 300 && PaymentCanvas.screenState != 0; t++)
			Thread.sleep(10);
		Emu.display().keyReleased(Emu.FIRE); // reaches the canvas, as in play
		assertEquals(0, PaymentCanvas.screenState);
		assertEquals(id, RewardSms.rewardState); // the offer shown: hideNotify must not pause
	}

	/** Waits until the payment flow has ended and the game loop runs again. */
	static void back() throws Exception {
		for (int t = 0; t < 300 && PaymentCanvas.activeCanvas != null; t++)
			Thread.sleep(10);
		Emu.frames(2);
		assertNull(PaymentCanvas.activeCanvas);
		assertEquals(-1, RewardSms.rewardState);
		assertFalse(Emu.screen.paused);
	}

	@Test
	public void unpaidSendFailsAndGrantsNothing() throws Exception {
		GameWorld game = mapMenu();
		buy(0);
		pay(Emu.FIRE, 10); // one SMS, "Gửi 1/1"
		pay(Emu.SOFT_L, 14); // the stand-in refuses: "Gửi Lỗi, Thử lại?"
		assertEquals("Gửi Lỗi, Thử lại?", PaymentCanvas.options[0]);
		pay(Emu.FIRE, 10);
		pay(Emu.SOFT_R, 0);
		pay(Emu.SOFT_R, 15); // "Mua không, ..."
		// No pay() here: the state after leaving is checked by back().
		Emu.display().keyPressed(Emu.SOFT_R); // leave
		back();
		assertEquals(0, GameWorld.gold);
		assertFalse(RewardSms.isRewardClaimed(0));
		assertNull(game.currentMenu);
	}

	@Test
	public void paidOfferGrantedOnceThenOwned() throws Exception {
		GameWorld game = mapMenu();
		org.microemu.cldc.sms.Connection.paid = true;
		buy(0);
		pay(Emu.FIRE, 10);
		pay(Emu.SOFT_L, 3); // sent: the thank-you box
		// The record is "quota#used": nothing still owed after the single SMS.
		assertEquals("0#0", PaymentScreens.readRecord(MainScreen.gameName + "smsSMS"));
		pay(Emu.FIRE, 3);
		back();
		assertEquals(20000, GameWorld.gold);
		assertTrue(RewardSms.isRewardClaimed(0));
		// Cleared so that only loadGame can set it again.
		RewardSms.rewardItem0Claimed = false;
		new GameSaver(null, Emu.screen).loadGame(); // the flag was saved
		assertTrue(RewardSms.isRewardClaimed(0));
		offers();
		Emu.key(Emu.FIRE); // a second try: owned, no payment
		assertEquals("已拥有", game.message);
		assertEquals(20000, GameWorld.gold);
	}

	/** Buys the offer under the cursor, paid. */
	static void paid(int id) throws Exception {
		org.microemu.cldc.sms.Connection.paid = true;
		buy(id);
		pay(Emu.FIRE, 10);
		pay(Emu.SOFT_L, 3);
		pay(Emu.FIRE, 3);
		back();
	}

	@Test
	public void giftPackAndSetGranted() throws Exception {
		GameWorld game = mapMenu();
		Emu.key(Emu.UP); // the last offer, the gift pack (id 13)
		paid(13);
		assertEquals(20000, GameWorld.gold);
		assertEquals(1000, game.souls);
		assertEquals(6, game.player.level);
		int items = game.player.inventory.size();
		offers();
		Emu.key(Emu.UP);
		Emu.key(Emu.UP);
		Emu.key(Emu.UP); // the set (id 3): sword, cloth armour, helmet and boots in the data
		paid(3);
		// the cloth pieces complete the first part, whose collection reward is the set again
		assertEquals(items + 4 + 4, game.player.inventory.size());
		assertEquals(-1, game.rewards[3]);
	}

	@Test
	public void twoSmsOfferCountsQuotaAndUsed() throws Exception {
		mapMenu();
		org.microemu.cldc.sms.Connection.paid = true;
		// Started off the test thread, so the test can go on driving the canvas meanwhile.
		new Thread() {
			public void run() {
				RewardSms.sendRewardSms(7); // channel 4: two SMS
			}
		}.start();
		for (int t = 0; t < 300 && PaymentCanvas.screenState != 0; t++)
			Thread.sleep(10);
		pay(Emu.FIRE, 10);
		pay(Emu.SOFT_L, 12); // first sent, "Gửi 2/2"
		// One of the two sent: used is 1.
		assertEquals("0#1", PaymentScreens.readRecord(MainScreen.gameName + "smsSMS"));
		assertTrue(PaymentCanvas.pageLines[PaymentCanvas.pageLines.length - 1].endsWith("2/2"));
		pay(Emu.SOFT_L, 3);
		assertEquals("0#0", PaymentScreens.readRecord(MainScreen.gameName + "smsSMS"));
		pay(Emu.SOFT_R, 3);
		back();
	}

	@Test
	public void oddQuotaTakesTheSendPage() throws Exception {
		mapMenu();
		PaymentScreens.writeRecord(MainScreen.gameName + "smsSMS", "1#0"); // "quota#used", quota odd
		buy(0);
		pay(Emu.FIRE, 1);
		pay(Emu.SOFT_L, 14); // screen 2 sent, refused
		pay(Emu.FIRE, 1);
		pay(Emu.SOFT_R, 0);
		pay(Emu.SOFT_R, 15);
		Emu.display().keyPressed(Emu.SOFT_R);
		back();
	}

	@Test
	public void wrapBreaksAtAmpersand() throws Exception {
		Emu.start();
		// wrapText measures with plainFont, so it is set here before wrapping.
		PaymentCanvas.plainFont = javax.microedition.lcdui.Font.getFont(0, 0, 8);
		assertArrayEquals(new String[] { "ab", "cd" }, PaymentScreens.wrapText("ab & cd", 200));
		// At the width of "aaaa a" only one word fits a line: three lines.
		assertEquals(3, PaymentScreens.wrapText("aaaa aaaa aaaa", PaymentCanvas.plainFont.stringWidth("aaaa a")).length);
		PaymentScreens.writeRecord("t", "2024#5#17");
		assertEquals("2024#5#17", PaymentScreens.readRecord("t"));
		assertNull(PaymentScreens.readRecord("none"));
		// A day later gives true; the same day gives false.
		assertTrue(PaymentScreens.checkDate(2024, 5, 18, 2024, 5, 17));
		assertFalse(PaymentScreens.checkDate(2024, 5, 17, 2024, 5, 17));
	}

	@Test
	public void adFetchReadsTheStandIn() throws Exception {
		Emu.start();
		// Stopped in finally, so the port is freed even when the wait throws.
		com.sun.net.httpserver.HttpServer server = AdServer.start();
		try {
			PaymentCanvas.screenWidth = 240;
			PaymentCanvas.plainFont = javax.microedition.lcdui.Font.getFont(0, 0, 8);
			PaymentScreens.openPaymentOptions();
			// Nothing else polls here, so pollWaiting is called by hand while the state stays 5,
			// for up to 5 s.
			for (int t = 0; t < 500 && PaymentCanvas.screenState == 5; t++) {
				PaymentScreens.pollWaiting();
				Thread.sleep(10);
			}
		} finally {
			server.stop(0);
		}
		assertEquals(6, PaymentCanvas.screenState);
		assertEquals(0, PaymentCanvas.phase);
		assertArrayEquals(PaymentScreens.wrapText(AdServer.TEXT, 200), PaymentCanvas.options);
	}
}
