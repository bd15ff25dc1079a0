import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 4: a new game, walking under the collision rule, the camera, and map changes. */
public class WorldTest {
	/**
	 * Opens item 0 with music off and lets three frames run so the world is the current screen.
	 */
	static GameWorld newGame() throws Exception {
		Emu.open(Emu.menu(false), 0);
		Emu.frames(3);
		return (GameWorld) Emu.current();
	}

	/** Holds a direction key for n frames. */
	static void walk(int key, int n) throws Exception {
		Emu.display().keyPressed(key);
		Emu.frames(n);
		Emu.display().keyReleased(key);
		// Two frames after the release let the last step finish before the caller reads the
		// position.
		Emu.frames(2);
	}

	@Test
	public void newGameStartsOnMap0() throws Exception {
		GameWorld g = newGame();
		assertEquals(0, GameWorld.currentMap);
		assertEquals(GameWorld.START_X, g.player.offsetX);
		assertEquals(GameWorld.START_Y, g.player.offsetY);
		assertEquals(30, g.map.columns);
		assertEquals(1, g.npcs.size());
		assertEquals(1, g.monsters.size());
		assertEquals(1, g.player.level);
	}

	@Test
	public void wallsAndActorsStopTheWalk() throws Exception {
		GameWorld g = newGame();
		walk(Emu.DOWN, 30); // the wall on row 10 stops the player above y 160
		int y = g.player.offsetY;
		assertTrue(y > GameWorld.START_Y && y <= 160);
		walk(Emu.DOWN, 5);
		assertEquals(y, g.player.offsetY);
		// y 96 is the elder's row.
		g.player.offsetY = 96;
		walk(Emu.RIGHT, 30); // the elder at x 160 stops the player on his row
		assertTrue(g.player.offsetX < 160 - 8);
		assertEquals(2, g.checkMove(g.player, 3));
		assertEquals(0, g.checkMove(g.player, 2));
	}

	@Test
	public void aRockStopsTheWalkAndLetsItBack() throws Exception {
		GameWorld g = newGame();
		MapTile rock = new MapTile(g, g.env.size(), 0, 1, 120, 48);
		rock.playAnimation(0, 0, -1);
		g.env.addElement(rock);
		g.player.offsetX = 48;
		g.player.offsetY = 48;
		walk(Emu.RIGHT, 20);
		int x = g.player.offsetX;
		assertTrue(x > 48 && x < 120);
		walk(Emu.LEFT, 3); // it stopped before the rock's margin, so it can walk away
		assertTrue(g.player.offsetX < x);
	}

	@Test
	public void cameraFollowsInsideTheMap() throws Exception {
		GameWorld g = newGame();
		assertEquals(0, g.cameraX);
		g.player.offsetY = 48;
		walk(Emu.RIGHT, 90);
		assertTrue(g.cameraX > 0);
		// 30 columns × 16 px = 480, less the 240 px view = 240.
		assertEquals(30 * 16 - 240, g.cameraX); // clamped at the map's right edge
		assertTrue(g.player.offsetX - g.cameraX < 240);
	}

	@Test
	public void rectAreaCrossesToMap1AndBack() throws Exception {
		GameWorld g = newGame();
		// Walking right from x 400 enters map 1 at x 80; walking left from x 60 there returns to x
		// 384.
		g.player.offsetX = 400;
		g.player.offsetY = 60;
		walk(Emu.RIGHT, 12);
		Emu.frames(15); // the screen effect, then STAGECHANGE
		assertEquals(1, GameWorld.currentMap);
		assertEquals(80, g.player.offsetX);
		g.player.offsetX = 60;
		g.player.offsetY = 336;
		walk(Emu.LEFT, 6);
		Emu.frames(15);
		assertEquals(0, GameWorld.currentMap);
		assertEquals(384, g.player.offsetX);
	}
}
