/*
 * Moves a short-lived projectile with constant horizontal speed and a vertical speed driven by
 * gravity. Its kind selects the animation and the size of its centred hitbox.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Bullet extends StageObject {

    private int bulletWidth = 24 * 32;
    private int bulletHeight = 24 * 32;

    public Bullet(int x, int y, int vx, int vy, int kind) {
        super(x, y, vx, vy, true);
        // Kinds 0 and 1 each set a hitbox size and load their own sheet; a new AnimationLoader is
        // built for every bullet.
        switch (kind) {
            case 0:
                bulletWidth = 24 * 32;
                bulletHeight = 24 * 32;
                bulletSheet = null;
                bulletSheet = new AnimationLoader("/animation/dgfa_bullet");
                break;
            case 1:
                bulletWidth = 20 * 32;
                bulletHeight = 20 * 32;
                bulletSheet = null;
                bulletSheet = new AnimationLoader("/animation/dgfn_bullet");
                break;
        }
        sprite = bulletSheet.createAnimator(0, true, Sprite.TRANS_NONE);
    }

    public void step() {
        final int px = posX;
        final int py = posY;

        posX += velocityX;
        // Gravity is added before moving, so the first step already moves velocityY plus one
        // gravity unit.
        velocityY +=  GameObject.gravity ;
        posY += velocityY;

        moveSegment(px, py, posX, posY);
    }


    public void draw(GraphicsContext g) {
        drawAnimation(g, sprite);
        bounds.draw(g, GameObject.viewOrigin);
    }

    public void updateBounds(int x, int y) {
        bounds.setAround(x - (bulletWidth>>1) , y - (bulletHeight>>1), bulletWidth, bulletHeight);
    }

    public boolean isExpired() {
        // Expires as soon as either screen check reports it outside the view.
        if (!isOnScreen() || isOffScreen()) {
                return true;
        }
        return false;
    }
}
