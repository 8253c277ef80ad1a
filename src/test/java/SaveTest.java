/*
 * Tests saving and loading from start to finish. A new game is changed in many ways, saved at a
 * script save point, then loaded from slot 0 through the main menu's continue list, and each
 * changed value is compared. The static helpers (menu, newGame, waitPlaying, openContinue) are
 * also used by other test classes to reach a playable game. A second test checks that an empty
 * slot shows a notice and stays on the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

//存档与读档: 存档点写入存档位, 回主菜单"继续游戏"读回同一局
public class SaveTest extends GameTestBase {

    //从游戏回到主菜单
    static MenuScreen2 menu() throws Exception {
        // Setting nextScreen to 1 is only needed while a game is showing. toMainMenu then finishes
        // the navigation from the menu screen.
        if (screen() instanceof GameScreen) {
            GameCanvas.nextScreen = 1;
            waitForScreen(MenuScreen2.class);
        }
        return toMainMenu();
    }

    static GameScreen newGame() throws Exception {
        menu();
        return waitPlaying(enterNewGame());
    }

    static GameScreen waitPlaying(final GameScreen g) throws Exception {
        // Playable means a player exists and gameState is 0. Loading a map can take a while, hence
        // the 30 second limit.
        waitFor(new Condition() {
            public boolean holds() {
                return g.player != null && GameScreen.gameState == 0;
            }
        }, 30000);
        return g;
    }

    //主菜单"继续游戏"列表, 光标移到 slot
    static void openContinue(int slot) throws Exception {
        menu();
        // DOWN then FIRE opens the continue list from the main menu. slot further DOWN presses
        // move its cursor.
        press(DOWN);
        press(FIRE);
        for (int i = 0; i < slot; i++) {
            press(DOWN);
        }
    }

    @Test
    public void saveThenContinueFromSlot() throws Exception {
        GameScreen g = newGame();
        PlayerCharacter p = g.player;
        // Levels, items, equipment, a pet, skills, task state, money, a removed object and a paid
        // flag are all changed, so the reload can show that each one is stored.
        p.levelUp();
        p.levelUp();
        p.levelUp();
        p.addItem(ItemData.createItemInstance(5, 0));
        p.equip(ItemData.createItemInstance(0, 1));
        p.equip(ItemData.createItemInstance(6, 1)); //宠物 灰狗
        //学会技能 0 和被动技能 7 (2级), 技能 0 放在 1 键
        p.skills[0] = new ListView(g, (byte) 0, 0, 1);
        // The skills are stored as ListView entries. applyStats adds each skill's effect before
        // recalcMax recomputes the maximums.
        p.skills[7] = new ListView(g, (byte) 7, 7, 1);
        p.skills[7].skillLevel = 2;
        g.skillSystem.applyStats(p.skills[0]);
        g.skillSystem.applyStats(p.skills[7]);
        g.skillSystem.addAttribute(2, 8);
        p.recalcMax();
        p.skillSlots[0] = 0;
        TaskConfig.tasks[0].stage = 2;
        TaskConfig.tasks[1].finished = true;
        p.selected = 0;
        GameScreen.money = 1234;
        g.removedObjects.addElement(new int[] { 1, 1, 7 });
        HardToDiePayment.moneyDoubled = true;
        // These values are captured before saving, to be compared after the reload.
        int level = GameScreen.currentLevel, lv = p.playerLevel, bag = p.inventory.size(), atk = p.attack;
        String map = g.mapName;

        //存档点: 和 npc 5 说话, 选"记录" (GAMESAVE 0)
        ScriptTest.idle(g);
        // x and y are read after talk has moved the hero beside npc 5, because the load is
        // expected to restore the position at the save point.
        ScriptTest.talk(g, 5, 0, 16, 0);
        int x = p.x, y = p.y;
        // Waits for the dialog (opcode 4) and then the choice (opcode 12). FIRE on the choice
        // takes its first option, the save.
        ScriptTest.waitOp(g, 4);
        press(FIRE);
        ScriptTest.waitOp(g, 12);
        press(FIRE);
        ScriptTest.idle(g);
        // A slot label is the map name plus " Lv" and the level. For example, map "Village" at
        // level 4 gives "Village Lv4". readLabels must return the same text from storage, and slot
        // 2 must still end with the empty marker.
        assertEquals(map + " Lv" + p.playerLevel, canvas.labels[0]);
        //重新启动时读到的标题
        assertEquals(canvas.labels[0], GameSaveManager.readLabels()[0]);
        assertTrue(GameSaveManager.readLabels()[2].endsWith("空"));

        openContinue(0);
        // Money and the paid flag are cleared before loading, so the assertions below pass only if
        // the load restores them.
        GameScreen.money = 0;
        HardToDiePayment.moneyDoubled = false;
        press(FIRE);
        waitForScreen(GameScreen.class);
        GameScreen h = waitPlaying((GameScreen) screen());
        PlayerCharacter q = h.player;
        assertEquals(level, GameScreen.currentLevel);
        assertEquals(map, h.mapName);
        assertEquals(x, q.x);
        assertEquals(y, q.y);
        assertEquals(lv, q.playerLevel);
        assertEquals(bag, q.inventory.size());
        // Slot 0 holds the variant 1 weapon and slot 5 the pet. Equipping the pet gives the
        // non-null mountEffect.
        assertEquals(1, q.equipped[0].variant);
        assertEquals(1, q.equipped[5].variant);
        assertNotNull(q.mountEffect);
        assertEquals(atk, q.attack);
        assertEquals(2, q.skills[7].skillLevel);
        assertEquals(p.skills[0].cost, q.skills[0].cost);
        assertEquals(0, q.skillSlots[0]);
        assertEquals(1234, GameScreen.money);
        assertEquals(2, TaskConfig.tasks[0].stage);
        assertTrue(TaskConfig.tasks[1].finished);
        assertEquals(0, q.selected);
        assertEquals(7, ((int[]) h.removedObjects.elementAt(0))[2]);
        assertTrue(HardToDiePayment.moneyDoubled);
        // Reset so later tests do not start with money doubled.
        HardToDiePayment.moneyDoubled = false;
    }

    @Test
    public void emptySlotSaysNoSave() throws Exception {
        // Slot 2 must be empty. FIRE sets noSaves while the menu stays current, and a second FIRE
        // clears it.
        openContinue(2);
        press(FIRE);
        assertTrue(MenuScreen2.instance.noSaves);
        assertSame(MenuScreen2.instance, canvas.current);
        press(FIRE);
        assertFalse(MenuScreen2.instance.noSaves);
    }
}
