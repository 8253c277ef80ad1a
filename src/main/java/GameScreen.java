/*
 * Holds the game world and the event-script interpreter that drives it. tick follows the gameState
 * field: state 13 loads one step per frame, a pending message swallows keys, sub-screens 1-5 get
 * the keys, and otherwise the script runs before the world, with player input only when the script
 * is idle. paint draws in the same layers: world and HUD, then script visuals or the sub-screen,
 * then tips and messages on top. Event rows come from MapScriptParser into scriptRows. They are
 * queued by runEvent, startMapScripts, checkConditions or the timer, and runScript executes each
 * one until an instruction has to wait. Statics such as money, currentLevel and gameState are
 * shared with GameSaveManager and GameCanvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//游戏世界: 地图, 角色, 怪物, 脚本, 子界面
public class GameScreen implements Renderable {
	/**
	 * Static so that drawCornerIcons, which the main menu also uses, works without a GameScreen
	 * instance.
	 */
	static GameCanvas canvas;
	static MusicPlayer music;
	static boolean musicEnabled;//音乐开关
	static Image fingerImage;
	static int frameCounter;
	static Vector frameDelays;//帧延时表 int[5]
	/**
	 * 13 while loading, 0 in the world, 1-5 for the sub-screens listed above playerMenu.
	 */
	static int gameState;
	static int currentLevel;
	static int money;

	PlayerCharacter player;
	SpriteCache spriteLoader;
	SkillSystem skillSystem;
	TileMap tileMap;
	Vector monsters = new Vector();
	Vector npcs = new Vector();
	Vector items = new Vector();
	Vector areas = new Vector();
	Vector scriptRows = new Vector();
	/**
	 * Rows of {map, tag, id} from DELVECTOR. They are saved with the game, and delVector and
	 * RECVECTOR keep them free of duplicates.
	 */
	Vector removedObjects = new Vector();
	/**
	 * Rows of {map number, box id}, appended when a chest is picked up, and saved.
	 */
	Vector openedBoxes = new Vector();
	Vector npcTaskMarks = new Vector();
	Vector monsterDrops = new Vector();
	Vector projectiles = new Vector();
	Vector frontProjectiles = new Vector();
	/**
	 * One bit mask per map number; bit beid is set by DELEVENT and cleared by RECEVENT. Only maps
	 * 0..7 fit.
	 */
	int[] disabledBranches = new int[8];
	/**
	 * Rows of {monster type, kills}. Only COUNTKILL adds a row, so kills of other types are not
	 * counted.
	 */
	int[][] killCounts = new int[0][];
	int viewX, viewY;
	int shakeOffset;
	boolean hudHidden;
	boolean rankEnabled;
	String mapName;
	String tickerText;
	String[] tickerLines;
	int lineHeight, charWidth;
	Image uiBgImage;

	/**
	 * The canvas argument is not stored; the static canvas set by GameCanvas is used instead.
	 */
	public GameScreen(GameCanvas c) {
		lineHeight = GameCanvas.fontHeight;
		charWidth = GameCanvas.fontWidth;
	}

	//状态: 13 载入, 0 游戏中, 其他为子界面
	public void start() {
		gameState = 13;
	}

	public void release() {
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
		// The script runs first, so the busy result it returns decides whether this same frame
		// accepts player input.
		boolean busy = tickScript();
		tickWorld(!busy);
	}

	public void paint(Graphics g) {
		if (gameState == 13) {
			paintLoading(g);
			return;
		}
		// The world is drawn under the script, and under sub-screens 3 and 4, which then tile
		// their own background over it; screens 1, 2 and 5 draw the world themselves.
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
	//mode 0: 左"确定" 右"返回"; mode 1: 只有"返回"
	static void drawCornerIcons(Graphics g, int mode) {
		// The caller's colour is restored at the end, so the menu's drawing is not affected.
		int old = g.getColor();
		int w = GameCanvas.font.stringWidth("返回") + 4;
		int h = GameCanvas.fontHeight + 2;
		// Both buttons sit in a strip one font height plus 2 px tall at the screen bottom.
		int y = canvas.screenHeight - h;
		g.setFont(GameCanvas.font);
		if (mode == 0) {
			g.setColor(0x000000);
			g.fillRect(0, y, w, h);
			g.setColor(0xFFFFFF);
			g.drawString("确定", 2, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0x000000);
		g.fillRect(canvas.screenWidth - w, y, w, h);
		g.setColor(0xFFFFFF);
		g.drawString("返回", canvas.screenWidth - w + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(old);
	}

	int loadPhase, progress;
	int entryX, entryY, entryDir;//地图入口 (复活点)
	int bannerTicks, deathTicks, tickerStart;
	Rect currentArea;//主角所在的触发区域
	boolean rectByFire;//runEvent(1, id) 是在区域里按确定键触发的 (否则是走进区域)
	String message;//模态消息
	String[] messageLines;
	Vector tips = new Vector();
	int tipTicks;
	Item icon = new Item();

	//载入: 每帧一步, 完成后 gameState = 0
	void loadStep() {
		// loadPhase is post-incremented, so each frame runs the next phase: 0-5 load data and add
		// 10 progress each. The next frame (phase 6) enters the map and resets the phase for a
		// later start.
		switch (loadPhase++) {
		case 0:
			progress = 0;
			TaskConfig.loadTasks();
			break;
		case 1:
			ItemData.loadItemConfig();
			break;
		case 2:
			NpcLoader.loadNpcs();
			break;
		case 3:
			StageConfigLoader.loadProperties();
			StageConfigLoader.loadAiRules();
			break;
		case 4:
			spriteLoader = new SpriteCache(this);
			spriteLoader.loadConfig(canvas);
			skillSystem = new SkillSystem(this);
			TileMap.loadMapConfig(canvas);
			fingerImage = ImageUtil.loadImage(fingerImage, "/ui/finger.png");
			break;
		case 5:
			newPlayer();
			// Loading a slot overwrites the new player, including x and y, which the map-entry
			// phase then uses.
			if (canvas.selectedIndex >= 0) {
				new GameSaveManager(this, canvas).loadSlot(canvas.selectedIndex);
				canvas.selectedIndex = -1;
			}
			break;
		default:
			// Enters the saved map at the saved spot, or map 1 at (88, 96) for a new game.
			changeMap(currentLevel, player.x, player.y, player.getFacing());
			loadPhase = 0;
			gameState = 0;
			return;
		}
		progress += 10;
	}

	//新游戏的主角: 第1张地图 (88,96) 朝下
	void newPlayer() {
		currentLevel = 1;
		money = 0;
		HardToDiePayment.expDoubled = HardToDiePayment.moneyDoubled = HardToDiePayment.dropRateDoubled = false;
		rankEnabled = true;
		player = new PlayerCharacter(this, (byte) 0, 0, 88, 96);
		player.playerLevel = 1;
		player.baseStrength = 5;
		player.baseAgility = 5;
		player.baseIntellect = 5;
		player.baseSpirit = 5;
		player.baseDodge = 5;
		player.hpFactor = 20;
		player.manaFactor = 10;
		player.attackFactor = 3;
		player.defenseFactor = 1;
		player.magicFactor = 3;
		player.resistFactor = 1;
		player.reset();
		// Faces down (direction 1) and stands still.
		player.setDirection(1, 0, -1);
		// Starting items: one item (0, 0) and three each of items (5, 0) and (5, 1).
		player.addItem(new Item(0, 0));
		for (int i = 0; i < 3; i++) {
			player.addItem(new Item(5, 0));
			player.addItem(new Item(5, 1));
		}
	}

	void paintLoading(Graphics g) {
		int w = canvas.screenWidth, h = canvas.screenHeight;
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.setFont(GameCanvas.font);
		g.drawString("载入中...", w / 2, h / 2 - GameCanvas.fontHeight - 4, Graphics.TOP | Graphics.HCENTER);
		g.drawRect(20, h / 2, w - 41, 8);
		// The fill is capped at 100%: with w = 240 and progress 50 it is 196 * 50 / 100 = 98 px
		// wide.
		g.fillRect(22, h / 2 + 2, (w - 44) * Math.min(progress, 100) / 100, 5);
	}

	//游戏世界每帧逻辑; input=false 时脚本占用按键
	void tickWorld(boolean input) {
		PlayerCharacter p = player;
		// QUAKE leaves -1 to end the shake; it becomes 0 here so drawWorld stops offsetting.
		if (shakeOffset < 0) {
			shakeOffset = 0;
		}
		// The map-name banner counts down only while the HUD is visible.
		if (bannerTicks > 0 && !hudHidden) {
			bannerTicks--;
		}
		// Each tip stays 30 frames at the head of the queue; the counter restarts for the next
		// tip.
		if (tips.size() > 0 && ++tipTicks > 30) {
			tips.removeElementAt(0);
			tipTicks = 0;
		}
		if (p.hp <= 0) {
			// The player lies dead for 41 frames, then revives at the map entry.
			if (++deathTicks > 40) {
				revive();
			}
		} else if (input && !p.blocked && p.effectId < 0) {
			tickKeys(p);
		}
		p.animate();
		if (p.effectId == -99) {//升级动画
			// The level-up effect shows frame effectTime / 4 and ends once that passes the frame
			// count of sequence 0, or at once when there is no animation.
			if (p.animation == null || p.animation.frameIndices == null
					|| ++p.effectTime / 4 >= Animation.getFrameCount(p.animation, 0)) {
				p.effectId = -1;
				p.animation = null;
			}
		} else if (p.effectId >= 0 && --p.effectTime <= 0) {//状态效果 (定身)
			p.effectId = -1;
		}
		for (int i = 0; i < p.skills.length; i++) {
			if (p.skills[i] != null && p.skills[i].cooldown > 0) {
				p.skills[i].cooldown--;
			}
		}
		if (p.hp > 0) {
			p.autoHeal();
			// Animation groups 2-6 strike only on their last frame, so each swing hits once.
			if (p.getGroup() >= 2 && p.getGroup() <= 6 && p.isLastFrame()) {
				heroStrike(p);
			}
		}
		for (int i = 0; i < npcs.size(); i++) {
			((Ghost) npcs.elementAt(i)).updateAi();
		}
		for (int i = 0; i < monsters.size(); i++) {
			Creature m = (Creature) monsters.elementAt(i);
			// While a status effect lasts, freezeTicks is held at 1 or more, which keeps the
			// monster's AI frozen; once effectTime runs out the effect is cleared.
			if (m.effectId >= 0) {//状态效果: 冻结AI
				if (m.effectTime-- > 0) {
					m.freezeTicks = Math.max(m.freezeTicks, 1);
				} else {
					m.effectId = -1;
				}
			}
			m.update();
			if (m.freezeTicks > 0) {
				m.freezeTicks--;
			}
			if (m.hp == 0 && m.initialized) {//倒下: 掉落, 杀怪计数
				// initialized is cleared so that the drop and the kill count happen only once per
				// death.
				m.initialized = false;
				m.dropLoot();
				for (int k = 0; k < killCounts.length; k++) {
					if (killCounts[k][0] == m.entityType) {
						killCounts[k][1]++;
					}
				}
			} else if (m.hp > 0 && m.freezeTicks == 0 && m.isInGroup(2) && m.isLastFrame() && p.hp > 0) {
				Rect2 a = Animation.getAttackRect(spriteLoader.getSprite(m.type, m.spriteKind), m.direction, m.frame);
				Rect2 b = bodyOf(p);
				// The attack rectangle is relative to the monster and gets its position added
				// here; bodyOf already returns world coordinates.
				if (ImageUtil.overlaps(a.x + m.x, a.y + m.y, a.width, a.height, b.x, b.y, b.width, b.height)) {
					int d = p.takeDamage(m.attack + m.attackBuff, true);
					if (d != 0) {
						p.setDirection(p.getFacing(), 8, 1);
					}
					// A critical hit is recorded as negative; drawWorld shows the absolute value
					// in the critical colour.
					p.recordDamage(p.critical ? -d : d);
					if (p.hp <= 0) {
						p.defeated = true;
						p.looping = true;
					}
				}
			}
		}
		skillSystem.updateSkills();
		if (p.hp > 0) {
			pickUp(p);
		}
		if (input && p.hp > 0) {
			// An area event runs only on entering an area that differs from the last one, not on
			// every frame spent inside it.
			Rect r = areaAt(p.x, p.y), old = currentArea;
			currentArea = r;
			if (r != null && r != old) {
				runEvent(1, r.id);
			}
			centreCamera();
		}
		// Every 8 frames a -1 entry is pushed, and drawWorld skips -1 entries, so damage numbers
		// fade out over time.
		if (GameScreen.frameCounter % 8 == 0) {//伤害数字上飘消失
			p.recordDamage(-1);
			for (int i = 0; i < monsters.size(); i++) {
				((Ghost) monsters.elementAt(i)).pushDamage(-1);
			}
		}
	}

	void tickKeys(PlayerCharacter p) {
		// Including this frame's press means a tap shorter than one frame still moves the player
		// one step.
		int key = GameCanvas.pressedFlags;
		int held = GameCanvas.heldKeys | key;
		if (key != 0) {
			canvas.clearInput();
		}
		// Only single-bit values match: 16 is FIRE and 4096 is the 5 key; 32 and 64 are key codes
		// -6 and -7; 256, 1024, 16384 and 65536 are keys 1, 3, 7 and 9; bits 17 and 18 are star
		// and pound.
		switch (key) {
		case 16:
		case 4096:
			Ghost npc = npcInFront(p);
			if (npc != null) {
				// An NPC's level field is the id its script rows use.
				runEvent(0, npc.level);
				return;
			}
			if (currentArea != null) {
				// rectByFire is set only for this call, so runEvent picks the area rows that need
				// a press.
				rectByFire = true;
				runEvent(1, currentArea.id);
				rectByFire = false;
			}
			// autoAct still runs after an area event is queued.
			p.autoAct();
			return;
		case 32:
			openPlayerMenu();
			return;
		case 64:
			openPaidMenu();
			return;
		case 256:
		case 1024:
		case 16384:
		case 65536:
			p.useSkill(key);
			return;
		case 1 << 17:
			p.useAutoSlot(true);
			return;
		case 1 << 18:
			p.useAutoSlot(false);
			return;
		}
		if (p.getGroup() > 1) {//攻击, 施法, 受伤中不能走
			return;
		}
		// Held masks combine a direction with its digit: 513 = UP | 2, 32770 = DOWN | 8, 2052 =
		// LEFT | 4 and 8200 = RIGHT | 6. If several are held, up wins, then down, left, right.
		int dir = (held & 513) != 0 ? 0 : (held & 32770) != 0 ? 1 : (held & 2052) != 0 ? 2 : (held & 8200) != 0 ? 3 : -1;
		if (dir == -1) {
			// No direction held: a player in the walking group is set back to standing with the
			// same facing.
			if (p.isInGroup(1)) {
				p.setDirection(p.getFacing(), 0, -1);
			}
			return;
		}
		p.setDirection(dir, 1, -1);
		p.tryStep(4, true);
	}

	//主角面前 28 像素内的 NPC
	Ghost npcInFront(PlayerCharacter p) {
		int f = p.getFacing();
		for (int i = 0; i < npcs.size(); i++) {
			Ghost n = (Ghost) npcs.elementAt(i);
			int dx = n.x - p.x, dy = n.y - p.y;
			// along is the distance ahead in the facing direction and side the offset across it.
			// Facing down (1), an NPC 20 px below and 5 px right gives along 20 and side 5, a
			// match.
			int along = f == 0 ? -dy : f == 1 ? dy : f == 2 ? -dx : dx;
			int side = f < 2 ? dx : dy;
			// The first visible NPC in npcs order that fits wins, not the nearest one.
			if (n.visible && along > 0 && along <= 28 && Math.abs(side) < 16) {
				return n;
			}
		}
		return null;
	}

	Rect2 bodyOf(Actor a) {
		// The rectangle from Animation is shifted by the actor's position in place and returned in
		// world coordinates.
		Rect2 r = Animation.getBodyRect(spriteLoader.getSprite(a.type, a.spriteKind), a.direction, a.frame);
		r.x += a.x;
		r.y += a.y;
		return r;
	}

	//主角攻击框打到的怪物
	void heroStrike(PlayerCharacter p) {
		Rect2 a = Animation.getAttackRect(spriteLoader.getSprite(p.type, p.spriteKind), p.direction, p.frame);
		for (int i = 0; i < monsters.size(); i++) {
			Creature m = (Creature) monsters.elementAt(i);
			Rect2 b = bodyOf(m);
			if (m.hp > 0 && m.initialized
					&& ImageUtil.overlaps(a.x + p.x, a.y + p.y, a.width, a.height, b.x, b.y, b.width, b.height)) {
				// Every live, initialized monster that overlaps the hit box takes damage, so one
				// swing can hit several.
				int d = m.takeDamage(p.attack + p.attackBuff, true, 1);
				if (d != 0 && m.hp > 0) {//击退 (倒下的不推, 否则复活后还在战斗状态)
					m.stepMove(p.getFacing(), 1);
				}
				m.pushDamage(m.critical ? -d : d);
			}
		}
	}

	//拾取: 0 物品, 1 金钱, 2 宝箱
	void pickUp(PlayerCharacter p) {
		// The loop walks backwards so that removing the current entry does not skip the next one.
		for (int i = items.size() - 1; i >= 0; i--) {
			Config c = (Config) items.elementAt(i);
			// Pickups are drawn in a 16 px cell from their top-left corner, so +8 is the centre;
			// the player must be within 11 px of it on both axes.
			if (Math.abs(p.x - c.x - 8) >= 12 || Math.abs(p.y - c.y - 8) >= 12) {
				continue;
			}
			items.removeElementAt(i);
			if (c.kind == 1) {
				// For money pickups, type holds the amount.
				money += c.type;
				addTip("获得" + c.type + "金");
				continue;
			}
			// A chest gives amount copies of its item; other pickups give exactly one.
			int n = c.kind == 2 && c.amount > 1 ? c.amount : 1;
			for (int k = 0; k < n; k++) {
				p.addItem(new Item(c.type, c.variant));
			}
			if (c.kind == 2) {
				// The opened chest is recorded in the saved openedBoxes vector.
				openedBoxes.addElement(new int[] { currentLevel, c.boxId });
			}
			addTip("获得" + ItemData.getItemSpec(c.type, c.variant).name + (n > 1 ? "x" + n : ""));
		}
	}

	Rect areaAt(int x, int y) {
		for (int i = 0; i < areas.size(); i++) {
			Rect r = (Rect) areas.elementAt(i);
			// Areas are half-open rectangles, and the first match in areas order wins.
			if (x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height) {
				return r;
			}
		}
		return null;
	}

	//解析地图脚本; NPC任务标记保留之前的行 (SETTASKMOTION 改过的)
	void loadMapScript(int level) {
		// The rows the parser appends after n0 are checked against the older marks, and any new
		// row for an NPC that already has a mark is dropped. A mark set by SETTASKMOTION therefore
		// survives map changes and reloads.
		int n0 = npcTaskMarks.size();
		new MapScriptParser(this).loadMap(level);
		for (int i = npcTaskMarks.size() - 1; i >= n0; i--) {
			for (int k = 0; k < n0; k++) {
				if (((int[]) npcTaskMarks.elementAt(k))[0] == ((int[]) npcTaskMarks.elementAt(i))[0]) {
					npcTaskMarks.removeElementAt(i);
					break;
				}
			}
		}
	}

	//镜头跟随主角, 不超出地图
	void centreCamera() {
		viewX = clampView(player.x - canvas.screenWidth / 2, tileMap.pixelWidth, canvas.screenWidth);
		viewY = clampView(player.y - 12 - canvas.screenHeight / 2, tileMap.pixelHeight, canvas.screenHeight);
	}

	static int clampView(int v, int size, int screen) {
		// A map narrower than the screen gets a negative offset that centres it: size 160 on
		// screen 240 gives -40.
		if (size <= screen) {
			return (size - screen) / 2;
		}
		return v < 0 ? 0 : v > size - screen ? size - screen : v;
	}

	//模态消息框: 有消息时吞掉按键, 返回 true
	boolean tickMessage() {
		if (message == null) {
			return false;
		}
		// Any key closes the message, but true is still returned this frame, so that key never
		// reaches the world.
		if (GameCanvas.pressedFlags != 0) {
			message = null;
			canvas.clearInput();
		}
		return true;
	}

	//提示, 消息框, 说明栏 (在子界面之上)
	void paintOverlays(Graphics g) {
		int w = canvas.screenWidth, h = canvas.screenHeight, lh = GameCanvas.fontHeight + 2;
		g.setFont(GameCanvas.font);
		if (tickerText != null && tickerLines != null) {
			int n = tickerLines.length, vis = Math.min(n, 3);
			// Long tickers scroll one line every 25 frames and wrap: with 5 lines and 3 shown, top
			// cycles through 0, 1, 2.
			int top = n > vis ? (frameCounter - tickerStart) / 25 % (n - vis + 1) : 0;
			ImageUtil.drawPanel(g, 4, h - 28 - vis * lh - 8, w - 8, vis * lh + 8, true, 2);
			for (int i = 0; i < vis; i++) {
				ImageUtil.drawText(canvas, g, tickerLines[top + i], 10, h - 28 - vis * lh - 4 + i * lh, 0);
			}
		}
		for (int i = 0; i < tips.size(); i++) {
			String s = (String) tips.elementAt(i);
			int tw = ImageUtil.textWidth(s) + 8;
			g.setColor(0x202020);
			g.fillRect((w - tw) / 2, h / 3 + i * lh, tw, lh);
			g.setColor(0xFFFFFF);
			ImageUtil.drawText(canvas, g, s, (w - tw) / 2 + 4, h / 3 + i * lh + 1, 0);
		}
		if (message != null) {
			int bh = messageLines.length * lh + 16;
			ImageUtil.drawPanel(g, 10, (h - bh) / 2, w - 20, bh, true, 3);
			for (int i = 0; i < messageLines.length; i++) {
				ImageUtil.drawText(canvas, g, messageLines[i], 18, (h - bh) / 2 + 8 + i * lh, 0);
			}
		}
	}

	//载入进度 (地图脚本解析时也调用)
	void showProgress(int n, boolean done) {
		// The paint is forced at once because the game loop is blocked while a load step runs.
		progress = done ? 100 : Math.min(progress + n, 100);
		canvas.repaint();
		canvas.serviceRepaints();
	}

	void addItem(Config c) {
		items.addElement(c);
	}

	//0 可走, 非0 挡住; 方向 0上 1下 2左 3右; 角色锚点在脚下中间
	int checkCollision(Actor a, int dir) {
		// Each move is probed 4 px ahead in the given direction.
		int nx = a.x + (dir == 2 ? -4 : dir == 3 ? 4 : 0);
		int ny = a.y + (dir == 0 ? -4 : dir == 1 ? 4 : 0);
		// Keeps a 6 px margin on the left and right and 4 px at the top; the bottom edge may be
		// reached.
		if (tileMap == null || nx < 6 || ny < 4 || nx + 6 > tileMap.pixelWidth || ny > tileMap.pixelHeight) {
			return 1;
		}
		// Checks the four corners of a foot box spanning x-6..x+5 and y-4..y-1 against the tiles;
		// stopped actors skip this test.
		if (!a.stopped && (getTileCollision((nx - 6) / TileMap.tileWidth, (ny - 4) / TileMap.tileHeight) != 0
				|| getTileCollision((nx + 5) / TileMap.tileWidth, (ny - 4) / TileMap.tileHeight) != 0
				|| getTileCollision((nx - 6) / TileMap.tileWidth, (ny - 1) / TileMap.tileHeight) != 0
				|| getTileCollision((nx + 5) / TileMap.tileWidth, (ny - 1) / TileMap.tileHeight) != 0)) {
			return 1;
		}
		if (a == player || npcs.contains(a)) {//主角和NPC互相挡住
			for (int i = -1; i < npcs.size(); i++) {
				Actor o = i < 0 ? player : (Actor) npcs.elementAt(i);
				// A move is blocked only if the new spot overlaps another actor while the current
				// spot does not, so actors already overlapping can still walk apart. Returns 2 for
				// an actor and 1 for terrain.
				if (o != a && Math.abs(o.x - nx) < 12 && Math.abs(o.y - ny) < 8
						&& (Math.abs(o.x - a.x) >= 12 || Math.abs(o.y - a.y) >= 8)) {
					return 2;
				}
			}
		}
		return 0;
	}

	//格子的通行属性: 地图外为1, 否则各层(顶层除外)第一个非0属性
	int getTileCollision(int col, int row) {
		if (col < 0 || row < 0 || col >= tileMap.columns || row >= tileMap.rows) {
			return 1;
		}
		// The top layer, which is drawn over actors, does not block, unless the map has only one
		// layer.
		for (int k = 0; k < Math.max(1, tileMap.layers.length - 1); k++) {
			int t = tileMap.tileAttribute(tileMap.layers[k][col][row]);
			if (t != 0) {
				return t;
			}
		}
		return 0;
	}

	Vector joinLists(Vector a, Vector b) {
		// Returns a new vector holding a's elements followed by b's; both inputs are left
		// unchanged.
		Vector v = new Vector();
		for (int i = 0; i < a.size(); i++) {
			v.addElement(a.elementAt(i));
		}
		for (int i = 0; i < b.size(); i++) {
			v.addElement(b.elementAt(i));
		}
		return v;
	}

	//地图, 拾取物, 角色(按y排序), 技能, 顶层, 震屏
	void drawWorld(Graphics g) {
		int w = canvas.screenWidth, h = canvas.screenHeight;
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (tileMap == null || tileMap.layers == null) {
			return;
		}
		// The shake flips sign on each frame, moving the view by ±shakeOffset horizontally.
		int ox = shakeOffset > 0 ? (frameCounter % 2 == 0 ? shakeOffset : -shakeOffset) : 0;
		g.translate(ox - viewX, -viewY);
		// Only tiles in view are drawn; the range is clamped to the map edges.
		int c0 = Math.max(0, viewX / TileMap.tileWidth), r0 = Math.max(0, viewY / TileMap.tileHeight);
		int c1 = Math.min(tileMap.columns - 1, (viewX + w) / TileMap.tileWidth);
		int r1 = Math.min(tileMap.rows - 1, (viewY + h) / TileMap.tileHeight);
		for (int c = c0; c <= c1; c++) {
			for (int r = r0; r <= r1; r++) {
				tileMap.drawCell(g, c * TileMap.tileWidth, r * TileMap.tileHeight, c, r);
			}
		}
		for (int i = 0; i < items.size(); i++) {
			Config c = (Config) items.elementAt(i);
			if (c.kind == 0) {
				icon.type = c.type;
				icon.variant = c.variant;
				ItemData.drawItem(icon, g, c.x, c.y, false);
			} else {//金钱, 宝箱
				g.setColor(c.kind == 1 ? 0xFFD800 : 0x8B5A2B);
				g.fillRect(c.x + (c.kind == 1 ? 4 : 1), c.y + (c.kind == 1 ? 4 : 3), c.kind == 1 ? 8 : 14, c.kind == 1 ? 8 : 12);
			}
		}
		drawSkills(g, projectiles);
		Vector v = new Vector();
		// Index -1 is the player, then the NPCs, then the monsters. Insertion by y draws lower
		// actors later, in front, and equal y keeps this order.
		for (int i = -1; i < npcs.size() + monsters.size(); i++) {
			Actor a = i < 0 ? player : i < npcs.size() ? (Actor) npcs.elementAt(i) : (Actor) monsters.elementAt(i - npcs.size());
			// Creatures are hidden before initialization and after death.
			if (a.visible && (!(a instanceof Creature) || a.initialized && ((Creature) a).hp > 0)) {
				int k = v.size();
				while (k > 0 && ((Actor) v.elementAt(k - 1)).y > a.y) {
					k--;
				}
				v.insertElementAt(a, k);
			}
		}
		for (int i = 0; i < v.size(); i++) {
			Actor a = (Actor) v.elementAt(i);
			Animation.drawFrame(spriteLoader.getSprite(a.type, a.spriteKind), g, a.x, a.y, a.direction, a.frame, false);
		}
		drawSkills(g, frontProjectiles);
		for (int c = c0; c <= c1; c++) {
			for (int r = r0; r <= r1; r++) {
				tileMap.drawTopLayer(g, c * TileMap.tileWidth, r * TileMap.tileHeight, c, r);
			}
		}
		g.setFont(GameCanvas.font);
		for (int i = 0; i < npcTaskMarks.size(); i++) {//NPC头上的任务标记
			int[] t = (int[]) npcTaskMarks.elementAt(i);
			// Mark 0 shows nothing, 1 shows "!", and any higher value shows "?".
			for (int k = 0; t[1] > 0 && k < npcs.size(); k++) {
				Ghost n = (Ghost) npcs.elementAt(k);
				if (n.level == t[0] && n.visible) {
					g.setColor(0xFFD800);
					g.drawString(t[1] == 1 ? "!" : "?", n.x, n.y - 44, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		if (player.effectId == -99 && player.animation != null) {
			Animation.drawFrame(player.animation, g, player.x, player.y, 0, player.effectTime / 4, false);
		}
		for (int i = -1; i < monsters.size(); i++) {//伤害数字, 负数为暴击
			Ghost a = i < 0 ? player : (Ghost) monsters.elementAt(i);
			// Each actor has three damage slots stacked 9 px apart; -1 marks an empty slot.
			int[] d = i < 0 ? player.recentDamage : a.damageNumbers;
			for (int k = 0; k < 3; k++) {
				if (d[k] != -1) {
					String s = String.valueOf(Math.abs(d[k]));
					ImageUtil.drawText(g, a.x - s.length() * 7 / 2, a.y - 34 - k * 9, s, d[k] < 0 ? 2 : 1, false);
				}
			}
		}
		// Undoes the earlier translate so the HUD and overlays draw in screen coordinates.
		g.translate(viewX - ox, viewY);
	}

	void drawSkills(Graphics g, Vector list) {
		for (int i = 0; i < list.size(); i++) {
			ListView s = (ListView) list.elementAt(i);
			// Only skills flagged as both animating and initialized are drawn.
			if (s.animating && s.initialized) {
				Animation.drawFrame(spriteLoader.getSprite(s.type, s.spriteKind), g, s.x, s.y, s.direction, s.frame, false);
			}
		}
	}

	//血, 魔, 经验, 等级, 快捷键, 地图名
	void drawHud(Graphics g) {
		PlayerCharacter p = player;
		int w = canvas.screenWidth, h = canvas.screenHeight, fh = GameCanvas.fontHeight;
		if (hudHidden) {//地图 @nolight, 脚本 MANUI 0
			return;
		}
		g.setFont(GameCanvas.font);
		g.setColor(0x101010);
		g.fillRect(0, 0, 116, 30);
		g.setColor(0xFFFFFF);
		g.drawString("Lv" + p.playerLevel, 3, 15 - fh / 2, Graphics.TOP | Graphics.LEFT);
		drawBar(g, 4, p.hp, p.maxHp, 0xE02020);
		drawBar(g, 13, p.mp, p.maxMp, 0x2060F0);
		drawBar(g, 22, p.experience, p.nextLevelExp, 0xF0C000);
		// Slots 0-3 show the skills mapped to keys 1, 3, 7 and 9. Slots 4 and 5 are the star and
		// pound item slots, shown only while the player still holds that item.
		for (int i = 0; i < 6; i++) {//快捷键 1 3 7 9 * #
			int x = w / 2 - 66 + i * 22, y = h - 22;
			g.setColor(0x101010);
			g.fillRect(x, y, 20, 20);
			g.setColor(0x808080);
			g.drawRect(x, y, 19, 19);
			if (i < 4 && p.skillSlots[i] != -1 && p.skills[p.skillSlots[i]] != null) {
				ListView s = p.skills[p.skillSlots[i]];
				g.setColor(s.cooldown > 0 ? 0x606060 : 0xFFFFFF);
				// The first character of the skill name; it turns grey during the cooldown.
				g.drawString(SkillTable.getSkill(s.level).name.substring(0, 1), x + 10, y + 10 - fh / 2, Graphics.TOP | Graphics.HCENTER);
			} else if (i >= 4 && p.autoSlots[i - 4][0] != -1 && p.hasItem(p.autoSlots[i - 4][0], p.autoSlots[i - 4][1], 1)) {
				icon.type = p.autoSlots[i - 4][0];
				icon.variant = p.autoSlots[i - 4][1];
				ItemData.drawItem(icon, g, x + 2, y + 2, false);
			}
			if (i < 4) {
				ImageUtil.drawText(g, x + 1, y + 1, "1379".substring(i, i + 1), 0, false);
			}
		}
		g.setColor(0xFFFFFF);
		g.drawString("菜单", 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("商城", w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
		if (bannerTicks > 0 && mapName != null) {//地图名
			int bw = ImageUtil.textWidth(mapName) + 24;
			ImageUtil.drawPanel(g, (w - bw) / 2, 70, bw, fh + 10, true, 2);
			ImageUtil.drawText(canvas, g, mapName, (w - bw) / 2 + 12, 75, 0);
		}
	}

	void drawBar(Graphics g, int y, int v, int max, int color) {
		g.setColor(0x404040);
		g.fillRect(40, y, 72, 6);
		g.setColor(color);
		// The fill is clamped to 0..max: hp 30 of 120 gives 72 * 30 / 120 = 18 px, and max 0 draws
		// no fill.
		g.fillRect(40, y, max > 0 ? 72 * Math.max(0, Math.min(v, max)) / max : 0, 6);
	}

	void showMessage(String s) {
		message = s;
		messageLines = ImageUtil.wrapText(s, canvas.screenWidth - 36, canvas);
	}

	void addTip(String s) {
		// When the queue was empty the timer restarts, so a new first tip gets its full 30 frames.
		if (tips.size() == 0) {
			tipTicks = 0;
		}
		tips.addElement(s);
	}

	void showTicker(String s, boolean scroll) {
		tickerText = s;
		// tickerStart lets paintOverlays start the scrolling from the top line.
		tickerLines = ImageUtil.wrapText(s, canvas.screenWidth - 20, canvas);
		tickerStart = frameCounter;
	}

	//换地图 (新游戏, 读档, 脚本 STAGECHANGE): 载入地图和脚本, 主角放在 x,y 朝向 dir
	void changeMap(int level, int x, int y, int dir) {
		currentLevel = level;
		monsters.removeAllElements();
		npcs.removeAllElements();
		items.removeAllElements();
		areas.removeAllElements();
		scriptRows.removeAllElements();
		projectiles.removeAllElements();
		frontProjectiles.removeAllElements();
		shakeOffset = 0;
		if (tileMap != null) {
			tileMap.release();
		}
		tileMap = new TileMap("/maps/" + level + ".map");
		// The player is moved before parsing so that script coordinates of -99 resolve to this
		// spot; placePlayer sets it again afterwards.
		player.setPosition(x / 4 * 4, y / 4 * 4);//脚本的 -99 坐标在解析时取主角位置
		loadMapScript(level);
		// The entry point is also where revive puts the player.
		entryX = x;
		entryY = y;
		entryDir = dir;
		player.blocked = false;
		player.casting = false;
		placePlayer(x, y, dir);
		// Shows the map-name banner for 50 HUD-visible frames.
		bannerTicks = 50;
		startMapScripts();
	}

	void placePlayer(int x, int y, int dir) {
		// Snapped down to the 4 px movement grid: 90 becomes 88.
		player.setPosition(x / 4 * 4, y / 4 * 4);
		player.setDirection(dir, 0, -1);
		currentArea = areaAt(player.x, player.y);
		centreCamera();
	}

	//主角复活 (死亡后, 脚本 RELIVE): 满血满魔, 回到本地图入口
	void revive() {
		deathTicks = 0;
		player.restoreAll();
		player.defeated = false;
		player.blocked = false;
		player.effectId = -1;
		placePlayer(entryX, entryY, entryDir);
	}

	void returnToMainMenu() {
		monsters.removeAllElements();
		npcs.removeAllElements();
		items.removeAllElements();
		projectiles.removeAllElements();
		frontProjectiles.removeAllElements();
		if (tileMap != null) {
			tileMap.release();
		}
		spriteLoader.clearSprites();
		ItemData.clearItemIcons();
		message = null;
		// The canvas loop makes the switch after this frame and releases this screen.
		GameCanvas.nextScreen = 1;
	}

	//事件行: [0]tag "0"npc "1"区域 "2"条件, [1]id, [2]beid, [3]"1"需触发/"0"自动/int[]{类型,id,数目}, [4..]指令
	Vector runRow;//正在运行的事件
	int runPc;//下一条指令
	Vector eventQueue = new Vector();//等待运行的事件
	Vector firedRows = new Vector();//本次载入已触发的条件事件
	Instruction waitIns;//占住事件的指令 (对话, 选择, 镜头, WAIT ...)
	int waitTicks;
	boolean phaseDirty;//任务变化: 事件结束后按任务阶段重读本图脚本
	String talkName;
	String[] talkLines;
	int talkTop;
	Image talkFace;
	int choiceCursor;
	String[] hints = new String[3];//GAMEHINT 0 上(几秒后消失), 1 下, 2 中 (1, 2 直到 CLEANHINT)
	int hintTicks;
	int movieHeight;//电影黑边高度
	int effectKind = -1, effectTicks;//EFFECTSCREEN
	int flashTicks, quakeTicks, noKeyTicks;
	int timerTicks = -1;//COUNTTIME 倒计时(帧), -1 无
	Vector scriptAnis = new Vector();//PLAYANI: int[]{id, 种类, 序号, x, y, 动作, 次数, 停在末帧, 帧, 计时}
	Image sceneImage;//SENCELAYOUT
	int sceneMode;
	int smsCost = -1;
	boolean smsPaid;
	static final int TICKS_PER_SECOND = 16;

	//运行脚本事件: tag 0 对npc按确定, 1 走进区域 (@auto 行) 或在区域里按确定 (rectByFire, 其余行)
	void runEvent(int tag, int id) {
		// Only one event runs at a time; a trigger that arrives while busy is dropped, not queued.
		if (runRow != null || eventQueue.size() > 0) {
			return;
		}
		for (int i = 0; i < scriptRows.size(); i++) {
			Vector row = (Vector) scriptRows.elementAt(i);
			if (rowTag(row) == tag && rowId(row) == id && rowUsable(row)
					&& (tag == 0 || "0".equals(row.elementAt(3)) != rectByFire)) {
				eventQueue.addElement(row);
				// The key is cleared so the press that started the event does not also advance its
				// first dialogue.
				canvas.clearInput();
				return;
			}
		}
	}

	//地图载入后调用 (自动事件)
	void startMapScripts() {
		runRow = null;
		waitIns = null;
		eventQueue.removeAllElements();
		firedRows.removeAllElements();
		scriptAnis.removeAllElements();
		phaseDirty = false;
		effectKind = -1;
		talkLines = null;
		for (int i = 0; i < scriptRows.size(); i++) {
			Vector row = (Vector) scriptRows.elementAt(i);
			// Queues every usable automatic tag-2 row except id 3, which is kept for the COUNTTIME
			// expiry.
			if (rowTag(row) == 2 && rowId(row) != 3 && "0".equals(row.elementAt(3)) && rowUsable(row)) {
				eventQueue.addElement(row);
			}
		}
	}

	int rowTag(Vector row) {
		return Integer.parseInt((String) row.elementAt(0));
	}

	int rowId(Vector row) {
		return Integer.parseInt((String) row.elementAt(1));
	}

	int rowBeid(Vector row) {
		return Integer.parseInt((String) row.elementAt(2));
	}

	boolean rowUsable(Vector row) {
		return !ImageUtil.isBlocked(currentLevel, rowBeid(row), disabledBranches);
	}

	//脚本每帧: 返回 true 表示脚本占用按键(对话, 选择, 镜头...)
	boolean tickScript() {
		if (quakeTicks > 0 && --quakeTicks == 0) {
			// -1 ends the shake; tickWorld turns it into 0.
			shakeOffset = -1;
		}
		if (flashTicks > 0) {
			flashTicks--;
		}
		if (hintTicks > 0 && --hintTicks == 0) {
			hints[0] = null;
		}
		tickAnis();
		// When the countdown reaches 0, every usable tag-2 row with id 3 is queued.
		if (timerTicks > 0 && --timerTicks == 0) {
			timerTicks = -1;
			for (int i = 0; i < scriptRows.size(); i++) {
				Vector row = (Vector) scriptRows.elementAt(i);
				if (rowTag(row) == 2 && rowId(row) == 3 && rowUsable(row)) {
					eventQueue.addElement(row);
				}
			}
		}
		if (noKeyTicks > 0) {
			noKeyTicks--;
			// Keys are swallowed for these frames, and the true result also keeps world input off.
			canvas.clearInput();
		}
		if (runRow == null && eventQueue.size() == 0) {
			// Condition events are checked only while nothing is running or queued.
			checkConditions();
		}
		runScript();
		// A task change reloads the map script only once the script is idle and the world is
		// showing again.
		if (runRow == null && eventQueue.size() == 0 && gameState == 0 && phaseDirty) {
			phaseDirty = false;
			reloadMapScript();
		}
		return runRow != null || eventQueue.size() > 0 || noKeyTicks > 0;
	}

	//条件事件 (每次载入最多一次)
	void checkConditions() {
		for (int i = 0; i < scriptRows.size(); i++) {
			Vector row = (Vector) scriptRows.elementAt(i);
			Object c = row.elementAt(3);
			// At most one condition event is queued per frame. firedRows is emptied on every load
			// or reload, so each fires at most once per load.
			if (c instanceof int[] && rowUsable(row) && !firedRows.contains(row) && conditionHolds((int[]) c)) {
				firedRows.addElement(row);
				eventQueue.addElement(row);
				return;
			}
		}
	}

	//条件 {类型, id, 数目}: 类型 0 = 怪物 id 已杀死 数目 只 (COUNTKILL 计数)
	boolean conditionHolds(int[] c) {
		// Only type 0 is evaluated; a monster type with no COUNTKILL row counts -1 and fails every
		// condition.
		return c[0] == 0 && killCount(c[1]) >= c[2];
	}

	int killCount(int kind) {
		for (int i = 0; i < killCounts.length; i++) {
			if (killCounts[i][0] == kind) {
				return killCounts[i][1];
			}
		}
		// -1 means the type has no counter row, which COUNTKILL and DELCOUNTKILL test for.
		return -1;
	}

	//执行事件, 直到某条指令需要等待
	void runScript() {
		// Runs instructions until one waits, the queue empties, or one opens a sub-screen and
		// changes gameState.
		while (gameState == 0) {
			if (runRow == null) {
				if (eventQueue.size() == 0) {
					return;
				}
				runRow = (Vector) eventQueue.elementAt(0);
				eventQueue.removeElementAt(0);
				// Fields 0-3 hold the row header, so instructions start at index 4.
				runPc = 4;
			}
			if (waitIns != null) {
				if (!tickWait(waitIns)) {
					return;
				}
				// Peeks at the next opcode so that a dialogue stays up for a SELEVENT that follows
				// it, and a transition stays dark until a STAGECHANGE that follows it.
				int next = runRow == null || runPc >= runRow.size() || runRow.elementAt(runPc) == null ? -1
						: ((Instruction) runRow.elementAt(runPc)).opcode;
				if (waitIns.opcode == 4 && next != 12) {
					talkLines = null;//对话框留给紧接的选择
				}
				if (waitIns.opcode == 19 && next != 0) {
					effectKind = -1;//转场黑幕留到换地图
				}
				waitIns = null;
				if (runRow == null) {
					// A choice that jumped has already cleared runRow; looping again starts the
					// target event.
					continue;
				}
			}
			if (runPc >= runRow.size()) {
				// When the row ends, the event is done and any dialogue box is closed.
				runRow = null;
				talkLines = null;
				continue;
			}
			Instruction ins = (Instruction) runRow.elementAt(runPc++);
			// Null entries in a row are skipped.
			if (ins != null) {
				doInstruction(ins);
			}
			if (waitIns != null) {
				return;
			}
		}
	}

	//跳到分支 beid 的第一个事件, 代替当前事件的其余指令; -1 继续当前事件
	void jumpTo(int beid) {
		if (beid == -1) {
			return;
		}
		// The rest of the current row is dropped and the first usable row of the branch goes to
		// the head of the queue; if none matches, the event simply ends.
		runRow = null;
		for (int i = 0; i < scriptRows.size(); i++) {
			Vector row = (Vector) scriptRows.elementAt(i);
			if (rowBeid(row) == beid && rowUsable(row)) {
				eventQueue.insertElementAt(row, 0);
				return;
			}
		}
	}

	void doInstruction(Instruction ins) {
		int[][] m = ins.matrixValues;
		switch (ins.opcode) {
		case 0: //STAGECHANGE
			runRow = null;
			eventQueue.removeAllElements();
			// The instruction's width field carries the facing direction for the new map.
			changeMap(ins.paramA, ins.xPos, ins.yPos, ins.width);
			break;
		case 1: //GETTASK
			setTaskTaken(ins.paramA, 1);
			addTip("接到任务：" + TaskConfig.tasks[ins.paramA].text);
			break;
		case 2: //REINIT 从头开始新游戏
			runRow = null;
			eventQueue.removeAllElements();
			canvas.selectedIndex = -1;
			GameCanvas.nextScreen = 0;
			break;
		case 3: //SETTASK
			TaskConfig.tasks[ins.paramA].stage = ins.paramC;
			phaseDirty = true;
			break;
		case 4: //SPEAK
			talkName = null;
			talkFace = null;
			if (ins.paramA >= 0 && ins.paramA < NpcLoader.npcs.length) {
				talkName = NpcLoader.npcs[ins.paramA].name;
				String head = NpcLoader.npcs[ins.paramA].headImage;
				if (head != null && head.length() > 0) {
					talkFace = ImageUtil.loadImage(null, head);
				}
			}
			talkLines = ImageUtil.wrapText(ins.nameText, canvas.screenWidth - 24, canvas);
			talkTop = 0;
			waitIns = ins;
			break;
		case 5: //SENCELAYOUT
			sceneImage = ins.flag && ins.labelText != null ? ImageUtil.loadImage(null, ins.labelText) : null;
			sceneMode = ins.width;
			break;
		case 6: //GOTOEVENT
			jumpTo(ins.paramA);
			break;
		case 7: //DELEVENT
			// Guards the mask index: paramC is the map, and paramA is the branch bit.
			if (ins.paramA >= 0 && ins.paramC < disabledBranches.length) {
				disabledBranches[ins.paramC] |= 1 << ins.paramA;
			}
			// On the current map the branch's rows are also removed at once, not only on the next
			// load.
			if (ins.paramC == currentLevel) {
				for (int i = scriptRows.size() - 1; i >= 0; i--) {
					if (rowBeid((Vector) scriptRows.elementAt(i)) == ins.paramA) {
						scriptRows.removeElementAt(i);
					}
				}
			}
			break;
		case 25: //RECEVENT
			if (ins.paramA >= 0 && ins.paramC < disabledBranches.length) {
				disabledBranches[ins.paramC] &= ~(1 << ins.paramA);
			}
			if (ins.paramC == currentLevel) {
				reloadMapScript();
			}
			break;
		case 8: //MOVESCREEN
		case 10: //FOCUSSCREEN
		case 9: //NPCMOVE
		case 47: //MOVIE
		case 52: //KEYPRESSED
		case 53: //KEYRELEASED
			// These only start here; tickWait finishes them frame by frame.
			waitIns = ins;
			break;
		case 11: //GOTOSHOP
			openShop(ins.paramA);
			break;
		case 12: //SELEVENT
			choiceCursor = 0;
			waitIns = ins;
			break;
		case 13: //ISHAVEITEM
			jumpTo(player.hasItem(ins.paramE, ins.paramA, ins.paramD) ? ins.xPos : ins.yPos);
			break;
		case 14: //ISHAVEMONEY
			jumpTo(money >= ins.paramA ? ins.xPos : ins.yPos);
			break;
		case 15: //LOSTITEM
			player.consumeItems(ins.xPos, ins.yPos, ins.paramD);
			addTip("失去 " + ItemData.getItemSpec(ins.xPos, ins.yPos).name + "x" + ins.paramD);
			break;
		case 16: //LOSTMONEY
			money -= ins.paramA;
			if (money < 0) {
				money = 0;
			}
			addTip("失去" + ins.paramA + "金");
			break;
		case 17: //GETITEM
			giveItem(ins.xPos, ins.yPos, ins.paramD);
			addTip("获得 " + ItemData.getItemSpec(ins.xPos, ins.yPos).name + "x" + ins.paramD);
			break;
		case 18: //GETMONEY
			money += ins.paramA;
			addTip("获得" + ins.paramA + "金");
			break;
		case 19: //EFFECTSCREEN
			if (ins.paramA >= 0) {
				// Kind = paramA / 2 % 5, e.g. 7 gives 3, vertical blinds; a negative paramA does
				// nothing.
				effectKind = ins.paramA / 2 % 5;
				effectTicks = 0;
				waitIns = ins;
			}
			break;
		case 20: //OVERTASK
			TaskConfig.tasks[ins.paramA].finished = true;
			setTaskTaken(ins.paramA, 2);
			addTip("完成任务：" + TaskConfig.tasks[ins.paramA].text);
			break;
		case 37: //GIVEUPTASK
			TaskConfig.tasks[ins.paramA].stage = 0;
			TaskConfig.tasks[ins.paramA].finished = false;
			setTaskTaken(ins.paramA, 0);
			addTip("放弃任务：" + TaskConfig.tasks[ins.paramA].text);
			break;
		case 21: //GAMEHINT
			hints[hintSlot(ins.paramA)] = ins.nameText;
			if (hintSlot(ins.paramA) == 0) {
				// Only the top hint times out, after 3 seconds or 48 ticks.
				hintTicks = 3 * TICKS_PER_SECOND;
			}
			break;
		case 61: //CLEANHINT
			hints[hintSlot(ins.paramA)] = null;
			break;
		case 22: //SETMOTION {npc, 走动}
			for (int i = 0; m != null && i < m.length; i++) {
				Ghost n = findNpc(m[i][0]);
				if (n != null) {
					n.active = m[i][1] != 0;
					n.startX = n.x;
					n.startY = n.y;
					// The home point moves to where the NPC stands now, and active NPCs get the
					// walking action.
					n.setDirection(n.getFacing(), n.active ? 1 : 0, -1);
				}
			}
			break;
		case 23: //DELVECTOR {map, 类型, id}
			delVector(ins.intValues);
			break;
		case 24: //RECVECTOR
			for (int i = removedObjects.size() - 1; i >= 0; i--) {
				int[] d = (int[]) removedObjects.elementAt(i);
				if (d[0] == ins.intValues[0] && d[1] == ins.intValues[1] && d[2] == ins.intValues[2]) {
					removedObjects.removeElementAt(i);
				}
			}
			if (ins.intValues[0] == currentLevel) {
				reloadMapScript();
			}
			break;
		case 27: //SENDMAN {npc, x, y, dir}
			for (int i = 0; i < m.length; i++) {
				Ghost n = findMan(m[i][0]);
				if (n == null) {
					// An NPC that is not on the map is created with its sprite from NpcLoader
					// before being placed.
					n = new Ghost(this, (byte) NpcLoader.npcs[m[i][0]].spriteIndex, m[i][0], m[i][1], m[i][2], 1, 0);
					npcs.addElement(n);
				}
				n.x = m[i][1];
				n.y = m[i][2];
				n.startX = n.x;
				n.startY = n.y;
				n.setDirection(m[i][3], 0, -1);
			}
			break;
		case 28: //RELIVE
			revive();
			break;
		case 29: //WAIT
			waitTicks = ins.paramA;
			waitIns = ins;
			break;
		case 58: //NOKEYTIME 不阻塞事件, 只吞按键
			noKeyTicks = ins.paramA;
			break;
		case 30: //MONSTERITEM {怪物, 类型, 序号, 几率}
			for (int i = 0; i < m.length; i++) {
				monsterDrops.addElement(new int[] { m[i][0], m[i][1], m[i][2], m[i][3] });
			}
			break;
		case 31: //DELMONSTERITEM
			for (int i = monsterDrops.size() - 1; i >= 0; i--) {
				if (((int[]) monsterDrops.elementAt(i))[0] == ins.paramA) {
					monsterDrops.removeElementAt(i);
				}
			}
			break;
		case 32: //ADDPOINT 0 属性点, 1 技能点
			if (ins.paramA == 0) {
				player.energyBase += ins.paramC;
				player.energy += ins.paramC;
				player.maxEnergy += ins.paramC;
				addTip("属性点+" + ins.paramC);
			} else {
				player.skillPointBonus += ins.paramC;
				player.skillPoints += ins.paramC;
				addTip("技能点+" + ins.paramC);
			}
			break;
		case 38: //CLEANPOINT 洗点
			HardToDiePayment.resetPoints(this);
			break;
		case 33: //COUNTKILL
			// A counter is added only if missing, and it starts at 0 kills.
			if (killCount(ins.paramA) < 0) {
				int[][] rows = new int[killCounts.length + 1][];
				System.arraycopy(killCounts, 0, rows, 0, killCounts.length);
				rows[killCounts.length] = new int[] { ins.paramA, 0 };
				killCounts = rows;
			}
			break;
		case 34: //DELCOUNTKILL
			if (killCount(ins.paramA) >= 0) {
				// Rebuilds the table without that type's row.
				int[][] rows = new int[killCounts.length - 1][];
				for (int i = 0, k = 0; i < killCounts.length; i++) {
					if (killCounts[i][0] != ins.paramA) {
						rows[k++] = killCounts[i];
					}
				}
				killCounts = rows;
			}
			break;
		case 35: //COUNTTIME 秒
			// Seconds become ticks: 10 s gives 160.
			timerTicks = ins.paramA * TICKS_PER_SECOND;
			break;
		case 36: //DELCOUNTTIME
			timerTicks = -1;
			break;
		case 39: //GAMESTART 开场结束: 黑边, 背景图, HUD 收起, 主角回满
			movieHeight = 0;
			hudHidden = false;
			sceneImage = null;
			player.restoreAll();
			break;
		case 40: //GAMESAVE
			addTip(new GameSaveManager(this, canvas).saveSlot(ins.paramA) ? "进度已保存" : "存档失败");
			break;
		case 41: //QUAKE
			quakeTicks = ins.paramA;
			// A 3 px shake for paramA frames; 0 or less stops it at once.
			shakeOffset = ins.paramA > 0 ? 3 : -1;
			break;
		case 42: //GAMEOVER
			runRow = null;
			eventQueue.removeAllElements();
			GameCanvas.playthrough++;
			returnToMainMenu();
			break;
		case 43: //PLAYANI {id, 种类, 序号, x, y, 动作, 次数, 停在末帧}
			for (int i = 0; i < m.length; i++) {
				removeAni(m[i][0]);
				// Ten slots: the eight script fields plus the frame and the timer, both starting
				// at 0.
				int[] a = new int[10];
				System.arraycopy(m[i], 0, a, 0, 8);
				scriptAnis.addElement(a);
			}
			break;
		case 44: //DELANI
			removeAni(ins.paramA);
			break;
		case 45: //SMS
			smsCost = ins.paramA;
			// The paid result is kept so that an ISSMS with the same cost reuses it instead of
			// claiming again.
			smsPaid = HardToDiePayment.claimOption(ins.paramA);
			break;
		case 46: //ISSMS
			jumpTo((smsCost == ins.paramA ? smsPaid : HardToDiePayment.claimOption(ins.paramA)) ? ins.xPos : ins.yPos);
			break;
		case 48: //ISKILL
			jumpTo(killCount(ins.paramA) >= ins.paramD ? ins.xPos : ins.yPos);
			break;
		case 49: //NPCACTION {npc, 动作, 次数}
			for (int i = 0; i < m.length; i++) {
				Ghost n = findMan(m[i][0]);
				if (n != null) {
					n.setDirection(n.getFacing(), m[i][1], m[i][2]);
				}
			}
			break;
		case 50: //GOTOPET
			openPet();
			break;
		case 51: //GOTOEQUIP
			openCompound();
			break;
		case 54: //ADDEXP
			player.addExperience(ins.paramA);
			addTip("经验+" + ins.paramA);
			break;
		case 55: //COLOR
			flashTicks = 6;
			break;
		case 56: //ISHAVELEVEL
			jumpTo(player.playerLevel >= ins.paramA ? ins.xPos : ins.yPos);
			break;
		case 57: //SETTASKMOTION {npc, 标记}: 改 npcTaskMarks (换地图时保留)
			for (int i = 0; m != null && i < m.length; i++) {
				int k = 0;
				// Finds the NPC's existing mark, or appends a new {npc, mark} row when none
				// exists.
				while (k < npcTaskMarks.size() && ((int[]) npcTaskMarks.elementAt(k))[0] != m[i][0]) {
					k++;
				}
				if (k == npcTaskMarks.size()) {
					npcTaskMarks.addElement(new int[] { m[i][0], m[i][1] });
				} else {
					((int[]) npcTaskMarks.elementAt(k))[1] = m[i][1];
				}
			}
			break;
		case 59: //MANUI 0 隐藏HUD, 其他显示
			// Only 0 hides the HUD; any other value shows it.
			hudHidden = ins.paramA == 0;
			break;
		case 60: //PLAYMUSIC
			if (musicEnabled) {
				music.play((byte) ins.paramA, ins.paramC);
			}
			break;
		}
	}

	//接任务 state 1, 完成 2, 放弃 0; 主线任务记在 player.selected, 支线在 player.cooldowns
	void setTaskTaken(int t, int state) {
		// Task ids below mainCount are main tasks and tracked in player.selected; side tasks store
		// their state in cooldowns at index id - mainCount.
		if (t < TaskConfig.mainCount) {
			if (state == 1) {
				player.selected = t;
			} else if (player.selected == t) {
				player.selected = -1;
			}
		} else {
			player.cooldowns[t - TaskConfig.mainCount] = state;
		}
		phaseDirty = true;
	}

	void giveItem(int type, int id, int count) {
		int column = ItemData.itemTypes[type].column;
		// Columns 0 and 2 get one instance per unit; other columns get a single item with quantity
		// = count.
		if (column == 0 || column == 2) {
			for (int i = 0; i < count; i++) {
				player.addItem(ItemData.createItemInstance(type, id));
			}
		} else {
			Item it = ItemData.createItemInstance(type, id);
			it.quantity = count;
			player.addItem(it);
		}
	}

	//DELVECTOR: 记入 removedObjects; 当前地图的 npc(0), 区域(1) 和它们的事件立即消失
	void delVector(int[] v) {
		// An entry already present is ignored, so the removal is recorded only once.
		for (int i = 0; i < removedObjects.size(); i++) {
			int[] d = (int[]) removedObjects.elementAt(i);
			if (d[0] == v[0] && d[1] == v[1] && d[2] == v[2]) {
				return;
			}
		}
		removedObjects.addElement(new int[] { v[0], v[1], v[2] });
		if (v[0] != currentLevel) {
			return;
		}
		for (int i = scriptRows.size() - 1; i >= 0; i--) {
			Vector row = (Vector) scriptRows.elementAt(i);
			if (rowTag(row) == v[1] && rowId(row) == v[2]) {
				scriptRows.removeElementAt(i);
			}
		}
		// Tag 0 removes the NPC, and tag 1 removes every area with that id.
		if (v[1] == 0) {
			Ghost n = findNpc(v[2]);
			if (n != null) {
				npcs.removeElement(n);
			}
		} else if (v[1] == 1) {
			for (int i = areas.size() - 1; i >= 0; i--) {
				if (((Rect) areas.elementAt(i)).id == v[2]) {
					areas.removeElementAt(i);
				}
			}
		}
	}

	//按任务阶段, removedObjects, disabledBranches 重读本图的 npc, 区域和事件 (怪物和物品不变)
	void reloadMapScript() {
		// The parser fills temporary vectors that are then thrown away, so only NPCs, areas and
		// rows are reloaded, while live monsters and pickups keep their state.
		Vector keepMonsters = monsters;
		Vector keepItems = items;
		String name = mapName;
		boolean hud = hudHidden;
		monsters = new Vector();
		items = new Vector();
		npcs.removeAllElements();
		areas.removeAllElements();
		scriptRows.removeAllElements();
		firedRows.removeAllElements();
		boolean musicOn = musicEnabled;//同一张图重读, 音乐不换
		musicEnabled = false;
		loadMapScript(currentLevel);
		musicEnabled = musicOn;
		monsters = keepMonsters;
		items = keepItems;
		// The map name and HUD state are restored so that the parser cannot change them on a
		// reload.
		mapName = name;
		hudHidden = hud;
	}

	Ghost findNpc(int id) {
		for (int i = 0; i < npcs.size(); i++) {
			Ghost n = (Ghost) npcs.elementAt(i);
			if (n.level == id) {
				return n;
			}
		}
		return null;
	}

	//npc; 地图上没有 npc 0 时 0 是主角
	Ghost findMan(int id) {
		Ghost n = findNpc(id);
		// Id 0 falls back to the player only when no NPC 0 exists on the map.
		return n == null && id == 0 ? player : n;
	}

	int hintSlot(int type) {
		// Types outside 0..2 use the top slot.
		return type < 0 || type > 2 ? 0 : type;
	}

	void removeAni(int id) {
		for (int i = scriptAnis.size() - 1; i >= 0; i--) {
			if (((int[]) scriptAnis.elementAt(i))[0] == id) {
				scriptAnis.removeElementAt(i);
			}
		}
	}

	//脚本动画: 每3帧一格; 播完 次数 遍后移除, 或停在末帧
	void tickAnis() {
		for (int i = scriptAnis.size() - 1; i >= 0; i--) {
			int[] a = (int[]) scriptAnis.elementAt(i);
			// -99 marks an animation frozen on its last frame; the others advance one frame every
			// third tick.
			if (a[6] == -99 || ++a[9] % 3 != 0) {
				continue;
			}
			Animation an = spriteLoader.getSprite(a[2], a[1]);
			// An action index beyond the sprite's sequences uses sequence 0.
			int count = Animation.getFrameCount(an, a[5] < Animation.getSequenceCount(an) ? a[5] : 0);
			if (++a[8] < count) {
				continue;
			}
			// a[6] counts remaining plays; at 0 the animation is removed, or frozen when a[7] is
			// set. A starting count of 0 or less loops for ever.
			if (a[6] > 0 && --a[6] == 0) {
				if (a[7] != 0) {
					a[8] = count - 1;
					a[6] = -99;
				} else {
					scriptAnis.removeElementAt(i);
				}
			} else {
				a[8] = 0;
			}
		}
	}

	//等待中的指令每帧一次; 完成时返回 true
	boolean tickWait(Instruction ins) {
		int key = GameCanvas.pressedFlags;
		switch (ins.opcode) {
		case 4: //SPEAK
			if (key == 16 || key == 32 || key == 4096) {
				canvas.clearInput();
				// Text pages are 3 lines each; on the last page the press completes the SPEAK.
				if (talkTop + 3 >= talkLines.length) {
					return true;//最后一页留给紧接的选择
				}
				talkTop += 3;
				return false;
			}
			return false;
		case 12: //SELEVENT
			if (key == 1 || key == 512) {
				// Moves with wrap-around: with 3 options, up from 0 goes to 2.
				choiceCursor = (choiceCursor + ins.textLines.length - 1) % ins.textLines.length;
			} else if (key == 2 || key == 32768) {
				choiceCursor = (choiceCursor + 1) % ins.textLines.length;
			} else if (key == 16 || key == 32 || key == 4096) {
				canvas.clearInput();
				jumpTo(ins.intValues[choiceCursor]);
				talkLines = null;
				return true;
			}
			// Any other key is consumed so it cannot act once the choice ends.
			canvas.clearInput();
			return false;
		case 8: //MOVESCREEN 把 x,y 移到屏幕中心
			return moveCamera(ins.xPos, ins.yPos, ins.paramB);
		case 10: { //FOCUSSCREEN
			Ghost n = findMan(ins.paramA);
			// A missing NPC ends the wait at once.
			return n == null || moveCamera(n.x, n.y, ins.paramB);
		}
		case 9: { //NPCMOVE
			boolean done = true;
			for (int i = 0; i < ins.matrixValues.length; i++) {
				// Every mover steps on each frame even when an earlier one is already done.
				done &= stepNpc(ins.matrixValues[i]);
			}
			return done;
		}
		case 19: //EFFECTSCREEN
			// The transition runs for 10 ticks.
			return ++effectTicks >= 10;
		case 29: //WAIT
			return --waitTicks <= 0;
		case 47: //MOVIE
			movieHeight = approach(movieHeight, ins.paramA, ins.paramB);
			return movieHeight == ins.paramA;
		case 52: //KEYPRESSED
			if ((key & ins.paramA) != 0) {
				canvas.clearInput();
				return true;
			}
			return false;
		case 53: //KEYRELEASED
			// Waits until no key is held at all.
			return GameCanvas.heldKeys == 0;
		}
		// Unknown opcodes finish at once.
		return true;
	}

	static int approach(int v, int target, int speed) {
		// A speed of 0 or less jumps straight to the target.
		if (speed <= 0) {
			return target;
		}
		return v < target ? Math.min(v + speed, target) : Math.max(v - speed, target);
	}

	//镜头中心移向世界坐标 x,y (世界只在脚本不占按键时跟随主角)
	boolean moveCamera(int x, int y, int speed) {
		int tx = clampView(x - canvas.screenWidth / 2, tileMap.pixelWidth, canvas.screenWidth);
		int ty = clampView(y - 12 - canvas.screenHeight / 2, tileMap.pixelHeight, canvas.screenHeight);
		viewX = approach(viewX, tx, speed);
		viewY = approach(viewY, ty, speed);
		return viewX == tx && viewY == ty;
	}

	//NPCMOVE 一步 (先横后竖, 每帧2像素); 到达时转向 dir
	boolean stepNpc(int[] mv) {
		Ghost n = findMan(mv[0]);
		if (n == null) {
			return true;
		}
		if (n.x == mv[1] && n.y == mv[2]) {
			return true;
		}
		if (n != player) {
			n.active = false;
		}
		// Moves horizontally first, then vertically.
		int dir = n.x != mv[1] ? (n.x < mv[1] ? 3 : 2) : (n.y < mv[2] ? 1 : 0);
		// setDirection is skipped once direction equals dir + 4, so it is not issued again on
		// every frame of the same leg.
		if (n.direction != dir + 4) {
			n.setDirection(dir, 1, -1);
		}
		if (dir >= 2) {
			n.x = approach(n.x, mv[1], 2);
		} else {
			n.y = approach(n.y, mv[2], 2);
		}
		// The home point follows the NPC so that it stays where the move leaves it.
		n.startX = n.x;
		n.startY = n.y;
		if (n.x == mv[1] && n.y == mv[2]) {
			n.setDirection(mv[3], 0, -1);
			return true;
		}
		return false;
	}

	void paintScript(Graphics g) {
		int w = canvas.screenWidth;
		int h = canvas.screenHeight;
		int fh = GameCanvas.fontHeight;
		g.setFont(GameCanvas.font);
		for (int i = 0; i < scriptAnis.size(); i++) {
			int[] a = (int[]) scriptAnis.elementAt(i);
			// Script animations use world coordinates and are shifted by the view here.
			Animation.drawFrame(spriteLoader.getSprite(a[2], a[1]), g, a[3] - viewX, a[4] - viewY, a[5], a[8], false);
		}
		if (sceneImage != null) {
			int iw = sceneImage.getWidth(), ih = sceneImage.getHeight();
			if (sceneMode == 1) {
				// Mode 1 tiles the image over the screen; any other mode centres it once.
				for (int y = 0; y < h; y += ih) {
					for (int x = 0; x < w; x += iw) {
						g.drawImage(sceneImage, x, y, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				g.drawImage(sceneImage, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		if (movieHeight > 0) {
			g.setColor(0);
			g.fillRect(0, 0, w, movieHeight);
			g.fillRect(0, h - movieHeight, w, movieHeight);
		}
		if (effectKind >= 0) {
			paintEffect(g, w, h);
		}
		if (flashTicks > 0) {
			g.setColor(flashTicks % 2 == 0 ? 0xFFFFFF : 0xFF3030);
			g.fillRect(0, 0, w, h);
		}
		for (int i = 0; i < hints.length; i++) {
			if (hints[i] != null) {
				String[] lines = ImageUtil.wrapText(hints[i], w - 24, canvas);
				int bh = lines.length * (fh + 2) + 8;
				int by = i == 0 ? fh + 84 : i == 1 ? h - bh - 28 : (h - bh) / 2;//0 在地图名下面, 1 在快捷栏上面
				ImageUtil.drawPanel(g, 4, by, w - 8, bh, true, 3);
				for (int k = 0; k < lines.length; k++) {
					ImageUtil.drawText(canvas, g, lines[k], 12, by + 4 + k * (fh + 2), 0);
				}
			}
		}
		if (timerTicks > 0) {
			// Rounds up: 17 ticks show 2 seconds.
			String s = "剩余 " + (timerTicks + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND + " 秒";
			ImageUtil.drawPanel(g, w - 84, 20, 80, fh + 6, true, 2);
			g.drawString(s, w - 44, 23, Graphics.TOP | Graphics.HCENTER);
		}
		if (talkLines != null) {
			int bh = 3 * (fh + 2) + 12;
			int by = h - bh - 4;
			if (talkFace != null) {
				g.drawImage(talkFace, 8, by, Graphics.BOTTOM | Graphics.LEFT);
			}
			if (talkName != null) {
				int nx = talkFace != null ? 52 : 8;
				ImageUtil.drawPanel(g, nx, by - fh - 6, GameCanvas.font.stringWidth(talkName) + 12, fh + 6, true, 3);
				g.drawString(talkName, nx + 6, by - fh - 3, Graphics.TOP | Graphics.LEFT);
			}
			ImageUtil.drawPanel(g, 4, by, w - 8, bh, true, 2);
			for (int k = 0; k < 3 && talkTop + k < talkLines.length; k++) {
				ImageUtil.drawText(canvas, g, talkLines[talkTop + k], 12, by + 6 + k * (fh + 2), 0);
			}
			// The "more" arrow blinks every 4 frames while a SPEAK waits.
			if (waitIns != null && waitIns.opcode == 4 && frameCounter / 4 % 2 == 0) {
				g.setColor(0xFFD800);
				g.fillTriangle(w - 20, by + bh - 12, w - 12, by + bh - 12, w - 16, by + bh - 7);
			}
		}
		if (waitIns != null && waitIns.opcode == 12) {
			String[] c = waitIns.textLines;
			int lh = fh + 8;
			int bw = w * 2 / 3;
			int bh = c.length * lh + 12;
			// The choice box sits above the dialogue box when one is shown, otherwise 20 px above
			// the screen bottom.
			int by = (talkLines != null ? h - 3 * (fh + 2) - 16 - fh - 12 : h - 20) - bh;
			ImageUtil.drawPanel(g, (w - bw) / 2, by, bw, bh, true, 2);
			ImageUtil.drawOptionList(canvas, c, g, choiceCursor, (w - bw) / 2, by + 6, bw, bh - 12, true);
		}
	}

	//转场: 0 上下合拢, 1 左右合拢, 2 横百叶窗, 3 竖百叶窗, 4 四边向中心
	void paintEffect(Graphics g, int w, int h) {
		// Progress is capped at 10 steps. The closing bars each reach half the screen: h * 10 /
		// 20.
		int p = effectTicks > 10 ? 10 : effectTicks;
		g.setColor(0);
		switch (effectKind) {
		case 0:
			g.fillRect(0, 0, w, h * p / 20 + 1);
			g.fillRect(0, h - h * p / 20 - 1, w, h * p / 20 + 1);
			break;
		case 1:
			g.fillRect(0, 0, w * p / 20 + 1, h);
			g.fillRect(w - w * p / 20 - 1, 0, w * p / 20 + 1, h);
			break;
		case 2:
			for (int y = 0; y < h; y += 20) {
				// Strips 2p px tall every 20 px, so at p = 10 they cover the screen.
				g.fillRect(0, y, w, 2 * p);
			}
			break;
		case 3:
			for (int x = 0; x < w; x += 20) {
				g.fillRect(x, 0, 2 * p, h);
			}
			break;
		default:
			int bx = w * p / 20 + 1, by = h * p / 20 + 1;
			g.fillRect(0, 0, w, by);
			g.fillRect(0, h - by, w, by);
			g.fillRect(0, 0, bx, h);
			g.fillRect(w - bx, 0, bx, h);
			break;
		}
	}

	//子界面状态: 1 人物菜单, 2 商店(-1 背包出售), 3 宠物孵化, 4 装备合成, 5 增值菜单
	PlayerMenu playerMenu;
	ShopScreen shopScreen;
	CraftPanel craftPanel;
	CompoundScreen compoundScreen;
	MenuScreen paidMenu;

	//合成配方: {材料1序号, 数量, 材料2序号, 数量, 结果类型, 结果序号} (材料都是类型8)
	//铁矿石x2 + 兽皮x1 = 铁剑; 兽皮x2 + 精铁x1 = 皮甲
	static int[][] formulas = { { 0, 2, 1, 1, 0, 1 }, { 1, 2, 2, 1, 3, 0 } };

	//子界面的底图 (用时载入)
	void enterScreen(int state) {
		// The current image is passed in, so loadImage can reuse it.
		uiBgImage = ImageUtil.loadImage(uiBgImage, "/ui/bg.png");
		gameState = state;
		canvas.clearInput();
	}

	void openPlayerMenu() {
		playerMenu = new PlayerMenu(this);
		playerMenu.onEnter();
		enterScreen(1);
	}

	void openPaidMenu() {
		paidMenu = new MenuScreen(this);
		paidMenu.open();
		enterScreen(5);
	}

	void openShop(int shop) {
		shopScreen = new ShopScreen(this, shop);
		enterScreen(2);
	}

	void openPet() {
		craftPanel = new CraftPanel(this);
		craftPanel.init();
		enterScreen(3);
	}

	void openCompound() {
		compoundScreen = new CompoundScreen(this);
		compoundScreen.loadImages();
		compoundScreen.onEnter();
		enterScreen(4);
	}

	//子界面按键 (只在有键时, 各界面自己清键)
	void tickScreen() {
		// Sub-screens are ticked only on frames with a key press, and each one clears the key
		// itself.
		if (GameCanvas.pressedFlags == 0) {
			return;
		}
		switch (gameState) {
		case 1:
			playerMenu.update();
			break;
		case 2:
			shopScreen.handleKey();
			break;
		case 3:
			craftPanel.handleKey();
			break;
		case 4:
			compoundScreen.handleKey();
			break;
		case 5:
			paidMenu.handleKey();
			break;
		}
	}

	void paintScreen(Graphics g) {
		switch (gameState) {
		case 1:
			playerMenu.paint(g);
			break;
		case 2:
			shopScreen.paint(g);
			break;
		case 3:
		case 4:
			// Tiles the shared 32 px background under the pet and equipment screens.
			uiBgImage = ImageUtil.loadImage(uiBgImage, "/ui/bg.png");
			for (int x = 0; x < canvas.screenWidth; x += 32) {
				for (int y = 0; y < canvas.screenHeight; y += 32) {
					g.drawImage(uiBgImage, x, y, 0);
				}
			}
			if (gameState == 3) {
				craftPanel.paint(g);
			} else {
				compoundScreen.render(g);
			}
			break;
		case 5:
			paidMenu.paint(g);
			break;
		}
	}

	//子界面自己画世界时返回 true
	boolean screenDrawsWorld() {
		return gameState == 1 || gameState == 2 || gameState == 5;
	}

	//回到游戏世界, 释放子界面的图片
	void popState() {
		if (gameState == 3) {
			craftPanel.releaseImages();
			craftPanel.onHide();
		} else if (gameState == 4) {
			compoundScreen.releaseImages();
		}
		// Every sub-screen reference is dropped whatever the state, so the next open builds a new
		// one.
		playerMenu = null;
		shopScreen = null;
		craftPanel = null;
		compoundScreen = null;
		paidMenu = null;
		uiBgImage = null;
		tickerText = null;
		gameState = 0;
	}

	//两种材料按数量合成 (顺序无关), 没有配方时返回 null
	static Item matchFormula(Item a, Item b) {
		// Both items must be type 8, and counts must match exactly in either order: variant 0
		// count 2 with variant 1 count 1 gives createItemInstance(0, 1).
		if (a.type != 8 || b.type != 8) {
			return null;
		}
		for (int i = 0; i < formulas.length; i++) {
			int[] f = formulas[i];
			if ((a.variant == f[0] && a.count == f[1] && b.variant == f[2] && b.count == f[3])
					|| (b.variant == f[0] && b.count == f[1] && a.variant == f[2] && a.count == f[3])) {
				return ItemData.createItemInstance(f[4], f[5]);
			}
		}
		return null;
	}
}
