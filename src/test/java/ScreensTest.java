import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Test;

/** Issue 7: the map menu, the shop, the world map, equipment and pets, save and continue, in play. */
public class ScreensTest {
	@AfterClass
	public static void end() throws Exception {
		Emu.stop();
	}

	/** A new game from the title, at its first map. */
	private static GameWorld play() throws Exception {
		Emu.menu(false);
		Emu.keyToNextScreen(Emu.SOFT_L);
		return (GameWorld) Emu.current();
	}

	private static int num(Object o, String name) throws Exception {
		return ((Integer) Emu.get(o, name)).intValue();
	}

	@Test
	public void mapMenuPages() throws Exception {
		GameWorld gs = play();
		Emu.key(Emu.SOFT_L);
		MapMenuScreen m = (MapMenuScreen) gs.currentMenu;
		assertEquals(0, num(m, "mode")); // the page chooser, on page 1
		Emu.key(Emu.DOWN);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE); // page 3
		Emu.key(Emu.DOWN); // the volume row
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.FIRE);
		assertEquals(10, MusicPlayer.volume);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE); // page 4
		// With noSave set the save is refused with a message, and no slot is written.
		gs.noSave = true;
		Emu.key(Emu.FIRE);
		assertEquals("当前地图无法保存", gs.message);
		gs.noSave = false;
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE); // saves slot 1
		// A saved slot's label holds the save time, hence the colon.
		assertTrue(Emu.screen.timeLabels[1].indexOf(':') > 0);
		Emu.key(Emu.SOFT_R);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE); // page 5, the help
		assertTrue(((String[]) Emu.get(m, "textLines")).length > 0);
		Emu.key(Emu.SOFT_R);
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE); // page 6
		Emu.key(Emu.RIGHT); // "có"
		// Leaving to the title switches screens, so keyToNextScreen waits for it.
		Emu.keyToNextScreen(Emu.FIRE);
		assertTrue(Emu.current() instanceof MainMenu);
	}

	@Test
	public void shopBuysAndSells() throws Exception {
		GameWorld gs = play();
		gs.player.inventory.removeAllElements();
		GameWorld.gold = 250;
		gs.openMenu(new ShopMenu(gs, 0));
		Emu.key(Emu.FIRE); // the sword (100): how many
		Emu.key(Emu.RIGHT);
		// Two swords at 100 each from 250 leave 50.
		Emu.key(Emu.FIRE); // buys two
		assertEquals(50, GameWorld.gold);
		assertEquals(2, gs.player.inventory.size());
		Emu.key(Emu.FIRE); // the message
		Emu.key(Emu.SOFT_R); // the buy/sell row
		Emu.key(Emu.RIGHT); // the bag
		for (int i = 0; i < 4; i++)
			Emu.key(Emu.FIRE); // grid, "bán", quantity, sell
		// 50 plus a tenth of the 100 price.
		assertEquals(60, GameWorld.gold); // a tenth of the price
		assertEquals(1, gs.player.inventory.size());
	}

	@Test
	public void shopPriceRules() throws Exception {
		GameWorld gs = play();
		gs.player.inventory.removeAllElements();
		gs.player.addItem(ItemTable.newRef(5, 0), 3); // potions, 20 each
		GameWorld.gold = 50;
		ShopMenu shop = new ShopMenu(gs, 0);
		gs.openMenu(shop);
		// The 100 price is over the 50 gold.
		Emu.key(Emu.FIRE); // the sword costs more than the gold: refused
		assertEquals(1, num(shop, "menuMode"));
		Emu.key(Emu.FIRE);
		Emu.key(Emu.SOFT_R);
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.FIRE);
		Emu.key(Emu.FIRE); // "bán"
		Emu.key(Emu.FIRE);
		Emu.key(Emu.UP);
		Emu.key(Emu.UP); // three, no more than the stack
		Emu.key(Emu.UP);
		Emu.key(Emu.FIRE);
		assertEquals(56, GameWorld.gold); // 3 * 20 / 10
		assertEquals(0, gs.player.inventory.size());
	}

	@Test
	public void worldMapTravels() throws Exception {
		GameWorld gs = play();
		BigMapScreen map = new BigMapScreen(gs);
		gs.openMenu(map);
		Field x = BigMapScreen.class.getDeclaredField("cursorX"), y = BigMapScreen.class.getDeclaredField("cursorY");
		x.setAccessible(true);
		y.setAccessible(true);
		x.setInt(map, 170); // on the woods, point 1
		y.setInt(map, 208);
		Emu.key(Emu.FIRE); // still locked
		assertEquals(0, GameWorld.currentMap);
		// Unlocks point 1.
		gs.pointStates[1] = 1;
		Emu.key(Emu.FIRE);
		assertEquals(1, GameWorld.currentMap);
		assertNull(gs.currentMenu);
		assertEquals(80, gs.player.offsetX);
	}

	@Test
	public void equipUseAndPet() throws Exception {
		GameWorld gs = play();
		PlayerCharacter p = gs.player;
		p.inventory.removeAllElements();
		p.addItem(ItemTable.newRef(0, 0), 1);
		p.addItem(ItemTable.newRef(5, 0), 2);
		p.health = 1;
		gs.openMenu(GameWorld.equipScreen);
		Emu.key(Emu.FIRE); // wields the sword
		assertEquals(0, p.equipped[0].group);
		Emu.key(Emu.FIRE); // drinks a potion
		// Health 1 plus a potion reaches at least 101.
		assertTrue(p.health >= 101);
		assertEquals(1, ((ItemStack) p.inventory.elementAt(0)).count);
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.FIRE); // takes the sword off
		assertNull(p.equipped[0]);
		assertEquals(2, p.inventory.size());
		p.partners[0] = new Creature(gs, 0);
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.FIRE); // the pet rests
		assertFalse(p.partners[0].visible);
		Emu.key(Emu.FIRE); // and comes out again
		assertTrue(p.partners[0].visible);
		Emu.key(Emu.SOFT_R);
		assertNull(gs.currentMenu);
	}

	@Test
	public void markupAndTileRules() throws Exception {
		play();
		// The leading "#" is a color marker; width 60 forces the text onto several lines.
		String[] lines = GfxUtil.wrapText("#" + "abcdefghij abcdefghij abcdefghij", 60, Emu.screen);
		assertTrue(lines.length > 1 && lines[1].startsWith("#")); // the color goes on
		assertEquals("ab", GfxUtil.stripMarkup("a^b")); // the escape goes too
		Image img = Image.createImage(44, 44);
		Graphics g = img.getGraphics();
		GfxUtil.drawMarkupText(g, "!", 0, 0); // a marker alone draws nothing
		assertEquals(0, inked(img));
		Image tile = Image.createImage(22, 22);
		tile.getGraphics().fillRect(0, 0, 22, 22);
		// Clip height 30: a tile from y 8 ends at 30, so all 22 * 22 pixels land inside.
		g.setClip(0, 0, 44, 30);
		GfxUtil.drawClippedTile(g, tile, 0, 8, 22, 22, 0); // its bottom on the clip's
		assertEquals(22 * 22, inked(img));
	}

	/** Pixels that are not white. */
	private static int inked(Image img) {
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		int n = 0;
		for (int i = 0; i < px.length; i++)
			if ((px[i] & 0xffffff) != 0xffffff)
				n++;
		return n;
	}

	@Test
	public void saveAndContinue() throws Exception {
		GameWorld gs = play();
		PlayerCharacter p = gs.player;
		MapSprite box = (MapSprite) gs.boxes.elementAt(0);
		p.offsetX = box.offsetX;
		p.offsetY = box.offsetY;
		// Standing on the crate opens it within two frames.
		Emu.frames(2); // opens the crate
		assertEquals(0, gs.boxes.size());
		gs.run(new Event(1, -1, 7)); // DELEVENT the elder's first list
		gs.changeScene(1, 96, 112, 1, false, false);
		gs.run(new Event(null, new int[] { -1, 1, 1 }, 23)); // DELVECTOR the shrine area
		p.level = 7;
		GameWorld.gold = 1234;
		p.inventory.removeAllElements();
		p.addItem(ItemTable.newRef(5, 0), 3);
		p.equipped[1] = ItemTable.newRef(1, 0);
		new GameSaver(gs, Emu.screen).saveGame(2);
		// Zeroed so only the load can bring back 1234.
		GameWorld.gold = 0;
		MainScreen.pendingLoadSlot = 2; // what the main menu's continue does
		MainScreen.nextScreen = 0;
		// At most 100 frames for the game screen to be replaced.
		for (int i = 0; i < 100 && Emu.current() == gs; i++)
			Emu.frames(1);
		Emu.frames(2);
		gs = (GameWorld) Emu.current();
		p = gs.player;
		assertEquals(1, GameWorld.currentMap);
		assertEquals(96, p.offsetX);
		assertEquals(112, p.offsetY);
		assertEquals(7, p.level);
		assertEquals(1234, GameWorld.gold);
		assertEquals(1, p.inventory.size());
		assertEquals(3, ((ItemStack) p.inventory.elementAt(0)).count);
		assertEquals(1, p.equipped[1].group);
		assertEquals(2, gs.rectAreas.size()); // the shrine area stays gone
		// The crate and the deleted list stay gone after the reload.
		gs.changeScene(0, 80, 96, 1, false, false);
		assertEquals(0, gs.boxes.size());
		assertFalse(RunnerTest.hasList(gs, 1));
	}
}
