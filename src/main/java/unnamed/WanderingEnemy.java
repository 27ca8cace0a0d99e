/*
 * An enemy with two modes of movement, chosen by state. In state 2 it patrols between minX and
 * maxX at 250 per update while rising 300 per update until it reaches minY, 6400 above baseY, and
 * it bobs as rotateAngle turns. In every other state it follows its mover. hop relaunches the
 * mover only in state 1. draw mirrors the sprite while the enemy moves right. The starting
 * direction is a coin flip from RandomUtil.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class WanderingEnemy extends GameScreen {

    private int minX;
    private int maxX;
    private int minY;
    private boolean moveRight = RandomUtil.nextInt(2) == 0;
    private int rotateAngle;

    public WanderingEnemy(int x, int y, int size, int baseY, int kind, int minX, int maxX) {
        super(x, y, size, baseY, kind);

        this.minX = minX;
        this.maxX = maxX;

        if (mover != null) {
            // The starting horizontal speed is a random 0..299, signed by the chosen direction.
            mover.start(posX, posY, (moveRight ? 1 : -1) * RandomUtil.nextInt(300), 0, this);
        }

        minY = baseY - 6400;
    }

    public final void update() {
        if (state != 2) {
            if (mover != null) {
                mover.update();
                posX = mover.getX();
                posY = mover.getY();
            }
        } else {
            // patrol between minX and maxX while rising
            if (!moveRight) {
                // The direction flips only once the enemy is past a limit, so it can overshoot by
                // up to one step of 250.
                if (posX < minX) {
                    moveRight = !moveRight;
                }
            } else {
                if (posX > maxX) {
                    moveRight = !moveRight;
                }
            }
            // The expression gives +250 while moving right and -250 while moving left.
            posX += (moveRight ? -1 : 1) * -250;
            posY -= 300;
            if (posY < minY) {
                posY = minY;
            }

            rotateAngle += 30;
            // rotateAngle stays in 0..359 in steps of 30, so one full turn takes 12 updates.
            rotateAngle %= 360;
        }

        updateBounds(posX, posY);
    }

    public final void hop(int direction) {
        if (state == 1) {
            if (!moveRight) {
                if (mover.getX() < minX) {
                    moveRight = !moveRight;
                }
            } else {
                if (mover.getX() > maxX) {
                    moveRight = !moveRight;
                }
            }
            // Before launching, it turns back if the mover is past a limit, then leaves the
            // surface at 300 horizontally in the facing direction and -1000 vertically.
            mover.leaveSurface((moveRight ? 1 : -1) * 300, -1000);
        }
    }

    public final void draw(GraphicsContext g) {
        if (moveRight) {
            sprite.setTransform(Sprite.TRANS_MIRROR);
        } else {
            sprite.setTransform(Sprite.TRANS_NONE);
        }

        // In state 1 the sprite is drawn at its default position, with no bobbing offset.
        if (state == 1) {
            drawAnimation(g, sprite);
            return;
        }

        // The vertical offset is 640 * sin(rotateAngle) / 100 added to posY.
        drawAnimation(g,
                sprite,
                posX,
                posY + (640 * TrigTable.sin(rotateAngle) / 100));
    }
}
