/*
 * Saves and loads the player and world state, one RecordStore per slot named "save" plus the slot
 * number, with everything in record 1. The record starts with a UTF title. After it come
 * length-prefixed int arrays, counts and booleans in a fixed order: header stats, inventory,
 * equipment, skills, skill bonuses, slots, tasks, globals, world vectors, kill counts and the
 * three doubling flags. loadSlot reads fields back in exactly the order saveSlot writes them, so
 * any change must be made on both sides. readLabels parses only the leading title, for the slot
 * menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

//存档: 每个存档位一个 RecordStore ("save0".."save2"), 记录1 = 标题 + 游戏状态
public class GameSaveManager {
    /**
     * Shown for any slot whose store is missing or whose title cannot be read.
     */
    static final String[] EMPTY = { "存档一 空", "存档二 空", "存档三 空" };
    GameScreen game;
    GameCanvas canvas;

    public GameSaveManager(GameScreen game, GameCanvas canvas) {
        this.game = game;
        this.canvas = canvas;
    }

    //三个存档位的标题 (空的以"空"结尾)
    static String[] readLabels() {
        String[] labels = new String[3];
        for (int i = 0; i < 3; i++) {
            labels[i] = EMPTY[i];
            byte[] b = readRecord(i);
            if (b != null) {
                try {
                    // Only the leading UTF title is parsed; the rest of the record is ignored
                    // here.
                    labels[i] = new DataInputStream(new ByteArrayInputStream(b)).readUTF();
                } catch (IOException e) {
                }
            }
        }
        return labels;
    }

    static byte[] readRecord(int slot) {
        try {
            // createIfNecessary is false, so a slot never saved throws, and the method returns
            // null.
            RecordStore rs = RecordStore.openRecordStore("save" + slot, false);
            byte[] b = rs.getRecord(1);
            rs.closeRecordStore();
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    //写不进去 (存储满等) 时返回 false
    boolean saveSlot(int slot) {
        PlayerCharacter p = game.player;
        // The title becomes the slot label, e.g. a map named "村庄" at level 7 gives "村庄 Lv7".
        String title = (game.mapName == null ? "存档" : game.mapName) + " Lv" + p.playerLevel;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(title);
            // The array positions matter to loadSlot: 23 and 24 are hp and mp, restored last; 25
            // and 26 are x and y; 27 is getFacing(), which is read back into direction.
            writeInts(out, new int[] { p.playerLevel, p.strength, p.agility, p.intellect, p.spirit, p.maxEnergy,
                    p.energy, p.energyBase, p.skillPointBonus, p.baseStrength, p.baseAgility, p.baseIntellect,
                    p.baseSpirit, p.baseDodge, p.attackFactor, p.hpFactor, p.defenseFactor, p.magicFactor,
                    p.manaFactor, p.resistFactor, p.skillPoints, p.experience, p.nextLevelExp, p.hp,
                    p.mp, p.x, p.y, p.getFacing(), p.selected });
            // The item count comes first so that the loader knows how many items to read.
            out.writeInt(p.inventory.size());
            for (int i = 0; i < p.inventory.size(); i++) {
                writeItem(out, (Item) p.inventory.elementAt(i));
            }
            // Six equipment slots, each with a presence flag followed by the item only when the
            // slot is filled.
            for (int i = 0; i < 6; i++) {
                out.writeBoolean(p.equipped[i] != null);
                if (p.equipped[i] != null) {
                    writeItem(out, p.equipped[i]);
                }
            }
            //技能: 种类, 编号, 等级
            for (int i = 0; i < p.skills.length; i++) {
                out.writeBoolean(p.skills[i] != null);
                if (p.skills[i] != null) {
                    // Four ints per skill; loadSlot rebuilds the skill as new ListView(game, type,
                    // level, bonus) and then sets skillLevel.
                    writeInts(out, new int[] { p.skills[i].type, p.skills[i].level, p.skills[i].bonus,
                            p.skills[i].skillLevel });
                }
            }
            SkillSystem s = game.skillSystem;
            writeInts(out, new int[] { s.maxHpBonus, s.maxMpBonus, s.attackBonus, s.defenseBonus, s.magicAttackBonus, s.magicDefenseBonus, s.luckBonus });
            writeInts(out, p.skillSlots);
            writeInts(out, p.autoSlots[0]);
            writeInts(out, p.autoSlots[1]);
            writeInts(out, p.cooldowns);
            // No task count is written, so a save matches only a TaskConfig.tasks array of the
            // same length.
            for (int i = 0; i < TaskConfig.tasks.length; i++) {
                out.writeInt(TaskConfig.tasks[i].stage);
                out.writeBoolean(TaskConfig.tasks[i].finished);
            }
            // Static globals: money, map number, playthrough and the COUNTTIME countdown.
            writeInts(out, new int[] { GameScreen.money, GameScreen.currentLevel, GameCanvas.playthrough, game.timerTicks });
            writeRows(out, game.removedObjects);
            writeRows(out, game.openedBoxes);
            writeRows(out, game.monsterDrops);
            writeRows(out, game.npcTaskMarks);
            writeInts(out, game.disabledBranches);
            out.writeInt(game.killCounts.length);
            for (int i = 0; i < game.killCounts.length; i++) {
                writeInts(out, game.killCounts[i]);
            }
            out.writeBoolean(HardToDiePayment.expDoubled);
            out.writeBoolean(HardToDiePayment.moneyDoubled);
            out.writeBoolean(HardToDiePayment.dropRateDoubled);
            byte[] b = bytes.toByteArray();
            // createIfNecessary is true. An empty store gets record 1 added, and later saves
            // overwrite record 1.
            RecordStore rs = RecordStore.openRecordStore("save" + slot, true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(b, 0, b.length);
                } else {
                    rs.setRecord(1, b, 0, b.length);
                }
            } finally {
                // The store is closed even when the write throws; the exception then reaches the
                // outer catch and the method returns false.
                rs.closeRecordStore();
            }
            // The menu label changes only after the record was written.
            canvas.labels[slot] = title;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //读档: 覆盖新建的主角和世界状态 (地图由 GameScreen 之后载入, 主角站在读出的 x/y)
    boolean loadSlot(int slot) {
        // Runs on a freshly built player from newPlayer; a slot with no record leaves that player
        // unchanged.
        byte[] b = readRecord(slot);
        if (b == null) {
            return false;
        }
        PlayerCharacter p = game.player;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            // The title is skipped; it matters only to readLabels.
            in.readUTF();
            int[] h = readInts(in);
            p.playerLevel = h[0];
            p.strength = h[1];
            p.agility = h[2];
            p.intellect = h[3];
            p.spirit = h[4];
            p.maxEnergy = h[5];
            p.energy = h[6];
            p.energyBase = h[7];
            p.skillPointBonus = h[8];
            p.baseStrength = h[9];
            p.baseAgility = h[10];
            p.baseIntellect = h[11];
            p.baseSpirit = h[12];
            p.baseDodge = h[13];
            p.attackFactor = h[14];
            p.hpFactor = h[15];
            p.defenseFactor = h[16];
            p.magicFactor = h[17];
            p.manaFactor = h[18];
            p.resistFactor = h[19];
            p.skillPoints = h[20];
            p.experience = h[21];
            p.nextLevelExp = h[22];
            // h[23] and h[24] are skipped here and applied after recalcMax.
            p.x = h[25];
            p.y = h[26];
            p.direction = h[27];
            p.selected = h[28];
            p.inventory.removeAllElements();
            for (int n = in.readInt(); n > 0; n--) {
                p.inventory.addElement(readItem(in));
            }
            for (int i = 0; i < 6; i++) {
                p.equipped[i] = in.readBoolean() ? readItem(in) : null;
            }
            for (int i = 0; i < p.skills.length; i++) {
                p.skills[i] = null;
                if (in.readBoolean()) {
                    int[] k = readInts(in);
                    // Each skill is rebuilt and its stat effects applied again through applyStats.
                    p.skills[i] = new ListView(game, (byte) k[0], k[1], k[2]);
                    p.skills[i].skillLevel = k[3];
                    game.skillSystem.applyStats(p.skills[i]);
                }
            }
            int[] a = readInts(in);
            SkillSystem s = game.skillSystem;
            s.maxHpBonus = a[0];
            s.maxMpBonus = a[1];
            s.attackBonus = a[2];
            s.defenseBonus = a[3];
            s.magicAttackBonus = a[4];
            s.magicDefenseBonus = a[5];
            s.luckBonus = a[6];
            // These arrays take the saved lengths, not the sizes the new player was built with.
            p.skillSlots = readInts(in);
            p.autoSlots[0] = readInts(in);
            p.autoSlots[1] = readInts(in);
            p.cooldowns = readInts(in);
            for (int i = 0; i < TaskConfig.tasks.length; i++) {
                TaskConfig.tasks[i].stage = in.readInt();
                TaskConfig.tasks[i].finished = in.readBoolean();
            }
            a = readInts(in);
            GameScreen.money = a[0];
            GameScreen.currentLevel = a[1];
            GameCanvas.playthrough = a[2];
            game.timerTicks = a[3];
            game.removedObjects = readRows(in);
            game.openedBoxes = readRows(in);
            game.monsterDrops = readRows(in);
            game.npcTaskMarks = readRows(in);
            game.disabledBranches = readInts(in);
            // The kill-count table is sized by the stored row count, and each row is a {monster
            // type, count} pair.
            game.killCounts = new int[in.readInt()][];
            for (int i = 0; i < game.killCounts.length; i++) {
                game.killCounts[i] = readInts(in);
            }
            HardToDiePayment.expDoubled = in.readBoolean();
            HardToDiePayment.moneyDoubled = in.readBoolean();
            HardToDiePayment.dropRateDoubled = in.readBoolean();
            //宠物加成由 equipped[5] 重建
            p.mountEffect = null;
            p.mountTier = 0;
            // recalcMax runs after the equipment, skills and mount fields are restored. hp and mp
            // are set after it, so the saved values are what remain.
            p.recalcMax();
            p.hp = h[23];
            p.mp = h[24];
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static void writeItem(DataOutputStream out, Item it) throws IOException {
        // Stored as four ints; readItem rebuilds the item with createItemInstance(type, variant)
        // and then sets quantity and count.
        writeInts(out, new int[] { it.type, it.variant, it.quantity, it.count });
    }

    static Item readItem(DataInputStream in) throws IOException {
        int[] v = readInts(in);
        Item it = ItemData.createItemInstance(v[0], v[1]);
        it.quantity = v[2];
        it.count = v[3];
        return it;
    }

    static void writeInts(DataOutputStream out, int[] v) throws IOException {
        // Written as a length followed by the values: {3, 9} becomes 2, 3, 9, which is 12 bytes.
        out.writeInt(v.length);
        for (int i = 0; i < v.length; i++) {
            out.writeInt(v[i]);
        }
    }

    static int[] readInts(DataInputStream in) throws IOException {
        // The array is allocated at the length read from the stream, so an empty array round-trips
        // as a single 0.
        int[] v = new int[in.readInt()];
        for (int i = 0; i < v.length; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    //Vector 中每行是 int[]
    static void writeRows(DataOutputStream out, Vector rows) throws IOException {
        // The row count comes first, then each row as a length-prefixed int array.
        out.writeInt(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            writeInts(out, (int[]) rows.elementAt(i));
        }
    }

    static Vector readRows(DataInputStream in) throws IOException {
        Vector rows = new Vector();
        for (int n = in.readInt(); n > 0; n--) {
            rows.addElement(readInts(in));
        }
        return rows;
    }
}
