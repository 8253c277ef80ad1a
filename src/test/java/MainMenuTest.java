/*
 * Drives the six top-menu entries on the running game. Every test starts from the first entry
 * through toMainMenu, so the tests may run in any order. They check wrap-around when no link is
 * set, the three empty save slots, that music and volume changes apply only on confirm, that help
 * scrolls within bounds, and that the about page opens and closes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//主菜单各项; 每个方法先回到主菜单第一项, 互不依赖
public class MainMenuTest extends GameTestBase {
    static MenuScreen2 select(int entry) throws Exception {
        MenuScreen2 m = toMainMenu();
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        // Confirms that each DOWN press moved exactly one entry.
        assertEquals(entry, intField(m, "selection"));
        return m;
    }

    @Test
    public void moreGamesHiddenWithoutUrl() throws Exception {
        MenuScreen2 m = toMainMenu();
        assertFalse(canvas.hasUrl);
        // With no link, the selection wraps from entry 0 to entry 5 and back again.
        press(UP);
        assertEquals(5, intField(m, "selection"));
        press(DOWN);
        assertEquals(0, intField(m, "selection"));
    }

    @Test
    public void continueShowsSlotsAndEmptySlotSaysNoSave() throws Exception {
        MenuScreen2 m = select(1);
        press(FIRE);
        String[] slots = (String[]) field(m, "options");
        assertEquals(3, slots.length);
        assertTrue(slots[0].endsWith("空"));
        press(DOWN);
        assertEquals(1, intField(m, "cursor"));
        press(FIRE);
        // Choosing the empty second slot shows the no-save notice, and FIRE closes it.
        assertTrue(m.noSaves);
        press(FIRE);
        assertFalse(m.noSaves);
        press(SOFT_RIGHT);
        assertFalse(boolField(m, "inSubMenu"));
        // Leaving the slot list leaves selectedIndex at -1.
        assertEquals(-1, canvas.selectedIndex);
    }

    @Test
    public void musicAndVolumeAppliedOnConfirm() throws Exception {
        MenuScreen2 m = select(2);
        boolean was = GameScreen.musicEnabled;
        int vol = MusicPlayer.volume;
        press(FIRE);
        // Changes made and then cancelled with the right soft key must leave the global settings
        // untouched.
        press(LEFT);
        press(RIGHT);
        press(LEFT);
        press(SOFT_RIGHT);
        assertEquals(was, GameScreen.musicEnabled);
        assertEquals(vol, MusicPlayer.volume);
        press(FIRE);
        if (intField(m, "cursor") != 0) {
            press(UP);
        }
        assertEquals(was, boolField(m, "musicOn"));
        press(RIGHT);
        assertEquals(!was, boolField(m, "musicOn"));
        press(DOWN);
        int v = intField(m, "volume");
        // Steps the volume by 10 toward whichever side has room, so the test also works when the
        // volume is 100.
        int up = v < 100 ? 10 : -10;
        press(up > 0 ? RIGHT : LEFT);
        press(FIRE);
        assertFalse(boolField(m, "inSubMenu"));
        // After FIRE, the submenu values are copied into GameScreen.musicEnabled and
        // MusicPlayer.volume.
        assertEquals(!was, GameScreen.musicEnabled);
        assertEquals(v + up, MusicPlayer.volume);
    }

    @Test
    public void helpScrolls() throws Exception {
        MenuScreen2 m = select(3);
        press(FIRE);
        String[] lines = (String[]) field(m, "options");
        assertEquals("游戏帮助", lines[0]);
        assertTrue(lines.length > 20);
        press(UP);
        press(UP);
        frames(2);
        // Two UP presses at the top keep the cursor at 0.
        assertEquals(0, intField(m, "cursor"));
        press(DOWN);
        press(DOWN);
        frames(2);
        assertEquals(2, intField(m, "cursor"));
        press(UP);
        frames(2);
        assertEquals(1, intField(m, "cursor"));
        for (int i = 0; i < 40; i++) {
            canvas.keyPressed(DOWN);
            frames(1);
        }
        canvas.keyReleased(DOWN);
        frames(2);
        int last = intField(m, "cursor");
        assertTrue(last > 2 && last < 40);
        press(SOFT_RIGHT);
        assertFalse(boolField(m, "inSubMenu"));
    }

    @Test
    public void aboutShowsAboutText() throws Exception {
        MenuScreen2 m = select(4);
        press(FIRE);
        String[] lines = (String[]) field(m, "options");
        assertEquals("关于本游戏", lines[0]);
        press(SOFT_RIGHT);
        assertFalse(boolField(m, "inSubMenu"));
    }
}
