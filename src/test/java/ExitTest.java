/*
 * Answers the music prompt, then waits up to 30 s, with no other key, for the title to reach step
 * 99. UP from the first entry followed by FIRE must open the quit info page with text. The right
 * soft key must then end the loop thread within 5 s and clear GameCanvas.enabled.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//片头不按键也会播完; 退出: 推广页, 右软键 "退出" 结束 MIDlet
public class ExitTest extends GameTestBase {
    @Test
    public void titlePlaysThenExitShowsInfoPageAndQuits() throws Exception {
        press(SOFT_LEFT);
        waitForScreen(MenuScreen2.class);
        final MenuScreen2 m = (MenuScreen2) screen();
        waitFor(new Condition() {
            public boolean holds() {
                try {
                    return intField(m, "step") == 99;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 30000);
        press(UP);
        press(FIRE);
        assertTrue(m.infoOpen);
        assertTrue(m.quitMode);
        assertTrue(m.textLines.length > 0);
        canvas.keyPressed(SOFT_RIGHT);
        canvas.thread.join(5000);
        assertFalse(canvas.thread.isAlive());
        assertFalse(GameCanvas.enabled);
    }
}
