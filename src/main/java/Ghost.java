/**
 * Moves an Actor around the map, either wandering near its spawn or walking a tile path. updateAi
 * switches between walking group 1 and idle group 0: it steps two pixels per call while walking,
 * turns idle when blocked or more than 50 pixels from spawn, and walks again after a pause.
 * followPath plans a route with PathFinder on its first planning call, then steps toward one tile
 * point per call, or slides diagonally toward a point when not planning. Steps go through tryStep,
 * which moves only in group 1.
 */
public class Ghost extends Actor {
    public int
            speed;
    public boolean
            active = false,
            frightened = false,
            eaten = false;
    public int startX;
    public int startY;
    public int homeX;
    public int homeY;
    public int frameCount;
    /**
     * Tile coordinates as [tileX, tileY]; pathIndex walks from the last entry downward, and a null
     * path makes the next planning call plan again.
     */
    int[][] path;
    int pathIndex;
    public int effectId = -1;
    public int effectTime = 1;
    public int nextDir = -1;
    public int turnStep = 1;
    public int chaseTimer = 0;
    Animation animation;
    public int shieldBuff,
            mpBuff,
            attackBuff,
            defenseBuff,
            magicAttackBuff,
            magicDefenseBuff,
            luckBuff;
    int turnDelay = 0;
    int freezeTicks = 0;
    public int hp = 1,
            mp = 1,
            experience = 1,
            nextLevelExp = 1,
            maxHp = 1,
            maxMp = 1;
    public boolean casting = false;
    public int baseExp = 100;
    public int attack;
    public int defense;
    public int magicAttack;
    public int magicDefense;
    /**
     * The last three values passed to pushDamage, newest first; -1 marks an empty slot.
     */
    int[] damageNumbers = {-1, -1, -1};
    /**
     * waitCounter counts idle calls in updateAi before walking resumes.
     */
    int pauseCount = 0,
            waitCounter = 0;

    /**
     * Snaps the spawn down to a multiple of four (13 becomes 12) for both the position and the
     * startX/startY patrol centre; layer 4 becomes followPath's step size.
     */
    public Ghost(GameScreen game, byte type, int level, int x, int y, int spriteKind,
                 int bonus) {
        super(game, type, level, x / 4 * 4, y / 4 * 4, 0, 0, (byte) 4, spriteKind,
                bonus);
        this.startX = x - x % 4;
        this.startY = y - y % 4;
    }

    /**
     * [a, b, c] plus d becomes [d, a, b], so the oldest value is dropped.
     */
    public void pushDamage(int dir) {
        for (int idx = 2; idx > 0; idx--) {
            damageNumbers[idx] = damageNumbers[idx - 1];
        }
        damageNumbers[0] = dir;
    }

    public void resetBuffs() {
        shieldBuff = 0;
        mpBuff = 0;
        attackBuff = 0;
        defenseBuff = 0;
        magicAttackBuff = 0;
        magicDefenseBuff = 0;
        luckBuff = 0;
    }

    /**
     * A counter outside 0 to 6 changes nothing.
     */
    public void addBuff(int counter, int amount) {
        switch (counter) {
            case 0 /* shield */:
                shieldBuff += amount;
                return;
            case 1 /* mp */:
                mpBuff += amount;
                return;
            case 2 /* attack */:
                attackBuff += amount;
                return;
            case 3 /* defense */:
                defenseBuff += amount;
                return;
            case 4 /* magic attack */:
                magicAttackBuff += amount;
                return;
            case 5 /* magic defense */:
                magicDefenseBuff += amount;
                return;
            case 6 /* luck */:
                luckBuff += amount;
                return;
        }
    }

    /**
     * Returns true when the walk is over (arrived, no route, or diagonal approach finished) and
     * false while still moving; with planning set, the first call only plans.
     */
    public boolean followPath(int px, int py, boolean planning) {
        if (planning) {
            if (path == null) {
                // Removes the (8, 16) offset that tile points carry, since tile (tx, ty) sits at
                // pixel (tx*16+8, ty*16+16).
                px -= 8;
                py -= 16;

                // The start tile rounds toward the target's side; the goal tile rounds up when the
                // remainder is above 8. Example: px 48 becomes 40, remainder 8, so the goal column
                // is 2.
                int[][] newPath = new PathFinder(game, this).findPath(
                        px > x ? x % 16 > 8 ? x / 16 + 1 : x / 16 : x % 16 > 8 ? x / 16 : x / 16 - 1,
                        py > y ? y % 16 == 0 ? y / 16 - 1 : y / 16 : y / 16 - 1, px % 16 > 8 ? px / 16 + 1
                                : px / 16, py % 16 > 8 ? py / 16 + 1 : py / 16);
                // No route returns true like an arrival, and path stays null so a later planning
                // call tries again.
                if (newPath == null) {
                    return true;
                }
                path = newPath;
                pathIndex = newPath.length - 1;
                if (pathIndex < 0)
                    pathIndex = 0;
            } else {
                if (pathIndex > 0) {
                    if (x == path[pathIndex][0] * 16 + 8 &&
                            y == path[pathIndex][1] * 16 + 16) {
                        pathIndex--;
                    } else {
                        int dir = directionTo(path[pathIndex][0] * 16 + 8, path[pathIndex][1] * 16 + 16);
                        setDirection(dir, 1, -1);
                        // The step is layer (4 from the constructor), clamped to the remaining gap
                        // so the ghost lands exactly on the point: 3 pixels left gives a step of
                        // 3.
                        int step = layer;
                        switch (dir) {
                            case 0 /* UP */:
                                if (y - (path[pathIndex][1] * 16 + 16) < layer)
                                    step = y - (path[pathIndex][1] * 16 + 16);
                                break;
                            case 1 /* DOWN */:
                                if (path[pathIndex][1] * 16 + 16 - y < layer)
                                    step = path[pathIndex][1] * 16 + 16 - y;
                                break;
                            case 2 /* LEFT */:
                                if (x - (path[pathIndex][0] * 16 + 8) < layer)
                                    step = x - (path[pathIndex][0] * 16 + 8);
                                break;
                            case 3 /* RIGHT */:
                                if (path[pathIndex][0] * 16 + 8 - x < layer)
                                    step = path[pathIndex][0] * 16 + 8 - x;
                                break;
                            default:
                                break;
                        }
                        // No collision check here; the route is followed as given.
                        tryStep(step, false);
                    }
                } else {
                    if (pathIndex != 0)
                        return false;
                    // The walk ends at index 0: the group is dropped, the facing is kept, and the
                    // path is cleared for the next plan.
                    normalizeDirection();
                    path = null;
                    return true;
                }
            }
        } else {
            // Moves 4 pixels on both axes while both gaps exceed 4; dx 10 and dy -7 move left and
            // down. Once either gap is 4 or less it clears the path and reports done.
            int dx = x - px;
            int dy = y - py;

            if (dx > 4 && dy > 4) {
                x -= 4;
                y -= 4;
            } else if (dx < -4 && dy > 4) {
                x += 4;
                y -= 4;
            } else if (dx < -4 && dy < -4) {
                x += 4;
                y += 4;
            } else if (dx > 4 && dy < -4) {
                x -= 4;
                y += 4;
            } else {
                path = null;
                return true;
            }
        }

        return false;
    }

    void updateAi() {
        if (!active) {
            animate();
            return;
        }

        int facing = getFacing();

        // Going past the 50-pixel box around spawn while facing outward turns the walk into idle.
        if (((y > startY + 50 && facing == 1) || (y < startY - 50 && facing == 0) ||
                (x > startX + 50 && facing == 3) || (x < startX - 50 && facing == 2))) {
            if (isInGroup(1))
                setDirection(facing, 0, -1);
        }
        // When already idle, tryStep also returns false, and the isInGroup check leaves that case
        // unchanged.
        if (!tryStep(2, true)) {
            if (isInGroup(1))
                setDirection(facing, 0, -1);
        }
        // Idle lasts 11 calls as waitCounter rises to 11. Then a new facing is set in group 1,
        // random when ImageUtil.random(100) exceeds 50, and the counter resets.
        if (isInGroup(0)) {
            if (waitCounter == 0)
                facing = ImageUtil.pickDirection(facing);

            if (waitCounter <= 10)
                waitCounter++;

            if (waitCounter > 10) {
                if (ImageUtil.random(100) > 50)
                    facing = ImageUtil.random(4);

                setDirection(facing, 1, -1);
                waitCounter = 0;
            }
        }

        animate();
    }

    /**
     * With check set, any nonzero result from game.checkCollision blocks the move; the return
     * value tells whether the ghost moved.
     */
    boolean tryStep(int dist, boolean check) {
        if (direction / 4 != 1)
            return false;

        Animation.getBodyRect(game.spriteLoader.getSprite(type, spriteKind), direction, frame);
        if (check && game.checkCollision(this, getFacing()) != 0)
            return false;

        switch (direction % 4) {
            case 0 /* UP */:
                y -= dist;
                break;
            case 1 /* DOWN */:
                y += dist;
                break;
            case 2 /* LEFT */:
                x -= dist;
                break;
            case 3 /* RIGHT */:
                x += dist;
                break;
            default:
                break;
        }

        return true;
    }
}
