/*
 * Implements a spike hazard whose type picks its animation (type minus one) and the side that
 * hurts. Types 1 and 5 hurt on side 1, types 2 and 6 on side 0, type 3 on side 3 and type 4 on
 * side 2. Types 5 and 6 are solid and harmful only while the current frame has a height. The
 * animation loader is static and shared, and frames advance only through update because
 * manualAdvance is set.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Needle extends MapObject {
    private static AnimationLoader animSet;
    private SpriteAnimator anim;
    private byte frame;
    
    public Needle(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        if (animSet == null) {
            animSet = new AnimationLoader("/animation/se_hari");
        }
        this.frame = (byte) (type - 1);
        this.anim = animSet.createAnimator(this.frame, true, Sprite.TRANS_NONE);
        // The size hints take the animator's frame size at creation and shift it into world units,
        // multiplying by 64.
        sizeHint = this.anim.getFrameWidth() << 6;
        extentHint = this.anim.getFrameHeight() << 6;
        this.anim.manualAdvance = true;
    }
    
    public final void draw(GraphicsContext g) {
        drawAnimation(g, this.anim, posX, posY);
        drawBounds(g);
    }
    
    public final void onPlayerTouch(Sonic player, int side) {
        switch (type) {
            case 5:
            case 6:
                if (this.anim.getFrameHeight() != 0) {
                    player.interact(side, this);
                }
                break;
            default:
                player.interact(side, this);
                break;
        }
        
        // The solid response above applies to any player, but only the main player can be hurt,
        // and only while isVulnerable holds.
        if (player == sonic && sonic.isVulnerable()) {
            switch (type) {
                case 1:
                case 5:
                    if (side == 1 && this.anim.getFrameHeight() != 0) {
                        sonic.hurt();
                        return;
                    }
                    break;
                case 2:
                case 6:
                    if (side == 0 && this.anim.getFrameHeight() != 0) {
                        sonic.hurt();
                        return;
                    }
                    break;
                case 3:
                    if (side == 3) {
                        sonic.hurt();
                        return;
                    }
                    break;
                case 4:
                    if (side == 2) {
                        sonic.hurt();
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
        
    }
    
    public final void update() {
        this.anim.advance();
        this.moveSegment(posX, posY, posX, posY);
    }
    
    public final void updateBounds(int x, int y) {
        // Boxes follow the current frame size. Types 1 and 5 extend from y + 128 toward smaller y,
        // minus 192 units of height. Types 2 and 6 start at y - 128 toward larger y. Type 3
        // extends toward smaller x and type 4 toward larger x. Other types leave bounds unchanged.
        switch (type) {
            case 1:
            case 5:
                bounds.setAround(x - (sizeHint >> 1), y + 128 - (this.anim.getFrameHeight() << 6) + 192, sizeHint, (this.anim.getFrameHeight() << 6) - 192);
                break;
            case 2:
            case 6:
                bounds.setAround(x - (sizeHint >> 1), y - 128, sizeHint, (this.anim.getFrameHeight() << 6) - 192);
                break;
            case 3:
                bounds.setAround(x - (this.anim.getFrameWidth() << 6) + 128, y + 128 - (this.anim.getFrameHeight() << 6), this.anim.getFrameWidth() << 6, this.anim.getFrameHeight() << 6);
                break;
            case 4:
                bounds.setAround(x - 128, y + 128 - (this.anim.getFrameHeight() << 6), this.anim.getFrameWidth() << 6, this.anim.getFrameHeight() << 6);
        }
        
    }
    
    public final void release() {
        this.anim = null;
    }
    
    public final int getLayer() {
        return 0;
    }
    
    public static void releaseAnimSet() {
        animSet = null;
    }
}
