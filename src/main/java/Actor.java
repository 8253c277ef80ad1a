/**
 * Animates a sprite frame by frame and tracks which way it faces. The direction value packs a
 * facing of 0 to 3 (up, down, left, right) with an animation group times four. animate() counts
 * ticks down, advances frames, and at the end of a sequence holds, wraps, or switches to a queued
 * direction. Frame delays come from the shared GameScreen.frameDelays table and are looked up
 * again whenever direction or frame changes. Helper methods turn a target point into a facing;
 * Ghost moves x and y itself.
 */
public class Actor {
    int x,
            y;
    /**
     * defaultDelay is the ticks per frame when no table entry matches; ticksLeft counts down from
     * the chosen delay, and the frame changes when it reaches zero.
     */
    byte defaultDelay = 4,
            customDelay,
            layer,
            ticksLeft;
    public int targetId = -1,
            flags = 0,
            spare = 0,
            index = 0;
    public boolean visible = true;
    GameScreen game;
    /**
     * nextDirection and queuedCount hold a switch that is applied when repeatCount runs out, with
     * -1 meaning nothing is queued; a repeatCount of -1 never counts down.
     */
    int frame,
            direction,
            nextDirection = -1,
            queuedCount = -1,
            level,
            spriteKind = -1,
            repeatCount = 1,
            prevDirection = direction,
            prevFrame = frame;
    byte type = -1;
    /**
     * dirty forces the delay lookup on the next animate() call; looping holds the sequence on its
     * last frame instead of wrapping to 0.
     */
    boolean initialized = false,
            animating = true,
            stopped = false,
            useCustomDelay,
            dirty = true,
            looping = false;
    public int bonus;

    public Actor() {
    }

    public Actor(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Only this constructor sets game, which animate and the frame queries need for the sprite
     * lookup.
     */
    public Actor(GameScreen game, byte type, int level, int x, int y, int frame, int direction,
                 byte layer, int spriteKind, int bonus) {
        this.game = game;
        this.level = level;
        this.spriteKind = spriteKind;
        this.bonus = bonus;
        this.type = type;
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.frame = frame;
        this.layer = layer;
        this.initialized = true;
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Called once per tick. Example with defaultDelay 4 and no table entry: a change reloads
     * ticksLeft to 4, this call drops it to 3, and the frame advances on the fourth call.
     */
    public void animate() {
        // loadCustomDelay also resets ticksLeft, so any change of frame or direction restarts the
        // countdown for the new frame.
        if (prevDirection != direction ||
                prevFrame != frame ||
                dirty) {

            useCustomDelay = loadCustomDelay();

            prevDirection = direction;
            prevFrame = frame;
            dirty = false;
        }

        ticksLeft--;

        if (ticksLeft == 0) {
            if (frame < Animation.getFrameCount(game.spriteLoader.getSprite(type, spriteKind), direction) -
                    1) {
                frame++;
            } else {
                // Looping pins the frame at the last index rather than wrapping.
                if (looping) {
                    frame = Animation.getFrameCount(game.spriteLoader.getSprite(type, spriteKind), direction) -
                            1;
                } else {
                    // A repeatCount of -1 is never decremented, so the sequence wraps until a
                    // direction is set.
                    if (repeatCount != -1) {
                        repeatCount--;
                    }

                    // With nothing queued, direction %= 4 drops the group and keeps the facing, so
                    // 6 becomes 2; otherwise the queued direction and count take over.
                    if (repeatCount == 0) {
                        if (nextDirection == -1) {
                            direction %= 4;
                            repeatCount = 0;
                        } else {
                            direction = nextDirection;
                            nextDirection = -1;
                            repeatCount = queuedCount;
                        }
                    }
                    frame = 0;
                }
            }

            // When the frame changed, the next call's change check reloads ticksLeft again, so
            // this value mainly matters when the frame stays the same, as with looping or a
            // one-frame sequence.
            if (!useCustomDelay) {
                ticksLeft = defaultDelay;
            } else {
                ticksLeft = customDelay;
            }
        }
    }

    public boolean isLastFrame() {
        return isLastFrameIn(0);
    }

    /**
     * True only on the tick before animate() would pass the last frame. Example: with 5 frames,
     * frame 3, offset 1 and ticksLeft 1, the result is true.
     */
    public boolean isLastFrameIn(int offset) {
        if (frame + offset == Animation.getFrameCount(game.spriteLoader.getSprite(type, spriteKind), direction) -
                1 && ticksLeft == 1) {
            return true;
        }
        return false;
    }

    /**
     * With 5 frames, frame 2 and offset 1 give 3 < 4, which is true.
     */
    public boolean hasFramesAhead(int offset) {
        if (frame + offset < Animation.getFrameCount(game.spriteLoader.getSprite(type, spriteKind), direction) -
                1) {
            return true;
        }
        return false;
    }

    public boolean isFirstFrame() {
        if (frame == 0) {
            return true;
        }
        return false;
    }

    /**
     * Takes the first entry matching level, direction, frame and spriteKind at indices 0, 1, 2 and
     * 4; index 3 holds the delay. In both outcomes ticksLeft is reset to the chosen delay.
     */
    public boolean loadCustomDelay() {
        // A null table means every frame uses defaultDelay.
        if (GameScreen.frameDelays != null) {
            int size = GameScreen.frameDelays.size();

            for (int i = 0; i < size; i++) {
                int[] entry = (int[]) GameScreen.frameDelays.elementAt(i);

                if (entry[0] == level &&
                        entry[1] == direction &&
                        entry[2] == frame &&
                        entry[4] == spriteKind) {

                    customDelay = (byte) entry[3];

                    ticksLeft = customDelay;
                    return true;
                }
            }
        }

        ticksLeft = defaultDelay;

        return false;
    }

    /**
     * The first argument is added as is and the second is multiplied by four; count becomes
     * repeatCount when the switch happens.
     */
    void setRoute(int group, int side, int count) {
        nextDirection = group + side * 4;
        queuedCount = count;
    }

    // The direction holds the facing (0-3) plus the animation group times four.
    void setDirection(int dir, int group, int repeat) {
        // Clears any queued switch so it cannot replace this direction when the repeats end.
        queuedCount = -1;
        nextDirection = -1;
        repeatCount = repeat;
        direction = dir + group * 4;

        // If the sprite has no sequence at the combined index, the bare facing in group 0 is used
        // instead: dir 2 with group 1 gives 6, and with only four sequences direction becomes 2.
        if (direction >= Animation.getSequenceCount(game.spriteLoader.getSprite(type, spriteKind)) ||
                direction < 0)
            direction = dir;

        // The comparison is with the direction animate last saw, so setting the same direction
        // again keeps the frame running.
        if (prevDirection != direction)
            frame = 0;
    }

    public void normalizeDirection() {
        direction %= 4;
        repeatCount = -1;
    }

    /**
     * Chooses 1 or 0 by the vertical sign and 3 or 2 by the horizontal sign. With preferX it
     * returns the axis with the larger gap, and without it the other axis. Example: a target 10
     * right and 3 below gives 3 with preferX and 1 without; equal gaps pick vertical with preferX.
     */
    public int chooseDirection(int tx, int ty, boolean preferX) {
        int a = 0;
        int b = 0;

        if (ty - y > 0) {
            a = 1;
        } else {
            a = 0;
        }

        if (tx - x > 0) {
            b = 3;
        } else {
            b = 2;
        }

        if (Math.abs(tx - x) > Math.abs(ty - y)) {
            return preferX ? b : a;
        }
        return preferX ? a : b;

    }

    /**
     * Horizontal wins whenever x differs; only an equal x falls back to vertical, and an equal y
     * as well yields 0.
     */
    public int directionTo(int tx, int ty) {
        int dir = -1;

        if (tx - x > 0) {
            dir = 3;
        } else if (tx - x < 0) {
            dir = 2;
        }

        if (dir == -1) {
            int vertical;

            if (ty - y > 0) {
                vertical = 1;
            } else {
                vertical = 0;
            }
            return vertical;
        }

        return dir;
    }

    /**
     * Ghost moves only while this is 1.
     */
    public int getGroup() {
        return direction / 4;
    }

    public boolean isInGroup(int group) {
        boolean result = false;

        if (direction / 4 == group) {
            result = true;
        }

        return result;
    }

    int getFacing() {
        return direction % 4;
    }
}
