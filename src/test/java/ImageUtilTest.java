/*
 * Tests the helpers without a running game. The wrapping tests use a fake font with fixed metrics,
 * while the parsers, isBlocked and toTransform need no device.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

public class ImageUtilTest {

	/** MicroEmulator's Font asks the device's FontManager: install one with 10 px wide, 12 px high glyphs. */
	@BeforeClass
	public static void fixedFont() {
		ClassLoader cl = ImageUtilTest.class.getClassLoader();
		// The proxy answers getHeight with 12, stringWidth with 10 per character and every other
		// call with 10, which makes charWidth 10.
		final Object fm = Proxy.newProxyInstance(cl, new Class[] { FontManager.class }, (p, m, a) ->
				m.getName().equals("getHeight") ? 12
				: m.getName().equals("stringWidth") ? 10 * ((String) a[1]).length() : 10);
		// Every device call except getFontManager returns null.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(cl, new Class[] { Device.class },
				(p, m, a) -> m.getName().equals("getFontManager") ? fm : null));
		GameCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	@Test
	public void wrapKeepsMarkupButDoesNotCountIt() {
		assertArrayEquals(new String[] { "@ab/cd", "ef" }, ImageUtil.wrapText("@ab/cd&ef", 40, null));
		// "abc" fills the 30 px, so 'd' starts a new line that repeats the open '#'.
		assertArrayEquals(new String[] { "#abc", "#def" }, ImageUtil.wrapText("#abcdef", 30, null));
		// The escaped '/' keeps its '^' and is measured as one 10 px glyph; adding 'b' would reach
		// 30 px, past the width of 20.
		assertArrayEquals(new String[] { "^/a", "b" }, ImageUtil.wrapText("^/ab", 20, null));
		// '&' followed by "\r\n" leaves an empty line, and the trailing '&' adds none.
		assertArrayEquals(new String[] { "a", "", "b", "c" }, ImageUtil.wrapText("a&\r\nb\nc&", 100, null));
		assertEquals(0, ImageUtil.wrapText(null, 100, null).length);
	}

	@Test
	public void parsesTheDataGrammar() {
		assertArrayEquals(new int[] { 0, 5 }, ImageUtil.parseInts("0,5", 2));
		assertArrayEquals(new int[] { -1, 0 }, ImageUtil.parseInts("-1", 2));
		assertArrayEquals(new int[] { 0, 0 }, ImageUtil.parseInts("", 2));
		int[][] m = ImageUtil.parseIntMatrix("1,0,30;1,1,10", 3);
		assertArrayEquals(new int[] { 1, 0, 30 }, m[0]);
		assertArrayEquals(new int[] { 1, 1, 10 }, m[1]);
		assertEquals(2, m.length);
		// The space separates the numbers, and the '-' before a digit makes it negative.
		assertArrayEquals(new int[] { 3, -1 }, ImageUtil.parseIntMatrix("3 -1", 2)[0]);
		assertEquals(0, ImageUtil.parseIntMatrix("", 3).length);
	}

	@Test
	public void blockedBranches() {
		// Bit 3 is set for map 1 only.
		int[] flags = { 0, 1 << 3 };
		assertTrue(ImageUtil.isBlocked(1, 3, flags));
		assertFalse(ImageUtil.isBlocked(1, 2, flags));
		assertFalse(ImageUtil.isBlocked(0, 3, flags));
		assertFalse(ImageUtil.isBlocked(2, 3, flags));
		assertFalse(ImageUtil.isBlocked(0, 3, null));
	}

	@Test
	public void transformTable() {
		int[] midp = { 0, 5, 3, 6, 2, 7, 1, 4 };
		for (int i = 0; i < 8; i++)
			assertEquals(midp[i], ImageUtil.toTransform((byte) i, (byte) 0));
		// The mirror flag with one quarter turn gives code 5, which maps to 7.
		assertEquals(7, ImageUtil.toTransform((byte) 1, (byte) 1));
	}
}
