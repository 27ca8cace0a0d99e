/*
 * Runs a ground enemy that walks between minX and minX + sizeHint at 192 per update. At either end
 * it reverses speed, switches to state 1 and plays a one-shot animation, firing two projectiles on
 * the first update of that state. When the animation ends it walks again in the new direction.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class CrabEnemy extends GimmickBase {

    private int speed = 192;

    private int minX;
    private int maxX;

    private static AnimationLoader loader = null;
    private int state;

    public static void clearCache() {
        loader = null;
    }

    /**
     * Kind passed to StageObject.spawn; it is the type given to the constructor.
     */
    private int shotType;

    private int bulletSpeed = 300;

    /**
     * Makes state 1 fire only on its first update; it is reset to 0 at each turn.
     */
    private int shotCount;


    public CrabEnemy(int type, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
        super(type, ptX, ptY, iLeft, iTop, width, height);
        minX = posX;
        maxX = posX + sizeHint;
        if (loader == null) {
            loader = new AnimationLoader("/animation/crab");
        }
        sprite = loader.createAnimator(0, true, Sprite.TRANS_NONE);
        shotType = type;
    }

    public void update() {
        if (done) {
            return;
        }

        final int px = posX;

        final int py = posY;
        switch (state) {
            case 0:
                if (speed > 0) {
                    posX += speed;
                    if (posX >= maxX) {
                        posX = maxX;
                        speed = -speed;
                        state = 1;
                        sprite.setAnimation(1);
                        sprite.loop = false;
                        shotCount = 0;

                    }
                } else {
                    posX += speed;
                    if (posX <= minX) {
                        posX = minX;
                        speed = -speed;
                        state = 1;
                        sprite.setAnimation(1);
                        sprite.loop = false;
                        shotCount = 0;
                    }
                }
                posY = findGroundY(posX, posY);

            moveSegment(px, py, posX, posY);
                break;
            case 1:
                if (shotCount == 0) {
                    // Two shots start 42*32 either side of centre and 56*32 up, moving outward and
                    // upward at 300 on each axis.
                    StageObject.spawn(shotType, posX - 42 * 32, posY - 56 * 32, -bulletSpeed, -bulletSpeed);
                    StageObject.spawn(shotType, posX + 42 * 32, posY - 56 * 32, bulletSpeed, -bulletSpeed);
                    shotCount++;
                }
                if (sprite.ended) {
                    state = 0;
                    sprite.setAnimation(0);
                    sprite.loop = true;
                }
                posY = findGroundY(posX, posY);

            moveSegment(px, py, posX, posY);
                break;
        }
    }


    public void updateBounds(int x, int y) {
        // Box 84*32 wide centred on x and 56*32 tall above y; the shot origins sit at its top
        // corners.
        bounds.setAround(x - 42 * 32, y - 56 * 32, 84 * 32, 56 * 32);
    }


    public void draw(GraphicsContext g) {
        if (done) {
            return;
        }
        drawAnimation(g, sprite);
        drawBounds(g);

    }

}
