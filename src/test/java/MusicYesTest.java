/*
 * Launches with no logos, so the music prompt starts in phase 2. The left soft key turns music on
 * and reaches MenuScreen2 with track 0 at volume 20. FIRE then jumps the title animation to its
 * final step 99, with selection 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//开始: 没有 Logo 时直接问音乐; 左软键 = 是, 音乐打开; 然后片头动画, 确定键跳过
public class MusicYesTest extends GameTestBase {
    @Test
    public void yesTurnsMusicOnThenFireSkipsTitle() throws Exception {
        MusicPromptScreen p = (MusicPromptScreen) screen();
        assertEquals(0, GameCanvas.logos.length);
        assertEquals(2, intField(p, "phase"));
        press(SOFT_LEFT);
        waitForScreen(MenuScreen2.class);
        assertTrue(GameScreen.musicEnabled);
        assertEquals(0, MusicPlayer.currentTrack);
        assertEquals(20, MusicPlayer.volume);
        MenuScreen2 m = (MenuScreen2) screen();
        // A step below 99 means the title animation is still running when the menu appears.
        assertTrue(intField(m, "step") < 99);
        press(FIRE);
        assertEquals(99, intField(m, "step"));
        assertEquals(0, intField(m, "selection"));
    }
}
