/*
 * Runs the game loop on its own thread, calling tick and then paint on whichever Renderable is
 * current about every 60 ms. A screen change is requested through the static nextScreen: 1
 * switches to the menu, and any other value builds a fresh GameScreen. The switch happens after
 * the frame is painted. Key events become bit flags: pressedFlags holds only the latest press
 * until clearInput, while heldKeys collects bits until their release. The constructor reads the
 * save labels, the app properties and the /about and /info resources, fills the promo tables from
 * /info, and then starts the music prompt screen.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//游戏画布: 主循环, 按键, 屏幕切换
public class GameCanvas extends Canvas implements Runnable {
	GameMidlet midlet;
	Renderable current;
	GameScreen game;
	public int screenWidth, screenHeight;
	public int frameCount;
	/**
	 * -1 starts a new game; GameScreen.loadStep loads the save slot at this index when it is 0 or
	 * more, then sets it back to -1.
	 */
	public int selectedIndex = -1;
	public String[] labels;
	public String url, aboutText;
	public boolean hasUrl, hasPromo, inCity;
	static Font font;
	static int fontWidth, fontHeight;
	/**
	 * Holds one key bit, which each press overwrites rather than ORs; screens read it and consume
	 * it through clearInput.
	 */
	static int pressedFlags;
	static int heldKeys;
	/**
	 * -1 means no screen change is pending; run reads it once per frame and resets it.
	 */
	static int nextScreen = -1;
	static int playthrough = 1;
	static boolean enabled = true;
	static String[] logos;
	Thread thread;

	public GameCanvas(GameMidlet m) {
		setFullScreenMode(true);
		midlet = m;
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontWidth = font.stringWidth("一");
		fontHeight = font.getHeight();
		// These statics are set before any GameScreen exists, because static helpers such as
		// GameScreen.drawCornerIcons reach the canvas through them.
		GameScreen.canvas = this;
		GameScreen.music = MusicPlayer.getInstance(this);
		labels = GameSaveManager.readLabels();
		String logo = m.getAppProperty("Logo");
		logos = logo == null ? new String[0] : new String[] { logo };
		url = m.getAppProperty("More-Games-URL");
		hasUrl = url != null && url.length() > 0;
		aboutText = loadTextResource("/about");
		//推广页: 图片|文字|链接, 每行一页
		String info = loadTextResource("/info");
		int n = 0;
		// Counts only lines ended by CRLF, so a last line without a trailing CRLF is dropped:
		// "a|b|c\r\nd|e|f" gives n = 1.
		for (int p = info.indexOf("\r\n"); p >= 0; p = info.indexOf("\r\n", p + 2)) {
			n++;
		}
		MenuScreen2.infoImages = new String[n];
		MenuScreen2.infoTexts = new String[n];
		MenuScreen2.infoUrls = new String[n];
		int start = 0;
		for (int i = 0; i < n; i++) {
			int end = info.indexOf("\r\n", start);
			String line = info.substring(start, end);
			// Each line must hold two '|' separators, image|text|url; the url keeps everything
			// after the second one.
			int a = line.indexOf('|');
			int b = line.indexOf('|', a + 1);
			MenuScreen2.infoImages[i] = line.substring(0, a);
			MenuScreen2.infoTexts[i] = line.substring(a + 1, b);
			MenuScreen2.infoUrls[i] = line.substring(b + 1);
			start = end + 2;
		}
		hasPromo = n > 0;
		current = MusicPromptScreen.getInstance(this);
		current.start();
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		while (enabled) {
			long t = System.currentTimeMillis();
			frameCount++;
			if (current == game) {
				GameScreen.frameCounter++;
			}
			current.tick();
			// exitMidlet may have run inside tick; leaving here skips a repaint of a destroyed
			// app.
			if (!enabled) {
				break;//已退出: 不再等待重绘
			}
			repaint();
			serviceRepaints();
			// The switch runs after the repaint, so the old screen shows its last frame. Input is
			// cleared so the press that asked for the switch is not replayed on the new screen.
			if (nextScreen != -1) {
				int target = nextScreen;
				nextScreen = -1;
				clearInput();
				current.release();
				if (target == 1) {
					game = null;
					selectedIndex = -1;
					current = MenuScreen2.getInstance(this);
				} else {
					current = game = new GameScreen(this);
				}
				current.start();
			}
			// Aims at 60 ms per frame: 45 ms of work sleeps 15, while 55 ms or more still sleeps
			// the 10 ms floor.
			long d = 60 - (System.currentTimeMillis() - t);
			try {
				Thread.sleep(d > 10 ? d : 10);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		if (current != null) {
			current.paint(g);
		}
	}

	//MicroEmulator键码 -> 按键位
	static int keyBit(int keyCode, int action) {
		// Fixed key codes -1..-7 map to bits 1..64. Digits map to bits 7..16, so KEY_NUM5 (53)
		// gives 1 << 12 = 4096. Star and pound get bits 17 and 18. Only then does the game action
		// decide, and 0 means the key is unmapped.
		switch (keyCode) {
		case -1: return 1;
		case -2: return 2;
		case -3: return 4;
		case -4: return 8;
		case -5: return 16;
		case -6: return 32;
		case -7: return 64;
		case KEY_STAR: return 1 << 17;
		case KEY_POUND: return 1 << 18;
		}
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0 + 7);
		}
		switch (action) {
		case UP: return 1;
		case DOWN: return 2;
		case LEFT: return 4;
		case RIGHT: return 8;
		case FIRE: return 16;
		}
		return 0;
	}

	int actionOf(int keyCode) {
		try {
			// getGameAction throws on codes the device does not know; such keys count as action 0.
			return getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
	}

	public void keyPressed(int keyCode) {
		int bit = keyBit(keyCode, actionOf(keyCode));
		pressedFlags = bit;
		// A press sets the bit in both fields, but only heldKeys keeps earlier bits.
		heldKeys |= bit;
	}

	public void keyReleased(int keyCode) {
		// The bit is recomputed from the code, so a release clears the same bit its press set.
		heldKeys &= ~keyBit(keyCode, actionOf(keyCode));
	}

	public void clearInput() {
		pressedFlags = 0;
	}

	protected void pointerPressed(int x, int y) {
		current.onPress(x, y);
	}

	protected void pointerDragged(int x, int y) {
		current.onDrag(x, y);
	}

	protected void hideNotify() {
		if (current != null) {
			current.pause();
		}
	}

	protected void showNotify() {
		if (current != null) {
			current.resume();
		}
	}

	//读取文本资源(UTF-8), 没有时返回null
	public String loadTextResource(String name) {
		try {
			// Reads to end of stream in 1 KB chunks and decodes the bytes as UTF-8; a missing
			// resource or any exception gives null.
			InputStream in = getClass().getResourceAsStream(name);
			if (in == null) {
				return null;
			}
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	//退出程序
	public void quit() {
		exitMidlet();
	}

	public void exitMidlet() {
		// Clearing enabled first ends the run loop, which checks the flag right after tick.
		enabled = false;
		GameScreen.music.stop();
		midlet.notifyDestroyed();
	}
}
