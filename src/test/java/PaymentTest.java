/*
 * Checks the two paths a purchase takes on the game thread: script SMS instructions run through
 * ScriptTest.exec, and the paid menu on the right soft key. With billing unpaid, every option must
 * leave money, level, bag size, skill points, energy and the HardToDiePayment doubling flags
 * unchanged. After SmsBilling.setPaid(true), each option must grant its effect. The finally block
 * resets billing and the static flags so later tests start unpaid.
 */
import static org.junit.Assert.*;

import org.junit.Test;

//付费项目: 计费替身未付费时全部拒绝; 测试自己设为已付费时逐项给予.
//购买都在游戏线程里: 脚本的 SMS 指令 (同一套编号) 或右软键的增值菜单
public class PaymentTest extends GameTestBase {

    //脚本 SMS @costid=option
    static void sms(GameScreen g, int option) throws Exception {
        // Opcode 45 carries the option number as its argument. exec returns only after the game is
        // idle again, so the effects can be asserted right away.
        ScriptTest.exec(g, new Instruction[] { new Instruction(option, 45) });
    }

    /**
     * True if any bag entry matches both type and variant, whatever its quantity.
     */
    static boolean has(PlayerCharacter p, int type, int variant) {
        for (int i = 0; i < p.inventory.size(); i++) {
            Item it = (Item) p.inventory.elementAt(i);
            if (it.type == type && it.variant == variant) {
                return true;
            }
        }
        return false;
    }

    //增值菜单第 n 项按确定 (5 = 极品装备, 再选第一件: 轩辕枪), 然后关掉菜单; 返回是否弹出了消息
    static boolean paidMenu(GameScreen g, int n) throws Exception {
        // The right soft key must open state 5. n DOWN presses from the opening cursor then select
        // entry n.
        press(SOFT_RIGHT);
        assertEquals(5, GameScreen.gameState);
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
        // Entry 5 opens a second list. A second FIRE confirms its first item, and a second
        // SOFT_RIGHT is needed to close that list.
        if (n == 5) {
            press(FIRE);
        }
        // The message is read before FIRE dismisses it. A non-null message means the menu reported
        // a grant.
        boolean shown = g.message != null;
        if (shown) {
            press(FIRE);
        }
        press(SOFT_RIGHT);
        if (n == 5) {
            press(SOFT_RIGHT);
        }
        // State 0 confirms the menu closed back into normal play.
        assertEquals(0, GameScreen.gameState);
        return shown;
    }

    @Test
    public void everyOptionRefusedWhileUnpaid() throws Exception {
        GameScreen g = SaveTest.newGame();
        ScriptTest.idle(g);
        PlayerCharacter p = g.player;
        int money = GameScreen.money, level = p.playerLevel, bag = p.inventory.size(), rank = p.skillPoints, pts = p.energy;
        int[] options = { 0, 1, 2, 3, 4, 5, 6, 7, 10 };
        // Each script option must leave smsPaid false while billing is unpaid.
        for (int i = 0; i < options.length; i++) {
            sms(g, options[i]);
            assertFalse("option " + options[i], g.smsPaid);
        }
        // Paid-menu entries 3 and 5 must show no message while unpaid.
        assertFalse(paidMenu(g, 3));
        assertFalse(paidMenu(g, 5));
        assertFalse(HardToDiePayment.expDoubled || HardToDiePayment.moneyDoubled
                || HardToDiePayment.dropRateDoubled);
        assertEquals(money, GameScreen.money);
        assertEquals(level, p.playerLevel);
        assertEquals(bag, p.inventory.size());
        assertEquals(rank, p.skillPoints);
        assertEquals(pts, p.energy);
    }

    @Test
    public void eachOptionGrantedWhenPaid() throws Exception {
        GameScreen g = SaveTest.newGame();
        ScriptTest.idle(g);
        PlayerCharacter p = g.player;
        int money = GameScreen.money, level = p.playerLevel;
        // The paid setting and the doubling flags are static. The finally block undoes them even
        // when an assertion fails, so they cannot leak into other tests.
        SmsBilling.setPaid(true);
        try {
            // Options 0 to 4 together must set all three doubling flags, add 10000 money and raise
            // the level by 3.
            for (int i = 0; i <= 4; i++) {
                sms(g, i);
                assertTrue(g.smsPaid);
            }
            assertTrue(HardToDiePayment.expDoubled && HardToDiePayment.moneyDoubled
                    && HardToDiePayment.dropRateDoubled);
            assertEquals(money + 10000, GameScreen.money);
            assertEquals(level + 3, p.playerLevel);

            sms(g, 7);
            assertTrue(g.smsPaid);
            int rank = p.skillPoints;
            // Option 10 adds 5 skill points; option 7 is only checked for being paid.
            sms(g, 10);
            assertEquals(rank + 5, p.skillPoints);

            assertTrue(paidMenu(g, 5));
            assertTrue(has(p, 0, 2)); //轩辕枪

            //加一点力量, 再洗点
            p.beginTurn();
            // One point is put into stat 0 so the reset below has something to undo; the assertion
            // shows it is strength.
            p.changeStat(0, 1);
            assertEquals(p.baseStrength + 1, p.strength);
            // Option 6 resets all points. Strength returns to base, energy becomes level*5 +
            // energyBase, and skill points become level + skillPointBonus. For example, at level 4
            // with energyBase 2, energy becomes 22.
            sms(g, 6);
            assertEquals(p.baseStrength, p.strength);
            assertEquals(p.playerLevel * 5 + p.energyBase, p.energy);
            assertEquals(p.playerLevel + p.skillPointBonus, p.skillPoints);
        } finally {
            SmsBilling.setPaid(false);
            HardToDiePayment.expDoubled = HardToDiePayment.moneyDoubled = HardToDiePayment.dropRateDoubled = false;
        }
    }
}
