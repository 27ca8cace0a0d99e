/*
 * Each balloon draws one of three paired animations from a loader shared by all balloons and picks
 * the pair from width. The even index is the idle loop. The next odd index plays once after the
 * first touch, until resetToStart clears triggered and restores the idle loop.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * 触れると効果音を鳴らしてスコアを加算し、次のアニメーションへ切り替える風船。
 * アニメーションは width の値から 3 種類のうち 1 つを選ぶ。resetToStart で初期状態に戻る。
 */
public final class Balloon extends MapObject {

    private static AnimationLoader balloonAnim;
    private SpriteAnimator balloon;

    public Balloon(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        if (balloonAnim == null) {
            balloonAnim = new AnimationLoader("/animation/balloon");
        }
        // The pair base is (|width| % 3) * 2, so width -5 gives 5 % 3 = 2, which selects animation
        // 4, and animation 5 is used after a touch.
        balloon = balloonAnim.createAnimator(Math.abs(width) % 3 * 2, true, Sprite.TRANS_NONE);
    }

    public final void draw(GraphicsContext g) {
        drawAnimation(g, balloon);
    }

    public final void onPlayerTouch(Sonic player, int event) {
        if (!triggered) {
            SoundManager.getInstance().play(10);
            // The force is applied to the shared GameObject.sonic, not to the player argument.
            GameObject.sonic.applyForce(2000, 1);
            triggered = true;
            balloon.setAnimation(Math.abs(width) % 3 * 2 + 1);
            balloon.loop = false;
        }
    }

    public final void updateBounds(int x, int y) {
        bounds.setAround(x - 704, y - 1600, 1408, 1600);
    }

    public final void release() {
        balloon = null;
    }

    public static void releaseShared() {
        balloonAnim = null;
    }

    public final void resetToStart() {
        triggered = false;
        balloon.setAnimation(Math.abs(width) % 3 * 2);
        balloon.loop = true;
    }

    public final int getLayer() {
        return 0;
    }
}
