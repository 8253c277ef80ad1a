/*
 * From the main menu, FIRE opens the scrolling story intro, and its text must move up within three
 * frames. Holding the right soft key must then lead to a GameScreen in loading state 13, and that
 * screen must become the canvas's game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//新游戏: 滚动的故事介绍, 右软键进入游戏 (GameScreen 载入状态 13)
public class NewGameTest extends GameTestBase {
    @Test
    public void introThenRightSoftEntersLoading() throws Exception {
        MenuScreen2 m = toMainMenu();
        press(FIRE);
        assertTrue(boolField(m, "introMode"));
        assertTrue(m.textLines[0].startsWith("很久很久以前"));
        int y = m.textY;
        frames(3);
        assertTrue(m.textY < y);
        // The key stays held until the loading state is seen. The loop polls every millisecond and
        // fails the test if state 13 does not appear within ten seconds.
        canvas.keyPressed(SOFT_RIGHT);
        long end = System.currentTimeMillis() + 10000;
        while (!(screen() instanceof GameScreen && GameScreen.gameState == 13)) {
            assertTrue("no loading state", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
        canvas.keyReleased(SOFT_RIGHT);
        assertEquals(-1, canvas.selectedIndex);
        assertEquals(screen(), canvas.game);
    }
}
