/*
 * Drives one monster: it takes its stats from a template, its level and the playthrough count,
 * runs a per-tick state machine, takes damage and spills loot. update() is the entry point. While
 * alive, the monster wanders near its spawn and switches to combat when the player comes within
 * the alert range. In combat, attackPhase moves it between approaching, a melee swing and a skill
 * cast, while attackPause throttles its actions. tryMove and playerWithin handle approach and
 * range tests, and stepMove and walkSteps move it in 4-pixel steps that stop at collisions. When
 * dead, it counts respawnTicks down and revives at its start point.
 */
import javax.microedition.lcdui.Graphics;

// Monster mob: stats scaled by level and attempt count, with wander / chase / skill AI.
public class Creature extends Ghost {
    /**
     * Level used both for compounding stat growth in firstLoadAIScript and for experience and coin
     * amounts.
     */
    public int monsterLevel;
    /**
     * Index into StageConfigLoader.properties; it is also matched against the first value of each
     * game.monsterDrops record.
     */
    public int entityType;
    public AiProfile ai;
    public ItemTemplate tpl;
    // 攻击阶段：-1 接近，0 近战，1 施放技能
    public int attackPhase = -1;
    /**
     * Number of ticks the monster holds still in combat. It is refilled to 4 at random and to 25
     * after a skill fires, and it is also counted down in stagger state 3.
     */
    public int attackPause = 4;
    public boolean active = true;
    /**
     * Last random wander direction (0 up, 1 down, 2 left, 3 right, as stepMove moves them); the
     * respawn check also tests collision in this direction.
     */
    int wanderDir = 0;
    boolean canAttack = true;
    int ticksSinceRespawn = 0;
    // 上次受击是否暴击
    boolean critical = false;
    // 复活倒计时
    int respawnTicks = 750;
    int respawnState = -1;
    // 0 游荡，1 战斗，3 被推开后停顿
    public int aiState = 0;
    /**
     * Source of the last hit taken; it is cleared to -1 on death.
     */
    public int lastHitType = -1;
    public int usedAnger = 0;
    /**
     * Skill definition chosen for the pending cast, paired with the projectile skillShot built
     * from it.
     */
    ActorState skillInfo = null;
    ListView skillShot = null;
    boolean attacking = false;
    boolean needsReinforcement = true;
    /**
     * Set by the approach phase once tryMove finds the player in range; it gates the choice
     * between melee and skill.
     */
    boolean inReach = false;
    /**
     * Row of tpl.skills chosen for the pending cast; the last row plays animation group 4 instead
     * of 3.
     */
    int skillIndex = -1;
    /**
     * Subtracted from aggression when rolling for a skill. It grows by 20 when a skill is chosen
     * inside attack range and by 10 on every cast setup, and it is reset to 0 when melee is
     * chosen.
     */
    int angerLevel = 0;
    int stateTimer2 = 0;
    int ticksUntilIdle = 0;

    /**
     * The super call reads StageConfigLoader.properties before firstLoadAIScript can load it, so
     * that table must already be loaded; stats and AI rules are then filled in from the template.
     */
    public Creature(GameScreen game, int entityType, int id, int x, int y, int level) {
        super(game, StageConfigLoader.properties[entityType].spriteIndex, id, x, y, 0, -1);
        this.entityType = entityType;
        this.monsterLevel = level;
        firstLoadAIScript();
    }

    /**
     * Rolls each template drop and each matching global monster drop independently, then adds
     * coins unless the AI kind is 99. Every item lands on the 16-pixel grid cell containing the
     * monster, e.g. x 37, y 50 gives 32, 48.
     */
    public void dropLoot() {
        for (int j = 0; j < tpl.drops.length; j++) {
            // Each drops row is {type, variant, percent chance}; the item spawns when the chance
            // beats ImageUtil.random(100), and the drop-rate bonus doubles the chance.
            int rate = tpl.drops[j][2];
            if (HardToDiePayment.dropRateDoubled)
                rate *= 2;
            if (rate > ImageUtil.random(100)) {
                Config prop = new Config(0, x / 16 * 16, y / 16 * 16);
                prop.type = tpl.drops[j][0];
                prop.variant = tpl.drops[j][1];
                game.addItem(prop);
            }
        }

        int buffCount = game.monsterDrops.size();
        for (int j = 0; j < buffCount; j++) {
            // Each monsterDrops entry is {entityType, type, variant, percent chance}; only entries
            // for this monster's entityType are rolled.
            int[] buff = (int[]) game.monsterDrops.elementAt(j);
            if (buff[0] == entityType) {
                int buffRate = buff[3];
                if (HardToDiePayment.dropRateDoubled)
                    buffRate *= 2;
                if (buffRate > ImageUtil.random(100)) {
                    Config prop = new Config(0, x / 16 * 16, y / 16 * 16);
                    prop.type = buff[1];
                    prop.variant = buff[2];
                    game.addItem(prop);
                }
            }
        }

        if (ai.kind != 99) {
            Config coin = new Config(1, x / 16 * 16, y / 16 * 16);
            // The coin amount is stored in type: level 5 yields 15 plus ImageUtil.random(20),
            // doubled under the money bonus.
            coin.type = monsterLevel * 3 + ImageUtil.random(monsterLevel * 4);
            if (HardToDiePayment.moneyDoubled)
                coin.type *= 2;
            game.addItem(coin);
        }
    }

    /**
     * Returns the damage dealt, or 0 for a dead target or a fully absorbed hit. Worked case: power
     * 100 against defense 20 gives 80. A critical adds 80/3 = 26 for 106, and at player level 4
     * the hit then loses 10 and gains ImageUtil.random(20).
     */
    public int takeDamage(int power, boolean physical, int source) {
        if (hp == 0)
            return 0;
        int finalDamage;
        if (physical) {
            finalDamage = power - defense - defenseBuff;
            lastHitType = source;
            usedAnger = 0;
        } else {
            finalDamage = power - magicDefense - magicDefenseBuff;
            lastHitType = source;
            usedAnger = 0;
        }
        // The critical chance is the player's dodge value rolled against ImageUtil.random(100);
        // critical records the outcome for this hit.
        if (ImageUtil.random(100) < game.player.dodge) {
            finalDamage += finalDamage / 3;
            critical = true;
        } else {
            critical = false;
        }
        // Player level sets the spread: a fixed cut of level*5/2, followed by
        // ImageUtil.random(level*5).
        finalDamage -= game.player.playerLevel * 5 / 2;
        finalDamage += ImageUtil.random(game.player.playerLevel * 5);
        if (finalDamage <= 0)
            return 0;
        hp -= finalDamage;
        // Any hit that lands makes this monster the player's target. Death clears the target
        // again, resets combat state and awards experience, doubled under the experience bonus.
        game.player.target = this;
        if (hp <= 0) {
            hp = 0;
            lastHitType = -1;
            aiState = 0;
            game.player.target = null;
            game.player.addExperience(HardToDiePayment.expDoubled ? expReward() * 2 : expReward());
            // With something in equipment slot 5, each kill also ticks the player's mountEffect.
            if (game.player.equipped[5] != null) game.player.mountEffect.tick();
        }
        return finalDamage;
    }

    /**
     * The level gap sets the reward, starting from a base of 10 + monsterLevel. A monster 10 or
     * more levels below the player gives 0, and one at or below the player's level gives the base.
     * Above the player, each level of the gap adds a tenth of the base: level 15 against 10 gives
     * 25 + 2*5 = 35.
     */
    public int expReward() {
        int level = monsterLevel - game.player.playerLevel;
        int base = 10 + monsterLevel;
        if (level <= -10)
            return 0;
        if (level <= 0) return base;
        base += (base / 10) * level;
        return base;
    }

    /**
     * Loads the AI rule and property tables on first use, copies the template stats, compounds
     * level growth, adds the playthrough bonus, and only then fills hp and mp.
     */
    public void firstLoadAIScript() {
        if (StageConfigLoader.aiRules == null) {
            StageConfigLoader.loadAiRules();
        }
        if (StageConfigLoader.properties == null) {
            StageConfigLoader.loadProperties();
        }
        tpl = StageConfigLoader.properties[entityType];
        maxHp = tpl.maxHp;
        maxMp = tpl.maxMp;
        attack = tpl.attack;
        defense = tpl.defense;
        magicAttack = tpl.magicAttack;
        magicDefense = tpl.magicDefense;

        // Growth compounds once per level, with integer truncation at each step: maxHp 100 at
        // level 2 goes to 107, then 114.
        for (int i = 0; i < monsterLevel; i++) {
            maxHp = (((maxHp * 107) / 100));
            maxMp = (((maxMp * 107) / 100));
            attack = (((attack * 106) / 100));
            defense = (((defense * 105) / 100));
            magicAttack = (((magicAttack * 106) / 100));
            magicDefense = (((magicDefense * 105) / 100));
        }

        // Each playthrough adds a fifth of the levelled stat, with the fifth rounded down first:
        // maxHp 114 on playthrough 2 gains 22*2 = 44, for 158.
        if (GameCanvas.playthrough != 1) {
            maxHp += (((maxHp / 5) * GameCanvas.playthrough));
            maxMp += (((maxMp / 5) * GameCanvas.playthrough));
            attack += (((attack / 5) * GameCanvas.playthrough));
            defense += (((defense / 5) * GameCanvas.playthrough));
            magicAttack += (((magicAttack / 5) * GameCanvas.playthrough));
            magicDefense += (((magicDefense / 5) * GameCanvas.playthrough));
        }
        hp = maxHp;
        mp = maxMp;
        ai = StageConfigLoader.aiRules[tpl.aiIndex];
        // Copies ai.ignoresWalls into the inherited stopped flag.
        stopped = ai.ignoresWalls;
    }

    /**
     * Runs once per tick. A dead monster only counts down to respawn, kind 99 only animates, and
     * live monsters far from the player do nothing.
     */
    public void update() {
        if (this.hp == 0) {
            // The countdown is 750 ticks. After it, revival is tried on every fourth frame and
            // succeeds only when the cell in wanderDir is free, so a blocked spot delays it.
            if (respawnTicks > 0) {
                respawnTicks--;
            } else if (respawnTicks == 0) {
                if (GameScreen.canvas.frameCount % 4 == 0) {
                    if (game.checkCollision(this, wanderDir) == 0) {
                        this.hp = maxHp;
                        respawnTicks = 750;
                        respawnState = 0;
                        initialized = true;
                        // Revives at the spawn point with full hp, and the countdown is reset for
                        // the next death.
                        x = startX;
                        y = startY;
                    }
                }
            }
            return;
        } else {
            if (ai.kind == 99) {
                animate();
                return;
            }
            // Skips the AI entirely while the player is beyond one screen height, as judged by
            // playerWithin.
            if (!playerWithin(GameScreen.canvas.screenHeight))
                return;
            // The AI acts only while freezeTicks and index are both 0.
            if (freezeTicks == 0 && index == 0) {
                if (aiState == 0) {
                    if (ai.stationary || ai.ignoresWalls) {
                        normalizeDirection();
                    } else {
                        // About every fifth frame, the monster may pick a new wander direction.
                        // The roll minus aggression must be at most 30, so aggression 20 accepts
                        // any roll up to 50.
                        if ((GameScreen.frameCounter % 5) == 0) {
                            if (ImageUtil.random(100) - ai.aggression <= 30) {
                                wanderDir = ImageUtil.random(4);
                                setDirection(wanderDir, 1, -1);
                            }
                        }
                        // Leash: normalizeDirection is called once the monster is more than half
                        // the alert range from its spawn on an axis and still heading further out
                        // (down past startY, up before it, right past startX, left before it).
                        if ((y > startY + (ai.alertRange / 2)) && wanderDir == 1 || (y < startY - (ai.alertRange / 2)) && wanderDir == 0
                                || (x > startX + (ai.alertRange / 2)) && wanderDir == 3
                                || (x < startX - (ai.alertRange / 2)) && wanderDir == 2) {
                            normalizeDirection();
                        }
                        boolean moved = tryStep(tpl.speed, true);
                        if (!moved)
                            normalizeDirection();
                    }
                    // Only rules with attacksFirst start combat on sight, and the player must be
                    // alive and within alertRange.
                    if (playerWithin(ai.alertRange) && ai.attacksFirst &&
                            game.player.hp > 0) {
                        aiState = 1;
                    }
                    animate();
                } else if (aiState == 1) {
                    // Monsters without skills stay in melee phase 0 for the whole fight.
                    if (!ai.usesSkills) {
                        attackPhase = 0;
                    } else {
                        boolean moveTowardTarget = false;
                        // A monster in melee whose player has left attackRange falls back to
                        // approaching.
                        if (!playerWithin(ai.attackRange) && attackPhase == 0)
                            attackPhase = -1;
                        if (attackPhase == -1 && inReach) {
                            if (playerWithin(ai.attackRange)) {
                                looping = false;
                                attackPhase = 0;
                                // The skill chance is aggression minus angerLevel percent, e.g.
                                // aggression 50 with anger 20 gives a 30% roll.
                                if (ImageUtil.random(100) < (ai.aggression - angerLevel)) {
                                    attackPhase = 1;
                                    moveTowardTarget = false;
                                    angerLevel += 20;
                                }
                                if (attackPhase == 0)
                                    angerLevel = 0;
                            } else {
                                // The player was reached but is outside attackRange, so the
                                // monster tries a skill instead; half the time that attempt is
                                // dropped and it approaches again.
                                attackPhase = 1;
                                moveTowardTarget = true;
                            }
                            if (attackPhase == 1) {
                                if (moveTowardTarget &&
                                        ImageUtil.random(2) == 0) {
                                    attackPhase = -1;
                                    inReach = false;
                                } else {
                                    angerLevel += 10;
                                    // Above half health and with several skills, the last skill is
                                    // excluded. With 3 skills, hp 60 of 100 picks index 0 or 1,
                                    // while hp 40 picks any of 0 to 2.
                                    int temp = tpl.skills.length;
                                    if (hp * 2 > maxHp && temp > 1)
                                        temp--;
                                    skillIndex = ImageUtil.random(50) % temp;
                                    int[] stat = tpl.skills[skillIndex];
                                    skillInfo = SkillTable.getSkill(stat[0]);
                                    // The projectile is created now, but it is spawned only when
                                    // the cast animation finishes in phase 1.
                                    skillShot = new ListView(game, skillInfo.kind, skillInfo.skillPos, -1);
                                    skillShot.skillLevel = stat[1];
                                    game.skillSystem.applyStats(skillShot);
                                    attacking = true;
                                }
                            }
                        }
                    }

                    // At the end of an animation, a roll above 60 plus aggression inserts a 4-tick
                    // pause, so calmer monsters pause more often.
                    if (attackPause <= 0 &&
                            ImageUtil.random(100) - ai.aggression > 60 && isLastFrame()) {
                        attackPause = 4;
                    }
                    if (attackPause > 0) {
                        attackPause--;
                        normalizeDirection();
                    } else {
                        switch (attackPhase) {
                            case 0:
                                // Melee: while the player is within twice attackRange, each
                                // finished animation turns the monster to face the player with
                                // group 2. If the player is dead and the monster can move, it
                                // returns to wandering instead.
                                if (tryMove(ai.attackRange * 2, 0, 0) && isLastFrame()) {
                                    if (game.player.hp <= 0 && !ai.stationary) {
                                        aiState = 0;
                                        break;
                                    }
                                    setDirection(chooseDirection(game.player.x, game.player.y, true), 2, 1);
                                } else if (isLastFrame() && isInGroup(2)) {
                                    attackPhase = -1;
                                }
                                break;
                            case -1:
                                // Approach: wall-bound monsters aim at twice attackRange around
                                // the player, while wall-ignoring ones aim at attackRange around a
                                // point 40 pixels above the player.
                                if (!ai.ignoresWalls) {
                                    if (tryMove(ai.attackRange * 2, 0, 0))
                                        inReach = true;
                                } else {
                                    if (tryMove(ai.attackRange, 0, -40))
                                        inReach = true;
                                }
                                break;
                            case 1:
                                // The cast starts once the previous animation has ended and no
                                // cast group is playing; the last skill in the table uses group 4,
                                // the others group 3.
                                if (isLastFrame() && !isInGroup(3) && !isInGroup(4)) {
                                    if (skillIndex == tpl.skills.length - 1)
                                        setDirection(chooseDirection(game.player.x, game.player.y, true), 4, 1);
                                    else
                                        setDirection(chooseDirection(game.player.x, game.player.y, true), 3, 1);
                                    ActorState tmp = SkillTable.getSkill(skillShot.level);
                                    // Skill behaviour 2 charges up to 80 pixels toward the player,
                                    // and behaviour 12 loops the cast animation.
                                    if (tmp.behavior == 2) {
                                        setDirection(chooseDirection(game.player.x, game.player.y, true), 3, 1);
                                        walkSteps(80);
                                    } else if (tmp.behavior == 12) {
                                        animate();
                                        looping = true;
                                    }
                                } else if (isLastFrameIn(1) && (isInGroup(3) || isInGroup(4))) {
                                    attackPhase = -1;
                                    attackPause = 25;
                                    game.skillSystem.spawnSkill(skillShot, this);
                                    casting = false;
                                }
                                break;
                        }
                    }
                    animate();
                } else if (aiState == 3) {
                    if (attackPause == 0) {
                        aiState = 1;
                        attackPause = 4;
                    }
                    attackPause--;
                }
            }
        }
    }

    /**
     * Pushes the monster up to steps times 4 pixels in one direction, stopping at the first
     * blocked step, then puts it into stagger state 3. For example, steps 3 moves it at most 12
     * pixels, and kinds below 0 ignore pushes.
     */
    public void stepMove(int direction, int steps) {
        if (ai.kind < 0) {
            return;
        }
        for (int i = 0; i < steps; i++) {
            if (game.checkCollision(this, direction) == 0) {
                switch (direction) {
                    case 0:
                        y = y - 4;
                        break;
                    case 1:
                        y = y + 4;
                        break;
                    case 2:
                        x = x - 4;
                        break;
                    case 3:
                        x = x + 4;
                        break;
                }
            } else {
                break;
            }
        }
        normalizeDirection();
        aiState = 3;
    }

    /**
     * Returns true only when the player, shifted by the offsets, is within radius. Otherwise a
     * mobile monster turns and steps toward that point and the call returns false, so callers read
     * true as arrived.
     */
    public boolean tryMove(int radius, int offsetX, int offsetY) {
        if (playerWithin(radius, offsetX, offsetY)) {
            return true;
        } else {
            if (!ai.stationary) {
                // Re-aims only on an animation's last frame. If the preferred heading is blocked
                // and walls matter, the alternate chooseDirection result is used instead.
                if (isLastFrame()) {
                    setDirection(chooseDirection(game.player.x + offsetX, game.player.y + offsetY, true), 1, -1);
                    if (game.checkCollision(this, getFacing()) != 0 && !ai.ignoresWalls)
                        setDirection(chooseDirection(game.player.x + offsetX,
                                game.player.y + offsetY, false), 1, -1);
                }
                // Once aligned within 4 pixels on either axis while on the alternate heading, the
                // monster switches back to the preferred heading if that cell is open.
                if (((Math.abs(x - game.player.x - offsetX) <= 4 || Math.abs(y - game.player.y - offsetY) <= 4) && getFacing() == chooseDirection(game.player.x + offsetX, game.player.y + offsetY, false) && game.checkCollision(this, chooseDirection(game.player.x + offsetX,
                        game.player.y + offsetY, true)) == 0)) {
                    setDirection(chooseDirection(game.player.x + offsetX, game.player.y + offsetY, true), 1, -1);
                }
                // Walls are checked during the step unless the rule ignores them.
                tryStep(tpl.speed, !ai.ignoresWalls);
                return false;
            } else {
                return false;
            }
        }
    }

    // 按当前朝向每次走4像素，被挡住时返回 false
    boolean walkSteps(int pixels) {
        // Takes pixels/4 steps, so 80 pixels is 20 steps. Collision is tested along getFacing
        // while movement follows direction % 4, and a blocked step ends the walk early with false.
        boolean isFinish = true;
        for (int step = 0; step < (pixels / 4); step++) {
            if (game.checkCollision(this, getFacing()) == 0) {
                switch (direction % 4) {
                    case 0:
                        this.y = this.y - 4;
                        break;
                    case 1:
                        this.y = this.y + 4;
                        break;
                    case 2:
                        this.x = this.x - 4;
                        break;
                    case 3:
                        this.x = this.x + 4;
                        break;
                }
            } else {
                isFinish = false;
                break;
            }
        }
        return isFinish;
    }

    /**
     * Same range test as the one-argument form, but measured from the player's position plus the
     * offsets.
     */
    public boolean playerWithin(int radius, int offsetX, int offsetY) {
        boolean done = false;
        if (ImageUtil.isInside(this.x, y, game.player.x + offsetX, game.player.y + offsetY, radius)) {
            done = true;
        }
        return done;
    }

    public boolean playerWithin(int distance) {
        boolean isCollides = false;
        if (ImageUtil.isInside(this.x, y, game.player.x,
                game.player.y, distance)) {
            isCollides = true;
        }
        return isCollides;
    }

}
