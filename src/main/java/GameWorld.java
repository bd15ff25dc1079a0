import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
	The game world and the in-game Screen: it owns the map, the actors, the
	scripts' state and the progress that GameSaver keeps, and it draws them.
	MainScreen switches to it with create() when nextScreen is 0.
*/
public final class GameWorld implements Screen {

	// host and services
	static MainScreen screen;
	static MusicPlayer musicPlayer;
	static boolean soundEnabled;
	static boolean keepHeld;
	static boolean musicPlaying;
	static int mode;
	static AnimationData arrowImage;
	static Vector overrides;
	static boolean useBraces;
	static int gold;
	static int elapsedTime;
	static Hashtable stateManager;
	static EquipScreen equipScreen;
	static boolean setBonus;
	static boolean extendedRange;
	static boolean scrollMode;
	static int gameTick;
	static int currentMap;
	static int currentStage;
	private static GameWorld instance;
	private static Image softKeys;
	static final int START_X = 80;
	static final int START_Y = 96;

	// map and world
	TileMap map;
	ImageCache images;
	PlayerCharacter player;
	BattleUnitController battle;
	MapScriptParser parser;
	Vector runList;
	int runIndex;
	Event waiting;
	int waitTime;
	int choice;
	/**
	 * -1 means the player stands in no rect area.
	 */
	int insideArea = -1;
	Vector ranLists = new Vector();
	Vector everyEvents = new Vector();
	boolean cameraHeld;
	int noKeyTime;
	/**
	 * -1 means no COUNTKILL is active; kills counts only monsters of this type id.
	 */
	int countKill = -1;
	int kills;
	int countTime;
	boolean monstersHeld;
	String hint;
	String[] cgLines;
	Image layout;
	Image waveImage;
	int movieBar;
	Vector anims = new Vector();
	Vector stones = new Vector();
	int[] stoneTimes;
	/**
	 * Parallel to monsters by index: whether each was alive at the end of the last frame.
	 */
	boolean[] alive = new boolean[0];
	/**
	 * The group of the last swing that landed, or -1. It blocks a second hit from the same swing.
	 */
	int swing = -1;
	boolean[] arrived;
	boolean dying;
	ActorLogic logic;
	String message;
	int messageColor;
	int messageTime;
	Object currentMenu;
	MapData mapData;
	int currentLevel;
	static int gameMode;
	boolean noSave;
	boolean fog;
	int light;
	int mapFlag;
	String mapName;
	int cameraX;
	int cameraY;
	int scrollDir;
	boolean outOfBounds;
	int nextPhase;
	int nextFlag;
	boolean stateChanged;
	Event pendingEvent;
	/**
	 * Indexed like BigMapScreen.mapPoints; 1 marks a point that is visited or opened.
	 */
	int[] pointStates = new int[16];
	int[] tileFlags = new int[32];
	int[][] unlockedNodes = new int[0][2];

	// object lists
	Vector monsters = new Vector();
	Vector npcs = new Vector();
	Vector env = new Vector();
	Vector boxes = new Vector();
	Vector drops = new Vector();
	Vector rectAreas = new Vector();
	Vector crawlAreas = new Vector();
	Vector npcTimers = new Vector();
	Vector lowerEffects = new Vector();
	Vector upperEffects = new Vector();
	Vector skillUnits = new Vector();
	Vector eventList = new Vector();
	Vector extraSpawns = new Vector();
	Vector doneEvents = new Vector();
	Vector eventPairs = new Vector();
	Vector boxStates = new Vector();
	Vector organStates = new Vector();
	Vector quads = new Vector();
	Vector pendingLinks = new Vector();

	// battle state
	int comboCount;
	int comboBonus;
	int attackCooldown;
	int attackWindow;
	int screenEffect;
	int screenEffectTime;
	boolean screenEffectActive;
	int hitTimer;
	int hitTick;
	boolean hitFlash;
	int specialTypeId = -1;
	boolean specialActive;
	AnimationData levelUpAnim;
	AnimationData jn21Anim;
	AnimationData jn23Anim;
	AnimationData jn41Anim;
	AnimationData jn43Anim;
	Object tileCache;
	Object spriteCache;
	Object fontCache;
	Object effectCache;
	int castTick;
	int school;
	int foundCount;
	int completedParts;
	int[] schoolPoints = new int[3];
	int[] weaponLog = new int[16];
	int[][] partLog = new int[16][3];
	int[] rewards = new int[8];
	boolean weakened;

	// progress kept by GameSaver
	int souls;
	int coins;
	int[] prestige = new int[8];
	int[] limits = new int[8];
	int[] skills = new int[8];
	int[] stats = new int[8];
	int[][] pairTable = new int[0][2];
	int[][] skillPairs = new int[0][2];
	boolean soundOn;
	boolean musicOn;
	boolean vibrate;
	boolean tutorialDone;
	long totalMinutes;
	long lastTimeMillis;

	// shop state read by ShopMenu
	int[] materials = new int[1];
	int maxLines = 6;
	Object selectedItemsTarget;

	static {
		// Must match case 27 in Static's dispatch switches.
		Static.regClass(27);
		cinitclone();
	}

	public static void cinitclone() {
		stateManager = new Hashtable();
	}

	public static void clears() {
		instance = null;
		arrowImage = null;
		overrides = null;
		stateManager = null;
		equipScreen = null;
		softKeys = null;
	}

	/**
	 * Loads the static tables that the game reads, once at start-up.
	 */
	public static void init() {
		TileMap.loadMapOptions(screen);
		SkillIcons.loadSkills();
		ItemTable.loadItems();
		NpcTable.loadNpcs();
		TaskTable.loadTasks();
		SetBonusTable.loadSets();
		ConfigLoader.loadAi();
		ConfigLoader.loadProperty();
		PetLoader.loadPets();
		overrides = ConfigLoader.loadOverrides();
		arrowImage = new AnimationData("/arrow.ani");
	}

	/**
	 * A fresh world each time the game is entered from the title; load() then starts a new game
	 * or the slot in MainScreen.pendingLoadSlot.
	 */
	public static Screen create(MainScreen screen) {
		instance = new GameWorld();
		return instance;
	}

	public final void load() {
		MainScreen.sleeping = false;
		this.images = new ImageCache(this);
		String ani = screen.readResource("/option/ani.txt");
		this.images.monsterPaths = ImageCache.parseAnimNames(ani, "@monster");
		this.images.monsterAnims = new AnimationData[this.images.monsterPaths.length];
		this.images.manPaths = ImageCache.parseAnimNames(ani, "@man");
		this.images.manAnims = new AnimationData[this.images.manPaths.length];
		this.images.magicPaths = ImageCache.parseAnimNames(ani, "@magic");
		this.images.magicAnims = new AnimationData[this.images.magicPaths.length];
		this.images.organPaths = ImageCache.parseAnimNames(ani, "@organ");
		this.images.organAnims = new AnimationData[this.images.organPaths.length];
		this.images.otherPaths = ImageCache.parseAnimNames(ani, "@other");
		this.images.otherAnims = new AnimationData[this.images.otherPaths.length];
		this.levelUpAnim = new AnimationData("/magic/levelup.ani");
		this.mapData = new MapData();
		this.mapData.loadTileTable();
		this.logic = new ActorLogic(this);
		this.parser = new MapScriptParser(this);
		this.battle = new BattleUnitController(this);
		this.player = new PlayerCharacter(this, (byte) 0, 0, 0, 0);
		equipScreen = new EquipScreen(this);
		this.lastTimeMillis = System.currentTimeMillis();
		// The slot is consumed before loading, so a later create() starts a new game unless a slot
		// is set again.
		int slot = MainScreen.pendingLoadSlot;
		MainScreen.pendingLoadSlot = -1;
		// A failed load falls through to a new game.
		if (slot >= 0 && new GameSaver(this, screen).loadSlot(slot)) {
			// isSetComplete also sets PlayerCharacter.activeBuff, which meleeHits applies while
			// setBonus is true.
			setBonus = this.isSetComplete();
			this.player.refresh();
			this.player.restoreVitals();
			if (this.player.equipped[0] != null) {
				PlayerCharacter.weaponIcon = ItemTable.resolveEntry(this.player.equipped[0]).iconIndex;
			}
			// group % 4 is the facing direction, since groups are action * 4 + direction.
			this.changeScene(currentMap, this.player.offsetX, this.player.offsetY, this.player.group % 4, false, false);
			return;
		}
		// A new game reloads the task table that init() already loaded.
		TaskTable.loadTasks();
		gold = 0;
		gameTick = 0;
		currentStage = 0;
		this.player.level = 1;
		this.player.reset();
		this.player.restoreVitals();
		// A new game starts on map 0 at the start point, facing 1 (down).
		this.changeScene(0, START_X, START_Y, 1, false, false);
	}

	public final void update() {
		gameTick++;
		if (this.messageTime > 0) {
			this.messageTime--;
		}
		// An open menu freezes the world: only the message timer runs and the menu gets the keys.
		if (this.currentMenu != null) {
			this.menuKeys();
			return;
		}
		if (this.dying) {
			this.deathKeys();
			return;
		}
		// Triggers are looked for only while no list runs, so a running list is never replaced by
		// another trigger.
		if (this.runList == null) {
			this.trigger();
		}
		// Events run before and after hold(), so an event that hold() releases lets the next
		// events run in the same frame.
		this.runEvents();
		// While an event waits or noKeyTime counts down, the player's keys are ignored.
		if (this.waiting != null) {
			this.hold();
			this.runEvents();
		} else if (this.noKeyTime > 0) {
			this.noKeyTime--;
		} else if (this.runList == null && this.currentMenu == null) {
			this.playerKeys();
		}
		this.updatePlayer();
		for (int i = 0; i < this.npcs.size(); i++) {
			((PathWalker) this.npcs.elementAt(i)).updateAi();
		}
		// CONMON 0 stops only the monsters' own update; actor logic and battle units still run.
		for (int i = 0; i < this.monsters.size() && !this.monstersHeld; i++) {
			((Monster) this.monsters.elementAt(i)).update();
		}
		this.logic.updateActors();
		this.battle.updateAll();
		// Hits come before countDeaths, so a monster killed by this frame's swing drops its loot
		// in the same frame.
		this.meleeHits();
		this.countDeaths();
		for (int i = 0; i < this.skillUnits.size(); i++) {
			SkillUnit skill = (SkillUnit) this.skillUnits.elementAt(i);
			if (skill.cooldown > 0) {
				skill.cooldown--;
			}
		}
		for (int i = 0; i < this.anims.size(); i++) {
			((PathWalker) this.anims.elementAt(i)).advanceFrame();
		}
		this.updateStones();
		if (this.countTime > 0) {
			this.countTime--;
		}
		// The combo resets only when a running attack window reaches 0.
		if (this.attackWindow > 0 && --this.attackWindow == 0) {
			this.comboCount = 0;
		}
		// screenEffectTime counts down only while the effect is active.
		if (this.screenEffectActive && --this.screenEffectTime <= 0) {
			this.screenEffectActive = false;
		}
		// Drops are picked up before boxes.
		this.pickUp(this.drops);
		this.pickUp(this.boxes);
		if (scrollMode) {
			this.scroll();
		} else if (!this.cameraHeld) {
			this.followCamera();
		}
		// Death is checked after every update. choice 1 preselects "relive" in deathKeys.
		if (this.player.health <= 0 && !this.dying) {
			this.dying = true;
			this.choice = 1;
			screen.clearKeys();
			this.player.playAnimation(this.player.group % 4, 0, -1);
		}
	}

	/**
	 * The player's own frame: its animation, a skill's casting action (the skill goes off when the
	 * action ends), the level-up effect, and the pets that follow it.
	 */
	private void updatePlayer() {
		PlayerCharacter p = this.player;
		if (p.hasStarted) {
			// The cast animation starts only on the first frame of the cast.
			if (p.frameCounter++ == 0) {
				p.playAnimation(p.group % 4, p.castAction, 1);
			}
			// The skill goes off at the animation's end or after 50 frames, whichever comes first,
			// so a cast always ends.
			if (p.isFinalFrameAfter(0) || p.frameCounter > 50) {
				p.hasStarted = false;
				p.isCasting = false;
				this.battle.spawnUnits(p.currentSkill, p);
			}
		}
		p.advanceFrame();
		if (p.levelUpFlag) {
			p.levelUpFlag = false;
			p.overlayTick = 0;
		}
		// The overlay lasts three ticks per frame: 8 frames give 24 ticks, and drawBackground
		// shows frame overlayTick / 3.
		if (p.overlayAnim != null && ++p.overlayTick >= AnimationData.frameCount(p.overlayAnim, 0) * 3) {
			p.overlayAnim = null;
		}
		for (int i = 0; i < p.partners.length; i++) {
			Creature pet = p.partners[i];
			if (pet != null && pet.visible) {
				// Pet i follows 16 px further left per slot: pet 0 at 16 px, pet 1 at 32 px from
				// the player.
				pet.pathTo(p.offsetX - 16 - i * 16, p.offsetY, -1, 2, false);
				pet.advanceFrame();
			}
		}
	}

	/**
	 * The player's attack actions (2 to 5) hit each monster that their hit box touches, once per
	 * swing, with the weapon's and the set's effects.
	 */
	private void meleeHits() {
		PlayerCharacter p = this.player;
		// group is action * 4 + direction, so group 13 is action 3 facing 1.
		int action = p.group / 4;
		if (action < 2 || action > 5) {
			this.swing = -1;
			return;
		}
		Rect hit = AnimationData.hitRect(this.images.getImage(p.sheet, p.animType), p.group, p.frame);
		// A swing hits only once. A new group, or the same attack after any other action, can hit
		// again.
		if (hit == null || this.swing == p.group) {
			return;
		}
		// hitRect gives a new Rect each call, so it is moved to map pixels in place.
		hit.x += p.offsetX;
		hit.y += p.offsetY;
		boolean landed = false;
		for (int i = 0; i < this.monsters.size(); i++) {
			Monster m = (Monster) this.monsters.elementAt(i);
			if (m.health <= 0 || !GfxUtil.rectsOverlap(hit, this.bodyOf(m, -1, 0))) {
				continue;
			}
			landed = true;
			// Actions 2..5 pass attack kinds 1..4.
			int damage = m.calculateDamage(p.physAttack, true, action - 1, false);
			if (damage > 0) {
				m.pushDamage(damage);
				m.onDamaged(damage);
				m.queueMove(p.group % 4, 1);
				m.applyBuffs();
				m.applyItem(p.socketItem);
				if (setBonus) {
					m.applyEffect(PlayerCharacter.activeBuff);
				}
			}
		}
		// The swing is marked only when something was hit, so a miss on an early frame can still
		// land on a later frame of the same animation.
		if (landed) {
			this.swing = p.group;
		}
	}

	/**
	 * A monster that died this frame drops its loot and counts for COUNTKILL. Its four status
	 * effects (the skill's, the socketed item's, the set's and the player's rolls) wear off when
	 * their timers run out.
	 */
	private void countDeaths() {
		// A new array starts all false, so deaths count only from the frame after the monster list
		// last changed size.
		if (this.alive.length != this.monsters.size()) {
			this.alive = new boolean[this.monsters.size()];
		}
		// alive[i] belongs to monsters[i] only while the list's order is unchanged.
		for (int i = 0; i < this.alive.length; i++) {
			Monster m = (Monster) this.monsters.elementAt(i);
			// Each status is -1 when off; its ticks fall by one per frame and clear it at 0.
			if (m.moveStatus != -1 && --m.moveStatusTicks <= 0) {
				m.moveStatus = -1;
			}
			if (m.itemStatus != -1 && --m.itemStatusTicks <= 0) {
				m.itemStatus = -1;
			}
			if (m.effectStatus != -1 && --m.effectStatusTicks <= 0) {
				m.effectStatus = -1;
			}
			if (m.buffStatus != -1 && --m.buffStatusTicks <= 0) {
				m.buffStatus = -1;
			}
			// A death counts once: only on the frame alive[i] turns from true to false.
			if (this.alive[i] && m.health <= 0) {
				m.spawnDrops();
				if (m.typeId == this.countKill) {
					this.kills++;
				}
			}
			this.alive[i] = m.health > 0;
		}
	}

	/**
	 * STONE: each path point drops a stone when its time runs out; a stone that lands on the player
	 * hurts it and bursts.
	 */
	private void updateStones() {
		for (int i = 0; this.stoneTimes != null && i < this.stoneTimes.length; i++) {
			if (--this.stoneTimes[i] <= 0) {
				// The point's next stone comes between 70 and 140 frames later.
				this.stoneTimes[i] = GfxUtil.randomRange(70, 140);
				this.stones.addElement(new Projectile(this, (byte) 0, i, Projectile.pathX[i], Projectile.pathY[i]));
			}
		}
		// Walks backwards so removing a stone does not skip the next one.
		for (int i = this.stones.size() - 1; i >= 0; i--) {
			Projectile stone = (Projectile) this.stones.elementAt(i);
			stone.updateMove();
			// A stone whose movement has ended is removed.
			if (!stone.started) {
				this.stones.removeElementAt(i);
			} else if (!stone.isAction(4) && GfxUtil.rectsOverlap(this.bodyOf(stone, -1, 0), this.bodyOf(this.player, -1, 0))) {
				// Action 4 is the burst started below, and a bursting stone no longer hurts, so
				// each stone hurts once: a tenth of max life, e.g. 50 of 500.
				this.player.applyDamage(this.player.maxHealth / 10, false, true);
				stone.playAnimation(stone.group % 4, 4, 1);
			}
		}
	}

	/**
	 * The player fell: the yes/no box asks to relive (life and rage refilled, play goes on) or
	 * the game is over (back to the title).
	 */
	private void deathKeys() {
		int keys = MainScreen.heldKeys;
		// Mask 12 is left or right: left picks 1 (relive) and right picks 0.
		if ((keys & 12) != 0) {
			this.choice = (keys & 4) != 0 ? 1 : 0;
		} else if (keys == 16 || keys == 32 || keys == 4096) {
			this.dying = false;
			if (this.choice == 1) {
				this.run(new Event(28));
			} else {
				this.run(new Event(0, 42));
			}
		}
		screen.clearKeys();
	}

	public final void render(Graphics g) {
		if (this.currentMenu instanceof MapMenuScreen) {
			((MapMenuScreen) this.currentMenu).paint(g);
		} else if (this.currentMenu instanceof ShopMenu) {
			((ShopMenu) this.currentMenu).paint(g);
		} else if (this.currentMenu instanceof BigMapScreen) {
			((BigMapScreen) this.currentMenu).paint(g);
		} else if (this.currentMenu instanceof EquipScreen) {
			((EquipScreen) this.currentMenu).paint(g);
		} else if (this.waveImage != null) {
			// WAVE draws the world into its own image and distorts it. The HUD is drawn after,
			// undistorted.
			Graphics world = this.waveImage.getGraphics();
			this.drawBackground(world);
			this.drawForeground(world);
			GfxUtil.drawWave(g, this.waveImage, 0, 0);
			this.drawOverlay(g);
		} else {
			// The shake moves only the world. The translate is undone before the HUD is drawn.
			int shake = this.screenEffectActive ? GfxUtil.randomRange(-3, 3) : 0;
			g.translate(shake, -shake);
			this.drawBackground(g);
			this.drawForeground(g);
			g.translate(-shake, shake);
			this.drawOverlay(g);
		}
		// Script visuals are drawn only while no menu is open.
		if (this.currentMenu == null) {
			this.drawScript(g);
		}
		if (this.dying) {
			int[] at = GfxUtil.layoutDialog(this, "Hồi sinh?", g, this.choice);
			g.setColor(0xffff00);
			g.fillTriangle(at[0] + 8, at[1] - 4, at[0] + 8, at[1] + 4, at[0] + 2, at[1]);
		}
	}

	public final void unload() {
		if (this.images != null) {
			this.images.releaseImages();
		}
		MapScriptParser.clears();
	}

	public final void onPointer(int x, int y) {
	}

	/**
	 * The open menu takes the keys; each closes itself through closeMenu.
	 */
	private void menuKeys() {
		if (this.currentMenu instanceof MapMenuScreen) {
			((MapMenuScreen) this.currentMenu).handleKey();
		} else if (this.currentMenu instanceof ShopMenu) {
			((ShopMenu) this.currentMenu).handleKey();
		} else if (this.currentMenu instanceof BigMapScreen) {
			((BigMapScreen) this.currentMenu).updateHover();
			((BigMapScreen) this.currentMenu).handleKey();
		} else if (this.currentMenu instanceof EquipScreen) {
			((EquipScreen) this.currentMenu).handleKey();
		}
	}

	/**
	 * Opens a menu over the world: the map menu (left soft key), the equipment screen (right soft
	 * key), a shop or the world map; it has the keys until it closes.
	 */
	final void openMenu(Object menu) {
		this.currentMenu = menu;
		// sleeping stays true until closeMenu clears it.
		MainScreen.sleeping = true;
		if (menu instanceof MapMenuScreen) {
			((MapMenuScreen) menu).loadImages();
		} else if (menu instanceof BigMapScreen) {
			((BigMapScreen) menu).enter();
		} else if (menu instanceof EquipScreen) {
			((EquipScreen) menu).refresh();
		}
	}

	/**
	 * The held direction keys walk the player (1 up, 2 down, 4 left, 8 right) at its step, and
	 * letting go makes it stand.
	 */
	private void playerKeys() {
		int keys = MainScreen.heldKeys;
		// Exact values only: 32 opens the map menu, 64 the equipment screen.
		if (keys == 32 || keys == 64) {
			screen.clearKeys();
			this.openMenu(keys == 32 ? (Object) new MapMenuScreen(this) : equipScreen);
			return;
		}
		if (keys == 256 || keys == 1024 || keys == 16384 || keys == 65536) {
			screen.clearKeys();
			this.player.onSkillKey(keys);
			return;
		}
		if (keys == 16 || keys == 4096) {
			// Talking is tried only in actions 0 and 1 (group < 8); otherwise, or with nobody to
			// talk to, the key casts the auto skill.
			if (this.player.group < 8 && this.talk()) {
				screen.clearKeys();
			} else {
				this.player.autoSkill();
			}
			return;
		}
		// When several direction keys are held, up wins, then down, left, right.
		int dir = (keys & 1) != 0 ? 0 : (keys & 2) != 0 ? 1 : (keys & 4) != 0 ? 2 : (keys & 8) != 0 ? 3 : -1;
		// During any other action the direction keys do nothing, unless the player is already
		// walking.
		if (this.player.group >= 8 && !this.player.isAction(GameState.walkAction)) {
			return;
		}
		if (dir != -1) {
			this.player.playAnimation(dir, GameState.walkAction, -1);
			this.player.advance(this.player.moveStep, true);
		} else if (this.player.isAction(GameState.walkAction)) {
			this.player.playAnimation(this.player.group % 4, 0, -1);
		}
	}

	/**
	 * Drops and boxes that the player's body touches are taken: their items, then their money.
	 */
	private void pickUp(Vector sprites) {
		Rect body = this.bodyOf(this.player, -1, 0);
		// Walks backwards so removal does not skip an element.
		for (int i = sprites.size() - 1; i >= 0; i--) {
			MapSprite sprite = (MapSprite) sprites.elementAt(i);
			if (!GfxUtil.rectsOverlap(body, this.bodyOf(sprite, -1, 0))) {
				continue;
			}
			sprites.removeElementAt(i);
			if (sprites == this.drops) {
				// A drop with index 1 is money, its amount held in itemGroups[0]; any other drop
				// is one item.
				if (sprite.index == 1) {
					gold += sprite.itemGroups[0];
				} else {
					this.player.addItem(ItemTable.newRef(sprite.itemGroups[0], sprite.itemIds[0]), 1);
				}
				continue;
			}
			for (int k = 0; k < sprite.entryCount; k++) {
				this.player.addItem(ItemTable.newRef(sprite.itemGroups[k], sprite.itemIds[k]), sprite.itemCounts[k]);
			}
			gold += sprite.money;
			// An opened box is remembered as {map, boxId}.
			this.boxStates.addElement(new int[] { currentMap, sprite.boxId });
		}
	}

	/**
	 * The view centres on the player and stays inside the map; a map narrower than the screen is
	 * centred.
	 */
	private void followCamera() {
		int mapW = this.map.columns * TileMap.tileWidth;
		int mapH = this.map.rows * TileMap.tileHeight;
		this.cameraX = clamp(this.player.offsetX - screen.screenWidth / 2, mapW - screen.screenWidth);
		this.cameraY = clamp(this.player.offsetY - screen.screenHeight / 2, mapH - screen.screenHeight);
	}

	/**
	 * TDMODE: the view scrolls a pixel a frame in scrollDir (0 up, 1 down) and keeps the player
	 * inside it; the mode ends at the map's edge.
	 */
	private void scroll() {
		int maxY = this.map.rows * TileMap.tileHeight - screen.screenHeight;
		this.cameraY = clamp(this.cameraY + (this.scrollDir == 0 ? -1 : 1), maxY);
		// The player is kept between 24 px below the view's top and its bottom edge.
		this.player.offsetY = Math.max(this.cameraY + 24, Math.min(this.cameraY + screen.screenHeight, this.player.offsetY));
		// The mode ends when the camera reaches the edge it scrolls toward.
		if (this.cameraY == 0 && this.scrollDir == 0 || this.cameraY == maxY && this.scrollDir == 1) {
			scrollMode = false;
		}
	}

	private static int clamp(int value, int max) {
		if (max < 0) {
			// A map smaller than the screen is centred: a map 160 wide on a 240 screen gives max
			// -80 and camera -40.
			return max / 2;
		}
		return value < 0 ? 0 : value > max ? max : value;
	}

	/**
	 * An actor's body box in map pixels, moved step pixels in dir (dir -1 or 8: where it stands).
	 */
	final Rect bodyOf(Animation actor, int dir, int step) {
		// frameRect returns a new Rect, so it can be moved in place. A frame with no body gives an
		// empty box at the foot.
		Rect box = AnimationData.frameRect(this.images.getImage(actor.sheet, actor.animType), actor.group, actor.frame);
		// dir 2 shifts left, 3 right, 0 up, 1 down; any other value leaves the box where it is.
		box.x += actor.offsetX + (dir == 2 ? -step : dir == 3 ? step : 0);
		box.y += actor.offsetY + (dir == 0 ? -step : dir == 1 ? step : 0);
		return box;
	}

	/**
	 * Draws an actor at its foot on the screen.
	 */
	private void drawActor(Graphics g, Animation actor) {
		AnimationData.draw(this.images.getImage(actor.sheet, actor.animType), g, actor.offsetX - this.cameraX, actor.offsetY - this.cameraY, actor.group, actor.frame, actor.flipState != 0);
	}

	/**
	 * Draws the soft-key mark of a box: which 0 is the confirm key at its bottom-left corner,
	 * 1 the back key at its bottom-right corner.
	 */
	static void drawSoftKey(Graphics g, int which, int x, int y, int w, int h) {
		if (softKeys == null) {
			// Loaded on first use; clears() drops it so it reloads.
			softKeys = GfxUtil.loadImage(softKeys, "/ui/uiyn.png");
		}
		// The marks are 13x13 cells side by side (which 0 at x 0, 1 at x 13), drawn 4 px inside
		// the box's bottom corner.
		GfxUtil.drawImageRegion(g, softKeys, which * 13, 0, 13, 13, 0, which == 0 ? x + 4 : x + w - 17, y + h - 17, 0);
	}

	/**
	 * A new Vector holding the lower list's elements first, then the upper list's.
	 */
	static Vector mergeLists(Vector lower, Vector upper) {
		Vector all = new Vector(lower.size() + upper.size());
		for (int i = 0; i < lower.size(); i++) {
			all.addElement(lower.elementAt(i));
		}
		for (int i = 0; i < upper.size(); i++) {
			all.addElement(upper.elementAt(i));
		}
		return all;
	}

	/**
	 * The {column, row} pairs of every tile that the pixel rectangle covers.
	 */
	static int[][] cellsCovering(int x, int y, int w, int h) {
		int c0 = x / TileMap.tileWidth;
		int r0 = y / TileMap.tileHeight;
		// x + w - 1 is the last pixel covered: x 0 and w 32 with 16-pixel tiles give columns 0..1.
		int c1 = (x + w - 1) / TileMap.tileWidth;
		int r1 = (y + h - 1) / TileMap.tileHeight;
		// A zero or negative size still gives the one cell holding (x, y).
		if (c1 < c0) c1 = c0;
		if (r1 < r0) r1 = r0;
		int[][] cells = new int[(c1 - c0 + 1) * (r1 - r0 + 1)][];
		int n = 0;
		// Cells go column by column, rows inner.
		for (int c = c0; c <= c1; c++) {
			for (int r = r0; r <= r1; r++) {
				cells[n++] = new int[] { c, r };
			}
		}
		return cells;
	}

	static void closeMenu() {
		if (instance != null) {
			instance.currentMenu = null;
		}
		MainScreen.sleeping = false;
		screen.clearKeys();
	}

	/**
	 * 0 when the walker may take a step in dir (0 up, 1 down, 2 left, 3 right; 8 tests where it
	 * stands), 1 when the map or a solid organ stops it, 2 when another actor does.
	 */
	final int checkMove(PathWalker walker, int dir) {
		int step = dir == 8 ? 0 : walker.moveStep;
		Rect body = this.bodyOf(walker, -1, 0);
		// The map test uses the box where the walker stands; the actor test below uses the moved
		// box.
		if (!this.logic.canMove(body, dir, step)) {
			return 1;
		}
		body = this.bodyOf(walker, dir, step);
		// A new Vector, so adding the player leaves npcs and monsters unchanged.
		Vector actors = mergeLists(this.npcs, this.monsters);
		actors.addElement(this.player);
		for (int i = 0; i < actors.size(); i++) {
			PathWalker other = (PathWalker) actors.elementAt(i);
			// The walker itself, hidden actors and dead actors never block.
			if (other != walker && other.visible && other.health > 0 && GfxUtil.rectsOverlap(body, this.bodyOf(other, -1, 0))) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Pushes the player distance pixels in dir, a step at a time, stopping at what blocks it.
	 */
	final void knockPlayer(int dir, int distance) {
		int savedGroup = this.player.group;
		// Only the direction part of the group changes, so advance moves in dir; the old group is
		// restored after.
		this.player.group = this.player.group - this.player.group % 4 + dir;
		// The distance is rounded up to whole steps: distance 10 with step 4 takes 3 steps, 12 px.
		for (int moved = 0; moved < distance && this.checkMove(this.player, dir) == 0; moved += this.player.moveStep) {
			this.player.advance(this.player.moveStep, false);
		}
		this.player.group = savedGroup;
	}

	final void addSprite(MapSprite sprite) {
		this.drops.addElement(sprite);
	}

	final void switchStage(int stage, boolean now) {
		currentStage = stage;
	}

	/**
	 * Loads map mapId, its tiles and then its script, and puts the player at x, y facing dir.
	 */
	final void changeScene(int mapId, int x, int y, int dir, boolean fade, boolean boss) {
		// Set first: loadMap, the script parser and DELEVENT/row() read currentMap.
		currentMap = mapId;
		this.map = new TileMap();
		this.map.loadMap("/maps/" + mapId + ".map");
		this.monsters.removeAllElements();
		this.npcs.removeAllElements();
		this.env.removeAllElements();
		this.boxes.removeAllElements();
		this.drops.removeAllElements();
		this.rectAreas.removeAllElements();
		this.crawlAreas.removeAllElements();
		this.npcTimers.removeAllElements();
		this.lowerEffects.removeAllElements();
		this.upperEffects.removeAllElements();
		this.eventList.removeAllElements();
		this.ranLists.removeAllElements();
		this.anims.removeAllElements();
		this.stones.removeAllElements();
		// Per-map script state is dropped, so nothing waits or runs from the old map.
		this.stoneTimes = null;
		this.runList = null;
		this.waiting = null;
		this.insideArea = -1;
		this.cameraHeld = false;
		scrollMode = false;
		this.pendingEvent = null;
		this.player.offsetX = x;
		this.player.offsetY = y;
		this.player.playAnimation(dir, 0, -1);
		// The parser's static state is cleared before the new map's script loads.
		MapScriptParser.clears();
		this.parser.loadMap(mapId, boss);
		// Entering a map marks its world-map point visited and selects it.
		for (int i = 0; i < BigMapScreen.mapPoints.length; i++) {
			if (BigMapScreen.mapPoints[i].sceneId == mapId) {
				this.pointStates[i] = 1;
				BigMapScreen.selectedIndex = i;
			}
		}
		// The camera is placed at once so the first frame does not jump.
		this.followCamera();
	}

	/**
	 * The map's lower layers, then the actors from the back (smallest y) forward, then the lower
	 * skill effects.
	 */
	final void drawBackground(Graphics g) {
		// A full-screen clip and black fill first, so cells past the map's edge stay black.
		g.setClip(0, 0, screen.screenWidth, screen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
		// The camera can be negative when a small map is centred, hence max(0, ...).
		int c0 = Math.max(0, this.cameraX / TileMap.tileWidth);
		int r0 = Math.max(0, this.cameraY / TileMap.tileHeight);
		for (int c = c0; c * TileMap.tileWidth < this.cameraX + screen.screenWidth; c++) {
			for (int r = r0; r * TileMap.tileHeight < this.cameraY + screen.screenHeight; r++) {
				this.map.drawLayers(g, c * TileMap.tileWidth - this.cameraX, r * TileMap.tileHeight - this.cameraY, c, r);
			}
		}
		// This order (environment, boxes, drops, NPCs, living monsters, player, animations,
		// stones, pets) decides ties: the sort below is stable, so at equal y the later one is
		// drawn in front.
		Vector actors = mergeLists(this.env, mergeLists(this.boxes, this.drops));
		for (int i = 0; i < this.npcs.size(); i++) {
			actors.addElement(this.npcs.elementAt(i));
		}
		for (int i = 0; i < this.monsters.size(); i++) {
			if (((Monster) this.monsters.elementAt(i)).health > 0) {
				actors.addElement(this.monsters.elementAt(i));
			}
		}
		actors.addElement(this.player);
		for (int i = 0; i < this.anims.size(); i++) {
			actors.addElement(this.anims.elementAt(i));
		}
		for (int i = 0; i < this.stones.size(); i++) {
			actors.addElement(this.stones.elementAt(i));
		}
		for (int i = 0; i < this.player.partners.length; i++) {
			if (this.player.partners[i] != null) {
				actors.addElement(this.player.partners[i]);
			}
		}
		Animation[] sorted = new Animation[actors.size()];
		actors.copyInto(sorted);
		for (int i = 1; i < sorted.length; i++) {
			Animation actor = sorted[i];
			int j = i;
			// The strict > keeps equal-y actors in list order.
			for (; j > 0 && sorted[j - 1].offsetY > actor.offsetY; j--) {
				sorted[j] = sorted[j - 1];
			}
			sorted[j] = actor;
		}
		for (int i = 0; i < sorted.length; i++) {
			if (sorted[i].visible) {
				this.drawActor(g, sorted[i]);
			}
		}
		for (int i = 0; i < this.npcTimers.size(); i++) {
			int[] mark = (int[]) this.npcTimers.elementAt(i);
			PathWalker npc = this.npc(mark[0]);
			// Mark 1 shows "!", any other positive mark "?". Id -1 would find the player, who is
			// never marked.
			if (mark[1] > 0 && npc != null && npc != this.player) {
				TextUtil.drawText(g, mark[1] == 1 ? "!" : "?", npc.offsetX - this.cameraX - 2, npc.offsetY - this.cameraY - 40, 0xffff00);
			}
		}
		if (this.player.overlayAnim != null) {
			AnimationData.draw(this.player.overlayAnim, g, this.player.offsetX - this.cameraX, this.player.offsetY - this.cameraY, 0, this.player.overlayTick / 3, false);
		}
		this.drawEffects(g, this.lowerEffects);
	}

	/**
	 * The map's top layer over the actors, then the upper skill effects.
	 */
	final void drawForeground(Graphics g) {
		int c0 = Math.max(0, this.cameraX / TileMap.tileWidth);
		int r0 = Math.max(0, this.cameraY / TileMap.tileHeight);
		for (int c = c0; c * TileMap.tileWidth < this.cameraX + screen.screenWidth; c++) {
			for (int r = r0; r * TileMap.tileHeight < this.cameraY + screen.screenHeight; r++) {
				this.map.drawTopLayer(g, c * TileMap.tileWidth - this.cameraX, r * TileMap.tileHeight - this.cameraY, c, r);
			}
		}
		this.drawEffects(g, this.upperEffects);
		// Darkness (@light) and fog as lines over the view: the host draws no blended colours.
		g.setColor(0);
		// The line step is max(2, 6 - light): light 1 darkens every 5th line, light 4 or more
		// every 2nd line.
		for (int y = 0; this.light > 0 && y < screen.screenHeight; y += Math.max(2, 6 - this.light)) {
			g.drawLine(0, y, screen.screenWidth, y);
		}
		g.setColor(0xc0c0c0);
		for (int y = 1; this.fog && y < screen.screenHeight; y += 4) {
			g.drawLine(0, y, screen.screenWidth, y);
		}
	}

	private void drawEffects(Graphics g, Vector effects) {
		for (int i = 0; i < effects.size(); i++) {
			SkillUnit effect = (SkillUnit) effects.elementAt(i);
			if (effect.active && effect.visible) {
				this.drawActor(g, effect);
			}
		}
	}

	/**
	 * The HUD: life, rage, level and experience, the four skill keys, and the message box.
	 */
	final void drawOverlay(Graphics g) {
		PlayerCharacter p = this.player;
		drawBar(g, 4, 4, p.health, p.maxHealth, 0xd02020);
		drawBar(g, 4, 12, p.mana, p.maxMana, 0x2040d0);
		drawBar(g, 4, 20, p.exp, p.expToNext, 0xd0c020);
		TextUtil.drawText(g, "Lv" + p.level + "  " + gold, 90, 2, 0xffffff);
		for (int i = 0; i < 4; i++) {
			// useFirstBank shows hotkey rows 0..3, otherwise rows 4..7.
			int row = i + (p.useFirstBank ? 0 : 4);
			// Column 2 is 0 for a key holding a skill and -1 for an empty key, as openSkill sets
			// them.
			if (p.hotkeys[row][2] == 0) {
				SkillIcons.drawSkillIcon(p.hotkeys[row][0], g, screen.screenWidth - 100 + i * 24, screen.screenHeight - 24);
			}
		}
		if (this.messageTime > 0 && this.message != null) {
			int w = TextUtil.width(this.message) + 16;
			GfxUtil.drawPanel(g, (screen.screenWidth - w) / 2, screen.screenHeight / 3, w, TextUtil.lineHeight() + 8);
			TextUtil.drawText(g, this.message, (screen.screenWidth - w) / 2 + 8, screen.screenHeight / 3 + 4, this.messageColor);
		}
	}

	private static void drawBar(Graphics g, int x, int y, int value, int max, int color) {
		g.setColor(0x202020);
		g.fillRect(x, y, 80, 6);
		g.setColor(color);
		// Fill width is clamped to 0..80: 30 of 120 gives 20 px, and a max of 0 gives an empty
		// bar.
		g.fillRect(x, y, max <= 0 ? 0 : Math.min(80, Math.max(0, value) * 80 / max), 6);
	}

	final void exitToTitle() {
		MainScreen.nextScreen = 1;
	}

	/**
	 * Shows text in the message box for two seconds.
	 */
	final void showMessage(String text) {
		this.message = text;
		this.messageColor = 0xffffff;
		this.messageTime = 50;
	}

	final void showWarning(String text) {
		this.showMessage(text);
		this.messageColor = 0xff4040;
	}

	final boolean tryUnlock(int id) {
		// SMS offer id (RewardSms): a one-time offer already bought only says so; otherwise the
		// payment screens run, and only a confirmed payment grants what getRewardText describes,
		// marks the offer claimed and saves the flags (with the auto archive, slot 0).
		if (RewardSms.isRewardClaimed(id)) {
			this.showMessage("已拥有");
			return false;
		}
		if (!RewardSms.sendRewardSms(id)) {
			return false;
		}
		this.grantReward(id);
		RewardSms.markRewardClaimed(id);
		// Saved at once so the grant and the claimed flag reach slot 0 together.
		new GameSaver(this, screen).saveGame(0);
		return true;
	}

	/**
	 * Gives reward id's goods, as RewardSms.getRewardText describes them: a paid offer's, or the
	 * collection rewards 3 to 6 that PlayerCharacter hands out for completed equipment parts.
	 */
	final void grantReward(int id) {
		PlayerCharacter p = this.player;
		switch (id) {
		// Falls through into case 0: 1000 souls, up to 5 levels, then 20000 gold.
		case 13: // the gift pack: offers 0, 1 and 2 in one
			this.souls += 1000;
			// Capped at maxLevel; at the cap no level is given.
			p.levelUpBy(Math.min(5, p.maxLevel - p.level));
		case 0:
			gold += 20000;
			break;
		case 1:
			p.levelUpBy(Math.min(5, p.maxLevel - p.level));
			gold += 2000;
			break;
		case 2: // souls
			this.souls += 1000;
			gold += 2000;
			break;
		case 3: // the last set of /option/set.txt: each equipment group's piece of that index,
			// or only the lower part (armour, boots, accessory) for the second variant
			int set = SetBonusTable.entries.length - 1;
			// The set index is the last entry of the set table; a piece is added only where the
			// group has that many items.
			for (int g = 0; g < 5; g++) {
				// lastSelected 0 gives all five groups; any other value gives groups 1, 3 and 4
				// only.
				if ((MapMenuScreen.lastSelected == 0 || g == 1 || g >= 3) && set < ItemTable.groups[g].defs.length) {
					p.addItem(ItemTable.newRef(g, set), 1);
				}
			}
			break;
		case 5: // revive with full life and rage, one level up
			p.restoreVitals();
			p.levelUpBy(Math.min(1, p.maxLevel - p.level));
			break;
		case 6: // five skill points
			p.bonusExtra += 5;
			p.levelPoints += 5;
			gold += 2000;
			break;
		default: // flight, the story and the level cap: the claimed flag itself
			break;
		}
	}

	/**
	 * The armour, helmet and boots worn are one set when they share an item index; its bonus
	 * (SetBonusTable, by that index) becomes the player's active buff.
	 */
	final boolean isSetComplete() {
		ItemStack[] worn = this.player.equipped;
		// Cleared first, so anything short of a full set leaves no buff.
		PlayerCharacter.activeBuff = null;
		// An index past the set table counts as no set.
		if (worn[1] == null || worn[2] == null || worn[3] == null || worn[1].index != worn[2].index || worn[2].index != worn[3].index || worn[1].index >= SetBonusTable.entries.length) {
			return false;
		}
		PlayerCharacter.activeBuff = SetBonusTable.entries[worn[1].index];
		return true;
	}

	final void onInventoryChanged() {
		if (equipScreen != null) {
			equipScreen.refresh();
		}
	}

	// ---- the script runner: MapScriptParser's event lists ----

	/**
	 * Starts the list with the given beid, from its first event; an unknown beid ends the list.
	 */
	final void jump(int beid) {
		// Cleared first, so an unknown beid ends the running list.
		this.runList = null;
		for (int i = 0; i < this.eventList.size(); i++) {
			Vector list = (Vector) this.eventList.elementAt(i);
			// List layout: 0 kind, 1 id, 2 beid, 3 trigger condition, then the events from index
			// 4.
			if (Integer.parseInt((String) list.elementAt(2)) == beid) {
				this.start(list);
				return;
			}
		}
	}

	private void start(Vector list) {
		this.runList = list;
		// The events begin after the four header elements.
		this.runIndex = 4;
		this.waiting = null;
		this.choice = 0;
	}

	/**
	 * The list of the given kind (0 NPC, 1 rect area, 2 condition) and id, or null.
	 */
	final Vector findList(int kind, int id) {
		for (int i = 0; i < this.eventList.size(); i++) {
			Vector list = (Vector) this.eventList.elementAt(i);
			if (Integer.parseInt((String) list.elementAt(0)) == kind && Integer.parseInt((String) list.elementAt(1)) == id) {
				return list;
			}
		}
		return null;
	}

	/**
	 * When no list runs: the camera pan that ActorLogic left, the @auto lists once per map load,
	 * the condition lists whose condition {item group, item id, count} holds, and the list of the
	 * rect area that the player walks into.
	 */
	private void trigger() {
		if (this.pendingEvent != null) {
			// A one-event list in the usual header layout, so start() runs it from index 4.
			Vector pan = new Vector();
			pan.addElement("1");
			pan.addElement("-1");
			pan.addElement("-1");
			pan.addElement("1");
			pan.addElement(this.pendingEvent);
			this.pendingEvent = null;
			this.start(pan);
			return;
		}
		for (int i = 0; i < this.eventList.size(); i++) {
			Vector list = (Vector) this.eventList.elementAt(i);
			Object when = list.elementAt(3);
			// ranLists holds the lists already started once; changeScene empties it on each map
			// load.
			boolean once = this.ranLists.contains(list);
			// Condition "0" (@auto) runs once per map load.
			if ("0".equals(when) && !once) {
				this.ranLists.addElement(list);
				this.start(list);
				return;
			}
			// An item condition runs once, or every time it holds while its id is in everyEvents.
			// ONEVERY_EVENT stores ids as strings to match element 1.
			if (when instanceof int[] && (!once || this.everyEvents.contains(list.elementAt(1)))) {
				int[] c = (int[]) when;
				if (this.player.hasItem(c[0], c[1], c[2])) {
					if (!once) {
						this.ranLists.addElement(list);
					}
					this.start(list);
					return;
				}
			}
		}
		int area = -1;
		Rect body = this.bodyOf(this.player, -1, 0);
		// When areas overlap, the last one in the list wins.
		for (int i = 0; i < this.rectAreas.size(); i++) {
			RectArea r = (RectArea) this.rectAreas.elementAt(i);
			if (GfxUtil.rectsOverlap(body, new Rect(r.x, r.y, r.width, r.height))) {
				area = r.id;
			}
		}
		// A list starts only on entering a different area. Standing in one does not repeat it, and
		// leaving sets -1.
		if (area != this.insideArea) {
			this.insideArea = area;
			Vector list = this.findList(1, area);
			if (area != -1 && list != null) {
				this.start(list);
			}
		}
	}

	/**
	 * Talks to the NPC in front of the player: its list runs.
	 */
	private boolean talk() {
		// The reach box is the player's body moved 12 px the way it faces.
		Rect reach = this.bodyOf(this.player, this.player.group % 4, 12);
		for (int i = 0; i < this.npcs.size(); i++) {
			PathWalker npc = (PathWalker) this.npcs.elementAt(i);
			Vector list = this.findList(0, npc.actorId);
			if (list != null && npc.visible && GfxUtil.rectsOverlap(reach, this.bodyOf(npc, -1, 0))) {
				// XOR 1 turns the NPC to face the player: 0 and 1 swap, 2 and 3 swap.
				npc.playAnimation(this.player.group % 4 ^ 1, 0, -1);
				this.start(list);
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the list's events in order until one holds it.
	 */
	private void runEvents() {
		// Stops when an event waits or opens a menu; after closeMenu the list resumes at runIndex.
		while (this.runList != null && this.waiting == null && this.currentMenu == null) {
			if (this.runIndex >= this.runList.size()) {
				this.runList = null;
				// The list's end releases a camera held by MOVESCREEN or FOCUSSCREEN.
				this.cameraHeld = false;
				return;
			}
			Object next = this.runList.elementAt(this.runIndex++);
			if (next instanceof Event) {
				this.run((Event) next);
			}
		}
	}

	private PathWalker npc(int id) {
		for (int i = 0; i < this.npcs.size(); i++) {
			PathWalker npc = (PathWalker) this.npcs.elementAt(i);
			if (npc.actorId == id) {
				return npc;
			}
		}
		// Id -1 stands for the player.
		return id == -1 ? this.player : null;
	}

	private static int[] row(int[] a, int b, int c) {
		// Map -1 means the current map.
		return new int[] { a[0] == -1 ? currentMap : a[0], b, c };
	}

	/**
	 * Does one event's job; an event that waits is kept in waiting until hold() lets it go.
	 */
	final void run(Event e) {
		PlayerCharacter p = this.player;
		switch (e.type) {
		case 0: // STAGECHANGE
			// The old map's list is dropped before the scene changes, so it never continues there.
			this.runList = null;
			this.changeScene(e.first, e.arg1, e.arg2, e.arg3, true, false);
			return;
		case 1: // GETTASK
			TaskTable.tasks[e.first].stageValue = 1;
			return;
		case 2: // REINIT
			this.runList = null;
			this.changeScene(currentMap, p.offsetX, p.offsetY, p.group % 4, false, false);
			return;
		case 3: // SETTASK
			TaskTable.tasks[e.first].stageValue = e.fourth;
			return;
		case 6: // GOTOEVENT
			this.jump(e.first);
			return;
		case 7: // DELEVENT
		case 25: // RECEVENT
			// Pairs are {map, beid}, with fourth -1 meaning the current map. Duplicates go first,
			// so DELEVENT adds the pair once and RECEVENT only removes it.
			int[] pair = { e.fourth == -1 ? currentMap : e.fourth, e.first };
			for (int i = this.eventPairs.size() - 1; i >= 0; i--) {
				int[] old = (int[]) this.eventPairs.elementAt(i);
				if (old[0] == pair[0] && old[1] == pair[1]) {
					this.eventPairs.removeElementAt(i);
				}
			}
			if (e.type == 7) {
				this.eventPairs.addElement(pair);
				for (int i = this.eventList.size() - 1; i >= 0 && pair[0] == currentMap; i--) {
					// The running list is never removed, even when it has that beid.
					if (Integer.parseInt((String) ((Vector) this.eventList.elementAt(i)).elementAt(2)) == e.first && this.eventList.elementAt(i) != this.runList) {
						this.eventList.removeElementAt(i);
					}
				}
			}
			return;
		case 11: // GOTOSHOP
			this.openMenu(new ShopMenu(this, e.first));
			return;
		case 13: // ISHAVEITEM
			this.jump(p.hasItem(e.total, e.first, e.index) ? e.arg1 : e.arg2);
			return;
		case 14: // ISHAVEMONEY
			this.jump(gold >= e.first ? e.arg1 : e.arg2);
			return;
		case 15: // LOSTITEM
			p.removeItems(e.arg1, e.arg2, e.index);
			return;
		case 16: // LOSTMONEY
			// Money never goes below 0.
			gold = Math.max(0, gold - e.first);
			return;
		case 17: // GETITEM
			p.addItem(ItemTable.newRef(e.arg1, e.arg2), e.index);
			this.showMessage(ItemTable.getEntry(e.arg1, e.arg2).name + " x" + e.index);
			return;
		case 18: // GETMONEY
			gold += e.first;
			return;
		case 20: // OVERTASK
			TaskTable.tasks[e.first].completed = true;
			return;
		case 37: // GIVEUPTASK
			TaskTable.tasks[e.first].stageValue = 0;
			TaskTable.tasks[e.first].completed = false;
			return;
		case 21: // GAMEHINT
			this.hint = e.text;
			return;
		case 61: // CLEANHINT
			this.hint = null;
			return;
		case 22: // SETMOTION
		case 49: // NPCACTION
		case 65: // NPCDIR
			for (int i = 0; e.grid != null && i < e.grid.length; i++) {
				PathWalker npc = this.npc(e.grid[i][0]);
				if (npc != null) {
					// SETMOTION changes the action and keeps the direction; NPCACTION also passes
					// its play count; NPCDIR changes the direction and keeps the action.
					npc.playAnimation(e.type == 65 ? e.grid[i][1] : npc.group % 4, e.type == 65 ? npc.group / 4 : e.grid[i][1], e.type == 49 ? e.grid[i][2] : -1);
				}
			}
			return;
		case 23: // DELVECTOR
		case 24: // RECVECTOR
			// values are {map, kind, id}: kind 0 an NPC, kind 1 a rect area. Only on the current
			// map are they removed at once.
			int[] done = row(e.values, e.values[1], e.values[2]);
			for (int i = this.doneEvents.size() - 1; i >= 0; i--) {
				int[] old = (int[]) this.doneEvents.elementAt(i);
				if (old[0] == done[0] && old[1] == done[1] && old[2] == done[2]) {
					this.doneEvents.removeElementAt(i);
				}
			}
			if (e.type == 23) {
				this.doneEvents.addElement(done);
				// The NPC and area ids apply only when the row is for the current map.
				PathWalker npc = done[0] == currentMap && done[1] == 0 ? this.npc(done[2]) : null;
				if (npc != null) {
					this.npcs.removeElement(npc);
				}
				for (int i = this.rectAreas.size() - 1; i >= 0 && done[0] == currentMap && done[1] == 1; i--) {
					if (((RectArea) this.rectAreas.elementAt(i)).id == done[2]) {
						this.rectAreas.removeElementAt(i);
					}
				}
			}
			return;
		case 26: // OPENSKILL
			this.openSkill(e.first);
			return;
		case 27: // SENDMAN
		case 66: // SETNPCPOS
			for (int i = 0; i < e.grid.length; i++) {
				PathWalker npc = this.npc(e.grid[i][0]);
				if (npc != null) {
					npc.offsetX = e.grid[i][1];
					npc.offsetY = e.grid[i][2];
					npc.playAnimation(e.grid[i][3], 0, -1);
				}
			}
			return;
		case 28: // RELIVE
			p.restoreVitals();
			p.playAnimation(p.group % 4, 0, -1);
			return;
		case 30: // MONSTERITEM
			for (int i = 0; i < e.grid.length; i++) {
				this.extraSpawns.addElement(e.grid[i]);
			}
			return;
		case 31: // DELMONSTERITEM
			for (int i = this.extraSpawns.size() - 1; i >= 0; i--) {
				if (((int[]) this.extraSpawns.elementAt(i))[0] == e.first) {
					this.extraSpawns.removeElementAt(i);
				}
			}
			return;
		case 32: // ADDPOINT
			if (e.first == 0) {
				p.statPoints += e.fourth;
			} else {
				p.levelPoints += e.fourth;
			}
			return;
		case 38: // CLEANPOINT
			p.resetSkillSlots();
			return;
		case 33: // COUNTKILL
			this.countKill = e.first;
			this.kills = 0;
			return;
		case 34: // DELCOUNTKILL
			this.countKill = -1;
			return;
		case 35: // COUNTTIME
			// Seconds to frames at 25 a frame-second, matching drawScript's countTime / 25.
			this.countTime = e.first * 25;
			return;
		case 36: // DELCOUNTTIME
			this.countTime = 0;
			return;
		case 39: // GAMESTART
			this.tutorialDone = true;
			return;
		case 40: // GAMESAVE
			new GameSaver(this, screen).saveGame(e.first);
			return;
		case 41: // QUAKE
			this.screenEffect = 2;
			this.screenEffectTime = e.first;
			this.screenEffectActive = true;
			return;
		case 42: // GAMEOVER
			this.exitToTitle();
			return;
		case 43: // PLAYANI
			for (int i = 0; i < e.grid.length; i++) {
				int[] a = e.grid[i];
				PathWalker ani = new PathWalker(this, (byte) a[2], a[0], a[3], a[4], a[1], 0);
				ani.playAnimation(0, a[5], a[6]);
				// a[7] of 1 keeps the last frame shown after the animation ends.
				ani.holdLastFrame = a[7] == 1;
				this.anims.addElement(ani);
			}
			return;
		case 44: // DELANI
			for (int i = this.anims.size() - 1; i >= 0; i--) {
				if (((PathWalker) this.anims.elementAt(i)).actorId == e.first) {
					this.anims.removeElementAt(i);
				}
			}
			return;
		case 45: // SMS
			this.tryUnlock(e.first);
			return;
		case 46: // ISSMS
			this.jump(RewardSms.isRewardClaimed(e.first) ? e.arg1 : e.arg2);
			return;
		case 48: // ISKILL
			this.jump(this.countKill == e.first && this.kills >= e.index ? e.arg1 : e.arg2);
			return;
		case 50: // GOTOPET
		case 51: // GOTOEQUIP
			// GOTOPET opens the pets page, GOTOEQUIP the bag. openMenu then refreshes the lists.
			equipScreen.page = e.type == 50 ? 2 : 0;
			this.openMenu(equipScreen);
			return;
		case 52: // KEYPRESSED
			screen.addKeysExtra(e.first);
			return;
		case 53: // KEYRELEASED
			screen.clearKeys();
			return;
		case 54: // ADDEXP
			p.addExperience(e.first);
			return;
		case 56: // ISHAVELEVEL
			this.jump(p.level >= e.first ? e.arg1 : e.arg2);
			return;
		case 57: // SETTASKMOTION
			for (int i = 0; i < e.grid.length; i++) {
				for (int k = this.npcTimers.size() - 1; k >= 0; k--) {
					if (((int[]) this.npcTimers.elementAt(k))[0] == e.grid[i][0]) {
						this.npcTimers.removeElementAt(k);
					}
				}
				this.npcTimers.addElement(new int[] { e.grid[i][0], e.grid[i][1] });
			}
			return;
		case 58: // NOKEYTIME
			this.noKeyTime = e.first;
			return;
		case 59: // CONMON
			// 0 holds the monsters; any other value lets them move.
			this.monstersHeld = e.first == 0;
			return;
		case 60: // MAPHINT
		case 70: // OPENBIGMAP
			for (int i = 0; i < BigMapScreen.mapPoints.length; i++) {
				// OPENBIGMAP picks a point by index, MAPHINT by scene id.
				if (e.type == 70 ? i == e.first : BigMapScreen.mapPoints[i].sceneId == e.first) {
					this.pointStates[i] = 1;
				}
			}
			return;
		case 62: // ISHAVESW
			this.jump(this.prestige[e.first] >= e.arg3 ? e.arg1 : e.arg2);
			return;
		case 63: // ADDSW
			this.prestige[e.fourth] += e.first;
			return;
		case 64: // LOSTSW
			this.prestige[e.fourth] -= e.first;
			return;
		case 69: // BIGMAP
			this.openMenu(new BigMapScreen(this));
			return;
		case 71: // GETKEY
			// first packs group and id: 305 gives group 3, id 5.
			p.addItem(ItemTable.newRef(e.first / 100, e.first % 100), 1);
			this.hint = e.text;
			return;
		case 72: // GETPET
			// An occupied pet slot is kept as it is.
			if (p.partners[e.first] == null) {
				p.partners[e.first] = new Creature(this, e.first);
				p.partners[e.first].offsetX = p.offsetX;
				p.partners[e.first].offsetY = p.offsetY;
			}
			return;
		case 73: // LEVELUP
			p.levelUpBy(e.first);
			return;
		case 75: // SOUL
			this.showMessage("魂魄 " + this.souls);
			return;
		case 78: // TDMODE
			scrollMode = true;
			this.scrollDir = e.arg3;
			p.offsetX = e.arg1;
			p.offsetY = e.arg2;
			this.followCamera();
			return;
		case 79: // STONE, STONECLOSE
			this.stones.removeAllElements();
			// 1 starts the stones, timed from pathTimes; any other value stops them.
			this.stoneTimes = e.first == 1 ? new int[Projectile.pathLength] : null;
			for (int i = 0; this.stoneTimes != null && i < this.stoneTimes.length; i++) {
				this.stoneTimes[i] = Projectile.pathTimes[i];
			}
			return;
		case 82: // BIANXING
			// Toggles between -1 and form 1.
			p.transformForm = p.transformForm == -1 ? 1 : -1;
			p.recomputeStats();
			return;
		case 83: // ONEVERY_EVENT
			for (int i = 0; i < e.data.length; i++) {
				String id = String.valueOf(e.data[i]);
				// Removed first, so enabling an id twice keeps one copy.
				this.everyEvents.removeElement(id);
				if (e.enable) {
					this.everyEvents.addElement(id);
				}
			}
			return;
		case 5: // SENCELAYOUT
			this.layout = e.flag ? GfxUtil.loadImage(null, "/" + e.name) : null;
			return;
		}
		// The rest hold the list until they end.
		this.waiting = e;
		// waitTime and choice restart for each held event; the cases below set what each kind
		// counts down.
		this.waitTime = 0;
		this.choice = 0;
		switch (e.type) {
		case 8: // MOVESCREEN
		case 10: // FOCUSSCREEN
			this.cameraHeld = true;
			break;
		case 9: // NPCMOVE
			// One flag per grid row, set in hold() as each NPC arrives.
			this.arrived = new boolean[e.grid.length];
			for (int i = 0; i < e.grid.length; i++) {
				PathWalker npc = this.npc(e.grid[i][0]);
				if (npc != null) {
					npc.autoMode = false;
				}
			}
			break;
		case 67: // FONTSHOW
			this.waitTime = 50;
			break;
		case 74: // CGEFFECT
			this.layout = e.name == null ? null : GfxUtil.loadImage(null, "/" + e.name);
			this.hint = e.text;
			// count is in seconds at 25 frames; 0 or less still shows one second.
			this.waitTime = 25 * Math.max(1, e.count);
			break;
		case 84: // CGWORD
			String words = e.name == null ? "" : screen.readResource("/" + e.name);
			// When the resource gives no text, the name itself is wrapped and shown.
			this.cgLines = GfxUtil.wrapText(words.length() > 0 ? words : e.name, screen.screenWidth - 20, screen);
			break;
		case 80: // WAVE
			this.waveImage = Image.createImage(screen.screenWidth, screen.screenHeight);
			GfxUtil.initWave(this.waveImage);
			this.waitTime = e.first;
			break;
		case 19: // EFFECTSCREEN
			this.waitTime = 10;
			break;
		case 55: // COLOR
			this.waitTime = 4;
			break;
		default: // WAIT, BLACK, HALF, SUCCESS, MOVIE
			this.waitTime = e.first;
		}
	}

	/**
	 * Lets the waiting event go when it has ended: a key for dialogs and choices, the camera or the
	 * NPCs at their place, a closed screen, or its time run out.
	 */
	private void hold() {
		Event e = this.waiting;
		int keys = MainScreen.heldKeys;
		boolean confirm = keys == 16 || keys == 32 || keys == 4096;
		// Confirm, back, up and down are cleared so each press acts once.
		if (confirm || keys == 64 || (keys & 3) != 0) {
			screen.clearKeys();
		}
		switch (e.type) {
		case 4: // SPEAK
		case 84: // CGWORD
			// The back key (64) skips only when the event's flag is set.
			if (confirm || keys == 64 && e.flag) {
				this.waiting = null;
				this.cgLines = null;
			}
			return;
		case 12: // SELEVENT
			if ((keys & 1) != 0 || (keys & 2) != 0) {
				// Up adds length - 1, one step back modulo: with 3 options, choice 0 goes to 2.
				this.choice = (this.choice + ((keys & 1) != 0 ? e.values.length - 1 : 1)) % e.values.length;
			} else if (confirm) {
				this.waiting = null;
				this.jump(e.values[this.choice]);
			}
			return;
		case 8: // MOVESCREEN
		case 10: // FOCUSSCREEN
			PathWalker target = e.type == 10 ? this.npc(e.first) : null;
			int tx = (target == null ? e.arg1 : target.offsetX) - screen.screenWidth / 2;
			int ty = (target == null ? e.arg2 : target.offsetY) - screen.screenHeight / 2;
			int speed = Math.max(1, e.third);
			// The camera moves at most speed px per axis each frame.
			this.cameraX += Math.max(-speed, Math.min(speed, tx - this.cameraX));
			this.cameraY += Math.max(-speed, Math.min(speed, ty - this.cameraY));
			// It gives up after 200 frames even if the target is not reached.
			if (this.cameraX == tx && this.cameraY == ty || ++this.waitTime > 200) {
				this.waiting = null;
			}
			return;
		case 9: // NPCMOVE
			boolean all = true;
			for (int i = 0; i < e.grid.length; i++) {
				int[] m = e.grid[i];
				PathWalker npc = this.npc(m[0]);
				// An NPC that is gone does not hold the move.
				if (npc == null || this.arrived[i]) {
					continue;
				}
				// After 500 frames the move ends whether or not every NPC arrived.
				if (npc.pathTo(m[1], m[2], m[5], -1, m[6] != 0)) {
					this.arrived[i] = true;
					npc.playAnimation(m[3], m[4] == -1 ? 0 : m[4], -1);
				} else {
					all = false;
				}
			}
			if (all || ++this.waitTime > 500) {
				this.waiting = null;
			}
			return;
		case 47: // MOVIE
			// The bar moves fourth px toward first and is clamped so it stops exactly there: 0
			// toward 30 by 8 gives 8, 16, 24, 30.
			int bar = this.movieBar + (this.movieBar < e.first ? e.fourth : -e.fourth);
			this.movieBar = this.movieBar < e.first ? Math.min(bar, e.first) : Math.max(bar, e.first);
			if (this.movieBar == e.first) {
				this.waiting = null;
			}
			return;
		case 11: // GOTOSHOP
		case 50: // GOTOPET
		case 51: // GOTOEQUIP
		case 69: // BIGMAP
			// These release at once; runEvents still pauses while the opened menu is up.
			this.waiting = null;
			return;
		}
		// Timed events end here. Any wave image goes, and the layout goes only for CGEFFECT.
		if (--this.waitTime <= 0) {
			this.waiting = null;
			this.waveImage = null;
			if (e.type == 74) {
				this.layout = null;
			}
		}
	}

	/**
	 * The player learns skill id: its skill unit joins the roster, on the first free key.
	 */
	final void openSkill(int id) {
		PlayerCharacter p = this.player;
		if (p.skills[id] == null) {
			SkillUnit skill = new SkillUnit(this, SkillIcons.getSkill(id).animSheet, id, 1);
			this.battle.initStats(skill);
			p.skills[id] = skill;
			this.skillUnits.addElement(skill);
		}
		for (int row = 0; row < 4; row++) {
			// Only the first bank's rows 0..3 are used. A key already holding this skill is
			// reused, so it never appears twice.
			if (p.hotkeys[row][2] == -1 || p.hotkeys[row][2] == 0 && p.hotkeys[row][0] == id) {
				p.hotkeys[row][0] = id;
				p.hotkeys[row][2] = 0;
				return;
			}
		}
	}

	/**
	 * The dialog box, choices, hints, cut-scene words and screen effects of the running list.
	 */
	private void drawScript(Graphics g) {
		int w = screen.screenWidth;
		int h = screen.screenHeight;
		if (this.layout != null) {
			g.drawImage(this.layout, 0, 0, 0);
		}
		if (this.movieBar > 0) {
			g.setColor(0);
			g.fillRect(0, 0, w, this.movieBar);
			g.fillRect(0, h - this.movieBar, w, this.movieBar);
		}
		if (this.hint != null) {
			TextUtil.drawText(g, this.hint, 4, 30, 0xffff80);
		}
		if (this.countTime > 0) {
			TextUtil.drawText(g, String.valueOf(this.countTime / 25), w - 40, 30, 0xffffff);
		}
		Event e = this.waiting;
		if (e == null) {
			return;
		}
		switch (e.type) {
		case 4: // SPEAK
			String[] lines = GfxUtil.wrapText(e.name, w - 60, screen);
			int boxH = (lines == null ? 1 : lines.length) * (TextUtil.lineHeight() + 2) + 12;
			// dialogPos 1 puts the box at the top, anything else at the bottom.
			int top = e.dialogPos == 1 ? 0 : h - boxH;
			GfxUtil.drawPanel(g, 0, top, w, boxH);
			PathWalker who = this.npc(e.arg3);
			if (who != null) {
				AnimationData.draw(this.images.getImage(who.sheet, who.animType), g, 24, top + boxH - 4, 1, 0, false);
			}
			for (int i = 0; lines != null && i < lines.length; i++) {
				g.setColor(0xffffff);
				GfxUtil.drawMarkupText(g, lines[i], 50, top + 6 + i * (TextUtil.lineHeight() + 2));
			}
			return;
		case 12: // SELEVENT
			int rowH = TextUtil.lineHeight() + 4;
			int y0 = h - e.options.length * rowH - 8;
			GfxUtil.drawPanel(g, 20, y0 - 4, w - 40, e.options.length * rowH + 8);
			for (int i = 0; i < e.options.length; i++) {
				TextUtil.drawText(g, (i == this.choice ? "> " : "  ") + e.options[i], 28, y0 + i * rowH, i == this.choice ? 0xffff00 : 0xffffff);
			}
			return;
		case 67: // FONTSHOW
		case 77: // SUCCESS
			String text = e.type == 77 ? "SUCCESS" : e.text;
			TextUtil.drawText(g, text, (w - TextUtil.width(text)) / 2, h / 2 - 10, 0xffff00);
			return;
		case 84: // CGWORD
			if (e.flag) {
				g.setColor(0);
				g.fillRect(0, 0, w, h);
			}
			for (int i = 0; this.cgLines != null && i < this.cgLines.length; i++) {
				// e.mode adds extra pixels between lines.
				TextUtil.drawText(g, this.cgLines[i], 10, 40 + i * (TextUtil.lineHeight() + 2 + e.mode), 0xffffff);
			}
			return;
		case 19: // EFFECTSCREEN
		case 76: // BLACK
			// EFFECTSCREEN: as waitTime falls from 10 to 0, the bars grow from 0 to half the
			// height each, closing in from top and bottom. BLACK covers the whole screen.
			int part = e.type == 76 ? h : h * (10 - this.waitTime) / 20;
			g.setColor(0);
			g.fillRect(0, 0, w, part);
			g.fillRect(0, h - part, w, part);
			return;
		case 81: // HALF
			GfxUtil.fillTintedRect(g, 0, 0, w, h, 0x80000000);
			return;
		case 55: // COLOR
			g.setColor(0xffffff);
			g.fillRect(0, 0, w, h);
			return;
		}
	}
}
