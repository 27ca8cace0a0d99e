/*
 * Spring in a boss stage whose position is driven from outside through moveTo. Its collision box
 * is hitWidth wide, centred on posX, and as tall as the current animation frame. Touching it hurts
 * the player unless the touch comes from side 1, or the spring is pressed, unarmed, released or
 * done. launch sets the animation, mirrored while pressTimer is positive, and clears launched;
 * moveTo sets launched again once animation 2 ends.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * (boss2)弹簧对象
 */
public final class Spring3 extends GimmickBase {

    private static AnimationLoader springAnimation;
    private SpriteAnimator springSprite;

    public Spring3(int id, int px, int py, int iLeft, int iTop, int width, int height) {
        super(id, px, py, iLeft, iTop, width, height);
        // The anchor moves left and up by 8 per tile offset, and the box is then sized with the
        // initial height of 2240.
        this.posX -= this.tileLeft * 8;
        this.posY -= this.tileTop * 8;
        this.updateBounds(this.posX, this.posY);
        if (springAnimation == null) {
            springAnimation = new AnimationLoader("/animation/boss2_spring");
        }
        this.springSprite = springAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
        this.launched = false;
        this.released = false;
        this.armed = false;
    }

    /**
     * Instance initializers run right after super(...), so these values are already set when the
     * constructor body calls updateBounds.
     */
    private int hitWidth = 2048;        //碰撞框宽度
    private int currentHeight = 2240;        //当前高度
    public boolean pressed;

    public boolean launched, released;
    public boolean armed = false;

    public final void onPlayerTouch(Sonic sonic, int side) {
        if (this.done) return;
        if (sonic == GameObject.sonic && side != 1 && !this.pressed
                && this.armed && ! this.released) {
            GameObject.sonic.hurt();
        }
    }

    public final void draw(GraphicsContext g) {
        if (this.done) return;
        this.drawAnimation(g, this.springSprite);
        this.drawBounds(g);
    }

    /**
     * 获取当前动画的偏移量
     */
    public final int getOffset() {
        // Frame height is multiplied by 64 into position units; it is 0 if the shared sheet has
        // been cleared.
        return springAnimation != null ? this.springSprite.getFrameHeight() << 6 : 0;
    }

    public final void update() {
    }

    private int pressTimer;

    /**
     * 设置springSprite动画
     */
    public final void launch(int anmID, boolean loop) {
        this.playAnim(this.springSprite, anmID, loop);
        this.launched = false;
    }

    /** 播放指定的动画
     */
    private void playAnim(SpriteAnimator spring, int anmId, boolean loop) {
        // A positive pressTimer mirrors the sprite; otherwise the sprite is drawn untransformed.
        if (this.pressTimer > 0) {
            spring.setAnimation(anmId);
            spring.setTransform(Sprite.TRANS_MIRROR);
            spring.loop = loop;
        } else {
            spring.setAnimation(anmId);
            spring.setTransform(Sprite.TRANS_NONE);
            spring.loop = loop;
        }
    }

    /**
     * 改变弹簧的位置
     */
    public final void moveTo(int px, int py, int anmId) {
        int oldX = this.posX;
        int oldY = this.posY;
        this.posX = px;
        this.posY = py;
        // A done spring still takes the new position but skips the height update, the launch flag
        // and move tracking.
        if (this.done) return;
        // The height comes from the frame shown before this move, so the box tracks the spring's
        // compression.
        this.currentHeight = this.getOffset();//获取弹簧的当前高度

        switch (anmId) {
            case 2://动画播放完毕时标记launched
                // launched is set only when anmId is 2 and the current animation has ended.
                if (springSprite.ended)
                    launched = true;
                break;

            default:
                break;
        }
        this.moveSegment(oldX, oldY, this.posX, this.posY);
    }

    /**
     * 更新碰撞框
     */
    public final void updateBounds(int px, int py) {
        // The box is hitWidth wide and centred on px, reaching currentHeight above py.
        this.bounds.setAround(px - (hitWidth >> 1), py - this.currentHeight, this.hitWidth, this.currentHeight);
    }

    public final void release() {
        this.springSprite = null;
    }

    public static void clearAnimation() {
        springAnimation = null;
    }
}
