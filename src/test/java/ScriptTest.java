/*
 * Runs map scripts on the real game thread. Helpers queue synthetic event rows on eventQueue and
 * wait until runRow is null, the queue is empty and gameState is 0, or until a given opcode holds
 * the event in waitIns. The tests follow the story quest from talk to reward; branch on level,
 * money, items and paid SMS; switch task stages to change which rows a map loads; and check that
 * finished, switched-off and deleted events do not run again. Other test classes reuse game, idle,
 * exec, field, toMap and firstBeid.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

//地图脚本: 对话, 选择, 任务, 杀怪计数, 奖励, 换地图, 分支, 任务阶段, 关闭的事件
public class ScriptTest extends GameTestBase {

    //新游戏, 等到第1张地图的自动事件跑完
    static GameScreen game() throws Exception {
        // Waits until map 1's automatic events have finished before returning.
        newGame();
        idle(canvas.game);
        return canvas.game;
    }

    static void idle(final GameScreen g) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // All three conditions must hold together: no running row, nothing queued and
                // plain play state. One more frame is then run.
                return g.runRow == null && g.eventQueue.size() == 0 && GameScreen.gameState == 0;
            }
        }, 20000);
        frames(1);
    }

    //等到某条指令占住事件 (4 对话, 12 选择 ...)
    static void waitOp(final GameScreen g, final int op) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // waitIns is the instruction an event is blocked on. Its opcode tells which prompt
                // is showing.
                return g.waitIns != null && g.waitIns.opcode == op;
            }
        }, 20000);
    }

    static String said(GameScreen g) throws Exception {
        waitOp(g, 4);
        // Returns the first dialog line once a talk instruction (opcode 4) is waiting.
        return g.talkLines[0];
    }

    //在游戏线程里执行指令 (一个临时事件)
    static void exec(GameScreen g, Instruction[] ins) throws Exception {
        // Each row starts with four string header fields, the same as in rowOf, followed by the
        // instructions. exec blocks until the game is idle again.
        Vector row = new Vector();
        row.addElement("2");
        row.addElement("99");
        row.addElement("-1");
        row.addElement("1");
        for (int i = 0; i < ins.length; i++) {
            row.addElement(ins[i]);
        }
        g.eventQueue.addElement(row);
        idle(g);
    }

    static Instruction op(int a, int op) {
        return new Instruction(a, op);
    }

    static Instruction op(int a, int c, int op) {
        return new Instruction(a, c, op);
    }

    static Instruction hero(int x, int y, int dir) {
        // Opcode 27 with one entry {0, x, y, dir} places the hero.
        return new Instruction(new int[][] { { 0, x, y, dir } }, 27);
    }

    static void toMap(GameScreen g, int map, int x, int y) throws Exception {
        // The five-argument instruction used here and in field changes the map. It is given the
        // map id, x and y, then 1 and 0.
        exec(g, new Instruction[] { new Instruction(map, x, y, 1, 0) });
    }

    //站到 npc 旁边 (dx, dy, 朝向 dir) 按确定
    static void talk(GameScreen g, int npc, int dx, int dy, int dir) throws Exception {
        // The offset is from the npc's current position. For example, dx 0 and dy 20 put the hero
        // 20 further along y, facing dir.
        Ghost n = g.findNpc(npc);
        exec(g, new Instruction[] { hero(n.x + dx, n.y + dy, dir) });
        press(FIRE);
    }

    static void hold(int key, Condition until) throws Exception {
        // The key stays down until the condition holds, such as the hero reaching a coordinate.
        // One frame runs after it is released.
        canvas.keyPressed(key);
        waitFor(until, 20000);
        canvas.keyReleased(key);
        frames(1);
    }

    //npc id 的第一个可触发行的 beid
    static int firstBeid(GameScreen g, int npc) {
        // Rows are scanned in order. The result is the beid of the first row with tag 0 for this
        // npc that is usable now, or -99 if none matches. A real row can carry -1, as the story
        // test shows.
        for (int i = 0; i < g.scriptRows.size(); i++) {
            Vector r = (Vector) g.scriptRows.elementAt(i);
            if (g.rowTag(r) == 0 && g.rowId(r) == npc && g.rowUsable(r)) {
                return g.rowBeid(r);
            }
        }
        return -99;
    }

    static boolean hasBeid(GameScreen g, int beid) {
        for (int i = 0; i < g.scriptRows.size(); i++) {
            if (g.rowBeid((Vector) g.scriptRows.elementAt(i)) == beid) {
                return true;
            }
        }
        return false;
    }

    static void killAll(GameScreen g, int kind) throws Exception {
        // Every monster of the given kind takes 99999 damage. Three frames then run before
        // returning.
        for (int i = 0; i < g.monsters.size(); i++) {
            Creature m = (Creature) g.monsters.elementAt(i);
            if (m.entityType == kind) {
                m.takeDamage(99999, true, 1);
            }
        }
        frames(3);
    }

    //野外: 开场动画 (对话时按确定)
    static void field(GameScreen g, int x, int y) throws Exception {
        // Queues a change to map 2 at x, y and answers the opening scene's single dialog line.
        // Later tests expect that scene not to play again.
        g.eventQueue.addElement(rowOf(new Instruction(2, x, y, 1, 0)));
        assertEquals("小心！野外到处都是史莱姆。", said(g));
        press(FIRE);
        idle(g);
    }

    static Vector rowOf(Instruction i) {
        Vector row = new Vector();
        row.addElement("2");
        row.addElement("99");
        row.addElement("-1");
        row.addElement("1");
        row.addElement(i);
        return row;
    }

    @Test
    public void storyTalkTaskKillRewardChangeMap() throws Exception {
        final GameScreen g = game();
        final PlayerCharacter p = g.player;
        assertEquals(1, GameScreen.currentLevel);
        assertEquals("按确定键与村民交谈", g.hints[0]);
        // Walking right and then up reaches the village chief, and FIRE starts the talk.
        hold(RIGHT, new Condition() { public boolean holds() { return p.x >= 152; } });
        hold(UP, new Condition() { public boolean holds() { return p.y <= 84; } });
        press(FIRE);
        assertTrue(said(g).startsWith("勇士"));
        assertEquals("村长", g.talkName);
        assertNotNull(g.talkFace);
        press(FIRE);
        // The first option of the choice is accept. talkLines stays non-null while the choice
        // shows, so the question remains visible.
        waitOp(g, 12);
        assertEquals("接受", g.waitIns.textLines[0]);
        assertNotNull(g.talkLines);//问题留在选择上面
        press(FIRE);
        assertTrue(said(g).startsWith("出口在"));
        // Accepting selects task 0 at stage 1, with a kill count of 0 for monster kind 0 and a 0
        // in the second field of npcTaskMarks entry 0.
        assertEquals(0, p.selected);
        assertEquals(1, TaskConfig.tasks[0].stage);
        assertEquals(0, g.killCount(0));
        assertEquals(0, ((int[]) g.npcTaskMarks.elementAt(0))[1]);
        press(FIRE);
        idle(g);
        // Once the event ends, the map has reloaded rows for the new stage, so npc 1's first row
        // is beid 3.
        assertEquals(3, firstBeid(g, 1));//阶段 0set1 载入
        talk(g, 1, 0, 20, 0);
        assertEquals("史莱姆消灭了吗？", said(g));
        press(FIRE);
        assertEquals("还不够，要消灭3只史莱姆。", said(g));
        press(FIRE);
        idle(g);

        //东南角的区域: 走进去换到野外, 开场动画
        exec(g, new Instruction[] { hero(288, 268, 1) });
        // With the hero placed at 288, 268, holding DOWN walks into the exit area. That switches
        // to map 2 and starts its opening scene, and the key is released once the dialog shows.
        canvas.keyPressed(DOWN);
        assertEquals("小心！野外到处都是史莱姆。", said(g));
        canvas.keyReleased(DOWN);
        assertEquals(2, GameScreen.currentLevel);
        assertTrue(g.hudHidden);
        // During the scene the HUD is hidden and movieHeight is screenHeight/4 + 1, for example 81
        // on a 320-high screen. Both reset when the scene ends, and hunter npc 8 moves from y 96
        // to 64.
        assertEquals(canvas.screenHeight / 4 + 1, g.movieHeight);
        Ghost hunter = g.findNpc(8);
        assertEquals(96, hunter.y);
        press(FIRE);
        idle(g);
        assertFalse(g.hudHidden);
        assertEquals(0, g.movieHeight);
        assertEquals(64, hunter.y);

        // Killing every kind-0 monster must bring the count to at least 3 and change hint 0.
        killAll(g, 0);
        waitFor(new Condition() { public boolean holds() { return "史莱姆已消灭，回村找村长吧".equals(g.hints[0]); } }, 5000);
        assertTrue(g.killCount(0) >= 3);

        exec(g, new Instruction[] { hero(32, 56, 0) });
        hold(UP, new Condition() { public boolean holds() { return GameScreen.currentLevel == 1; } });
        idle(g);
        // Experience is combined with level*10000 so that a level-up during the reward still shows
        // as a gain.
        int money = GameScreen.money, exp = p.experience + p.playerLevel * 10000;
        talk(g, 1, 0, 20, 0);
        press(FIRE);
        assertEquals("干得好！这是给你的奖励。", said(g));
        press(FIRE);
        assertTrue(said(g).startsWith("野外的猎人"));
        assertEquals(money + 100, GameScreen.money);
        assertTrue(p.experience + p.playerLevel * 10000 > exp);
        assertTrue(p.hasItem(5, 0, 6));
        assertTrue(p.hasItem(7, 0, 1));
        assertTrue(TaskConfig.tasks[0].finished);
        assertEquals(1, p.selected);
        assertEquals(1, TaskConfig.tasks[1].stage);
        // Finishing task 0 sets its kill count to -1, moves selected to 1 and starts task 1 at
        // stage 1.
        assertEquals(-1, g.killCount(0));
        press(FIRE);
        idle(g);
        // The stage-over rows add npc 9 and leave npc 1 with -1 as its first usable beid.
        assertNotNull(g.findNpc(9));//阶段 0setOver
        assertEquals(-1, firstBeid(g, 1));
        //野外的猎人: 阶段 1set1 的送信事件 (开场动画已关闭)
        toMap(g, 2, 40, 80);
        // Back in the field the opening scene does not play, and the hunter's delivery row (beid
        // 2) comes first. Delivering takes the letter (7/0), finishes task 1, clears selected to
        // -1 and moves the hunter to beid 4.
        assertEquals(2, firstBeid(g, 8));
        talk(g, 8, 0, 20, 0);
        assertEquals("村长让你来的？太好了！", said(g));
        press(FIRE);
        said(g);
        press(FIRE);
        idle(g);
        assertFalse(p.hasItem(7, 0, 1));
        assertTrue(TaskConfig.tasks[1].finished);
        assertEquals(-1, p.selected);
        assertEquals(4, firstBeid(g, 8));
    }

    @Test
    public void branchesOfIsTestsAndChoices() throws Exception {
        final GameScreen g = game();
        PlayerCharacter p = g.player;
        field(g, 40, 80);
        //修炼石 (区域3, 按确定): 等级不够 / 够了加属性点, 之后关闭
        exec(g, new Instruction[] { hero(192, 56, 0) });
        // The training stone refuses the current level. After levelUp the same stone grants 2
        // energy, and a third FIRE runs no event because it has switched itself off.
        press(FIRE);
        said(g);
        press(FIRE);
        assertEquals("等级不够，以后再来。", said(g));
        press(FIRE);
        idle(g);
        p.levelUp();
        int energy = p.energy;
        press(FIRE);
        said(g);
        press(FIRE);
        idle(g);
        assertEquals(energy + 2, p.energy);
        press(FIRE);
        frames(5);
        assertNull(g.runRow);
        //怪老头: 两层选择, 钱不够 / 够
        talk(g, 6, -20, 0, 3);
        // The old man's first choice has three options, and the first leads to a 100-gold respec.
        // It is refused with no money. With 150 gold it leaves 50 and, like the paid reset, also
        // clears the maxHpBonus of 30 set here.
        said(g);
        press(FIRE);
        waitOp(g, 12);
        assertEquals(3, g.waitIns.textLines.length);
        press(FIRE);
        waitOp(g, 12);
        assertEquals("重新加点(100金)", g.waitIns.textLines[0]);
        press(FIRE);
        assertEquals("没钱可不行，要100金。", said(g));
        press(FIRE);
        idle(g);
        GameScreen.money = 150;
        g.skillSystem.maxHpBonus = 30;//被动技能的生命加成
        press(FIRE);
        said(g);
        press(FIRE);
        waitOp(g, 12);
        press(FIRE);
        waitOp(g, 12);
        press(FIRE);
        idle(g);
        assertEquals(50, GameScreen.money);
        assertEquals("属性点和技能点已重置", g.hints[0]);
        assertEquals(0, g.skillSystem.maxHpBonus);//和付费洗点一样, 被动技能的加成也清掉
        press(FIRE);
        said(g);
        press(FIRE);
        waitOp(g, 12);
        // The third option ends in a line spoken under the hero's name.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals("下次再说吧。", said(g));
        assertEquals("主角", g.talkName);
        press(FIRE);
        idle(g);
        //猎人: 接支线, 物品不够 / 够
        talk(g, 8, 0, 20, 0);
        // Accepting the side quest sets cooldowns[0] to 1 and registers one monster drop. Without
        // cores the hunter says there are not enough. Opcode 17 with 7, 1, 3 then supplies them,
        // and the next talk pays 200 gold, takes the cores, removes the drop and sets cooldowns[0]
        // to 2.
        said(g);
        press(FIRE);
        waitOp(g, 12);
        press(FIRE);
        idle(g);
        assertEquals(1, p.cooldowns[0]);
        assertEquals(1, g.monsterDrops.size());
        press(FIRE);
        assertEquals("史莱姆核还不够3个。", said(g));
        press(FIRE);
        idle(g);
        exec(g, new Instruction[] { new Instruction(7, 1, 3, 17) });
        money(g, 200, 8);
        assertFalse(p.hasItem(7, 1, 1));
        assertEquals(0, g.monsterDrops.size());
        assertEquals(2, p.cooldowns[0]);
        //行商: 短信计费 (替身) 没付 / 付了
        talk(g, 7, -20, 0, 3);
        // With billing unpaid the merchant gives the failure line. Once paid, the same choice
        // delivers gold, and the finally block sets billing back to unpaid.
        said(g);
        press(FIRE);
        waitOp(g, 12);
        press(FIRE);
        assertEquals("短信没有发送成功。", said(g));
        press(FIRE);
        idle(g);
        SmsBilling.setPaid(true);
        try {
            press(FIRE);
            said(g);
            press(FIRE);
            waitOp(g, 12);
            press(FIRE);
            assertEquals("金币已送达！", said(g));
            press(FIRE);
            idle(g);
        } finally {
            SmsBilling.setPaid(false);
        }
    }

    //对 npc 按确定, 说完后钱多了 gain
    static void money(GameScreen g, int gain, int npc) throws Exception {
        // Money is read before FIRE and compared at the first dialog line, so the gain must
        // already have happened when that line shows.
        int m = GameScreen.money;
        press(FIRE);
        said(g);
        assertEquals(m + gain, GameScreen.money);
        press(FIRE);
        idle(g);
    }

    @Test
    public void taskPhasesSelectWhatTheMapLoads() throws Exception {
        GameScreen g = game();
        // At stage 0, npc 9 is absent and npc 1 starts with beid 0. Opcode 3 sets stage 1 (beid 3
        // appears). Opcode 20 loads the stage-over rows (beid 3 gone, npc 9 present). Opcode 37
        // returns the task to stage 0, unfinished.
        assertNull(g.findNpc(9));
        assertEquals(0, firstBeid(g, 1));
        exec(g, new Instruction[] { op(0, 1, 3) });
        assertEquals(3, firstBeid(g, 1));
        assertNull(g.findNpc(9));
        exec(g, new Instruction[] { op(0, 20) });
        assertFalse(hasBeid(g, 3));
        assertNotNull(g.findNpc(9));
        exec(g, new Instruction[] { op(0, 37) });//放弃: 回到阶段 0, 未完成
        assertNull(g.findNpc(9));
        assertEquals(0, firstBeid(g, 1));
        field(g, 40, 80);
        assertEquals(4, firstBeid(g, 8));
        // On map 2, opcode 1 with argument 1, then stage 1 for task 1, moves hunter npc 8 from
        // beid 4 to beid 2.
        exec(g, new Instruction[] { op(1, 1), op(1, 1, 3) });
        assertEquals(2, firstBeid(g, 8));
    }

    @Test
    public void doneAndSwitchedOffEventsDoNotRunAgain() throws Exception {
        final GameScreen g = game();
        // Opcode 61 with argument 0 switches off the opening hint event. Back on map 1, hint 0
        // stays null and (disabledBranches[1] >> 10) & 1 is 1.
        exec(g, new Instruction[] { op(0, 61) });
        toMap(g, 1, 88, 96);
        assertNull(g.hints[0]);//开场提示 (beid 10) 不再出现
        assertEquals(1, g.disabledBranches[1] >> 10 & 1);
        field(g, 40, 80);
        toMap(g, 2, 40, 80);
        assertNull(g.runRow);//开场动画不再播放
        //教学区域: 等按键
        exec(g, new Instruction[] { hero(40, 92, 1) });
        // Walking into the tutorial area shows a line, and opcode 52 then waits for a key. Key
        // code 53 continues the event and clears hint 1. Walking back through later runs no event.
        canvas.keyPressed(DOWN);
        said(g);
        canvas.keyReleased(DOWN);
        press(FIRE);
        waitOp(g, 52);
        assertEquals("按确定键继续", g.hints[1]);
        press(53);
        idle(g);
        assertNull(g.hints[1]);
        exec(g, new Instruction[] { hero(40, 140, 0) });
        hold(UP, new Condition() { public boolean holds() { return g.player.y <= 100; } });
        assertNull(g.runRow);
        //伏击区域: 播放一次后被 DELVECTOR 删掉
        exec(g, new Instruction[] { hero(280, 188, 1) });
        // Opcode 29 plays one script animation and moves the view to x 80. Afterwards npc 7 is
        // active and the area at 280, 200 is gone, even after map 2 is reloaded.
        canvas.keyPressed(DOWN);
        waitOp(g, 29);
        canvas.keyReleased(DOWN);
        assertEquals(1, g.scriptAnis.size());
        assertEquals(80, g.viewX);
        assertEquals("好强的魔力……", said(g));
        press(FIRE);
        idle(g);
        assertTrue(g.findNpc(7).active);
        assertNull(g.areaAt(280, 200));
        toMap(g, 2, 280, 200);
        assertNull(g.areaAt(280, 200));
        frames(5);
        assertNull(g.runRow);
        //怪老头 重温伏击: RECVECTOR, RECEVENT, GOTOEVENT
        talk(g, 6, -20, 0, 3);
        // The old man's second choice, second option, replays the ambush line through the record
        // and goto instructions.
        said(g);
        press(FIRE);
        waitOp(g, 12);
        press(FIRE);
        waitOp(g, 12);
        press(DOWN);
        press(FIRE);
        assertEquals("好强的魔力……", said(g));
        press(FIRE);
        idle(g);
        //限时挑战: 超时放弃, 石碑重开
        exec(g, new Instruction[] { hero(288, 100, 0) });
        // Accepting at the stone sets cooldowns[1] to 1, starts timerTicks and removes beid 10.
        // Forcing timerTicks to 2 ends the time quickly, which sets cooldowns[1] back to 0 and
        // restores beid 10.
        press(FIRE);
        said(g);
        press(FIRE);
        waitOp(g, 12);
        press(FIRE);
        idle(g);
        assertEquals(1, g.player.cooldowns[1]);
        assertTrue(g.timerTicks > 0);
        assertFalse(hasBeid(g, 10));
        g.timerTicks = 2;
        waitFor(new Condition() { public boolean holds() { return "时间到，挑战失败".equals(g.hints[0]); } }, 5000);
        idle(g);
        assertEquals(0, g.player.cooldowns[1]);
        assertTrue(hasBeid(g, 10));
        //结束游戏: 回主菜单, 周目加一
        int attempts = GameCanvas.playthrough;
        // Opcode 42 ends the game. After returning to the menu, playthrough is one higher.
        exec(g, new Instruction[] { new Instruction(42) });
        waitForScreen(MenuScreen2.class);
        assertEquals(attempts + 1, GameCanvas.playthrough);
    }
}
