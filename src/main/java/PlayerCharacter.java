/*
 * Holds the player's stats, equipment, inventory and skill quick slots, and keeps the derived
 * combat values in step with them. recalcMax rebuilds attack, defense, magic values, max HP/MP and
 * dodge from the primary stats times their factors, then adds equipment and skill-system buffs on
 * top; several stat-changing methods end by calling it. Spending stat points is staged: beginTurn
 * checkpoints energy, changeStat moves points into per-stat bonuses, and rollbackBonuses undoes
 * everything since that checkpoint. Stackable items are kept in stacks of at most 50, and the two
 * auto-use slots draw from the inventory when HP or MP run low.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerCharacter extends Ghost{
    /**
     * The strength, agility, intellect and spirit bonus fields hold only the points spent since
     * the last beginTurn, and are never negative after changeStat returns.
     */
    public int playerLevel, strength, agility, intellect, spirit, dodge, maxEnergy, energy, strengthBonus, agilityBonus, intellectBonus, spiritBonus;
    public int energyBase = 0, skillPointBonus = 0;
    public int baseStrength, baseAgility, baseIntellect, baseSpirit, baseDodge;
    public int attackFactor, hpFactor, defenseFactor, magicFactor, manaFactor, resistFactor;
    /**
     * Indexes into equipped; an item's slot is its type, with every type above 5 folded into slot
     * 5.
     */
    public final int slotWeapon = 0, slotArmor = 1, slotHelmet = 2, slotBoots = 3, slotRing = 4, slotCharm = 5;
    public Vector inventory = new Vector(10, 5);
    /**
     * Slots 0 to 4 add their item stats directly; slot 5 works through mountEffect and mountTier
     * instead.
     */
    public Item[] equipped = new Item[6];
    /**
     * 0, 1 or 2, set from the slot-5 item's variant; autoAct uses it to unlock routes 5 and 6.
     */
    public int mountTier = 0;
    boolean dirty2 = false;
    public EquipBonus mountEffect = null;
    public Animation sprite = null;
    public int skillPoints;
    public Creature target;
    public boolean leveledUp = false, ready = false;
    public boolean defeated = false, blocked = false;
    public boolean damaged = false;
    public int damagedTicks = 0;
    /**
     * Each entry is an index into skills, or -1 when the slot is empty; useSkill maps four action
     * codes onto them in order.
     */
    int[] skillSlots = {-1, -1, -1, -1}; /* action-mapped skill quick slots */
    /**
     * Each row is {type, variant} of the item bound to that auto slot, with -1 meaning unbound.
     */
    int[][] autoSlots = {{-1, -1}, {-1, -1}}; /* auto-use item slots */
    int[] cooldowns = new int[TaskConfig.sideCount];
    int selected = -1;
    boolean critical = false;
    public ListView[] skills = new ListView[SkillTable.count];
    boolean skillActive = false;
    /**
     * The newest value is at index 0 and the oldest falls off the end; -1 marks a position not yet
     * filled.
     */
    int[] recentDamage = {-1, -1, -1};
    int hitCount = 0;

    public PlayerCharacter(GameScreen game, byte type, int id, int x, int y){
        super(game, type, id, x, y, 1, 1);
    }

    /**
     * Loads the animation on the first call only, then replaces its images with those of sprite
     * (0, 1) from the sprite loader, so later calls return the same cached object.
     */
    public Animation getSprite(){
        if (sprite != null) return sprite;
        sprite = new Animation("/mans/mainMan2.ani");
        sprite.image = null;
        sprite.altImage = null;
        sprite.image = game.spriteLoader.getSprite(0, 1).image;
        sprite.altImage = game.spriteLoader.getSprite(0, 1).altImage;
        return sprite;
    }

    /**
     * Equipment is cleared before restoreBase runs recalcMax, so the rebuilt maxima carry no item
     * stats; HP and MP are then filled to those fresh maxima.
     */
    public void reset(){
        mountEffect = null;
        inventory.removeAllElements();
        target = null;
        for (int i = 0; i < 6; i++){
            equipped[i] = null;
            if (i < 4) skillSlots[i] = -1;
            if (i < 2) {autoSlots[i][0] = -1; autoSlots[i][1] = -1;}
        }
        restoreBase();
        recalcMax();
        onHook();
        nextLevelExp = expForLevel(playerLevel);
        hp = maxHp;
        mp = maxMp;
        experience = 0;
    }

    /**
     * Level-up fires only when experience goes strictly above nextLevelExp; levelUp sets
     * experience back to 0, so any amount past the threshold is not kept. Each gain is also pushed
     * into recentDamage.
     */
    public void addExperience(int exp){
        experience += exp;
        recordDamage(exp);
        if (experience > nextLevelExp){
            effectTime = 0; effectId = -99;
            animation = new Animation("/up.ani");
            levelUp();
        }
    }

    public void refresh(){
        recalcMax();
        nextLevelExp = expForLevel(playerLevel);
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * Cast order: the action code picks a quick slot, then the skill must be off cooldown, active
     * and affordable; only after paying does it start the cooldown, set the casting pose and
     * route, and hand the skill to the skill system.
     */
    public void useSkill(int action){
        // Checks game.player rather than this instance; a direction of 8 or more blocks casting.
        if (game.player.direction >= 8) return;
        if (casting) return;
        int slot = -1; int i = 0;
        switch (action){
        case 256: if (skillSlots[0] != -1){slot = skillSlots[0]; i = 0;} break;
        case 1024: if (skillSlots[1] != -1){slot = skillSlots[1]; i = 1;} break;
        case 16384: if (skillSlots[2] != -1){slot = skillSlots[2]; i = 2;} break;
        case 65536: if (skillSlots[3] != -1){slot = skillSlots[3]; i = 3;} break;
        default: break;
        }
        if (slot == -1){
            game.addTip("请准备好技能");
            return;
        }
        ListView sk = skills[slot];
        if (sk.cooldown != 0){
            game.addTip("技能还未准备好");
            return;
        }
        ActorState sd = SkillTable.getSkill(skills[slot].level);
        if (sd.effectType == -1){
            game.addTip("被动技能无法发动");
            return;
        }
        // Set before the cost check, so it stays true even when the cost can't be paid.
        skillActive = true;
        boolean valid = false;
        if (sd.costType == 0){
            // The pool must be strictly greater than the cost, so a skill can never bring HP or MP
            // to zero: with hp 50 and cost 50 it is refused.
            if (game.player.hp > skills[slot].cost){
                game.player.hp -= skills[slot].cost;
                valid = true;
                } else game.addTip("血量不足");
        } else {
            if (game.player.mp > skills[slot].cost){
                game.player.mp -= skills[slot].cost;
                valid = true;
            } else game.addTip("魔力不足");
        }
        if (valid == false) return;
        skills[slot].cooldown = sd.cooldownTicks;
        casting = true;
        // Effect types 0, 1 and 2 pick routes 9, 10 and 11; any other active type uses 12. Type -1
        // has already returned above.
        setDirection(getFacing(), 7, 1);
        if (sd.effectType == 0) setRoute(getFacing(), 9, 1);
        else if (sd.effectType == 1) setRoute(getFacing(), 10, 1);
        else if (sd.effectType == 2) setRoute(getFacing(), 11, 1);
        else setRoute(getFacing(), 12, 1);
        game.skillSystem.spawnSkill(skills[slot], this);
    }

    /**
     * Returns the HP actually lost, or 0 when already dead, dodged, zeroed, or fully absorbed by
     * shieldBuff.
     */
    public int takeDamage(int power, boolean physical){
        if (hp <= 0) return 0;
        int a2 = 0;
        if (physical){
            // Example: power 100, defense 30 and no buff give 70 before the spread step below.
            a2 = power - defense - defenseBuff;
        } else {
            a2 = power - magicDefense - magicDefenseBuff;
        }
        // Adds a spread from -power/10 upward: for power 100 this is -10 + random(20), so the 70
        // above becomes 60 plus the draw.
        a2 += -(power/10) + ImageUtil.random(power/5);
        int chance = ImageUtil.random(100);
        // One roll out of 100 sets three bands: below dodge/10 the hit is nullified, below dodge
        // it loses a third. With dodge 40, rolls 0 to 3 nullify and 4 to 39 turn 60 into 40.
        if (chance < dodge/10){
            a2 = 0;
        } else if (chance < dodge){
            a2 -= a2/3;
        }
        // A second, independent roll can still cancel the hit when it lands below dodge/3.
        if (ImageUtil.random(100) < dodge/3) a2 = 0;
        if (a2 > 0){
            chance = ImageUtil.random(100);
            // A 30 in 100 roll adds a third and sets critical, which callers can read after the
            // call: 60 becomes 80.
            if (chance < 30) {a2 += a2/3; critical = true;} else critical = false;
            if (a2 < 0) a2 = 0;
            // The shield soaks damage first; whatever it can't cover goes through to HP and
            // empties it.
            if (shieldBuff >= a2) {
                shieldBuff -= a2;
                return 0;
            } else if (shieldBuff < a2){
                a2 -= shieldBuff;
                shieldBuff = 0;
                }
            hp -= a2;
            if (hp < 0) hp = 0;
            else {
                damaged = true;
                damagedTicks = 0;
                }
            return a2;
            } else return 0;
    }

    public void restoreAll(){
        looping = false;
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * delta is taken from energy and added to one primary stat (0 strength, 1 agility, 2
     * intellect, 3 spirit); a negative delta refunds points.
     */
    public void changeStat(int type, int delta){
        energy -= delta;
        // If energy would fall below 0 or rise above the maxEnergy checkpoint, it is clamped and
        // the method returns without touching any stat.
        if (energy < 0){
            energy = 0; return;
        } else if (energy > maxEnergy){
            energy = maxEnergy; return;
        }
        switch (type){
        case 0: strengthBonus += delta;
            // Points can only be taken back as far as they were spent since beginTurn: the bonus
            // would go negative, so both the bonus and the energy change are reverted.
            if (strengthBonus < 0) {
                strengthBonus -= delta;
                energy += delta;
                return;
            }
            strength += delta; break;
        case 1: agilityBonus += delta;
            if (agilityBonus < 0) {
                agilityBonus -= delta;
                energy += delta;
                return;
            }
            agility += delta; break;
        case 2: intellectBonus += delta;
            if (intellectBonus < 0) {
                intellectBonus -= delta;
                energy += delta;
                return;
            }
            intellect += delta; break;
        case 3: spiritBonus += delta;
            if (spiritBonus < 0) {
                spiritBonus -= delta;
                energy += delta;
                return;
            }
            spirit += delta; break;
        default: break;
        }
        recalcMax();
    }

    /**
     * Checkpoints the current energy as the cap for changeStat and zeroes the bonuses, so later
     * bonuses measure only what is spent from here on.
     */
    public void beginTurn(){
        maxEnergy = energy;
        strengthBonus = 0;
        agilityBonus = 0;
        intellectBonus = 0;
        spiritBonus = 0;
    }

    /**
     * Undoes every changeStat since beginTurn by refunding energy to the checkpoint and removing
     * each bonus from its stat.
     */
    public void rollbackBonuses(){
        energy = maxEnergy;
        strength -= strengthBonus;
        strengthBonus = 0;
        agility -= agilityBonus;
        agilityBonus = 0;
        intellect -= intellectBonus;
        intellectBonus = 0;
        spirit -= spiritBonus;
        spiritBonus = 0;
        recalcMax();
    }

    public boolean hasBonus(){
        if (strengthBonus != 0) return true;
        if (agilityBonus != 0) return true;
        if (intellectBonus != 0) return true;
        if (spiritBonus != 0) return true;
        return false;
    }

    /**
     * Adds onto values recalcMax has just rebuilt; called on its own, it would count the buffs
     * twice. The skill system's luck bonus goes into dodge.
     */
    public void applyBuffs(){
        maxHp += game.skillSystem.maxHpBonus;
        maxMp += game.skillSystem.maxMpBonus;
        attack += game.skillSystem.attackBonus;
        defense += game.skillSystem.defenseBonus;
        magicAttack += game.skillSystem.magicAttackBonus;
        magicDefense += game.skillSystem.magicDefenseBonus;
        dodge += game.skillSystem.luckBonus;
    }

    /**
     * Stops before the last index, so slots 0 to 4 add their item stats while slot 5 works only
     * through mountEffect.
     */
    public void applyEquipment(){
        for (int i = 0; i < equipped.length-1; i++){
            if (equipped[i] != null){
                maxHp += ItemData.getItemStat(equipped[i], 0);
                maxMp += ItemData.getItemStat(equipped[i], 1);
                attack += ItemData.getItemStat(equipped[i], 2);
                defense += ItemData.getItemStat(equipped[i], 3);
                magicAttack += ItemData.getItemStat(equipped[i], 4);
                magicDefense += ItemData.getItemStat(equipped[i], 5);
                dodge += ItemData.getItemStat(equipped[i], 6);
            }
        }
        if (equipped[5] != null){
            // The effect and tier are built only when no effect exists yet; after that, each call
            // just refreshes the existing effect's stats.
            if (mountEffect == null) {
                mountEffect = new EquipBonus(game, (byte)ItemData.getItemSpecOf(equipped[5]).element, 0, x, y, getFacing());
                if (equipped[5].variant == 0) mountTier = 0;
                else if (equipped[5].variant >= 10) mountTier = 2;
                else mountTier = 1;
            }
            mountEffect.refreshStats();
        } else {
            // An empty slot 5 drops the effect and sets the tier back to 0.
            mountEffect = null; mountTier = 0;
        }
    }

    /**
     * Also clears the skill quick slots and every entry of skills, so skills must be filled in
     * again after this call.
     */
    public void restoreBase(){
        skillSlots[0] = -1; skillSlots[1] = -1; skillSlots[2] = -1; skillSlots[3] = -1;
        strength = baseStrength;
        agility = baseAgility;
        intellect = baseIntellect;
        spirit = baseSpirit;
        dodge = baseDodge;
        if (game.rankEnabled){
            // With ranking on, energy is 5 per level plus energyBase, and skill points are one per
            // level plus skillPointBonus: level 3 with energyBase 2 gives 17 energy and 3 points.
            maxEnergy = playerLevel*5 + energyBase;
            energy = maxEnergy;
            skillPoints = playerLevel + skillPointBonus;
        }
        if (skills != null) for (int i = 0; i < skills.length; i++) skills[i] = null;
        recalcMax();
    }

    /**
     * Shifts the three-entry history down by one and puts d at the front.
     */
    public void recordDamage(int d){
        for (int i = 2; i > 0; i--) recentDamage[i] = recentDamage[i-1];
        recentDamage[0] = d;
    }

    /**
     * Sets HP and MP to the current maxima without calling recalcMax, so level-based values change
     * only on the next recalc.
     */
    public void levelUp(){
        playerLevel++; maxEnergy += 5; energy = maxEnergy; skillPoints++;
        nextLevelExp = expForLevel(playerLevel);
        experience = 0; hp = maxHp; mp = maxMp;
        leveledUp = true;
    }

    /**
     * Compounds 10% per level with integer division, capped at 9999: baseExp 100 at level 3 gives
     * 110, then 121, then 133.
     */
    public int expForLevel(int level){
        int exp = this.baseExp;
        for (int i = 0; i < level; i++) exp += exp/10;
        if (exp > 9999) exp = 9999;
        return exp;
    }

    /**
     * Order matters: base values are rebuilt from scratch before equipment and buffs are added.
     * Agility feeds both max HP and defense, and spirit feeds both max MP and magic defense.
     */
    public void recalcMax(){
        maxHp = agility*hpFactor;
        maxMp = spirit*manaFactor;
        attack = strength*attackFactor;
        defense = agility*defenseFactor;
        magicAttack = intellect*magicFactor;
        magicDefense = spirit*resistFactor;
        dodge = baseDodge;
        applyEquipment();
        applyBuffs();
        // HP and MP are only lowered here, never raised, when the maxima shrink.
        if (hp > maxHp) hp = maxHp;
        if (mp > maxMp) mp = maxMp;
    }

    /**
     * Draws "+bonus" next to a primary stat only while points spent since beginTurn are still
     * pending for it.
     */
    public void drawBonus(Graphics g, Image favicon, int a, int x, int y){
        switch (a){
        case 0: if (strengthBonus != 0)
            ImageUtil.drawText(g, favicon, x, y, "+"+strengthBonus, 1, false);
            break;
        case 1: if (agilityBonus != 0)
            ImageUtil.drawText(g, favicon, x, y, "+"+agilityBonus, 1, false);
            break;
        case 2: if (intellectBonus != 0)
            ImageUtil.drawText(g, favicon, x, y, "+"+intellectBonus, 1, false);
            break;
        case 3: if (spiritBonus != 0)
            ImageUtil.drawText(g, favicon, x, y, "+"+spiritBonus, 1, false);
            break;
        default: break;
        }
    }

    /**
     * Shows how item would change stat a compared with what is equipped in the same slot; stat a
     * reads ItemData index a+2, so a=0 is attack.
     */
    public void drawItemDelta(Graphics g, int a, Item item, int x, int y, boolean plus){
        if (item == null) return;
        String s = "";
        int a2 = ItemData.getItemStat(item, a+2);
        int slot = item.type > 5 ? 5 : item.type;
        // Example: new attack 12 against an equipped 8 draws "+4" in style 1; 5 against 8 draws
        // "3" after a "-" sign in style 2.
        if (equipped[slot] != null) a2 -= ItemData.getItemStat(equipped[slot], a+2);
        int x2 = 1;
        if (a2 < 0){
            s = "-";
            a2 *= -1;
            x2 = 2;
        } else if (a2 > 0){
            s = "+";
        }
        if (!s.equals("")){
            // With plus set, the sign is dropped but the colour style is kept; a zero difference
            // draws nothing.
            if (plus) s = "";
            ImageUtil.drawText(g, x, y, s+a2, x2, false);
        }
    }

    public void drawStat(Graphics g, Image favicon, int a, int x, int y, int x2){
        switch (a){
        // Primary stats with a pending bonus are drawn in style 2 instead of the caller's style.
        case 0: ImageUtil.drawText(g, favicon, x, y, strength+"", strengthBonus == 0 ? x2 : 2, false); break;
        case 1: ImageUtil.drawText(g, favicon, x, y, agility+"", agilityBonus == 0 ? x2 : 2, false); break;
        case 2: ImageUtil.drawText(g, favicon, x, y, intellect+"", intellectBonus == 0 ? x2 : 2, false); break;
        case 3: ImageUtil.drawText(g, favicon, x, y, spirit+"", spiritBonus == 0 ? x2 : 2, false); break;
        case 4: ImageUtil.drawText(g, favicon, x, y, energy+"", x2, false); break;
        case 5: ImageUtil.drawText(g, favicon, x, y, attack+"", x2, false); break;
        case 6: ImageUtil.drawText(g, favicon, x, y, defense+"", x2, false); break;
        case 7: ImageUtil.drawText(g, favicon, x, y, magicAttack+"", x2, false); break;
        case 8: ImageUtil.drawText(g, favicon, x, y, magicDefense+"", x2, false); break;
        case 9: ImageUtil.drawText(g, favicon, x, y, dodge+"", x2, false); break;
        case 10: ImageUtil.drawText(g, favicon, x, y, skillPoints+"", x2, false); break;
        default: break;
        }
    }

    /**
     * Uses the same index order as drawStat and gives ImageUtil.digitCount of that stat, or 1 for
     * an unknown index.
     */
    public int statValue(int a){
        switch (a){
        case 0: return ImageUtil.digitCount(strength);
        case 1: return ImageUtil.digitCount(agility);
        case 2: return ImageUtil.digitCount(intellect);
        case 3: return ImageUtil.digitCount(spirit);
        case 4: return ImageUtil.digitCount(energy);
        case 5: return ImageUtil.digitCount(attack);
        case 6: return ImageUtil.digitCount(defense);
        case 7: return ImageUtil.digitCount(magicAttack);
        case 8: return ImageUtil.digitCount(magicDefense);
        case 9: return ImageUtil.digitCount(dodge);
        case 10: return ImageUtil.digitCount(skillPoints);
        default: return 1;
        }
    }

    public void onHook(){}

    /**
     * Adds the quantities of every stack whose type and variant match, so split stacks are counted
     * together.
     */
    public int countItem(Item item){
        int a = 0;
        int size = inventory.size();
        Item item2 = null;
        for (int i = 0; i < size; i++){
            item2 = (Item) inventory.elementAt(i);
            if (item2.type == item.type && item2.variant == item.variant) a += item2.quantity;
        }
        return a;
    }

    /**
     * Takes a off each matching stack's quantity and succeeds as soon as it reaches 0 or below. If
     * nothing matches, the result is false even when a is 0.
     */
    public boolean hasItem(int type, int variant, int a){
        int a2 = 0;
        int size = inventory.size();
        Item item = null;
        for (int i = 0; i < size; i++){
            item = (Item) inventory.elementAt(i);
            if (item.type == type && item.variant == variant){
                a -= item.quantity;
                if (a <= 0) return true;
            }
        }
        return false;
    }

    public boolean removeItemAt(int i){
        return consumeItem((Item) inventory.elementAt(i));
    }

    /**
     * Column 0 and 2 kinds are held one per entry, so the whole first match is removed; other
     * kinds lose one from the first matching stack, which is dropped once it is empty.
     */
    public boolean consumeItem(Item item){
        int size = inventory.size();
        for (int i = 0; i < size; i++){
            Item item2 = (Item) inventory.elementAt(i);
            if (item2.type == item.type && item2.variant == item.variant){
                if (ItemData.itemTypes[item2.type].column == 0 || ItemData.itemTypes[item2.type].column == 2){
                    inventory.removeElementAt(i);
                    return true;
                } else {
                    item2.quantity--;
                    if (item2.quantity <= 0) inventory.removeElementAt(i);
                    return true;
                }
            }
        }
        return false;
    }

    /* a == -99 consumes every matching item */
    public boolean consumeItems(int type, int variant, int a){
        int a2 = 0;
        int size = inventory.size();
        Item item = null;
        int i = 0;
        // i advances only past non-matching entries. After a match it stays put, so the same stack
        // is decremented again until it is removed or a reaches 0; with -99 the method goes on
        // until every match is gone.
        while (i < size){
            item = (Item) inventory.elementAt(i);
            if (item.type == type && item.variant == variant){
                if (ItemData.itemTypes[item.type].column == 0 || ItemData.itemTypes[item.type].column == 2){
                    inventory.removeElementAt(i);
                    if (a != -99) a--;
                } else {
                    item.quantity--;
                    if (a != -99) a--;
                    if (item.quantity <= 0) inventory.removeElementAt(i);
                }
                // size is re-read because removing an entry shifts the later ones down.
                size = inventory.size();
                if (a <= 0 && a != -99) return true;
                continue;
            }
            i++;
        }
        // With -99 the result is always true, even if nothing matched; otherwise false means fewer
        // than a were found.
        if (a == -99) return true;
        else return false;
    }

    /**
     * Column 0 and 2 kinds are appended as they are. Stackable kinds fill the first matching stack
     * that holds fewer than 50, and any overflow goes into new stacks of at most 50. item's own
     * quantity is used up along the way, and for stackable kinds item itself is never put in the
     * inventory.
     */
    public void addItem(Item item){
        if (ItemData.itemTypes[item.type].column == 0 || ItemData.itemTypes[item.type].column == 2){
            inventory.addElement(item);
            return;
        }
        int size = inventory.size();
        for (int i = 0; i < size; i++){
            Item item2 = (Item) inventory.elementAt(i);
            if (item.type == item2.type && item.variant == item2.variant){
                if (item2.quantity < 50){
                    item2.quantity += item.quantity;
                    if (item2.quantity <= 50) return;
                    else {
                        // Example: a stack of 45 plus 12 becomes 57, so the stack is capped at 50
                        // and the remaining 7 go to a new stack below.
                        item.quantity = item2.quantity - 50;
                        item2.quantity = 50;
                    }
                    break;
                }
                }
        }
        while (item.quantity > 0){
            Item newItem = ItemData.createItemInstance(item.type, item.variant);
            if (item.quantity > 50) newItem.quantity = 50;
            else newItem.quantity = item.quantity;
            inventory.addElement(newItem);
            item.quantity -= 50;
        }
        }

    /**
     * Refuses items whose required level is above playerLevel. Otherwise the item leaves the
     * inventory and any item already in its slot goes back in.
     */
    public boolean equip(Item item){
        if (ItemData.getItemSpecOf(item).levelLimit > playerLevel){
            game.showMessage("未达到此装备等级");
            return false;
        }
        inventory.removeElement(item);
        int slot = item.type > 5 ? 5 : item.type;
        // Slot 5 adds no direct stats: it replaces mountEffect with a fresh one for the item's
        // element and sets the tier from the variant (0 gives 0, 10 or more gives 2, anything else
        // gives 1).
        if (slot == 5){
            if (equipped[slot] != null) inventory.addElement(equipped[slot]);
            equipped[slot] = null;
            equipped[slot] = item;
            if (mountEffect != null) {
                mountEffect.removeStats();
                mountEffect = null;
            }
            mountEffect = new EquipBonus(game, (byte)ItemData.getItemSpecOf(item).element, 0, x, y, getFacing());
            mountEffect.refreshStats();
            if (item.variant == 0) mountTier = 0;
            else if (item.variant >= 10) mountTier = 2;
            else mountTier = 1;
            return true;
        }
        if (equipped[slot] != null){
            inventory.addElement(equipped[slot]);
            // Slots 0 to 4 are adjusted in place by taking off the old item's stats and adding the
            // new one's, rather than through recalcMax.
            maxHp -= ItemData.getItemStat(equipped[slot], 0);
            maxMp -= ItemData.getItemStat(equipped[slot], 1);
            attack -= ItemData.getItemStat(equipped[slot], 2);
            defense -= ItemData.getItemStat(equipped[slot], 3);
            magicAttack -= ItemData.getItemStat(equipped[slot], 4);
            magicDefense -= ItemData.getItemStat(equipped[slot], 5);
            dodge -= ItemData.getItemStat(equipped[slot], 6);
            equipped[slot] = null;
        }
        equipped[slot] = item;
        maxHp += ItemData.getItemStat(equipped[slot], 0);
        maxMp += ItemData.getItemStat(equipped[slot], 1);
        attack += ItemData.getItemStat(equipped[slot], 2);
        defense += ItemData.getItemStat(equipped[slot], 3);
        magicAttack += ItemData.getItemStat(equipped[slot], 4);
        magicDefense += ItemData.getItemStat(equipped[slot], 5);
        dodge += ItemData.getItemStat(equipped[slot], 6);
        return true;
    }

    /**
     * Goes through recalcMax, so for slot 5 applyEquipment also drops mountEffect and sets
     * mountTier to 0.
     */
    public void unequip(Item item){
        int slot = item.type > 5 ? 5 : item.type;
        inventory.addElement(equipped[slot]);
        equipped[slot] = null;
        recalcMax();
    }

    /**
     * True when any attribute row has 0 in its third column; an item with no attributes is never
     * passive.
     */
    public boolean isPassive(Item item){
        if (item.attributes == null) return false;
        for (int i = 0; i < item.attributes.length; i++){
            if (item.attributes[i][2] == 0) return true;
        }
        return false;
    }

    /**
     * Each pool is topped up once it falls below a third of its maximum: with maxHp 300, below
     * 100.
     */
    public void autoHeal(){
        if (hp <= 0) return;
        if (hp < maxHp/3) autoUse(0);
        if (mp < maxMp/3) autoUse(1);
    }

    /**
     * type indexes an item spec's magic array (0 is the HP check, 1 the MP check in autoHeal).
     * Both bound slots can fire in the same call. A slot whose stock runs out is rebound to the
     * first suitable inventory item.
     */
    public void autoUse(int type){
        Item found = null;
        Item item2 = null;
        for (int i = 0; i < 2; i++){
            if (autoSlots[i][0] == -1) continue;
            ActorData it = ItemData.getItemSpec(autoSlots[i][0], autoSlots[i][1]);
            if (it.magic[type] == 0 || !hasItem(autoSlots[i][0], autoSlots[i][1], 1)) continue;
            found = ItemData.newInstanceOf(it);
            useItem(found);
            if (!hasItem(found.type, found.variant, 1)){
                item2 = findAutoItem(type);
                if (item2 == null) continue;
                autoSlots[i][0] = item2.type;
                autoSlots[i][1] = item2.variant;
            }
            }
        // If no bound slot fired, the first unbound slot is bound to a suitable item and that item
        // is used; with both slots bound, a suitable item is simply used.
        if (found == null){
            for (int i = 0; i < 2; i++){
                if (autoSlots[i][0] != -1) continue;
                item2 = findAutoItem(type);
                if (item2 == null) return;
                autoSlots[i][0] = item2.type;
                autoSlots[i][1] = item2.variant;
                useItem(item2);
                if (!hasItem(item2.type, item2.variant, 1)){
                    item2 = findAutoItem(type);
                    if (item2 == null) return;
                    autoSlots[i][0] = item2.type;
                    autoSlots[i][1] = item2.variant;
                }
                return;
            }
            item2 = findAutoItem(type);
            if (item2 == null) return;
            useItem(item2);
        }
    }

    /**
     * Returns the first column 1 item whose spec has a non-zero magic[type], in inventory order,
     * or null if there is none.
     */
    public Item findAutoItem(int type){
        Item found = null;
        int size = inventory.size();
        Item item = null;
        for (int i = 0; i < size; i++){
            item = (Item) inventory.elementAt(i);
            if (ItemData.itemTypes[item.type].column != 1) continue;
            if (ItemData.getItemSpecOf(item).magic[type] == 0) continue;
            return item;
        }
        return null;
    }

    /**
     * b selects auto slot 0, otherwise slot 1. After the use, the slot is unbound once no stock is
     * left, and canvas input is cleared.
     */
    public void useAutoSlot(boolean b){
        int type = 0, variant = 0;
        if (b){
            type = autoSlots[0][0];
            variant = autoSlots[0][1];
        } else {
            type = autoSlots[1][0];
            variant = autoSlots[1][1];
        }
        if (type == -1 || !hasItem(type, variant, 1)) return;
        useItem(ItemData.createItemInstance(type, variant));
        if (!hasItem(type, variant, 1)){
            if (b) {autoSlots[0][0] = -1; autoSlots[0][1] = -1;}
            else {autoSlots[1][0] = -1; autoSlots[1][1] = -1;}
        }
        GameScreen.canvas.clearInput();
    }

    /**
     * Only spec variants 0 to 11 apply stats, but one item is consumed whatever the variant.
     */
    public void useItem(Item item){
        ActorData temp = ItemData.getItemSpecOf(item);
        switch (temp.variant){
        case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11:
            ItemData.applyItemStats(temp, this);
            break;
        default: break;
        }
        consumeItem(item);
    }

    /**
     * Groups the results in the order given by types, so an item appears once for each time its
     * type is listed.
     */
    public Vector filterItems(int[] types){
        Vector list = new Vector(10);
        int size = inventory.size();
        Item item = null;
        for (int i = 0; i < types.length; i++){
            for (int j = 0; j < size; j++){
                item = (Item) inventory.elementAt(j);
                if (item.type == types[i]){
                    list.addElement(item);
                }
            }
        }
        return list;
    }

    /**
     * Rebuilds the inventory ordered by type index, then by variant index within each type, and
     * stops early once every item has been placed. Entries are removed from the old Vector as they
     * move, so anyone holding the old reference sees it emptied.
     */
    public void sortItems(){
        Vector sorted = new Vector(10);
        Item item = null;
        int size = inventory.size();
        for (int i = 0; i < ItemData.itemTypes.length; i++){
            for (int j = 0; j < ItemData.itemTypes[i].items.length; j++){
                for (int k = 0; k < size; k++){
                    item = (Item) inventory.elementAt(k);
                    if (item.type == i && item.variant == j){
                        sorted.addElement(item);
                        inventory.removeElementAt(k);
                        k--;
                        size--;
                    }
                }
            }
            if (size == 0) break;
        }
        inventory = null;
        inventory = sorted;
    }

    /**
     * Collects the items whose kind sits in the given column; the same column groups used by
     * addItem and consumeItem.
     */
    public Vector filterByType(int category){
        Vector list = new Vector(5, 5);
        int size = inventory.size();
        Item item = null;
        for (int i = 0; i < size; i++){
            item = (Item) inventory.elementAt(i);
            if (ItemData.itemTypes[item.type].column == category){
                list.addElement(item);
            }
        }
        return list;
    }

    /**
     * Picks a pose or route from the first group the player is in; routes 5 and 6 also need
     * mountTier above 0 and equal to 2 respectively.
     */
    public void autoAct(){
        if (isInGroup(1) || isInGroup(0)){
            setDirection(getFacing(), 2, 1);
        } else if (isInGroup(2)){
            setRoute(getFacing(), 3, 1);
        } else if (isInGroup(3)){
            setRoute(getFacing(), 4, 1);
        } else if (isInGroup(4) && mountTier > 0){
            setRoute(getFacing(), 5, 1);
        } else if (isInGroup(5) && mountTier == 2){
            setRoute(getFacing(), 6, 1);
        }
    }
}
