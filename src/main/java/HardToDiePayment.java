//付费项目: 每次购买都先问短信计费 (SmsBilling), 计费成功才给予
//0 双倍经验 1 双倍金钱 2 双倍掉落 3 10000金币 4 升3级 5 极品装备(MenuScreen.pendingIndex) 6 洗点 7 存档 10 技能点
public class HardToDiePayment {
    /**
     * Flags set by options 0, 1 and 2; nothing in this class ever clears them.
     */
    static boolean expDoubled, dropRateDoubled, moneyDoubled;
    static int spareValue;

    /**
     * Bills the option first and returns false without granting anything if the charge fails; an
     * option the switch does not list, such as 7, still returns true after a successful charge.
     */
    static boolean claimOption(int option) {
        if (!SmsBilling.charge(option)) {
            return false;
        }
        GameScreen game = GameMidlet.canvas.game;
        PlayerCharacter p = game == null ? null : game.player;
        switch (option) {
        case 0:
            expDoubled = true;
            break;
        case 1:
            moneyDoubled = true;
            break;
        case 2:
            dropRateDoubled = true;
            break;
        case 3:
            GameScreen.money += 10000;
            break;
        case 4:
            for (int i = 0; i < 3; i++) {
                p.levelUp();
            }
            break;
        case 5: {
            //该类物品中最贵的一件
            ActorData[] list = ItemData.itemTypes[MenuScreen.pendingIndex].items;
            // Uses >= so the later item wins on a price tie; for example, prices 50, 80, 80 pick
            // index 2.
            int best = 0;
            for (int i = 1; i < list.length; i++) {
                if (list[i].price >= list[best].price) {
                    best = i;
                }
            }
            p.addItem(ItemData.createItemInstance(MenuScreen.pendingIndex, best));
            game.showMessage("恭喜你获得 *" + list[best].name);
            break;
        }
        case 6:
            resetPoints(game);
            break;
        case 10:
            // Adds five both to the bonus tally and to the points the player can spend.
            p.skillPointBonus += 5;
            p.skillPoints += 5;
            break;
        }
        return true;
    }

    //洗点: 属性回到基础值, 技能清空 (被动技能加成也清掉); 脚本 CLEANPOINT 也用它
    static void resetPoints(GameScreen game) {
        // Zeroes every bonus the skill system adds before restoreBase, so stats fall back to base
        // values.
        game.skillSystem.maxHpBonus = 0;
        game.skillSystem.maxMpBonus = 0;
        game.skillSystem.attackBonus = 0;
        game.skillSystem.defenseBonus = 0;
        game.skillSystem.magicAttackBonus = 0;
        game.skillSystem.magicDefenseBonus = 0;
        game.skillSystem.luckBonus = 0;
        game.player.restoreBase();
    }
}
