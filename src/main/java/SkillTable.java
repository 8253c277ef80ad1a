/*
 * Holds the fixed skill list, which the static block builds once, and answers questions about it
 * for the skill tab. The array order sets each record's position and kind. findSkill locates a
 * node by branch and column. canLearnSkill and describeSkill read the player's skills array, which
 * is indexed by the same positions. drawSkill paints the tree scrolled so that the cursor's node
 * sits at the given centre.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The skill records (ActorState) and the skill tree of the skill tab.
 * Skill i is table entry i, uses magic ani i (kind) and is player.skills[i].
 * The tree: category = branch (row), index = place in the branch (column);
 * a skill needs the one before it in its branch (index - 1) learned, and the
 * hero's playerLevel at least its requiredLevel.
 */
public class SkillTable {
    /**
     * Equals skills.length once the static block has run, and the loops use it as their bound.
     */
    static int count;
    static ActorState[] skills;

    /**
     * The pixel spacing between columns and between rows of the tree, and the size of a square
     * node.
     */
    static final int GAP_X = 28, GAP_Y = 26, ICON = 16;
    static final String[] attributeNames = { "血量", "魔量", "物理攻击力", "物理防御力",
            "魔法攻击力", "魔法防御力", "幸运" };
    /**
     * Indexed by category, with one entry for each branch 0, 1 and 2.
     */
    static final int[] branchColors = { 0xE08030, 0x4080F0, 0x40C040 };

    static {
        skills = new ActorState[] {
            // category, index, name, behavior, effectType, costType, cooldownTicks, damage, cost, area, level
            active(0, 0, "裂地斩", 3, 0, 0, 50, 20, 8, 30, 1),
            active(0, 1, "旋风飞刃", 7, 1, 1, 84, 25, 12, 80, 3),
            active(0, 2, "护体罡气", 4, 2, 0, 134, 40, 20, 40, 5),
            active(1, 0, "冰霜新星", 11, 0, 1, 50, 30, 10, 40, 2),
            active(1, 1, "天雷阵", 14, 3, 1, 134, 35, 25, 60, 4),
            active(1, 2, "烈焰风暴", 13, 3, 1, 167, 45, 30, 40, 6),
            // category, index, name, attribute, bonus when learned, bonus per upgrade, level
            passive(2, 0, "强身术", 0, 30, 15, 1),
            passive(2, 1, "战意", 2, 5, 3, 3),
        };
        // Position and kind come from the array order, so inserting an entry shifts the ids of
        // every later skill.
        count = skills.length;
        for (int i = 0; i < count; i++) {
            skills[i].skillPos = i;
            skills[i].kind = (byte) i;
        }
    }

    static ActorState active(int category, int index, String name, int behavior, int effectType,
            int costType, int cooldownTicks, int damage, int cost, int area, int level) {
        ActorState s = new ActorState();
        s.category = category;
        s.index = index;
        s.name = name;
        s.behavior = behavior;
        s.effectType = effectType;
        s.costType = costType;
        s.cooldownTicks = cooldownTicks;
        s.baseDamage = damage;
        s.baseCost = cost;
        s.baseRange = area;
        s.requiredLevel = level;
        // Only behaviour 14 marks a record as not active.
        s.active = behavior != 14;
        return s;
    }

    static ActorState passive(int category, int index, String name, int attribute, int bonus,
            int perLevel, int level) {
        ActorState s = new ActorState();
        s.category = category;
        s.index = index;
        s.name = name;
        // effectType -1 is how describeSkill recognises a passive record. offsets holds the
        // attributeNames index, the bonus when learned and the bonus per upgrade.
        s.effectType = -1;
        s.maxLevel = 0;
        s.offsets[0] = attribute;
        s.offsets[1] = bonus;
        s.offsets[2] = perLevel;
        s.requiredLevel = level;
        return s;
    }

    static ActorState getSkill(int id) {
        return skills[id];
    }

    /**
     * Neighbours are found by array position, not by branch: nextSkill of the last skill in branch
     * 0 is the first skill of branch 1.
     */
    static ActorState prevSkill(ActorState s) {
        return s.skillPos > 0 ? skills[s.skillPos - 1] : null;
    }

    static ActorState nextSkill(ActorState s) {
        return s.skillPos < count - 1 ? skills[s.skillPos + 1] : null;
    }

    static ActorState findSkill(int category, int index) {
        // A linear search. For a branch's first skill, index - 1 matches nothing and returns null,
        // which callers read as no prerequisite.
        for (int i = 0; i < count; i++) {
            if (skills[i].category == category && skills[i].index == index)
                return skills[i];
        }
        return null;
    }

    static int[] skillOffset(int from, int to) {
        int[] d = new int[2];
        // Gives the pixel distance from node from to node to: one column right and one row down
        // gives {28, 26}.
        d[0] = (skills[to].index - skills[from].index) * GAP_X;
        d[1] = (skills[to].category - skills[from].category) * GAP_Y;
        return d;
    }

    /**
     * A null entry in p.skills means the skill is not learned. This method does not check whether
     * the skill is already learned.
     */
    static boolean canLearnSkill(PlayerCharacter p, int pos) {
        ActorState s = skills[pos];
        ActorState pre = findSkill(s.category, s.index - 1);
        if (pre != null && p.skills[pre.skillPos] == null)
            return false;
        return p.playerLevel >= s.requiredLevel;
    }

    static String describeSkill(PlayerCharacter p, ActorState s) {
        int lv = p.skills[s.skillPos] == null ? 0 : p.skills[s.skillPos].skillLevel;
        // n is the number of upgrades past level 1, and 0 when the skill is unlearned.
        int n = lv > 0 ? lv - 1 : 0;
        // Builds markup for wrapText and drawText: '@' starts colour A, '/' returns to the default
        // colour and '&' ends a line.
        StringBuffer b = new StringBuffer("@");
        b.append(s.name);
        b.append("/&@等级：/");
        if (lv == 0)
            b.append("未修炼");
        else
            b.append(lv);
        b.append("&");
        if (s.effectType == -1) {
            b.append("*被动技能/&@");
            b.append(attributeNames[s.offsets[0]]);
            b.append("：/+");
            b.append(lv == 0 ? s.offsets[1] : s.offsets[1] + s.offsets[2] * n);
            b.append("&@每级：/+");
            b.append(s.offsets[2]);
            b.append("&");
        } else {
            b.append("@伤害：/");
            // Damage and cost grow by half their base, rounded down, for each upgrade: a base
            // damage of 25 at level 3 shows 25 + 12 * 2 = 49.
            b.append(s.baseDamage + (s.baseDamage / 2) * n);
            b.append("&@消耗");
            b.append(s.costType == 0 ? "血量" : "魔量");
            b.append("：/");
            b.append(s.baseCost + (s.baseCost / 2) * n);
            b.append("&@冷却：/");
            // Computes ticks times 60 divided by 1000, truncated, so 84 ticks show 5.
            b.append(s.cooldownTicks * 60 / 1000);
            b.append("秒&");
        }
        b.append("#需要等级：/");
        b.append(s.requiredLevel);
        b.append("&");
        ActorState pre = findSkill(s.category, s.index - 1);
        if (pre != null) {
            b.append("#需要技能：/");
            b.append(pre.name);
            b.append("&");
        }
        return b.toString();
    }

    static void drawSkill(PlayerCharacter p, int cursor, Graphics g, int x, int y, int w, int h, int[] centre) {
        // The caller's clip is saved and restored at the end, so nodes scrolled out of the area
        // are cut off without affecting later drawing.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(x, y, w, h);
        ActorState cur = skills[cursor];
        for (int i = 0; i < count; i++) {
            ActorState s = skills[i];
            // Nodes are placed relative to the cursor's node, which keeps the cursor at the centre
            // as the tree scrolls.
            int nx = centre[0] + (s.index - cur.index) * GAP_X;
            int ny = centre[1] + (s.category - cur.category) * GAP_Y;
            boolean learned = p.skills[i] != null;
            // Draws a connector from the right edge of the previous column's node to just left of
            // this node, at mid height; first-column nodes have none.
            if (s.index > 0) {
                g.setColor(learned ? 0xFFFFFF : 0x808080);
                g.drawLine(nx - GAP_X + ICON, ny + ICON / 2, nx - 1, ny + ICON / 2);
            }
            g.setColor(learned ? branchColors[s.category] : 0x505050);
            g.fillRect(nx, ny, ICON, ICON);
            // Learned nodes get a white border, unlearned but learnable ones a border in their
            // branch colour, and locked ones no border.
            if (learned) {
                g.setColor(0xFFFFFF);
                g.drawRect(nx, ny, ICON - 1, ICON - 1);
            } else if (canLearnSkill(p, i)) {
                g.setColor(branchColors[s.category]);
                g.drawRect(nx, ny, ICON - 1, ICON - 1);
            }
            if (i == cursor) {
                g.setColor(0xFFFF00);
                g.drawRect(nx - 2, ny - 2, ICON + 3, ICON + 3);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }
}
