import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//游戏世界: 地图, 角色, 怪物, 脚本, 子界面
public class GameScreen implements Renderable {
	static GameCanvas canvas;
	static MusicPlayer music;
	static boolean unusedBool;//音乐开关
	static Image fingerImage;
	static int frameCounter;
	static Vector frameDelays;//帧延时表 int[5]
	static int gameState;
	static int currentLevel;
	static int money;

	PlayerCharacter player;
	SpriteCache spriteLoader;
	SkillSystem spawnHelper;
	TileMap tileMap;
	Vector monsters = new Vector();
	Vector npcs = new Vector();
	Vector items = new Vector();
	Vector hazards = new Vector();
	Vector scriptRows = new Vector();
	Vector doneEvents = new Vector();
	Vector pendingDrops = new Vector();
	Vector timedEvents = new Vector();
	Vector pendingBuffs = new Vector();
	Vector projectiles = new Vector();
	Vector pendingProjectiles = new Vector();
	int[] activeFlags = new int[8];
	int[][] achievementRows = new int[0][];
	int viewX, viewY;
	int shakeOffset;
	boolean hudHidden;
	boolean rankEnabled;
	String pendingMessage;
	String tickerText;
	String[] bannerLines;
	int lineHeight, charWidth;
	Image uiBgImage;

	public GameScreen(GameCanvas c) {
		lineHeight = GameCanvas.fontHeight;
		charWidth = GameCanvas.fontWidth;
	}

	// ---------------- Renderable ----------------
	public void update() {
	}

	public void init() {
	}

	public void tick() {
	}

	public void paint(Graphics g) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void onPress(int x, int y) {
	}

	public void onDrag(int x, int y) {
	}

	// ---------------- world ----------------
	void showProgress(int n, boolean done) {
	}

	void addItem(Config c) {
		items.addElement(c);
	}

	int checkCollision(Actor a, int dir) {
		return 0;
	}

	int getTileCollision(int col, int row) {
		return 0;
	}

	Vector mergeXSprites(Vector a, Vector b) {
		Vector v = new Vector();
		for (int i = 0; i < a.size(); i++) {
			v.addElement(a.elementAt(i));
		}
		for (int i = 0; i < b.size(); i++) {
			v.addElement(b.elementAt(i));
		}
		return v;
	}

	void drawWorld(Graphics g) {
	}

	void drawHud(Graphics g) {
	}

	void showMessage(String s) {
	}

	void addTip(String s) {
	}

	void showTicker(String s, boolean scroll) {
		tickerText = s;
		bannerLines = ImageUtil.wrapText(s, canvas.screenWidth - 20, canvas);
	}

	void popState() {
	}

	void returnToMainMenu() {
		GameCanvas.nextScreen = 1;
	}

	static void drawCornerIcons(Graphics g, int mode) {
	}

	static Item matchFormula(Item a, Item b) {
		return null;
	}
}
