/*
 * Drives a running game through its canvas and checks the world: the new town, walking into a
 * wall, the rules for damage, experience, collision, paths and loot, killing a monster for a
 * level, the hero falling and reviving, a skill key, and a box that stays opened. Every test
 * shares the static game and hero that startInWorld sets up once. Name-ascending order lets each
 * test start from the state the one before left, such as the field map that d loads. Code that
 * changes game data goes through onGame so it runs inside the game loop's own tick.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

//游戏世界: 新游戏, 行走与墙, 规则 (伤害, 经验, 碰撞, 寻路, 掉落率), 杀怪, 被打倒与复活, 技能
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends GameTestBase {
    static GameScreen game;
    static PlayerCharacter p;

    @BeforeClass
    public static void startInWorld() throws Exception {
        game = enterNewGame();
        // Waits up to 30 seconds for state 0 and an existing player before caching the hero.
        waitFor(() -> GameScreen.gameState == 0 && game.player != null, 30000);
        p = game.player;
        frames(3);
    }

    //在游戏线程里执行 (换掉一帧的当前屏幕), 避免和游戏循环抢数据
    static void onGame(final Runnable r) throws Exception {
        // One-element arrays let the anonymous tick write results that the test thread reads,
        // since captured locals must be effectively final.
        final Throwable[] err = new Throwable[1];
        final boolean[] done = new boolean[1];
        // For exactly one frame this object becomes the current screen; its tick runs r, puts game
        // back and ticks it, so the frame still advances the game.
        canvas.current = new Renderable() {
            public void tick() {
                try {
                    r.run();
                } catch (Throwable t) {
                    err[0] = t;
                }
                // done is set even when r threw, so the wait below ends at once instead of timing
                // out.
                done[0] = true;
                canvas.current = game;
                game.tick();
            }

            // Painting goes to game, so the screen looks the same during the swapped frame.
            public void paint(Graphics g) {
                game.paint(g);
            }

            public void release() {
            }

            public void start() {
            }

            public void pause() {
            }

            public void resume() {
            }

            public void onPress(int x, int y) {
            }

            public void onDrag(int x, int y) {
            }
        };
        // A failure inside r is thrown again on the test thread as an AssertionError with the
        // original as its cause.
        waitFor(() -> done[0], 5000);
        if (err[0] != null) {
            throw new AssertionError(err[0]);
        }
    }

    static Creature monster(int i) {
        return (Creature) game.monsters.elementAt(i);
    }

    @Test
    public void a_newGameShowsTheTownWithTheHero() throws Exception {
        assertEquals(1, GameScreen.currentLevel);
        assertEquals("清风村", game.mapName);
        assertEquals(20, game.tileMap.columns);
        assertTrue(game.npcs.size() >= 5);
        assertEquals(88, p.x);
        assertEquals(96, p.y);
        assertEquals(1, p.getFacing());
        assertEquals(1, p.playerLevel);
        assertTrue(p.maxHp > 0 && p.hp == p.maxHp && p.mp == p.maxMp);
        assertTrue(p.skillPoints > 0 && p.inventory.size() > 0);
    }

    @Test
    public void b_theHeroWalksAndAWallStopsHim() throws Exception {
        // Holding DOWN walks the hero from y 96 until he reaches 192, the last free row above the
        // wall. The extra frames show that he stays there, in group 1 while the key is held and
        // group 0 once it is released.
        canvas.keyPressed(DOWN);
        waitFor(() -> p.y >= 192, 10000);
        frames(8);
        assertTrue(p.isInGroup(1));
        canvas.keyReleased(DOWN);
        frames(2);
        assertEquals(192, p.y);//第12行 x 32..128 是墙
        assertEquals(88, p.x);
        assertTrue(p.isInGroup(0));
        // Direction 1 is blocked by the wall below, while direction 0 is free.
        assertTrue(game.checkCollision(p, 1) != 0);
        assertEquals(0, game.checkCollision(p, 0));
        canvas.keyPressed(UP);
        waitFor(() -> p.y <= 180, 5000);
        canvas.keyReleased(UP);
        assertEquals(0, p.getFacing());
    }

    @Test
    public void c_rules() throws Exception {
        // Results are gathered on the game thread: 0 to 2 are damage ranges, 3 and 4 defenses, 5
        // and 6 the critical hit, 7 to 9 experience, 10 to 15 loot counts, and 16 to 18 the
        // shield.
        final int[] r = new int[20];
        final int[][][] path = new int[1][][];
        onGame(() -> {
            // Dodge and level are saved here and restored below, so later tests see the same hero.
            int dodge = p.dodge, lv = p.playerLevel;
            p.dodge = 0;
            p.playerLevel = 1;
            Creature m = new Creature(game, 0, 99, 300, 300, 1);
            r[0] = 999;
            // With attack 50 and level 1, the level part is 1*5/2 = 2 and the random part runs 0
            // to 4, so physical damage spans 50-def-2 to 50-def+2.
            for (int i = 0; i < 300; i++) {//物理: 攻击 - 防御 - 等级*5/2 + random(等级*5)
                // HP is reset before each hit, so the monster never dies across 300 rolls.
                m.hp = 10000;
                int d = m.takeDamage(50, true, 1);
                r[0] = Math.min(r[0], d);
                r[1] = Math.max(r[1], d);
                m.hp = 10000;
                r[2] = Math.max(r[2], m.takeDamage(50, false, 2));
            }
            r[3] = m.defense;
            r[4] = m.magicDefense;
            // The crit adds a third of the base, so 50-def + (50-def)/3 is expected, within 2 for
            // the random part.
            p.dodge = 100;//幸运 100: 必定暴击 (+1/3)
            m.hp = 10000;
            r[5] = m.takeDamage(50, true, 1);
            r[6] = m.critical ? 1 : 0;
            p.dodge = dodge;
            r[7] = m.expReward();//经验: 10 + 怪物等级, 低10级以上为0
            // At hero level 12 the level 1 monster is 11 levels lower, so it gives no experience.
            p.playerLevel = 12;
            r[8] = m.expReward();
            p.playerLevel = 1;
            r[9] = new Creature(game, 0, 99, 300, 300, 5).expReward();
            p.playerLevel = lv;
            // A fresh Vector isolates the 2000 drops; the map's items are put back afterwards.
            Vector saved = game.items;//掉落: 史莱姆 铁矿石30% 兽皮20% 红药水10%, 每次都有钱
            game.items = new Vector();
            r[10] = 99;
            for (int i = 0; i < 2000; i++) {
                m.dropLoot();
            }
            for (int i = 0; i < game.items.size(); i++) {
                Config c = (Config) game.items.elementAt(i);
                // A kind 1 entry appears on every drop (2000 of them), with type from 3 to 6.
                if (c.kind == 1) {
                    r[11]++;
                    r[10] = Math.min(r[10], c.type);
                    r[12] = Math.max(r[12], c.type);
                } else if (c.type == 8) {
                    // The variant selects r[13] or r[14], for ore about 600 and hide about 400 out
                    // of 2000.
                    r[13 + c.variant]++;
                } else if (c.type == 5) {
                    r[15]++;
                }
            }
            game.items = saved;
            // Asks for a route from cell (5,11) to (5,13), across the wall on row 12.
            path[0] = new PathFinder(game, p).findPath(5, 11, 5, 13);
            int cols = game.tileMap.columns;//128 列以上的地图也能建寻路表
            // Widens the map to 130 columns only to build a PathFinder, then restores the real
            // width.
            game.tileMap.columns = 130;
            new PathFinder(game, p);
            game.tileMap.columns = cols;
            int[] keep = { p.defense, p.defenseBuff, p.dodge, p.hp };
            p.defense = p.defenseBuff = p.dodge = 0;
            // With defense and dodge at 0, a 2 point hit uses up the 2 point shield exactly, so
            // the result, the remaining shield and the HP lost are all 0.
            p.shieldBuff = 2;//护盾正好挡住 2 点伤害: 用掉护盾, 不掉血
            r[16] = p.takeDamage(2, true);
            r[17] = p.shieldBuff;
            r[18] = keep[3] - p.hp;
            p.defense = keep[0];
            p.defenseBuff = keep[1];
            p.dodge = keep[2];
        });
        assertEquals(50 - r[3] - 2, r[0]);
        assertEquals(50 - r[3] + 2, r[1]);
        assertEquals(50 - r[4] + 2, r[2]);
        assertEquals(50 - r[3] + (50 - r[3]) / 3, r[5], 2);
        assertEquals(1, r[6]);
        assertEquals(11, r[7]);
        assertEquals(0, r[8]);
        assertEquals(15 + 4, r[9]);
        assertArrayEquals(new int[] { 0, 0, 0 }, new int[] { r[16], r[17], r[18] });
        assertEquals(110, p.expForLevel(1));
        assertEquals(121, p.expForLevel(2));
        assertEquals(2000, r[11]);
        assertEquals(3, r[10]);
        assertEquals(6, r[12]);
        assertTrue(r[13] > 500 && r[13] < 700);
        assertTrue(r[14] > 320 && r[14] < 480);
        assertTrue(r[15] > 140 && r[15] < 260);
        //碰撞: 地图外和墙挡住
        assertEquals(1, game.getTileCollision(-1, 3));
        assertEquals(1, game.getTileCollision(0, 3));
        assertEquals(1, game.getTileCollision(3, 12));
        assertEquals(0, game.getTileCollision(5, 11));
        //寻路: 绕过第12行的墙, 从终点往回排, 不含起点
        int[][] cells = path[0];
        // The path has 8 cells, starts at the goal (5,13) and ends next to the start (5,11). Every
        // step in between moves exactly one cell.
        assertEquals(8, cells.length);
        assertArrayEquals(new int[] { 5, 13 }, cells[0]);
        for (int i = 0; i < cells.length; i++) {
            assertEquals(0, game.getTileCollision(cells[i][0], cells[i][1]));
            int[] next = i + 1 < cells.length ? cells[i + 1] : new int[] { 5, 11 };
            assertEquals(1, Math.abs(cells[i][0] - next[0]) + Math.abs(cells[i][1] - next[1]));
        }
    }

    @Test
    public void d_aFallenMonsterDropsGivesExperienceAndALevel() throws Exception {
        final int[] money = new int[1];
        onGame(() -> {
            // All bits set in this mask turn off the field map's story branches.
            game.disabledBranches[2] = 0x7FFFFFFF;//野外的剧情事件关掉
            game.changeMap(2, 40, 80, 1);
            // Only one counter pair is kept, so the kill shows as 1.
            game.killCounts = new int[][] { { 0, 0 } };
            Creature m = monster(0);
            m.hp = 1;
            p.setPosition(m.x, m.y);
            // One point short of the next level, so this single kill levels the hero up.
            p.experience = p.nextLevelExp - 1;
            money[0] = GameScreen.money;
        });
        assertEquals(2, GameScreen.currentLevel);
        assertEquals("村外野地", game.mapName);
        assertEquals(5, game.monsters.size());
        waitFor(() -> monster(3).wanderDir == 3, 10000);//闲逛: 四个方向都会选, 也往右走
        final Creature m = monster(0);
        final boolean[] anim = new boolean[1];
        long end = System.currentTimeMillis() + 15000;
        // Presses FIRE in 100 ms bursts until the monster dies, within 15 seconds, and notes
        // whether any player animation appeared.
        while (m.hp > 0) {
            assertTrue(System.currentTimeMillis() < end);
            canvas.keyPressed(FIRE);
            for (int i = 0; i < 10; i++) {
                Thread.sleep(10);
                anim[0] |= p.animation != null;
            }
            canvas.keyReleased(FIRE);
        }
        // Waits for an animation to have been seen and then to have ended.
        waitFor(() -> (anim[0] |= p.animation != null) && p.animation == null, 5000);//升级动画放完
        assertFalse(m.initialized);
        assertEquals(1, game.killCounts[0][1]);
        assertEquals(2, p.playerLevel);
        assertEquals(121, p.nextLevelExp);
        assertTrue(p.leveledUp);
        assertTrue(GameScreen.money > money[0]);//钱总会掉, 主角站在上面就捡了
        // A zero countdown makes the monster come back with full HP at its start position.
        onGame(() -> monster(0).respawnTicks = 0);//倒计时完了就复活
        waitFor(() -> m.hp == m.maxHp && m.initialized, 5000);
        assertEquals(m.startX, m.x);
    }

    @Test
    public void e_aMonsterHitsTheHeroWhoFallsAndRevives() throws Exception {
        final Creature m = monster(1);
        onGame(() -> {
            // With no potions and both auto slots set to -1, nothing refills the hero's HP.
            p.inventory.removeAllElements();//没有药水自动补血
            p.autoSlots[0][0] = -1;
            p.autoSlots[1][0] = -1;
            p.hp = 1;
            m.attack = 100;
            p.setPosition(m.x, m.y);
        });
        waitFor(() -> p.hp <= 0, 20000);
        assertTrue(p.defeated);
        waitFor(() -> p.hp > 0, 10000);
        assertEquals(p.maxHp, p.hp);
        assertEquals(p.maxMp, p.mp);
        assertFalse(p.defeated);
        // He revives where changeMap placed him on this map, at (40,80), with full HP and MP.
        assertEquals(40, p.x);//复活在地图入口
        assertEquals(80, p.y);
    }

    @Test
    public void f_aSkillOnKey1HitsAMonster() throws Exception {
        final Creature m = monster(2);
        final int[] hp = new int[2];
        onGame(() -> {
            ActorState s = SkillTable.getSkill(0);//裂地斩: 前方每30像素一击
            // Learns skill 0 at level 1 and binds it to slot 0, which key code 49 triggers.
            p.skills[0] = new ListView(game, s.kind, s.skillPos, 1);
            game.skillSystem.applyStats(p.skills[0]);
            p.skillSlots[0] = 0;
            // The frozen monster stays still 60 pixels in front of the hero.
            m.freezeTicks = 100000;
            p.setPosition(m.x, m.y - 60);
            p.setDirection(1, 0, -1);
            hp[0] = m.hp;
        });
        press(49);
        assertEquals(p.maxHp - p.skills[0].cost, p.hp);//付血量
        assertTrue(p.skills[0].cooldown > 0);//冷却中
        // A second press during the cooldown costs no more HP.
        press(49);
        assertEquals(p.maxHp - p.skills[0].cost, p.hp);
        waitFor(() -> m.hp < hp[0], 10000);
        onGame(() -> {//倒下的怪物挡在前面, 技能照样打中后面的
            Creature dead = monster(1);
            hp[0] = dead.hp;
            dead.hp = 0;
            // A dead monster placed at the target's spot must not absorb the 80 by 80 hit.
            dead.setPosition(m.x, m.y);
            ListView proj = new ListView(game, p.skills[0].type, 0, 1);
            game.skillSystem.applyStats(proj);
            proj.owner = p;
            hp[1] = m.hp;
            game.skillSystem.applyHit(new Rect2(m.x - 40, m.y - 40, 80, 80), SkillTable.getSkill(0), proj);
            hp[1] -= m.hp;
            // The borrowed monster gets its HP back so later tests find it alive.
            dead.hp = hp[0];
        });
        assertTrue(hp[1] > 0);
    }

    @Test
    public void g_aBoxOpensAndStaysOpen() throws Exception {
        final Config[] box = new Config[1];
        final int[] n = new int[2];
        onGame(() -> {
            for (int i = 0; i < game.items.size(); i++) {
                Config c = (Config) game.items.elementAt(i);
                // Picks kind 2, type 6; if several match, the last one is kept.
                if (c.kind == 2 && c.type == 6) {
                    box[0] = c;//宝箱 1: 宠物蛋
                }
            }
            n[0] = p.filterItems(new int[] { 6 }).size();
            // Standing 8 pixels inside the box opens it.
            p.setPosition(box[0].x + 8, box[0].y + 8);
        });
        frames(2);
        assertFalse(game.items.contains(box[0]));
        assertEquals(n[0] + 1, p.filterItems(new int[] { 6 }).size());
        // The opened box is recorded as its map number and its boxId.
        int[] opened = (int[]) game.openedBoxes.lastElement();
        assertEquals(2, opened[0]);
        assertEquals(box[0].boxId, opened[1]);
        onGame(() -> {
            // Reloading the field map should bring back only the unopened box.
            game.changeMap(2, 40, 80, 1);
            for (int i = 0; i < game.items.size(); i++) {
                n[1] += ((Config) game.items.elementAt(i)).kind == 2 ? 1 : 0;
            }
        });
        assertEquals(1, n[1]);//另一个宝箱还在, 开过的不再出现
    }
}
