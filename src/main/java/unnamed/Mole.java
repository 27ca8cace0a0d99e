/*
 * An enemy that waits hidden, then plays a one-shot pop-out animation facing the player and goes
 * back to hiding when it ends. It can hurt the player or be destroyed only while popped out, which
 * is state 1; touches while hidden do nothing.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Mole extends GimmickBase {

    /**
     * The bounds use these static sizes, not the width and height passed to the constructor.
     */
    private static int width = 1536;
    private static int height = 1600;

    private static AnimationLoader moleAnimation;

    private int state;
    private int waitTimer;
    private int maxWait = 16;

    public static void clearAnimation() {
        moleAnimation = null;
    }

    public Mole(int type, int x, int y, int iLeft, int iTop, int width, int height) {
        super(type, x, y, iLeft, iTop, width, height);

        posX -= tileLeft * 8;
        posY -= tileTop * 8;

        updateBounds(posX, posY);

        if (moleAnimation == null) {
            moleAnimation = new AnimationLoader("/animation/mole");
        }

        sprite = moleAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
        waitTimer = 0;
    }

    @Override
    public final void onPlayerTouch(Sonic actor, int side) {
        if (done) {
            return;
        }

        if (actor == GameObject.sonic) {
            if (GameObject.sonic.isAttacking()) {
                if (state == 1) {
                    destroy();
                    SoundManager.getInstance().play(10);
                }
                // An attack while the mole is hidden is ignored and does not hurt the player.
                return;
            }

            if (state == 1) {
                GameObject.sonic.hurt();
            }
        }
    }

    @Override
    public final void update() {
        if (done) {
            // A destroyed mole returns here every frame, skipping state changes and moveSegment.
            sprite.setAnimation(0);
            return;
        }

        int oldX = posX;
        int oldY = posY;

        switch (state) {
            case 0:
                // waitTimer counts from 0 to 16, so the pop-out starts on the 17th update after
                // hiding.
                if (waitTimer < maxWait) {
                    waitTimer++;
                } else {
                    // pop out facing the player
                    if (this.posX < GameObject.sonic.getPosX()) {
                        sprite.setAnimation(1);
                        sprite.setTransform(Sprite.TRANS_MIRROR);
                        sprite.loop = false;
                        state = 1;
                    } else {
                        sprite.setAnimation(1);
                        sprite.setTransform(Sprite.TRANS_NONE);
                        sprite.loop = false;
                        state = 1;
                    }
                }
                moveSegment(oldX, oldY, this.posX, this.posY);
                return;

            case 1:
                // The loop flag is cleared at pop-out, so the animation can end and send the mole
                // back to hiding.
                if (sprite.ended) {
                    sprite.setAnimation(0);
                    sprite.loop = true;
                    state = 0;
                    waitTimer = 0;
                }
                moveSegment(oldX, oldY, this.posX, this.posY);
                return;
        }
    }

    @Override
    public final void draw(GraphicsContext g) {
        drawAnimation(g, sprite);
        drawBounds(g);
    }

    @Override
    public final void updateBounds(int x, int y) {
        // The bounds are centred on x and extend upward from y by the full height.
        bounds.setAround(x - (width >> 1), y - height, width, height);
    }
}
