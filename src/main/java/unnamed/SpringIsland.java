/*
 * A spring that follows a Sway along the longer of its two hints, like a moving platform, and
 * forwards every touch to the player. Event 1 also applies the first LAUNCH_SPEEDS entry and plays
 * sound 13. Its animator is created without looping from a loader shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * 往復移動するバネの島。接触イベント 1 でプレイヤーに launch を適用し、効果音を鳴らす。
 * 特定の配置位置 (posX=69632, posY=35328) では当たり判定の高さを変える。
 */
public final class SpringIsland extends MapObject {

    private static final int launchSpeed = SoundBank.LAUNCH_SPEEDS[0];
    private static AnimationLoader springAnim;
    private SpriteAnimator spring;
    private boolean horizontal;
    private Sway mover;
    private int boxHeight;

    public SpringIsland(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        boxHeight = 0;
        if (springAnim == null) {
            springAnim = new AnimationLoader("/animation/spring_island");
        }
        spring = springAnim.createAnimator(0, false, Sprite.TRANS_NONE);
        boolean hasDirection = false;
        if (sizeHint >= extentHint) {
            horizontal = true;
            hasDirection = width != 0;
        } else {
            horizontal = false;
            hasDirection = height != 0;
        }
        if (posX == 69632 && posY == 35328) {
            boxHeight = 3200;
        }
        mover = new Sway(horizontal ? posX : posY, horizontal ? sizeHint : extentHint, hasDirection);
    }

    public final void updateBounds(int x, int y) {
        // The top is always 832 above y. The usual height of 2688 ends 1856 below y, and the 3200
        // case extends 512 further.
        bounds.setAround(x - 768, y + 1856 - 2688, 1536, boxHeight == 0 ? 2688 : boxHeight);
    }

    public final void draw(GraphicsContext g) {
        drawAnimation(g, spring);
        // Once a single play of animation 1 has ended, drawing switches back to animation 0.
        if (spring.ended && spring.animId == 1) {
            spring.setAnimation(0);
        }
    }

    public final void onPlayerTouch(Sonic player, int event) {
        player.interact(event, this);
        if (event == 1) {
            player.applyForce(launchSpeed, event);
            GameObject.soundManager.play(13);
        }
    }

    public final void update() {
        int prevX = posX;
        int prevY = posY;
        if (horizontal) {
            posX = mover.getSwayX();
        } else {
            posY = mover.getSwayX();
        }
        moveSegment(prevX, prevY, posX, posY);
    }

    public final void release() {
        spring = null;
    }

    public static void releaseShared() {
        springAnim = null;
    }
}
