/*
 * Boots the game once per JVM through MicroEmulator's headless runner and keeps its canvas in a
 * static field shared by every subclass. The helpers drive the game by sending key codes and
 * polling its fields until a condition holds or a timeout fails the test. frames, press and
 * waitForScreen all build on waitFor. toMainMenu, enterNewGame and newGame bring the game to a
 * known screen before a test acts.
 */
import org.junit.BeforeClass;

//启动真正的 GameMidlet (MicroEmulator 无界面模式), 按键并等待游戏状态
public abstract class GameTestBase {
    static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        start(new String[0]);
    }

    //带额外的 MicroEmulator 参数启动 (如 "--propertiesjad", "game.jad"); 每个 JVM 只启动一次.
    //子类可以声明同名的 @BeforeClass startGame() 遮住上面那个, 在里面调用它
    static void start(String[] extra) throws Exception {
        // A second call does nothing, so later test classes reuse the running game instead of
        // starting another one.
        if (canvas != null) {
            return;
        }
        final String[] args = new String[7 + extra.length];
        // There are seven fixed arguments: the system class loader, record stores kept in memory,
        // a resizable 240 x 320 device and the MIDlet class. Any extra arguments are appended
        // after them.
        String[] base = { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "GameMidlet" };
        System.arraycopy(base, 0, args, 0, 7);
        System.arraycopy(extra, 0, args, 7, extra.length);
        // The emulator runs on its own thread so this thread can poll for the canvas.
        new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        }).start();
        waitFor(new Condition() {
            public boolean holds() {
                // A frameCount above 0 shows that the game loop has run at least once.
                return GameMidlet.canvas != null && GameMidlet.canvas.frameCount > 0;
            }
        }, 20000);
        canvas = GameMidlet.canvas;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition c, long ms) throws Exception {
        // Polls every 20 ms and throws an AssertionError once ms milliseconds have passed.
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
        // The timeout grows by 200 ms for each frame awaited.
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.frameCount >= target;
            }
        }, 20000 + n * 200L);
    }

    //按下并松开一个键 (MicroEmulator 键码), 等两帧让游戏处理
    static void press(int code) throws Exception {
        canvas.keyPressed(code);
        // The key stays down for two frames so the game loop sees it, then it is released and one
        // more frame is awaited.
        frames(2);
        canvas.keyReleased(code);
        frames(1);
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    //当前屏幕 (MusicPromptScreen, MenuScreen2 或 GameScreen)
    static Renderable screen() {
        return canvas.current;
    }

    //读对象的字段, 私有的也行 (o 为 Class 时读静态字段)
    static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared by the exact class, not inherited ones.
        Class c = o instanceof Class ? (Class) o : o.getClass();
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static int intField(Object o, String name) throws Exception {
        return ((Number) field(o, name)).intValue();
    }

    static boolean boolField(Object o, String name) throws Exception {
        return ((Boolean) field(o, name)).booleanValue();
    }

    static void waitForScreen(final Class type) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return type.isInstance(canvas.current);
            }
        }, 20000);
    }

    //到主菜单的第一项: 回答音乐提问 (是), 确定键跳过片头, 退出子菜单
    static MenuScreen2 toMainMenu() throws Exception {
        // Each pass answers one prompt with the left soft key, until the menu appears.
        while (screen() instanceof MusicPromptScreen) {
            press(SOFT_LEFT);
        }
        waitForScreen(MenuScreen2.class);
        MenuScreen2 m = (MenuScreen2) screen();
        // Step 99 is the finished title; otherwise FIRE skips the title.
        if (intField(m, "step") != 99) {
            press(FIRE);
        }
        // Leaves submenus with the right soft key, and dismisses the no-save notice with FIRE,
        // until the plain top menu shows.
        while (boolField(m, "inSubMenu") || m.noSaves) {
            press(m.noSaves ? FIRE : SOFT_RIGHT);
        }
        while (intField(m, "selection") != 0) {
            press(UP);
        }
        return m;
    }

    //新游戏: 主菜单第一项, 跳过故事介绍, 返回时 GameScreen 已是当前屏幕 (可能还在载入, 状态 13)
    static GameScreen enterNewGame() throws Exception {
        toMainMenu();
        press(FIRE);
        press(SOFT_RIGHT);
        waitForScreen(GameScreen.class);
        return (GameScreen) screen();
    }

    //直接开始一局新游戏 (跳过主菜单), 等到游戏中 (状态 0)
    static GameScreen newGame() throws Exception {
        final GameScreen old = canvas.game;
        // Setting these two fields hands the switch to the game loop. The wait then accepts only a
        // new GameScreen that has a player and is in state 0.
        canvas.selectedIndex = -1;
        GameCanvas.nextScreen = 0;
        waitFor(new Condition() {
            public boolean holds() {
                GameScreen g = canvas.game;
                return g != null && g != old && g.player != null && GameScreen.gameState == 0;
            }
        }, 30000);
        return canvas.game;
    }
}
