import org.junit.BeforeClass;

//启动真正的 GameMidlet (MicroEmulator 无界面模式), 按键并等待游戏状态
public abstract class GameTestBase {
    static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        if (canvas != null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                        "--resizableDevice", "240", "320", "GameMidlet" });
            }
        }).start();
        waitFor(new Condition() {
            public boolean holds() {
                return GameMidlet.canvas != null && GameMidlet.canvas.frameCount > 0;
            }
        }, 20000);
        canvas = GameMidlet.canvas;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    //等待游戏循环走过 n 帧
    static void frames(int n) throws Exception {
        final int target = canvas.frameCount + n;
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.frameCount >= target;
            }
        }, 20000 + n * 200L);
    }

    //按下并松开一个键 (MicroEmulator 键码), 等两帧让游戏处理
    static void press(int code) throws Exception {
        canvas.keyPressed(code);
        frames(2);
        canvas.keyReleased(code);
        frames(1);
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
}
