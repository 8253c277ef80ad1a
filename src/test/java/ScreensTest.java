/*
 * Drives the in-world sub-screens only through key presses: the five-tab character menu, shop
 * buying and bag selling, pet hatching, equipment compounding and the paid menu. Before each test
 * the existing game is reused if it is in state 0 with no popup; otherwise a new game starts. The
 * bag is then emptied so item counts start at zero. Helpers wrap repeated key sequences, and
 * closeMessage returns a popup's text as it dismisses it. Each test closes its screen, so
 * gameState is back to 0 for the next one.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

//世界里打开的子界面: 人物菜单 (五个页), 商店 (买, 背包出售), 宠物孵化, 装备合成, 增值菜单
public class ScreensTest extends GameTestBase {
    GameScreen g;
    PlayerCharacter p;

    @Before
    public void inWorld() throws Exception {
        final GameScreen old = canvas.game;
        // Any of these conditions would send the key presses below to the wrong screen, so a fresh
        // game is started.
        if (old == null || old.player == null || GameScreen.gameState != 0 || old.message != null) {
            newGame();
        }
        g = canvas.game;
        p = g.player;
        p.inventory.removeAllElements();
        frames(2);
    }

    /**
     * Overrides quantity after creation. For bag items quantity is the stack size, while for a pet
     * it acts as the pet's level, as hatchPetThatAddsItsStats shows.
     */
    static Item item(int type, int variant, int n) {
        Item it = ItemData.createItemInstance(type, variant);
        it.quantity = n;
        return it;
    }

    int count(int type, int variant) {
        // Matching is left to the player's countItem, using a fresh instance of the same type and
        // variant.
        return p.countItem(ItemData.createItemInstance(type, variant));
    }

    Item find(int type) {
        for (int i = 0; i < p.inventory.size(); i++) {
            Item it = (Item) p.inventory.elementAt(i);
            if (it.type == type) {
                return it;
            }
        }
        return null;
    }

    //关掉消息框, 返回它的文字
    String closeMessage() throws Exception {
        // Fails if no popup is open. The message must be null after FIRE, which shows the key
        // closed it.
        String s = g.message;
        assertNotNull("no message", s);
        press(FIRE);
        assertNull(g.message);
        return s;
    }

    void keys(int key, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            press(key);
        }
    }

    //人物菜单 (左软键) 的第 tab 页
    void openTab(int tab) throws Exception {
        // The left soft key opens the character menu (state 1). tab RIGHT presses move along the
        // tabs, FIRE enters one, and currentTab confirms the choice.
        press(SOFT_LEFT);
        assertEquals(1, GameScreen.gameState);
        keys(RIGHT, tab);
        press(FIRE);
        assertEquals(tab, intField(g.playerMenu, "currentTab"));
    }

    @Test
    public void attributesSpendConfirmAndUndo() throws Exception {
        // Exactly three free points, so spending one shows as 3 going to 2.
        p.maxEnergy = p.energy = 3;
        int str = p.strength, agi = p.agility;
        openTab(0);
        // RIGHT adds a pending point. FIRE asks for confirmation, and UP moves to the yes answer.
        press(RIGHT); //力量 +1
        press(FIRE); //是否确定属性分配？
        press(UP); //是
        press(FIRE);
        assertEquals(str + 1, p.strength);
        assertEquals(2, p.energy);
        // No pending bonus remains once the point is confirmed.
        assertFalse(p.hasBonus());
        // After confirming, the cursor is on the second row, so this RIGHT raises agility.
        // Answering no reverts it and leaves energy at 2.
        press(RIGHT); //光标停在第二行: 敏捷 +1, 然后撤销
        assertEquals(agi + 1, p.agility);
        press(FIRE);
        press(FIRE); //否
        assertEquals(agi, p.agility);
        assertEquals(2, p.energy);
        // Two SOFT_RIGHT presses back out of the tab and the menu. Five frames then pass before
        // the state is checked.
        press(SOFT_RIGHT);
        press(SOFT_RIGHT); //关菜单
        frames(5);
        assertEquals(0, GameScreen.gameState);
    }

    @Test
    public void bagEquipLevelLimitUseSortQuickKeyAndUnequip() throws Exception {
        // The iron sword needs level 3. With playerLevel forced to 1, equipping it is refused with
        // the level message and weapon slot 0 stays empty.
        p.addItem(item(0, 1, 1)); //铁剑 要3级
        p.addItem(item(0, 0, 1)); //木剑
        p.addItem(item(5, 0, 2)); //红药水
        p.playerLevel = 1;
        int atk = p.attack;
        openTab(1);
        press(DOWN); //物品栏, 铁剑
        press(FIRE);
        press(FIRE); //装备
        assertEquals("未达到此装备等级", closeMessage());
        assertNull(p.equipped[0]);
        // Equipping the wooden sword must add exactly 5 attack.
        press(RIGHT); //木剑
        press(FIRE);
        press(FIRE);
        assertEquals(0, p.equipped[0].variant);
        assertEquals(atk + 5, p.attack);
        // With the iron sword under the cursor, the item menu's sort entry and then its detail
        // entry are used. The detail popup starts with "@" and the item name.
        press(FIRE); //铁剑: 物品整理
        press(DOWN);
        press(FIRE);
        press(FIRE); //物品详情
        keys(DOWN, 2);
        press(FIRE);
        assertTrue(closeMessage().startsWith("@铁剑"));

        // UP returns to the category row. RIGHT picks the potion category and DOWN its first item.
        press(UP); //分类, 右到药品
        press(RIGHT);
        press(DOWN);
        // hp is set to 1 so one red potion's heal is visible: 1 + 50 = 51, with 1 of the 2 potions
        // left.
        p.hp = 1;
        press(FIRE);
        press(FIRE); //使用
        assertEquals(51, p.hp);
        assertEquals(1, count(5, 0));
        // Assigning the potion to the first quick key stores its type 5 and variant 0 in
        // autoSlots[0].
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE); //快捷键 -> *键
        press(FIRE);
        assertEquals(5, p.autoSlots[0][0]);
        assertEquals(0, p.autoSlots[0][1]);

        // Two UP presses reach the equipment row. Unequipping restores the original attack and
        // returns the wooden sword, leaving two entries in filterByType(0).
        press(UP); //装备栏: 卸下武器
        press(UP);
        press(FIRE);
        press(FIRE);
        assertNull(p.equipped[0]);
        assertEquals(atk, p.attack);
        assertEquals(2, p.filterByType(0).size());
    }

    @Test
    public void skillLearnAndAssignKey() throws Exception {
        // One point is enough to learn skill 0 and uses it up, so the later upgrade is refused
        // with the no-skill-point message.
        p.skillPoints = 1;
        openTab(2);
        press(FIRE); //修炼
        press(FIRE);
        assertTrue(closeMessage().endsWith("修炼成功"));
        assertNotNull(p.skills[0]);
        assertEquals(0, p.skillPoints);
        press(FIRE);
        press(DOWN); //快捷键 -> 3键
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // Choosing the second quick-key entry puts skill id 0 in skillSlots[1].
        assertEquals(0, p.skillSlots[1]);
        press(FIRE); //升级: 没有技能点
        press(FIRE);
        assertEquals("没有技能点", closeMessage());
    }

    @Test
    public void taskTabShowsTaskText() throws Exception {
        p.selected = 0;
        // Each killCounts row pairs a monster kind with a count. Seeding task 0's first kill
        // target with 2 makes the tab show 2 kills.
        g.killCounts = new int[][] { { TaskConfig.tasks[0].killTarget[0], 2 } };
        openTab(3);
        press(FIRE);
        String s = closeMessage();
        assertTrue(s, s.endsWith("已杀死#2/只"));
        // The task popup starts with the task's intro text resource and ends with the kill
        // progress.
        assertTrue(s.startsWith(canvas.loadTextResource("/option/taskintro/0.txt")));
    }

    @Test
    public void systemMusicSaveGateContinueAndMainMenu() throws Exception {
        openTab(4);
        // Three DOWN presses reach the music entry. The volume changes by 10: RIGHT unless it is
        // already 100, then LEFT, so 100 becomes 90.
        keys(DOWN, 3); //音乐
        press(FIRE);
        press(DOWN); //音量 +10
        int vol = intField(g.playerMenu, "volume");
        press(vol < 100 ? RIGHT : LEFT);
        press(FIRE);
        assertEquals(vol < 100 ? vol + 10 : vol - 10, MusicPlayer.volume);
        // Saving from this menu needs payment. While unpaid, slot 0's label must stay the same.
        press(DOWN); //存档: 未付费, 什么也不写
        String label = canvas.labels[0];
        press(FIRE);
        press(FIRE);
        assertEquals(label, canvas.labels[0]);
        press(SOFT_RIGHT);
        press(FIRE); //继续游戏
        frames(2);
        assertEquals(0, GameScreen.gameState);
        openTab(4);
        // One UP reaches the return-to-menu entry. Its confirmation is answered with UP and FIRE
        // before MenuScreen2 appears.
        keys(UP, 1); //返回主菜单
        press(FIRE);
        press(UP);
        press(FIRE);
        waitForScreen(MenuScreen2.class);
    }

    @Test
    public void buyWithAndWithoutMoney() throws Exception {
        // 20 gold buys two potions at 8 each and leaves 4. That is too little for a third: 20 - 8
        // - 8 = 4 < 8.
        GameScreen.money = 20;
        g.openShop(2); //药店: 红药水 8 金
        frames(2);
        press(FIRE);
        press(DOWN); //是
        press(FIRE);
        assertTrue(closeMessage().endsWith("成功"));
        press(FIRE);
        press(DOWN);
        press(FIRE);
        closeMessage();
        assertEquals(4, GameScreen.money);
        // Both purchases stack into one bag entry: filterByType(1) sees one entry while countItem
        // sees 2.
        assertEquals(1, p.filterByType(1).size()); //叠在一起
        assertEquals(2, count(5, 0));
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // A failed purchase is reported in the ticker, not a popup, and money and stock stay the
        // same.
        assertTrue(g.tickerText.endsWith("失败"));
        assertEquals(4, GameScreen.money);
        assertEquals(2, count(5, 0));
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals(0, GameScreen.gameState);
    }

    @Test
    public void sellFromBagButNotTaskItems() throws Exception {
        GameScreen.money = 0;
        // The sword sells for a tenth of its 130 price: 13 gold.
        p.addItem(item(0, 1, 1)); //铁剑 130 金, 卖 13
        p.addItem(item(7, 0, 1)); //任务物品
        // -1 opens the shop on the player's own bag, for selling.
        g.openShop(-1);
        frames(2);
        press(FIRE); //装备类
        press(FIRE);
        press(FIRE); //卖出
        press(DOWN); //是
        press(FIRE);
        assertEquals(13, GameScreen.money);
        assertEquals(0, count(0, 1));
        // Selling the last sword leaves the shop open in state 2.
        assertEquals(2, GameScreen.gameState);
        // Quest items offer only one option, the description, so they cannot be sold and stay in
        // the bag.
        keys(DOWN, 3); //任务物品类: 只有"详细介绍"
        press(FIRE);
        press(FIRE);
        assertEquals(1, ((String[]) field(g.shopScreen, "options")).length);
        press(FIRE);
        assertTrue(closeMessage().startsWith("@村长的信"));
        assertEquals(1, count(7, 0));
        keys(SOFT_RIGHT, 2); //详细介绍后回到物品, 再回分类, 关闭
        assertEquals(0, GameScreen.gameState);
    }

    @Test
    public void bagCategoryOpensAtItsFirstItem() throws Exception {
        // Three swords and one potion. After the cursor moves to the third sword (index 2),
        // opening the potion category must reset the cursor to 0. The old index 2 would be past
        // that category's single item.
        p.addItem(item(0, 0, 1));
        p.addItem(item(0, 0, 1));
        p.addItem(item(0, 0, 1));
        p.addItem(item(5, 0, 1));
        g.openShop(-1);
        frames(2);
        press(FIRE); //装备类: 第三把木剑
        keys(RIGHT, 2);
        press(SOFT_RIGHT);
        press(DOWN); //药品类只有一个
        press(FIRE);
        assertEquals(0, intField(g.shopScreen, "cursor"));
        assertTrue(g.tickerText.startsWith("@红药水"));
        keys(SOFT_RIGHT, 2);
        assertEquals(0, GameScreen.gameState);
    }

    //宠物孵化界面: 把第 index 个物品放进当前格子
    void putIn(int index) throws Exception {
        // FIRE on the slot opens the bag list. index RIGHT presses choose the item, then yes
        // confirms the placement.
        press(FIRE);
        keys(RIGHT, index);
        press(FIRE);
        press(DOWN); //是
        press(FIRE);
    }

    @Test
    public void hatchPetThatAddsItsStats() throws Exception {
        // count is the egg's nourishment; 20 is enough to hatch. For the pet, count is later used
        // as its experience.
        Item egg = item(6, 0, 1);
        egg.count = 20;
        p.addItem(egg);
        p.addItem(item(9, 1, 1)); //优良魂晶
        g.openPet();
        putIn(0);
        press(DOWN);
        putIn(1);
        press(DOWN);
        press(FIRE); //孵化
        // Hatching is not immediate, so the result popup is awaited for up to 30 seconds.
        waitFor(new Condition() {
            public boolean holds() {
                return g.message != null;
            }
        }, 30000);
        assertTrue(closeMessage().startsWith("恭喜你获得 *"));
        Item pet = find(6);
        // The egg and the crystal are used up, and only the pet remains.
        assertEquals(1, p.inventory.size());
        // The test expects (variant - 1) % 3 to equal 1 for this crystal, for example variant 2 or
        // 5.
        assertEquals(1, (pet.variant - 1) % 3);
        press(SOFT_RIGHT);
        assertEquals(0, GameScreen.gameState);
        int atk = p.attack;
        // Pets are two categories to the right. DOWN selects the pet, and the item menu's first
        // entry equips it.
        openTab(1); //背包: 宠物类, 装备
        keys(RIGHT, 2);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertSame(pet, p.equipped[5]);
        // Index 2 of the pet's stats is the attack it adds to the player.
        assertEquals(atk + ItemData.getItemStats(pet)[2], p.attack);
        //怪物倒下时宠物长经验, 满了升一级
        int lv = pet.quantity;
        // The loop runs 31 + 10*lv ticks, for example 41 at level 1. That must raise the pet
        // exactly one level and reset its count to 0.
        for (int i = 0; i <= 30 + lv * 10; i++) {
            p.mountEffect.tick();
        }
        assertEquals(lv + 1, pet.quantity);
        assertEquals(0, pet.count);
        assertEquals(atk + ItemData.getItemStats(pet)[2], p.attack);//升级马上加到主角身上
    }

    @Test
    public void hatchRefusals() throws Exception {
        // With nothing to hatch from, the first FIRE reports missing materials. An egg with count
        // 5 is then refused for low nourishment.
        g.openPet();
        press(FIRE);
        assertEquals("背包中没有足够的材料", closeMessage());
        Item egg = item(6, 0, 1);
        egg.count = 5;
        p.addItem(egg);
        p.addItem(item(9, 0, 1));
        press(SOFT_RIGHT);
        g.openPet();
        putIn(0);
        assertEquals("宠物蛋营养不足，无法孵化", closeMessage());
        // Moving to the hatch button with no item placed gives the "put an item in first" message.
        keys(DOWN, 2);
        press(FIRE);
        assertEquals("请先放入道具", closeMessage());
        // After twenty ticks while equipped, the egg's count is expected to be exactly 20,
        // starting from 5.
        p.equip(egg); //装备着打怪, 蛋的营养涨到 20
        for (int i = 0; i < 20; i++) {
            p.mountEffect.tick();
        }
        assertEquals(20, egg.count);
        p.unequip(egg);
        keys(DOWN, 1);
        putIn(0);
        press(DOWN);
        // Both slots hold the same egg and no crystal is placed, so hatching is refused and the
        // bag still holds both items.
        putIn(0); //两个蛋
        press(DOWN);
        press(FIRE);
        assertEquals("缺少魂晶，无法合成", closeMessage());
        assertEquals(2, p.inventory.size());
    }

    //合成界面: 把第 index 个材料按数量 n 放进当前格子
    void putMaterial(int index, int n) throws Exception {
        // Three LEFT presses reset the list cursor before index RIGHT presses. Each UP adds one
        // unit, so n presses place n units.
        press(FIRE);
        keys(LEFT, 3);
        keys(RIGHT, index);
        press(FIRE);
        keys(UP, n);
        press(FIRE);
        press(DOWN); //是
        press(FIRE);
    }

    void compound(int a, int b) throws Exception {
        // Material 0 in amount a goes in the first slot and material 1 in amount b in the second.
        // The compound button is then pressed and the result popup awaited.
        g.openCompound();
        putMaterial(0, a);
        press(DOWN);
        putMaterial(1, b);
        press(DOWN);
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return g.message != null;
            }
        }, 30000);
    }

    @Test
    public void compoundWithAndWithoutRecipe() throws Exception {
        p.addItem(item(8, 0, 5)); //铁矿石
        p.addItem(item(8, 1, 5)); //兽皮
        // One ore plus one hide matches no formula and uses nothing. Two ore plus one hide makes
        // the iron sword, leaving 5-2=3 ore and 5-1=4 hides.
        compound(1, 1);
        assertEquals("你所选的物品无法合成", closeMessage());
        assertEquals(5, count(8, 0));
        press(SOFT_RIGHT);
        compound(2, 1); //铁矿石x2 + 兽皮x1 = 铁剑
        assertEquals("恭喜你获得 *铁剑", closeMessage());
        assertEquals(3, count(8, 0));
        assertEquals(4, count(8, 1));
        assertEquals(1, p.filterByType(0).size());
        press(SOFT_RIGHT);
        assertEquals(0, GameScreen.gameState);
    }

    @Test
    public void formulaIgnoresOrderAndRejectsZero() {
        // matchFormula reads the amounts from count. Swapping the two items gives the same result,
        // and an amount of 0 gives null.
        Item a = ItemData.createItemInstance(8, 0), b = ItemData.createItemInstance(8, 1);
        a.count = 2;
        b.count = 1;
        assertEquals(1, GameScreen.matchFormula(b, a).variant);
        a.count = 0;
        assertNull(GameScreen.matchFormula(a, b));
    }

    @Test
    public void paidMenuGrantsNothingUnpaid() throws Exception {
        int money = GameScreen.money, level = p.playerLevel;
        press(SOFT_RIGHT);
        assertEquals(5, GameScreen.gameState);
        // Seven entries are tried in turn, skipping entry 5, which opens a sub-list. No entry may
        // show a message while unpaid.
        for (int i = 0; i < 7; i++) {
            if (i != 5) {
                press(FIRE);
                assertNull(g.message); //没有"已开通"
            }
            press(DOWN);
        }
        // After the loop's seven DOWN presses, five more make twelve. The existing comment places
        // that on the equipment entry, matching a seven-entry list that wraps (12 mod 7 = 5).
        keys(DOWN, 5); //极品装备: 轩辕枪
        press(FIRE);
        press(FIRE);
        assertNull(g.message);
        assertEquals(0, p.inventory.size());
        assertEquals(money, GameScreen.money);
        assertEquals(level, p.playerLevel);
        assertFalse(HardToDiePayment.expDoubled || HardToDiePayment.moneyDoubled || HardToDiePayment.dropRateDoubled);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals(0, GameScreen.gameState);
    }
}
