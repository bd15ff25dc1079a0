import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
	The game world and the in-game Screen: it owns the map, the actors, the
	scripts' state and the progress that GameSaver keeps, and it draws them.
	MainScreen switches to it with create() when nextScreen is 0.
*/
public final class GameState2 implements Screen {

	// host and services
	static MainScreen screen;
	static MusicPlayer musicPlayer;
	static boolean soundEnabled;
	static boolean keepHeld;
	static boolean musicPlaying;
	static int mode;
	static Animation2 arrowImage;
	static Vector overrides;
	static boolean useBraces;
	static int gold;
	static int elapsedTime;
	static Hashtable stateManager;
	static EquipScreen activeScreen;
	static boolean setBonus;
	static boolean extendedRange;
	static boolean mirrored;
	static int gameTick;
	static int currentMap;
	static int currentStage;
	private static GameState2 instance;
	private static Image softKeys;
	static final int START_X = 80;
	static final int START_Y = 96;

	// map and world
	TileMap map;
	ImageCache images;
	PlayerCharacter player;
	BattleUnitController battle;
	MapScriptParser parser;
	ActorLogic logic;
	String message;
	int messageColor;
	int messageTime;
	Object currentMenu;
	MapData mapData;
	int currentLevel;
	int selectedMap;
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
	int[] pointStates;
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
	Vector mounts = new Vector();
	Vector eventList = new Vector();
	Vector extraSpawns = new Vector();
	Vector doneEvents = new Vector();
	Vector eventPairs = new Vector();
	Vector boxStates = new Vector();
	Vector organStates = new Vector();
	Vector pairList = new Vector();
	Vector pairsTwo = new Vector();
	Vector quads = new Vector();
	Vector triples = new Vector();
	Vector links = new Vector();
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
	Animation2 levelUpMap;
	Animation2 jn21Anim;
	Animation2 jn23Anim;
	Animation2 jn41Anim;
	Animation2 jn43Anim;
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
	int gems;
	int coins;
	int[] counts = new int[8];
	int[] levels = new int[8];
	int[] timers = new int[8];
	int[] flags = new int[8];
	int[][] grid = new int[8][8];
	int[] scores = new int[8];
	int[] costs = new int[8];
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
		activeScreen = null;
		softKeys = null;
	}

	/**
	 * Loads the static tables that the game reads, once at start-up.
	 */
	public static void init() {
		TileMap.loadMapOptions(screen);
		SkillIcons.loadSkills();
		ItemTable.loadItems();
		EffectTable.loadNpcs();
		GameState4.loadTasks();
		EntryHolder.loadSets();
		ConfigLoader.loadAi();
		ConfigLoader.loadProperty();
		PetLoader.loadPets();
		overrides = ConfigLoader.loadOverrides();
	}

	/**
	 * A fresh world each time the game is entered from the title; load() then starts a new game
	 * or the slot in MainScreen.lastScreen.
	 */
	public static Screen create(MainScreen screen) {
		instance = new GameState2();
		return instance;
	}

	public final void load() {
		MainScreen.sleeping = false;
		this.images = new ImageCache(this);
		String ani = screen.readResource("/option/ani.txt");
		this.images.type0Paths = ImageCache.parseAnimNames(ani, "@monster");
		this.images.type0Images = new Animation2[this.images.type0Paths.length];
		this.images.type1Paths = ImageCache.parseAnimNames(ani, "@man");
		this.images.type1Images = new Animation2[this.images.type1Paths.length];
		this.images.type2Paths = ImageCache.parseAnimNames(ani, "@magic");
		this.images.type2Images = new Animation2[this.images.type2Paths.length];
		this.images.type3Paths = ImageCache.parseAnimNames(ani, "@organ");
		this.images.type3Images = new Animation2[this.images.type3Paths.length];
		this.images.type5Paths = ImageCache.parseAnimNames(ani, "@other");
		this.images.type5Images = new Animation2[this.images.type5Paths.length];
		this.mapData = new MapData();
		this.mapData.loadTileTable();
		this.logic = new ActorLogic(this);
		this.parser = new MapScriptParser(this);
		this.battle = new BattleUnitController(this);
		this.player = new PlayerCharacter(this, (byte) 0, 0, 0, 0);
		this.lastTimeMillis = System.currentTimeMillis();
		int slot = MainScreen.lastScreen;
		MainScreen.lastScreen = -1;
		if (slot >= 0 && new GameSaver(this, screen).loadSlot(slot)) {
			this.changeScene(currentMap, this.player.offsetX, this.player.offsetY, this.player.group % 4, false, false);
			return;
		}
		GameState4.loadTasks();
		gold = 0;
		gameTick = 0;
		currentStage = 0;
		this.player.level = 1;
		this.player.reset();
		this.player.restoreVitals();
		this.changeScene(0, START_X, START_Y, 1, false, false);
	}

	public final void update() {
		gameTick++;
		if (this.messageTime > 0) {
			this.messageTime--;
		}
		if (this.currentMenu != null) {
			this.menuKeys();
			return;
		}
		this.playerKeys();
		this.player.advanceFrame();
		for (int i = 0; i < this.npcs.size(); i++) {
			((PathWalker) this.npcs.elementAt(i)).updateAi();
		}
		for (int i = 0; i < this.monsters.size(); i++) {
			((Monster) this.monsters.elementAt(i)).update();
		}
		this.logic.updateActors();
		this.battle.updateAll();
		for (int i = 0; i < this.mounts.size(); i++) {
			Mount skill = (Mount) this.mounts.elementAt(i);
			if (skill.experience > 0) {
				skill.experience--;
			}
		}
		this.pickUp(this.drops);
		this.pickUp(this.boxes);
		this.followCamera();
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
		} else {
			this.drawBackground(g);
			this.drawForeground(g);
			this.drawOverlay(g);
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
	 * The open menu takes the keys; each closes itself through resetMenu, restoreGame or
	 * refreshScreen.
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
	 * The held direction keys walk the player (1 up, 2 down, 4 left, 8 right) at its step, and
	 * letting go makes it stand.
	 */
	private void playerKeys() {
		int keys = MainScreen.heldKeys;
		int dir = (keys & 1) != 0 ? 0 : (keys & 2) != 0 ? 1 : (keys & 4) != 0 ? 2 : (keys & 8) != 0 ? 3 : -1;
		if (this.player.group >= 8 && !this.player.isDirection(GameState.level)) {
			return;
		}
		if (dir != -1) {
			this.player.playAnimation(dir, GameState.level, -1);
			this.player.advance(this.player.defaultDelay, true);
		} else if (this.player.isDirection(GameState.level)) {
			this.player.playAnimation(this.player.group % 4, 0, -1);
		}
	}

	/**
	 * Drops and boxes that the player's body touches are taken: their items, then their money.
	 */
	private void pickUp(Vector sprites) {
		Rect body = this.bodyOf(this.player, -1, 0);
		for (int i = sprites.size() - 1; i >= 0; i--) {
			MapSprite sprite = (MapSprite) sprites.elementAt(i);
			if (!GfxUtil.rectsOverlap(body, this.bodyOf(sprite, -1, 0))) {
				continue;
			}
			sprites.removeElementAt(i);
			if (sprites == this.drops) {
				if (sprite.index == 1) {
					gold += sprite.hitCounts[0];
				} else {
					this.player.addItem(ItemTable.newRef(sprite.hitCounts[0], sprite.damageValues[0]), 1);
				}
				continue;
			}
			for (int k = 0; k < sprite.level; k++) {
				this.player.addItem(ItemTable.newRef(sprite.hitCounts[k], sprite.damageValues[k]), sprite.stateFlags[k]);
			}
			gold += sprite.delay;
			this.boxStates.addElement(new int[] { currentMap, sprite.speed });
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

	private static int clamp(int value, int max) {
		if (max < 0) {
			return max / 2;
		}
		return value < 0 ? 0 : value > max ? max : value;
	}

	/**
	 * An actor's body box in map pixels, moved step pixels in dir (dir -1 or 8: where it stands).
	 */
	final Rect bodyOf(Animation actor, int dir, int step) {
		Rect box = Animation2.frameRect(this.images.getImage(actor.sheet, actor.spriteId), actor.group, actor.frame);
		box.x += actor.offsetX + (dir == 2 ? -step : dir == 3 ? step : 0);
		box.y += actor.offsetY + (dir == 0 ? -step : dir == 1 ? step : 0);
		return box;
	}

	/**
	 * Draws an actor at its foot on the screen.
	 */
	private void drawActor(Graphics g, Animation actor) {
		Animation2.draw(this.images.getImage(actor.sheet, actor.spriteId), g, actor.offsetX - this.cameraX, actor.offsetY - this.cameraY, actor.group, actor.frame, actor.flipState != 0);
	}

	/**
	 * Draws the soft-key mark of a box: which 0 is the confirm key at its bottom-left corner,
	 * 1 the back key at its bottom-right corner.
	 */
	static void drawSoftKey(Graphics g, int which, int x, int y, int w, int h) {
		if (softKeys == null) {
			softKeys = GfxUtil.loadImage(softKeys, "/ui/uiyn.png");
		}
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
		int c1 = (x + w - 1) / TileMap.tileWidth;
		int r1 = (y + h - 1) / TileMap.tileHeight;
		if (c1 < c0) c1 = c0;
		if (r1 < r0) r1 = r0;
		int[][] cells = new int[(c1 - c0 + 1) * (r1 - r0 + 1)][];
		int n = 0;
		for (int c = c0; c <= c1; c++) {
			for (int r = r0; r <= r1; r++) {
				cells[n++] = new int[] { c, r };
			}
		}
		return cells;
	}

	static void refreshScreen() {
	}

	static void resetMenu() {
		if (instance != null) {
			instance.currentMenu = null;
		}
		MainScreen.sleeping = false;
	}

	static void restoreGame() {
		if (instance != null) {
			instance.currentMenu = null;
		}
	}

	/**
	 * 0 when the walker may take a step in dir (0 up, 1 down, 2 left, 3 right; 8 tests where it
	 * stands), 1 when the map or a solid organ stops it, 2 when another actor does.
	 */
	final int checkMove(PathWalker walker, int dir) {
		int step = dir == 8 ? 0 : walker.defaultDelay;
		Rect body = this.bodyOf(walker, -1, 0);
		if (!this.logic.canMove(body, dir, step)) {
			return 1;
		}
		body = this.bodyOf(walker, dir, step);
		Vector actors = mergeLists(this.npcs, this.monsters);
		actors.addElement(this.player);
		for (int i = 0; i < actors.size(); i++) {
			PathWalker other = (PathWalker) actors.elementAt(i);
			if (other != walker && other.visible && other.cellWidth > 0 && GfxUtil.rectsOverlap(body, this.bodyOf(other, -1, 0))) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Pushes the player distance pixels in dir, a step at a time, stopping at what blocks it.
	 */
	final void knockPlayer(int dir, int distance) {
		int face = this.player.group;
		this.player.group = this.player.group - this.player.group % 4 + dir;
		for (int moved = 0; moved < distance && this.checkMove(this.player, dir) == 0; moved += this.player.defaultDelay) {
			this.player.advance(this.player.defaultDelay, false);
		}
		this.player.group = face;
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
		this.pendingEvent = null;
		this.player.offsetX = x;
		this.player.offsetY = y;
		this.player.playAnimation(dir, 0, -1);
		MapScriptParser.clears();
		this.parser.loadMap(mapId, boss);
		this.followCamera();
	}

	/**
	 * The map's lower layers, then the actors from the back (smallest y) forward, then the lower
	 * skill effects.
	 */
	final void drawBackground(Graphics g) {
		g.setClip(0, 0, screen.screenWidth, screen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
		int c0 = Math.max(0, this.cameraX / TileMap.tileWidth);
		int r0 = Math.max(0, this.cameraY / TileMap.tileHeight);
		for (int c = c0; c * TileMap.tileWidth < this.cameraX + screen.screenWidth; c++) {
			for (int r = r0; r * TileMap.tileHeight < this.cameraY + screen.screenHeight; r++) {
				this.map.drawLayers(g, c * TileMap.tileWidth - this.cameraX, r * TileMap.tileHeight - this.cameraY, c, r);
			}
		}
		Vector actors = mergeLists(this.env, mergeLists(this.boxes, this.drops));
		for (int i = 0; i < this.npcs.size(); i++) {
			actors.addElement(this.npcs.elementAt(i));
		}
		for (int i = 0; i < this.monsters.size(); i++) {
			if (((Monster) this.monsters.elementAt(i)).cellWidth > 0) {
				actors.addElement(this.monsters.elementAt(i));
			}
		}
		actors.addElement(this.player);
		Animation[] sorted = new Animation[actors.size()];
		actors.copyInto(sorted);
		for (int i = 1; i < sorted.length; i++) {
			Animation actor = sorted[i];
			int j = i;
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
	}

	private void drawEffects(Graphics g, Vector effects) {
		for (int i = 0; i < effects.size(); i++) {
			Mount effect = (Mount) effects.elementAt(i);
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
		drawBar(g, 4, 4, p.cellWidth, p.stepX, 0xd02020);
		drawBar(g, 4, 12, p.cellHeight, p.stepY, 0x2040d0);
		drawBar(g, 4, 20, p.stepWidth, p.stepHeight, 0xd0c020);
		TextUtil.drawText(g, "Lv" + p.level + "  " + gold, 90, 2, 0xffffff);
		for (int i = 0; i < 4; i++) {
			int row = i + (p.useFirstBank ? 0 : 4);
			if (p.skillTable[row][2] == 0) {
				SkillIcons.drawSkillIcon(SkillIcons.getSkill(p.skillTable[row][0]).type, g, screen.screenWidth - 100 + i * 24, screen.screenHeight - 24);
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
		return false;
	}

	final void grantReward(int id) {
	}

	final boolean isSetComplete() {
		return false;
	}

	final void onInventoryChanged() {
		if (activeScreen != null) {
			activeScreen.refresh();
		}
	}
}
