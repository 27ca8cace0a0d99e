/*
 * A rolling island that moves along DIRECTIONS[width] and is clamped between its home point and
 * home plus slack. While the player rides it, holding right or left changes rollSpeed by 40 per
 * frame up to ±1040. It also carries the player on its top edge, sets the player's animation from
 * its speed, and lets a jump launch the player off. When not ridden, rollSpeed drops by 40 each
 * frame and the island rolls back. Reaching home sets the speed to zero. Touches are solid unless
 * cooldown is positive, and a touch from side 1 also grabs the island.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Rolling island the player rides; it moves along one of eight fixed
 * directions up to a computed distance from its home position and rolls
 * back when not pushed.
 */
public final class RollIsland extends MapObject {

    private static AnimationLoader rollAnimation = null;

    private SpriteAnimator sprite;
    /**
     * One-step offsets for the eight directions. width is used as the index, so it must lie in
     * 0..7.
     */
    public static final int[][] DIRECTIONS = {
        { 1,  0},
        { 1,  1},
        { 0,  1},
        {-1,  1},
        {-1,  0},
        {-1, -1},
        { 0, -1},
        { 1, -1}
    };

    /**
     * Signed speed: positive moves away from home towards the slack limit, and negative moves
     * back.
     */
    private int rollSpeed;
    private int homeX;
    private int homeY;
    private int slack;
    private byte cooldown;

    public RollIsland(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);

        // Moves 256 right and 256 down before the home point is stored.
        posY += 4 << 6;
        posX += 4 << 6;

        if (rollAnimation == null) {
            rollAnimation = new AnimationLoader("/animation/roll_island");
        }
        sprite = rollAnimation.createAnimator(0, true, Sprite.TRANS_NONE);

        // Allowed travel from home: aw times 168, plus rows times 4, halved for odd width (the
        // diagonal directions). For example, aw 2 and rows 3 give 348, or 174 for width 1.
        slack = (aw * 42 * 4) + (rows << 2);
        if (width % 2 == 1) {
            slack >>= 1;
        }
        homeX = posX;
        homeY = posY;
    }

    public final void updateBounds(int originX, int originY) {
        bounds.setAround(originX - (14 << 6), originY - (14 << 6), 14 << 7, 14 << 7);
    }

    public final void update() {
        if (cooldown > 0) {
            cooldown--;
        }

        // Both the ride flag and the ride target must point at this island.
        if (GameObject.sonic.rideFlag && GameObject.sonic.rideTarget == this) {
            if (InputMask.isHeld(InputMask.rightMask)) {
                // From rest, holding right reaches the 1040 cap in 26 frames.
                if ((rollSpeed += 40) > 1040) {
                    rollSpeed = 1040;
                }
                GameObject.sonic.facingRight = true;
            } else if (InputMask.isHeld(InputMask.leftMask)) {
                if ((rollSpeed -= 40) < -1040) {
                    rollSpeed = -1040;
                }
                GameObject.sonic.facingRight = false;
            } else if (posX != homeX || posY != homeY) {
                rollSpeed -= 40;
            }
            moveRoll();
            // Carry the player along with the island.
            int prevX = GameObject.sonic.posX;
            int prevY = GameObject.sonic.posY;
            GameObject.sonic.posX = posX;
            GameObject.sonic.posY = bounds.minY;
            GameObject.sonic.recordMove(prevX, prevY, GameObject.sonic.posX, GameObject.sonic.posY);

            if (GameObject.sonic.rideFlag && GameObject.sonic.rideTarget == this) {
                // Player animation states: 0 when stopped, 1 below 160, 2 below 1020, and 3 above
                // that. For example, a speed of 500 gives 2.
                if (Math.abs(rollSpeed) == 0) {
                    GameObject.sonic.animState = 0;
                } else if (Math.abs(rollSpeed) < 160) {
                    GameObject.sonic.animState = 1;
                } else if (Math.abs(rollSpeed) < 1020) {
                    GameObject.sonic.animState = 2;
                } else {
                    GameObject.sonic.animState = 3;
                }
                if (InputMask.isPressed(InputMask.jumpMask | 0x1000000)) {
                    // Leaving by jump clears the ride and gives the player ±200 horizontally by
                    // the sign of rollSpeed, or 0 when stopped.
                    GameObject.sonic.rideFlag = false;
                    GameObject.sonic.jump();
                    if (rollSpeed > 0) {
                        GameObject.sonic.setVelocityX(200);
                    } else {
                        if (rollSpeed < 0) {
                            GameObject.sonic.setVelocityX(-200);
                        } else {
                            GameObject.sonic.setVelocityX(0);
                        }
                    }
                }
            }
        } else {
            // An unridden island falls back at 40 per frame until moveRoll stops it at home.
            rollSpeed -= 40;
            moveRoll();
        }
    }

    public final boolean isSolid() {
        // Always solid, and clears cooldown as a side effect.
        cooldown = 0;
        return true;
    }

    public final void draw(GraphicsContext gfx) {
        drawAnimation(gfx, sprite);
        drawBounds(gfx);
    }

    public final void onPlayerTouch(Sonic player, int side) {
        if (cooldown > 0) {
            return;
        }
        player.interact(side, this);
        // A touch from side 1 is first handled as solid, then passed to player.grab.
        if (side == 1) {
            player.grab(this);
        }
    }

    /** Steps along the current direction each tick, clamping to the slack
     *  range in the moving direction and to home position in the reverse. */
    private void moveRoll() {
        int speed = rollSpeed;
        posX += DIRECTIONS[width][0] * speed;
        posY += DIRECTIONS[width][1] * speed;

        // Positive speed clamps each moving axis at home ± slack on the far side. The other branch
        // clamps at home, and axes with a zero component are never clamped.
        if (speed > 0) {
            if (DIRECTIONS[width][0] > 0) {
                if (posX > homeX + slack) {
                    posX = homeX + slack;
                }
            } else if (DIRECTIONS[width][0] < 0 && posX < homeX - slack) {
                posX = homeX - slack;
            }
            if (DIRECTIONS[width][1] > 0) {
                if (posY > homeY + slack) {
                    posY = homeY + slack;
                }
            } else if (DIRECTIONS[width][1] < 0 && posY < homeY - slack) {
                posY = homeY - slack;
            }
            sprite.setAnimation(1);
        } else {
            if (DIRECTIONS[width][0] > 0) {
                if (posX < homeX) {
                    posX = homeX;
                }
            } else if (DIRECTIONS[width][0] < 0 && posX > homeX) {
                posX = homeX;
            }
            if (DIRECTIONS[width][1] > 0) {
                if (posY < homeY) {
                    posY = homeY;
                }
            } else if (DIRECTIONS[width][1] < 0 && posY > homeY) {
                posY = homeY;
            }
            // Animation 1 is set on every step; it gives way to 0 only when rollSpeed ends at
            // zero.
            sprite.setAnimation(1);
        }
        sprite.setAnimation(1);

        // Arriving at home zeroes the speed in either branch.
        if (posX == homeX && posY == homeY) {
            rollSpeed = 0;
        }
        if (rollSpeed == 0) {
            sprite.setAnimation(0);
        }
        // Keeps the box current, because update places the rider on bounds.minY right after this.
        updateBounds(posX, posY);
    }

    public final void release() {
        sprite = null;
    }

    public static void releaseAssets() {
        rollAnimation = null;
    }
}
