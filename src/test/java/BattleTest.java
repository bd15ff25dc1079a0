import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Test;

/** Issue 5: attacks, skills, monsters fighting back, damage, drops, experience, levels, death. */
public class BattleTest {
	@AfterClass
	public static void end() throws Exception {
		// Statics outlive the class, so the reward flag and the fixed generator would carry into
		// later test classes.
		RewardSms.rewardItem0Claimed = false;
		zeroRandom(false);
		Emu.stop();
	}

	/** A new game on map 0 (its monster is a wolf), monsters held still. */
	static GameWorld play() throws Exception {
		Emu.open(Emu.menu(false), 0);
		Emu.frames(4);
		GameWorld w = (GameWorld) Emu.current();
		w.monstersHeld = true;
		return w;
	}

	/** Every GfxUtil roll gives 0 (every chance succeeds, no swing), or the real generator again. */
	static void zeroRandom(boolean zero) throws Exception {
		fixRandom(zero ? 0 : -1);
	}

	/** Every GfxUtil roll with a bound over roll gives roll; -1: the real generator again. */
	static void fixRandom(final int roll) throws Exception {
		// The field is private and static, so the new generator holds for every caller until
		// fixRandom runs again.
		Field f = GfxUtil.class.getDeclaredField("random");
		f.setAccessible(true);
		f.set(null, roll < 0 ? new Random() : new Random() {
			public int nextInt() {
				return roll;
			}
		});
	}

	static Monster nextTo(GameWorld w) {
		Monster m = (Monster) w.monsters.elementAt(0);
		// The player stands 20 pixels west of the monster on the same row, close enough for the
		// fire key's swings to hit it.
		m.offsetX = 176;
		m.offsetY = 288;
		w.player.offsetX = 156;
		w.player.offsetY = 288;
		w.player.playAnimation(3, 0, -1);
		return m;
	}

	@Test
	public void fireKillsDropsAndLevelsUp() throws Exception {
		GameWorld w = play();
		PlayerCharacter p = w.player;
		// If expToNext is 100, exp starts at 80 and the kill's 30 passes it; the asserts expect
		// level 2 with exp back at 0, not the 10 over.
		p.exp = p.expToNext - 20;
		Monster m = nextTo(w);
		// With every roll 0 each swing lands; the 12 presses only bound the loop.
		zeroRandom(true);
		for (int i = 0; i < 12 && m.health > 0; i++)
			Emu.key(Emu.FIRE);
		// Restored before the asserts, so a failing assert cannot leave the fixed generator for
		// the next test.
		zeroRandom(false);
		assertEquals(0, m.health);
		assertEquals(2, p.level); // 80 + 30 > 100
		assertEquals(0, p.exp);
		assertEquals(120, p.expToNext);
		assertSame(w.levelUpAnim, p.overlayAnim);
		assertEquals(3, w.drops.size()); // property.txt @item=1&0&20,5&0&30, then money
		MapSprite drop = (MapSprite) w.drops.elementAt(1);
		assertEquals(5, drop.itemGroups[0]);
		assertEquals(1, ((MapSprite) w.drops.elementAt(2)).index);
		p.offsetX = drop.offsetX;
		p.offsetY = drop.offsetY;
		Emu.frames(2);
		assertTrue(p.hasItem(1, 0, 1) && p.hasItem(5, 0, 1));
		assertEquals(1, GameWorld.gold); // level 1 + 0
	}

	@Test
	public void skillKeysCastAndCostRage() throws Exception {
		GameWorld w = play();
		PlayerCharacter p = w.player;
		Monster m = nextTo(w);
		Emu.key(114); // r: row 0, skill 0, a fireball in the upper list
		assertEquals(90, p.mana);
		assertEquals(1, w.upperEffects.size());
		assertTrue(p.skills[0].cooldown > 10); // its cooldown, 20 frames
		// Waits at most 60 frames for the skill to finish before the health is read.
		for (int i = 0; i < 60 && p.skillActive; i++)
			Emu.frames(1);
		int hp = m.health;
		assertTrue(hp < m.maxHealth);
		// Puts both back side by side before the second skill.
		nextTo(w);
		Emu.key(121); // y: row 1, skill 1, a blast in the lower list
		// 15 below the 90 left after the fireball.
		assertEquals(75, p.mana);
		assertEquals(1, w.lowerEffects.size());
		Emu.frames(20);
		assertTrue(m.health < hp);
	}

	@Test
	public void monsterChasesAndHitsBack() throws Exception {
		GameWorld w = play();
		Monster wolf = (Monster) w.monsters.elementAt(0);
		w.player.offsetX = wolf.offsetX + 64;
		w.player.offsetY = wolf.offsetY;
		w.monstersHeld = false;
		// Waits at most 400 frames, ending once the player is hurt and the wolf is within 40
		// pixels.
		for (int i = 0; i < 400 && (w.player.health == w.player.maxHealth || w.player.offsetX - wolf.offsetX > 40); i++)
			Emu.frames(1);
		assertTrue(w.player.offsetX - wolf.offsetX <= 40);
		assertTrue(w.player.health < w.player.maxHealth);
	}

	@Test
	public void comboEndsWhenItsWindowCloses() throws Exception {
		GameWorld w = play();
		Monster m = nextTo(w);
		m.health = 10000;
		w.player.critChance = 100; // every hit a critical: with rolls of 4, a window of (5 + 4) * 2 frames
		fixRandom(4);
		Emu.display().keyPressed(Emu.FIRE); // held: the swings chain, their hits 19, then 16 frames apart
		for (int action = 2; action <= 4; action++) {
			for (int i = 0; i < 40 && w.player.group / 4 != action; i++)
				Emu.frames(1);
			Emu.frames(1); // the frame of the swing's first hit has ended
			// the second swing hits after the window closed and starts a new combo; the third hits within it
			assertEquals(action == 4 ? 2 : 1, w.comboCount);
		}
		Emu.display().keyReleased(Emu.FIRE);
		fixRandom(-1);
	}

	@Test
	public void wanderingMonsterStopsWalkingPastItsRange() throws Exception {
		GameWorld w = play();
		Monster m = (Monster) w.monsters.elementAt(0);
		m.offsetY = m.homeY + m.info.alertRange / 2 + 8; // south of its range
		w.player.offsetX = m.offsetX;
		w.player.offsetY = m.offsetY - 200;
		fixRandom(1); // each new pick walks south again
		w.monstersHeld = false;
		Emu.frames(10); // a pick comes every 5 ticks
		fixRandom(-1);
		assertEquals(1, m.group); // standing, facing south
	}

	@Test
	public void deathAsksReliveOrGameOver() throws Exception {
		GameWorld w = play();
		PlayerCharacter p = w.player;
		p.health = 0;
		p.holdLastFrame = true; // as the killing hit leaves it
		Emu.frames(2);
		// dying is private, so it is read by reflection.
		assertTrue(((Boolean) Emu.get(w, "dying")).booleanValue());
		Emu.key(Emu.FIRE); // "có" is chosen first: RELIVE
		assertEquals(p.maxHealth, p.health);
		Emu.key(Emu.FIRE);
		Emu.frames(20);
		assertEquals(0, p.group / 4); // the swing ended: not held on its last frame
		p.health = 0;
		Emu.frames(2);
		Emu.key(Emu.RIGHT); // "không": GAMEOVER, back to the title
		Emu.key(Emu.FIRE);
		Emu.frames(4);
		assertTrue(Emu.current() instanceof MainMenu);
	}

	@Test
	public void statusEffectsWearOff() throws Exception {
		GameWorld w = play();
		Monster m = (Monster) w.monsters.elementAt(0);
		w.monstersHeld = false;
		m.effectAmount = 4;
		m.moveStatusTicks = 250;
		m.moveStatus = 1; // burn from a skill: 10 ticks of effectAmount / 2
		m.buffStatusTicks = 125;
		m.buffStatus = 3; // stun from a player roll
		// 130 frames outlast the stun's 125 ticks but not the burn's 250; the next 130 end both.
		Emu.frames(130);
		assertEquals(-1, m.buffStatus);
		Emu.frames(130);
		assertEquals(-1, m.moveStatus);
		// 10 burn ticks of 4 / 2 = 2 each: 20 health.
		assertEquals(m.maxHealth - 20, m.health);
	}

	@Test
	public void damageAndLevelRules() throws Exception {
		GameWorld w = play();
		PlayerCharacter p = w.player;
		Method exp = PlayerCharacter.class.getDeclaredMethod("expForLevel", int.class);
		exp.setAccessible(true);
		// Each pair is a level and the exp it needs.
		int[][] table = { { 1, 100 }, { 2, 120 }, { 10, 640 }, { 44, 9990 }, { 45, 9999 } };
		for (int i = 0; i < table.length; i++)
			assertEquals(table[i][1], ((Integer) exp.invoke(null, table[i][0])).intValue());
		p.addExperience(100); // strictly more than needed
		assertEquals(1, p.level);
		p.addExperience(1);
		assertEquals(2, p.level);
		assertEquals(10, p.statPoints); // 5 a level
		// applyDamage: heavy is a percentage of max life; a sure miss deals nothing
		p.health = p.maxHealth;
		assertEquals(p.maxHealth / 10, p.applyDamage(10, false, true));
		p.missChance = 100;
		assertEquals(0, p.applyDamage(500, true, false));
		p.missChance = 0;
		for (int i = 0; i < 40; i++) {
			p.health = 1000;
			int d = p.applyDamage(200 + p.physDefense, true, false); // 200 after defence, +-5%, 30%: +1/3
			// 190 to 209 is 200 plus or minus 5%; 253 to 278 is that range times 4 / 3.
			assertTrue(d >= 190 && d <= 209 || d >= 253 && d <= 278);
		}
		p.applyDamage(100000, true, false);
		assertEquals(0, p.health);
		// A player already at 0 takes nothing more.
		assertEquals(0, p.applyDamage(100, true, false));
		// Monster.calculateDamage below 20 has no random swing: defence, hit type, home level, crit
		Monster m = (Monster) w.monsters.elementAt(0); // defence 10, 8 against skills
		m.health = 1000;
		// 99 is not the monster's home level, so the +20% does not apply until currentLevel is set
		// to its data level.
		w.currentLevel = 99;
		p.critChance = 0;
		assertEquals(9, m.calculateDamage(19, true, 0, true));
		assertEquals(12, m.calculateDamage(19, true, 3, true)); // +1/5
		// 19 less the skill defence of 8: 11.
		assertEquals(11, m.calculateDamage(19, false, 2, true));
		w.currentLevel = m.data.level;
		// 11 plus 20%: 13.2, kept as 13.
		assertEquals(13, m.calculateDamage(19, false, 2, true)); // +20%
		w.currentLevel = 99;
		p.critChance = 100;
		// 11 plus a third: 14.67, kept as 14.
		assertEquals(14, m.calculateDamage(19, false, 2, true)); // +1/3
		assertTrue(m.critical);
		// the reward doubles the 30 exp and a MONSTERITEM extra drop's 50%
		w.extraSpawns.addElement(new int[] { 1, 6, 0, 50 });
		RewardSms.rewardItem0Claimed = true;
		assertEquals(60, m.getExperience());
		for (int i = 0; i < 10; i++)
			m.spawnDrops();
		RewardSms.rewardItem0Claimed = false;
		int[] items = new int[8];
		for (int i = 0; i < w.drops.size(); i++) {
			MapSprite drop = (MapSprite) w.drops.elementAt(i);
			// Drops with index 0 count under their item group; the others, such as money, count in
			// slot 0.
			items[drop.index == 0 ? drop.itemGroups[0] : 0]++;
		}
		// With the reward the 50% chance doubles to certain, so ten spawns give ten of item 6.
		assertEquals(10, items[6]);
		w.specialTypeId = m.typeId;
		w.specialActive = true;
		// This monster's type is the active special one, so it takes no damage.
		assertEquals(0, m.calculateDamage(19, false, 2, true));
	}

	@Test
	public void wornSetGivesItsBonusAndCollectingPartsRewards() throws Exception {
		GameWorld w = play();
		PlayerCharacter p = w.player;
		int dodge = p.missChance;
		for (int g = 1; g <= 3; g++) {
			ItemStack piece = ItemTable.newRef(g, 0);
			p.addItem(piece, 1);
			assertTrue(p.equipItem(piece));
		}
		assertTrue(GameWorld.setBonus);
		assertEquals(dodge + 5, p.missChance); // set.txt: kind 7 (dodge) +5
		p.unequipItem(p.equipped[2]);
		assertFalse(GameWorld.setBonus);
		assertEquals(-1, w.rewards[3]); // the first complete part was rewarded once
	}
}
