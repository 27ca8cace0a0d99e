/*
 * A ball that cycles through three states. In state 0 it rests hidden at its start point. In state
 * 1 it moves right 300 units per update. In state 2 it follows a Mover path, which ends with a
 * debris effect and a 20-update rest before the next run. It is drawn, and hurts the character on
 * touch, only when it is not resting.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class StoneBall extends MapObject {
    private static AnimationLoader stoneAnim;
    private SpriteAnimator ballAnim;
    private int startX;
    private int startY;
    private Mover path;
    private int restTimer;
    public byte state;

    public StoneBall(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        if (stoneAnim == null) stoneAnim = new AnimationLoader("/animation/stone_ball");
        this.ballAnim = stoneAnim.createAnimator(0, true, Sprite.TRANS_NONE);
        this.startX = this.posX;
        this.startY = this.posY;
        // One Mover is built here and restarted each time the ball enters state 2.
        this.path = new Mover(this.posX + 2048, this.posY, 0, 0, this, this.width);
    }

    public final void draw(GraphicsContext gfx) {
        if (this.state != 0) {
            drawAnimation(gfx, this.ballAnim);
        }
    }

    public final void updateBounds(int x, int y) {
        this.bounds.setAround(x - 896, y - 1792, 1792, 1792);
    }

    public final void onPlayerTouch(Sonic s, int boundType) {
        if (this.state != 0) {
            s.hurt();
        }
    }

    public final void update() {
        int prevX = this.posX;
        int prevY = this.posY;
        // The timer counts down on every update but only state 0 checks it. It starts at 0, so the
        // first update goes straight to state 1.
        if (this.restTimer > 0) {
            --this.restTimer;
        }
        switch (this.state) {
            case 0: {
                this.posX = this.startX;
                this.posY = this.startY;
                // While resting, the ball is put back at its start point on every update.
                setPosition(this.posX, this.posY);
                if (this.restTimer == 0) {
                    this.state = 1;
                    break;
                }
                break;
            }
            case 1: {
                this.posX += 300;
                // Example: from a startX of 0, the ball passes 2048 after 7 moves (2100). The path
                // then starts at speed 300 with a stepCount of 2.
                if (this.posX > this.startX + 2048) {
                    this.state = 2;
                    this.path.start(this.posX, this.posY, 300, 0, this);
                    this.path.stepCount = 2;
                }
                moveSegment(prevX, prevY, this.posX, this.posY);
                break;
            }
            case 2: {
                this.path.update();
                // moveSegment gets the old and new points before posX and posY are overwritten.
                moveSegment(this.posX, this.posY, this.path.getX(), this.path.getY());
                this.posX = this.path.getX();
                this.posY = this.path.getY();
                if (this.path.isFinished()) {
                    this.state = 0;
                    this.restTimer = 20;
                    // The effect position is divided by 64.
                    EffectPool.spawn(GameObject.debrisAnimation, 0, this.posX >> 6, this.posY >> 6, Sprite.TRANS_NONE);
                    break;
                }
                break;
            }
        }
    }

    public final void release() {
        this.ballAnim = null;
    }

    public static void releaseTexture() {
        stoneAnim = null;
    }
}
