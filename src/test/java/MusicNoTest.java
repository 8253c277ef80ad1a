/*
 * Launches the game with game.jad properties, so a logo is configured. It checks that the music
 * prompt opens in the logo phase and that FIRE moves it to the question phase. The right soft key
 * then reaches the main menu with music off and no track.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

//开始: game.jad 给出 Logo, 先显示 Logo (确定键跳过), 再问音乐; 右软键 = 否, 音乐不开
public class MusicNoTest extends GameTestBase {
    @BeforeClass
    public static void startGame() throws Exception {
        start(new String[] { "--propertiesjad", "game.jad" });
    }

    @Test
    public void logoThenNoLeavesMusicOff() throws Exception {
        MusicPromptScreen p = (MusicPromptScreen) screen();
        assertEquals("logo.png", GameCanvas.logos[0]);
        // Phase 1 is the logo phase; phase 2 asks about music.
        assertEquals(1, intField(p, "phase"));
        press(FIRE);
        assertEquals(2, intField(p, "phase"));
        press(SOFT_RIGHT);
        waitForScreen(MenuScreen2.class);
        assertFalse(GameScreen.musicEnabled);
        assertEquals(-99, MusicPlayer.currentTrack);
    }
}
