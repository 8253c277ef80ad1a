/*
 * Collects the helpers that the screens call while painting and loading data. Images are loaded
 * once and cached by the caller. Text with colour markup is split into lines by wrapText, and each
 * line is then painted by the markup drawText. The dialogs and lists build on drawPanel and those
 * two methods. Number strings from data files are read by readInts, and parseInts and
 * parseIntMatrix reshape the result. The only shared state is the random generator and the lazily
 * loaded digit image.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图与杂项工具: 图片加载, 随机数, 区域绘制, 彩色文字(标记), 对话框, 数据解析.
 * 文字标记: '&' 换行, '@' '#' '*' 开始颜色 A/B/C, '/' 恢复默认颜色, '^' 原样输出下一个字符.
 */
public class ImageUtil {

	/**
	 * One generator serves both random and pickDirection, so every call draws from the same
	 * sequence.
	 */
	static Random rand = new Random();

	/** 标记颜色 A '@', B '#', C '*' */
	static final int COLOR_A = 0xFFD800;
	static final int COLOR_B = 0xFF3030;
	static final int COLOR_C = 0x30FF30;

	/** 数字图片 /ui/num.png 的字符顺序, 每个字 7x7, 三行颜色 */
	static final String NUM_CHARS = "0123456789+-/";
	/**
	 * The five-argument drawText caches this image; while loading fails it stays null, and the
	 * next call tries again.
	 */
	static Image numImage;

	/**
	 * A non-null cached image is returned untouched, so callers can pass in their field and assign
	 * the result back. A path without a leading slash is made absolute, and any loading failure
	 * yields null instead of an exception.
	 */
	public static Image loadImage(Image cached, String path) {
		if (cached != null)
			return cached;
		try {
			if (!path.startsWith("/"))
				path = "/" + path;
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** 0..n-1, n <= 0 时为 0 */
	public static int random(int n) {
		if (n <= 0)
			return 0;
		return rand.nextInt(n);
	}

	/** 换一个与 facing 不同的方向 0..3 */
	public static int pickDirection(int facing) {
		// Adds 1 to 3 steps and wraps: facing 2 gives 3, 0 or 1, never 2.
		return (facing + 1 + random(3)) % 4;
	}

	/**
	 * This is a square test, not a circle: both axis distances must be at most r, and the edge
	 * counts as inside.
	 */
	public static boolean isInside(int x, int y, int cx, int cy, int r) {
		return Math.abs(x - cx) <= r && Math.abs(y - cy) <= r;
	}

	/**
	 * The comparisons are strict, so rectangles that only touch, such as when x1 + w1 == x2, do
	 * not overlap.
	 */
	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** 数值的位数 */
	public static int digitCount(int v) {
		// Divides until one digit is left, so the sign is not counted: -305 goes to -30, then -3,
		// giving 3, and 0 gives 1.
		int n = 1;
		while (v >= 10 || v <= -10) {
			v /= 10;
			n++;
		}
		return n;
	}

	/** transform 为 MIDP Sprite.TRANS_* 值; 源矩形裁剪到图片内 */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
		if (img == null)
			return;
		// A negative source origin shrinks the size by the overhang, so sx -3 with sw 10 becomes
		// sx 0 and sw 7. The right and bottom edges are then cut to the image, and an empty result
		// draws nothing, so g.drawRegion only ever gets an area inside the image.
		if (sx < 0) {
			sw += sx;
			sx = 0;
		}
		if (sy < 0) {
			sh += sy;
			sy = 0;
		}
		if (sx + sw > img.getWidth())
			sw = img.getWidth() - sx;
		if (sy + sh > img.getHeight())
			sh = img.getHeight() - sy;
		if (sw <= 0 || sh <= 0)
			return;
		// An anchor of 0 is replaced by TOP | LEFT.
		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
	}

	/** 地图编辑器的翻转码(四分之一圈数 + 4*镜像) 转为 Sprite.TRANS_* */
	public static byte toTransform(byte a, byte b) {
		// A nonzero b adds 4 to a plain rotation count a. Codes 1 to 7 map in order to the MIDP
		// Sprite constants TRANS_ROT90, TRANS_ROT180, TRANS_ROT270, TRANS_MIRROR,
		// TRANS_MIRROR_ROT90, TRANS_MIRROR_ROT180 and TRANS_MIRROR_ROT270, and any other code
		// gives TRANS_NONE. For example, a 1 with b 1 makes code 5, which returns 7.
		int code = a < 4 && b != 0 ? a + 4 : a;
		switch (code) {
		case 1: return 5;
		case 2: return 3;
		case 3: return 6;
		case 4: return 2;
		case 5: return 7;
		case 6: return 1;
		case 7: return 4;
		default: return 0;
		}
	}

	/** 画 w*h 格子图中的第 index 格(横条, 竖条或网格) */
	public static void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int index) {
		if (img == null || w <= 0 || h <= 0)
			return;
		// Frames run left to right and then wrap to the next row: a 64 px sheet of 16 px frames
		// has 4 columns, so index 6 is taken from x 32, y h. A sheet narrower than one frame is
		// read as a single column.
		int cols = img.getWidth() / w;
		if (cols < 1)
			cols = 1;
		drawRegion(g, img, index % cols * w, index / cols * h, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** 图片数字: 字符 0-9 + - /, style 选颜色行 (0 价格, 1 普通/加, 2 变化/减) */
	public static void drawText(Graphics g, Image font, int x, int y, String s, int style, boolean b) {
		if (s == null)
			return;
		if (font == null) {
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// Glyphs are square: the width comes from splitting the image over the 13 characters, and
		// the same size selects the colour row. A 91 px wide image therefore gives 7 px glyphs.
		int gw = font.getWidth() / NUM_CHARS.length();
		int row = style < 0 || style > 2 ? 0 : style;
		// Characters not in NUM_CHARS still advance x by one glyph, which leaves a gap.
		for (int i = 0; i < s.length(); i++) {
			int k = NUM_CHARS.indexOf(s.charAt(i));
			if (k >= 0)
				drawRegion(g, font, k * gw, row * gw, gw, gw, 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += gw;
		}
	}

	/** 图片数字, 使用默认的 /ui/num.png */
	public static void drawText(Graphics g, int x, int y, String s, int style, boolean b) {
		numImage = loadImage(numImage, "/ui/num.png");
		drawText(g, numImage, x, y, s, style, b);
	}

	/** 一行带标记的文字, 左上角在 x,y; 默认颜色为 g 当前颜色 */
	public static void drawText(GameCanvas c, Graphics g, String s, int x, int y, int anchor) {
		if (s == null)
			return;
		Font f = GameCanvas.font;
		g.setFont(f);
		// The incoming colour is the default: '/' and line breaks return to it, and it is restored
		// at the end.
		int def = g.getColor();
		int cx = x;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// '^' takes the next character literally; a '^' at the very end of the string has
			// nothing after it and is drawn itself.
			if (ch == '^' && i + 1 < s.length()) {
				ch = s.charAt(++i);
			} else if (ch == '@') {
				g.setColor(COLOR_A);
				continue;
			} else if (ch == '#') {
				g.setColor(COLOR_B);
				continue;
			} else if (ch == '*') {
				g.setColor(COLOR_C);
				continue;
			} else if (ch == '/') {
				g.setColor(def);
				continue;
			} else if (ch == '&' || ch == '\n') {
				// A break resets the colour, returns to the left edge and moves down by the font
				// height plus 2 px.
				g.setColor(def);
				cx = x;
				y += f.getHeight() + 2;
				continue;
			} else if (ch == '\r') {
				continue;
			}
			g.drawChar(ch, cx, y, Graphics.TOP | Graphics.LEFT);
			cx += f.charWidth(ch);
		}
		g.setColor(def);
	}

	/** 带标记文字的显示宽度(不计标记字符) */
	static int textWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Markers add no width, but '&' and line breaks are measured like glyphs, so callers
			// pass single lines as wrapText returns them.
			if (ch == '^' && i + 1 < s.length())
				ch = s.charAt(++i);
			else if (ch == '@' || ch == '#' || ch == '*' || ch == '/')
				continue;
			w += GameCanvas.font.charWidth(ch);
		}
		return w;
	}

	/**
	 * 按宽度分行; 在 '&', "\r\n", "\n" 处换行. 保留标记字符但不计宽度,
	 * 宽度折行时在下一行开头重复未结束的颜色标记.
	 */
	public static String[] wrapText(String text, int width, GameCanvas c) {
		if (text == null)
			return new String[0];
		Font f = GameCanvas.font;
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int w = 0;
		// Holds the last unclosed colour marker, or 0 when there is none or after '/'. A width
		// break copies it to the start of the next line, because drawText starts every line in the
		// default colour.
		char open = 0;
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char ch = text.charAt(i);
			// "\r\n" counts as one break, and an explicit break always closes the line even when
			// it is empty, so "a&\r\nb" keeps an empty line between a and b. An explicit break
			// also drops the open colour, matching drawText.
			if (ch == '&' || ch == '\n' || ch == '\r') {
				if (ch == '\r' && i + 1 < n && text.charAt(i + 1) == '\n')
					i++;
				lines.addElement(line.toString());
				line.setLength(0);
				w = 0;
				open = 0;
				continue;
			}
			if (ch == '@' || ch == '#' || ch == '*' || ch == '/') {
				line.append(ch);
				open = ch == '/' ? 0 : ch;
				continue;
			}
			// For '^' the escaped character is the one measured, but both characters are kept in
			// the line so drawText still prints it literally.
			char shown = ch;
			if (ch == '^' && i + 1 < n)
				shown = text.charAt(++i);
			int cw = f.charWidth(shown);
			// A break happens only once the line has some width, so a glyph wider than width still
			// gets a line of its own instead of looping. With 10 px glyphs and width 30, "#abcdef"
			// gives "#abc" and "#def".
			if (w > 0 && w + cw > width) {
				lines.addElement(line.toString());
				line.setLength(0);
				w = 0;
				if (open != 0)
					line.append(open);
			}
			if (ch == '^')
				line.append(ch);
			line.append(shown);
			w += cw;
		}
		// A trailing empty line is dropped, so text that ends in a break adds no blank line.
		if (line.length() > 0)
			lines.addElement(line.toString());
		String[] r = new String[lines.size()];
		lines.copyInto(r);
		return r;
	}

	/** 竖排居中的选项列表, 高亮 selected, showCursor 时画手指 */
	public static void drawOptionList(GameCanvas c, String[] items, Graphics g, int selected, int x, int y, int w, int h, boolean showCursor) {
		if (items == null || items.length == 0)
			return;
		int old = g.getColor();
		g.setFont(GameCanvas.font);
		// Rows are the font height plus 8 px unless they would not fit, in which case h is split
		// evenly; the whole block is then centred vertically in h.
		int rowH = GameCanvas.fontHeight + 8;
		if (rowH * items.length > h)
			rowH = h / items.length;
		int top = y + (h - rowH * items.length) / 2;
		for (int i = 0; i < items.length; i++) {
			String s = items[i] == null ? "" : items[i];
			int tw = GameCanvas.font.stringWidth(s);
			int tx = x + (w - tw) / 2;
			int ry = top + i * rowH;
			int bw = tw + 16;
			g.setColor(i == selected ? COLOR_A : 0x303030);
			// Each item gets its own background bar, 16 px wider than its text and centred on it.
			g.fillRect(x + (w - bw) / 2, ry + 1, bw, rowH - 2);
			g.setColor(i == selected ? 0x000000 : 0xFFFFFF);
			g.drawString(s, tx, ry + (rowH - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
			// The finger sits 10 px right of the selected text and shifts by 0, 1 or 2 px,
			// stepping every third frame.
			if (i == selected && showCursor && GameScreen.fingerImage != null)
				g.drawImage(GameScreen.fingerImage, tx + tw + 10 + c.frameCount / 3 % 3, ry + rowH / 2 - 6, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(old);
	}

	/** 从 top 行起画能放下的行(g 当前颜色), 返回限制在 [0, max(0, n-可见行数)] 内的 top */
	public static int drawScrollList(GameCanvas c, Graphics g, String[] lines, int top, int x, int y, int w, int h, boolean b) {
		int row = GameCanvas.fontHeight + 2;
		int visible = h / row;
		if (visible < 1)
			visible = 1;
		int n = lines == null ? 0 : lines.length;
		int max = n - visible;
		if (max < 0)
			max = 0;
		if (top > max)
			top = max;
		if (top < 0)
			top = 0;
		for (int i = top; i < n && i < top + visible; i++)
			drawText(c, g, lines[i], x, y + (i - top) * row, 0);
		return top;
	}

	/**
	 * 是/否 对话框. cursor 1 = 是, 0 = 否.
	 * 返回选中答案的 {文字右端 x, 垂直中心 y}.
	 */
	public static int[] drawChoiceDialog(GameScreen gs, String question, Graphics g, int cursor) {
		GameCanvas c = GameScreen.canvas;
		int lh = GameCanvas.fontHeight + 2;
		// The box is the screen width less 40 px, and the question wraps to 16 px less than that.
		// The height fits the question lines, one more row for the answers and 20 px of padding.
		int bw = c.screenWidth - 40;
		String[] lines = wrapText(question, bw - 16, c);
		int bh = (lines.length + 1) * lh + 20;
		int bx = (c.screenWidth - bw) / 2;
		int by = (c.screenHeight - bh) / 2;
		drawPanel(g, bx, by, bw, bh, true, 3);
		// drawPanel style 3 leaves black set as the text colour, and that colour is used for the
		// question lines and the unselected answer.
		int text = g.getColor();
		for (int i = 0; i < lines.length; i++)
			drawText(c, g, lines[i], bx + (bw - textWidth(lines[i])) / 2, by + 8 + i * lh, 0);
		int ay = by + 12 + lines.length * lh;
		int[] pos = new int[2];
		for (int i = 0; i < 2; i++) {
			String s = i == 0 ? "是" : "否";
			int sw = GameCanvas.font.stringWidth(s);
			// "是" is centred at one quarter of the box width and "否" at three quarters.
			int ax = bx + bw * (1 + 2 * i) / 4 - sw / 2;
			// Exactly one answer is selected: cursor 1 picks "是" and any other value picks "否", so
			// pos is always filled.
			boolean sel = (i == 0) == (cursor == 1);
			g.setColor(sel ? COLOR_B : text);
			g.drawString(s, ax, ay, Graphics.TOP | Graphics.LEFT);
			if (sel) {
				pos[0] = ax + sw;
				pos[1] = ay + GameCanvas.fontHeight / 2;
			}
		}
		g.setColor(text);
		return pos;
	}

	/** 边框面板: style 3 浅色小框(黑字), 其余深色大框(白字). 结束时 g 为该样式的文字颜色 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean fill, int style) {
		boolean light = style == 3;
		if (fill) {
			g.setColor(light ? 0xF5E2C1 : 0x1C2030);
			g.fillRect(x, y, w, h);
		}
		g.setColor(light ? 0x6A4B26 : 0xD1C0A5);
		// drawRect covers width + 1 pixels, so passing w - 1 keeps the frame inside w. The inner
		// frame is inset by 2 px.
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(light ? 0xD1C0A5 : 0x6A4B26);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
		g.setColor(light ? 0x000000 : 0xFFFFFF);
	}

	/** 读出 s 中全部整数; 数字和 '-' 以外的字符都是分隔符 */
	static int[] readInts(String s) {
		Vector v = new Vector();
		int n = s == null ? 0 : s.length();
		int i = 0;
		while (i < n) {
			char ch = s.charAt(i);
			// '-' starts a number only when a digit follows it at once, so "3 -1" reads 3 and -1,
			// "1-2" reads 1 and -2, and a lone '-' is just a separator.
			boolean neg = ch == '-' && i + 1 < n && Character.isDigit(s.charAt(i + 1));
			if (!neg && !Character.isDigit(ch)) {
				i++;
				continue;
			}
			int start = i;
			i++;
			while (i < n && Character.isDigit(s.charAt(i)))
				i++;
			v.addElement(s.substring(start, i));
		}
		int[] r = new int[v.size()];
		// A run of digits too large for an int makes Integer.parseInt throw NumberFormatException.
		for (int k = 0; k < r.length; k++)
			r[k] = Integer.parseInt((String) v.elementAt(k));
		return r;
	}

	/** 前 n 个整数, 不足补 0 */
	public static int[] parseInts(String s, int n) {
		int[] all = readInts(s);
		int[] r = new int[n];
		// Numbers beyond n are ignored, and missing ones stay 0.
		for (int i = 0; i < n && i < all.length; i++)
			r[i] = all[i];
		return r;
	}

	/** 全部整数按 cols 个一行; 空串为 int[0][cols] */
	public static int[][] parseIntMatrix(String s, int cols) {
		int[] all = readInts(s);
		// Numbers that do not fill a last row are dropped: 7 numbers with cols 3 give 2 rows.
		int[][] r = new int[all.length / cols][cols];
		for (int i = 0; i < r.length; i++)
			for (int j = 0; j < cols; j++)
				r[i][j] = all[i * cols + j];
		return r;
	}

	/** "/menu/mo.ani" -> "/menu/" */
	public static String getBasePath(String file) {
		// With no slash, lastIndexOf gives -1 and the result is empty. Unlike getDirectory, the
		// trailing slash is kept.
		return file.substring(0, file.lastIndexOf('/') + 1);
	}

	/** "/map/a.bin" -> "/map" */
	public static String getDirectory(String file) {
		int i = file.lastIndexOf('/');
		return i < 0 ? "" : file.substring(0, i);
	}

	/** 地图 map 的事件分支 beid 已被 DELEVENT 关闭 */
	public static boolean isBlocked(int map, int beid, int[] flags) {
		// Each map has one int of flags, and beid picks a bit: flags[1] = 8 blocks branch 3 of map
		// 1. A map index past the array, or a null array, is reported as not blocked.
		return flags != null && map < flags.length && (flags[map] >> beid & 1) != 0;
	}
}
