/*
 * Checks how key codes map to bits while the game loop is stopped. pressedFlags holds the bit of
 * the latest press until clearInput, and heldKeys collects the bits of keys still down.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

//MicroEmulator 键码 -> 一个按键位; 按住的键留在 heldKeys 里
public class KeyMappingTest extends GameTestBase {
    @Before
    public void stopLoop() throws Exception {
        //停掉游戏循环, 免得屏幕把按键消耗掉
        GameCanvas.enabled = false;
        // With the loop disabled and its thread joined, no screen can read and clear pressedFlags
        // between the calls here.
        canvas.thread.join(5000);
        canvas.clearInput();
        GameCanvas.heldKeys = 0;
    }

    @Test
    public void everyCodeGivesItsOneBit() {
        int[] codes = { UP, DOWN, LEFT, RIGHT, FIRE, SOFT_LEFT, SOFT_RIGHT, '*', '#' };
        // The direction, fire and soft keys take bits 0 to 6, the digits bits 7 to 16, and '*' and
        // '#' bits 17 and 18.
        int[] bits = { 1, 2, 4, 8, 16, 32, 64, 1 << 17, 1 << 18 };
        for (int i = 0; i < codes.length; i++) {
            check(codes[i], bits[i]);
        }
        for (int d = 0; d <= 9; d++) {
            check('0' + d, 1 << (7 + d));
        }
        canvas.clearInput();
        assertEquals(0, GameCanvas.pressedFlags);
    }

    static void check(int code, int bit) {
        canvas.keyPressed(code);
        assertEquals("code " + code, bit, GameCanvas.pressedFlags);
        assertEquals("held " + code, bit, GameCanvas.heldKeys);
        canvas.keyReleased(code);
        assertEquals("released " + code, 0, GameCanvas.heldKeys);
        //松开不清除这次按键, 屏幕用 clearInput() 消耗它
        assertEquals(bit, GameCanvas.pressedFlags);
    }

    @Test
    public void heldKeysStayUntilReleased() {
        canvas.keyPressed(RIGHT);
        canvas.keyPressed('2');
        // pressedFlags shows only the last press, '2' (bit 9), while heldKeys has both keys.
        assertEquals(512, GameCanvas.pressedFlags);
        assertEquals(8 | 512, GameCanvas.heldKeys);
        canvas.clearInput();
        assertEquals(8 | 512, GameCanvas.heldKeys);
        canvas.keyReleased(RIGHT);
        assertEquals(512, GameCanvas.heldKeys);
        canvas.keyReleased('2');
        assertEquals(0, GameCanvas.heldKeys);
    }
}
