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

	// ---------------- Renderable (dispatch; shared by all regions) ----------------
	//状态: 13 载入, 0 游戏中, 其他为子界面(见 SCREENS)
	public void update() {
		gameState = 13;
	}

	public void init() {
	}

	public void tick() {
		if (gameState == 13) {
			loadStep();
			return;
		}
		if (tickMessage()) {
			return;
		}
		if (gameState != 0) {
			tickScreen();
			return;
		}
		boolean busy = tickScript();
		tickWorld(!busy);
	}

	public void paint(Graphics g) {
		if (gameState == 13) {
			paintLoading(g);
			return;
		}
		if (gameState == 0 || !screenDrawsWorld()) {
			drawWorld(g);
			drawHud(g);
		}
		if (gameState == 0) {
			paintScript(g);
		} else {
			paintScreen(g);
		}
		paintOverlays(g);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void onPress(int x, int y) {
	}

	public void onDrag(int x, int y) {
	}

	//软键提示 (主菜单也用, 只依赖静态状态)
	static void drawCornerIcons(Graphics g, int mode) {
	}

	// ================= WORLD (maps, actors, combat, HUD, loading) =================
	//载入: 每帧一步, 完成后 gameState = 0
	void loadStep() {
		gameState = 0;
	}

	void paintLoading(Graphics g) {
	}

	//游戏世界每帧逻辑; input=false 时脚本占用按键
	void tickWorld(boolean input) {
	}

	//模态消息框: 有消息时吞掉按键, 返回 true
	boolean tickMessage() {
		return false;
	}

	//提示, 消息框, 说明栏 (在子界面之上)
	void paintOverlays(Graphics g) {
	}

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

	//换地图 (新游戏, 读档, 脚本 STAGECHANGE): 载入地图和脚本, 主角放在 x,y 朝向 dir
	void changeMap(int level, int x, int y, int dir) {
	}

	//主角复活 (死亡后, 脚本 RELIVE)
	void revive() {
	}

	void returnToMainMenu() {
		GameCanvas.nextScreen = 1;
	}
	// ================= END WORLD =================

	// ================= SCRIPTS (event rows, instructions, tasks) =================
	//运行脚本事件: tag 0 npc对话, 1 区域, 2 条件
	void runEvent(int tag, int id) {
	}

	//地图载入后调用 (自动事件)
	void startMapScripts() {
	}

	//脚本每帧: 返回 true 表示脚本占用按键(对话, 选择, 镜头...)
	boolean tickScript() {
		return false;
	}

	void paintScript(Graphics g) {
	}
	// ================= END SCRIPTS =================

	// ================= SCREENS (player menu, shop, pet, compound, paid menu) =================
	void openPlayerMenu() {
	}

	void openPaidMenu() {
	}

	void openShop(int shop) {
	}

	void openPet() {
	}

	void openCompound() {
	}

	void tickScreen() {
	}

	void paintScreen(Graphics g) {
	}

	//子界面自己画世界时返回 true
	boolean screenDrawsWorld() {
		return true;
	}

	void popState() {
		gameState = 0;
	}

	static Item matchFormula(Item a, Item b) {
		return null;
	}
	// ================= END SCREENS =================
}
