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

	// map and world
	TileMap map;
	ImageCache images;
	PlayerCharacter player;
	BattleUnitController battle;
	MapScriptParser parser;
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
	}

	public static Screen create(MainScreen screen) {
		if (instance == null) {
			instance = new GameState2();
		}
		return instance;
	}

	public final void load() {
	}

	public final void update() {
	}

	public final void render(Graphics g) {
	}

	public final void unload() {
	}

	public final void onPointer(int x, int y) {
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

	final int checkMove(PathWalker walker, int dir) {
		return 0;
	}

	final void knockPlayer(int dir, int distance) {
	}

	final void addSprite(MapSprite sprite) {
		this.boxes.addElement(sprite);
	}

	final void switchStage(int stage, boolean now) {
		currentStage = stage;
	}

	final void changeScene(int mapId, int x, int y, int dir, boolean fade, boolean boss) {
	}

	final void drawBackground(Graphics g) {
	}

	final void drawForeground(Graphics g) {
	}

	final void drawOverlay(Graphics g) {
	}

	final void exitToTitle() {
		MainScreen.nextScreen = 1;
	}

	final void showMessage(String text) {
	}

	final void showWarning(String text) {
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
