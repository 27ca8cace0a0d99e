/*
 * A missile that speeds up in the direction of its starting speed while steering its height toward
 * the main character. Once the inherited consumed flag is set, it plays a one-shot explosion
 * instead. isExpired gives up a consumed missile only after the explosion has ended. Both sheets
 * are loaded by the first missile and then shared.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Missile extends StageObject {
    private int accelX;
    private boolean exploded;
    private SpriteAnimator boomAnim;

    public Missile(int x, int y, int spd, int velY) {
        super(x, y, spd, velY, true);
        // With a spd of 0 neither branch runs, so the acceleration stays 320 and this constructor
        // sets no sprite.
        this.accelX = 320;
        if (missileSheet==null)missileSheet = new AnimationLoader("/animation/missile");
        if (spd > 0) {
            this.accelX = Math.abs(this.accelX);
            this.sprite = missileSheet.createAnimator(0, true, Sprite.TRANS_MIRROR);
        } else if (spd < 0) {
            this.accelX = -Math.abs(this.accelX);
            this.sprite = missileSheet.createAnimator(0, true, Sprite.TRANS_NONE);
        }
        if (boomSheet==null)boomSheet = new AnimationLoader("/animation/boom");
        this.boomAnim = boomSheet.createAnimator(0, true, Sprite.TRANS_NONE);
    }

    @Override
    public final void step() {
        int prevX = this.posX;
        int prevY = this.posY;
        if (!consumed) {
            this.velocityX += this.accelX;
            this.posX += this.velocityX;
            // The gap is computed first and then shifted, so the missile closes an eighth of it
            // each step. Example: a posY of 1800 with the character at 1000 gives -(800 >> 3) =
            // -100, moving it to 1700.
            this.velocityY = -(this.posY - GameObject.sonic.getPosY() >> 3);
            this.posY += this.velocityY;
        } else {
            // setAnimation(0) resets frames only when another animation was selected, so repeating
            // this on each consumed step does not restart the explosion.
            this.boomAnim.setAnimation(0);
            this.boomAnim.loop = false;
            this.exploded = true;
        }
        this.moveSegment(prevX, prevY, this.posX, this.posY);
    }

    @Override
    public final boolean isExpired() {
        if (super.isExpired() && (!this.consumed || this.boomAnim.ended)) {
            return true;
        }
        return false;
    }

    @Override
    public final void draw(GraphicsContext gTarget) {
        if (!this.exploded) {
            drawAnimation(gTarget,this.sprite);
        }
        if (this.exploded && !this.boomAnim.ended) {
            drawAnimation(gTarget,this.boomAnim);
        }
        bounds.draw(gTarget, GameObject.viewOrigin);
    }

    @Override
    public final void updateBounds(int x, int y) {
        // The 1920-wide box lies left of x when the missile is left of the main character, and
        // right of x otherwise.
        if (this.posX < GameObject.sonic.posX) {
            this.bounds.setAround(x - 1920, y - 384, 1920, 768);
        } else {
            this.bounds.setAround(x, y - 384, 1920, 768);
        }
    }

    @Override
    public final void release() {
        super.release();

        this.boomAnim = null;
    }
}
