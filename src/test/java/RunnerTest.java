import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Issue 6: the map scripts' event lists as GameWorld runs them. */
public class RunnerTest {
	/** Lets the running list go on, answering dialogs with fire, until it ends or waits on a choice. */
	static void run(GameWorld g) throws Exception {
		// Stops on a type 12 choice; type 4 dialogs are answered with fire; 300 steps at most.
		for (int i = 0; i < 300 && g.runList != null && (g.waiting == null || g.waiting.type != 12); i++) {
			if (g.waiting != null && g.waiting.type == 4)
				Emu.key(Emu.FIRE);
			else
				Emu.frames(1);
		}
	}

	static boolean hasList(GameWorld g, int beid) {
		for (int i = 0; i < g.eventList.size(); i++)
			if (((Vector) g.eventList.elementAt(i)).elementAt(2).equals(String.valueOf(beid)))
				return true;
		return false;
	}

	@Test
	public void talkShowsDialogThenChoiceJumpsByBeid() throws Exception {
		GameWorld g = WorldTest.newGame();
		g.player.offsetX = 140;
		WorldTest.walk(Emu.RIGHT, 2); // facing the elder
		Emu.key(Emu.FIRE);
		assertEquals(4, g.waiting.type); // SPEAK holds the list
		Emu.frames(5);
		assertEquals(4, g.waiting.type);
		Emu.key(Emu.FIRE);
		assertEquals(12, g.waiting.type); // SELEVENT
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE); // "Mua đồ": beid 11 opens the shop
		assertTrue(g.currentMenu instanceof ShopMenu);
	}

	@Test
	public void npcMoveStepsInAStraightLine() throws Exception {
		GameWorld g = WorldTest.newGame();
		PathWalker elder = (PathWalker) g.npcs.elementAt(0);
		g.run(new Event(new int[][] { { 0, 160, 136, 1, -1, -1, 0 } }, 9)); // NPCMOVE 40 down, no path
		Emu.frames(2);
		assertEquals(160, elder.offsetX);
		assertTrue(elder.offsetY > 96 && elder.offsetY < 136);
		// Twelve more frames reach the target row.
		Emu.frames(12);
		assertEquals(136, elder.offsetY);
		assertNull(g.waiting);
	}

	@Test
	public void takenTaskChangesTheMapOnTheNextLoad() throws Exception {
		GameWorld g = WorldTest.newGame();
		assertTrue(hasList(g, 1) && !hasList(g, 20));
		g.jump(10); // "Nhận nhiệm vụ"
		run(g);
		assertEquals(1, TaskTable.tasks[0].stageValue);
		assertTrue(g.player.hasItem(6, 0, 1));
		assertFalse(hasList(g, 1)); // DELEVENT
		g.changeScene(0, 80, 96, 1, false, false);
		assertTrue(hasList(g, 20) && !hasList(g, 1));
		assertEquals(1, ((int[]) g.eventPairs.elementAt(0))[1]);
	}

	@Test
	public void conditionsBranchBothWays() throws Exception {
		GameWorld g = WorldTest.newGame();
		TaskTable.tasks[0].stageValue = 1; // the letter task taken
		g.changeScene(1, 80, 64, 1, false, false);
		g.jump(30); // the keeper asks for the letter: not carried, the task is given up
		run(g);
		assertEquals(0, TaskTable.tasks[0].stageValue);
		assertEquals(0, GameWorld.gold);
		g.player.addItem(ItemTable.newRef(6, 0), 1);
		TaskTable.tasks[0].stageValue = 1;
		g.jump(30);
		run(g);
		assertTrue(TaskTable.tasks[0].completed);
		assertEquals(100, GameWorld.gold);
		assertFalse(g.player.hasItem(6, 0, 1));
		g.jump(52); // ISHAVEMONEY 30: yes takes 30
		run(g);
		assertEquals(70, GameWorld.gold);
	}

	@Test
	public void deletedAreaStaysAwayUntilRecovered() throws Exception {
		GameWorld g = WorldTest.newGame();
		g.changeScene(1, 80, 64, 1, false, false);
		assertEquals(3, g.rectAreas.size());
		g.run(new Event(null, new int[] { -1, 1, 1 }, 23)); // DELVECTOR the shrine area
		assertEquals(2, g.rectAreas.size());
		// Reloading the map does not bring the area back.
		g.changeScene(1, 80, 64, 1, false, false);
		assertEquals(2, g.rectAreas.size());
		g.run(new Event(null, new int[] { -1, 1, 1 }, 24)); // RECVECTOR
		g.changeScene(1, 80, 64, 1, false, false);
		assertEquals(3, g.rectAreas.size());
	}

	@Test
	public void waitHoldsTheListAndAutoListsRunOncePerLoad() throws Exception {
		GameWorld g = WorldTest.newGame();
		assertEquals(0, g.player.hotkeys[0][2]); // the @auto list gave the skills
		g.player.hotkeys[0][2] = -1;
		Emu.frames(3);
		assertEquals(-1, g.player.hotkeys[0][2]);
		// The first four elements are the list's header; events start at index 4, hence runIndex
		// 4.
		Vector list = new Vector();
		list.addElement("1");
		list.addElement("-1");
		list.addElement("-1");
		list.addElement("1");
		list.addElement(new Event(10, 29)); // WAIT 10
		list.addElement(new Event(5, 18)); // GETMONEY 5
		g.eventList.addElement(list);
		g.runList = list;
		g.runIndex = 4;
		// 4 frames are within WAIT 10, so no money yet; 16 in all pass it.
		Emu.frames(4);
		assertEquals(0, GameWorld.gold);
		Emu.frames(12);
		assertEquals(5, GameWorld.gold);
	}
}
