package unnamed;

/**
 * 往復移動するバネの島。接触イベント 1 でプレイヤーに launch を適用し、効果音を鳴らす。
 * 特定の配置位置 (posX=69632, posY=35328) では当たり判定の高さを変える。
 */
public final class SpringIsland extends MapObject {

    private static final int startFrame = SoundBank.THRESHOLDS[0];
    private static AnimationLoader springAnim;
    private SpriteAnimator spring;
    private boolean horizontal;
    private Sway mover;
    private int clipWidth;

    public SpringIsland(int x, int y, int w, int h, int w2, int h2, int layer) {
        super(x, y, w, h, w2, h2, layer);
        clipWidth = 0;
        if (springAnim == null) {
            springAnim = new AnimationLoader("/animation/spring_island");
        }
        spring = springAnim.createAnimator(0, false, 0);
        boolean hasDirection = false;
        if (sizeHint >= extentHint) {
            horizontal = true;
            hasDirection = width != 0;
        } else {
            horizontal = false;
            hasDirection = height != 0;
        }
        if (posX == 69632 && posY == 35328) {
            clipWidth = 3200;
        }
        mover = new Sway(horizontal ? posX : posY, horizontal ? sizeHint : extentHint, hasDirection);
    }

    public final void updateBounds(int x, int y) {
        bounds.setAround(x - 768, y + 1856 - 2688, 1536, clipWidth == 0 ? 2688 : clipWidth);
    }

    public final void draw(GraphicsContext g) {
        drawAnimation(g, spring);
        if (spring.ended && spring.animId == 1) {
            spring.setAnimation(0);
        }
    }

    public final void onPlayerTouch(Sonic player, int event) {
        player.notify(event, this);
        if (event == 1) {
            player.applyForce(startFrame, event);
            GameObject.imageBank.playSound(13);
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
