/*
 * A bat patrols a box whose left and bottom edges are its raised start position, and counts the
 * updates in which the player is horizontally close. When the count is reached it plays a one-shot
 * animation, spawns object spawnId at its own position and returns to patrolling. The animator
 * comes from a loader shared by all bats, which releaseShared drops.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * コウモリ。決められた範囲内を縦横に往復し、プレイヤーとの横方向の距離が近い状態が
 * 一定フレーム続くと別のアニメーションを再生し、終了時に spawnId のオブジェクトを生成する。
 */
public final class Bat extends GimmickBase {

    private int dx = 128;
    private int dy = 384;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private static AnimationLoader batAnim;
    private int state;
    private int zone;
    private int spawnId;
    private int alertCount;
    private int alertLimit = 30;

    public static void releaseShared() {
        batAnim = null;
    }

    public Bat(int id, int x, int y, int iLeft, int iTop, int width, int height) {
        super(id, x, y, iLeft, iTop, width, height);
        // The start is raised by 1024 before the limits are taken. The patrol box therefore spans
        // posX to posX + sizeHint horizontally, and from the raised point up to 1536 above it
        // vertically.
        posY -= 1024;
        minX = posX;
        maxX = posX + sizeHint;
        minY = posY - 1536;
        maxY = posY;
        if (batAnim == null) {
            batAnim = new AnimationLoader("/animation/bat");
        }
        sprite = batAnim.createAnimator(0, true, Sprite.TRANS_NONE);
        spawnId = id;
    }

    public final void update() {
        if (done) return;
        int prevX = posX;
        int prevY = posY;
        zone = GimmickBase.zoneIndex(posX >> 6, posY >> 6, 7168);
        switch (state) {
            case 0:
                if (dx > 0) {
                    posX += dx;
                    if (posX >= maxX) {
                        posX = maxX;
                        dx = -dx;
                    }
                } else {
                    posX += dx;
                    if (posX <= minX) {
                        posX = minX;
                        dx = -dx;
                    }
                }
                if (dy > 0) {
                    posY += dy;
                    if (posY >= maxY) {
                        posY = maxY;
                        dy = -dy;
                    }
                } else {
                    posY += dy;
                    if (posY <= minY) {
                        posY = minY;
                        dy = -dy;
                    }
                }
                // The counter only rises while the distance is under 1792 and zone is 0, and it is
                // never lowered in state 0. Separate close approaches therefore add up, and with
                // alertLimit at 30 the 31st qualifying update switches to state 1.
                int dist = Math.abs(GameObject.sonic.getPosX() - posX);
                if (dist < 1792 && zone == 0) {
                    if (alertCount >= alertLimit) {
                        state = 1;
                    } else {
                        alertCount++;
                    }
                }
                moveSegment(prevX, prevY, posX, posY);
                return;
            case 1:
                sprite.setAnimation(1);
                sprite.loop = false;
                // When the one-shot animation ends, the spawn happens once and the counter resets,
                // so another 31 qualifying updates are needed before the next spawn.
                if (sprite.ended) {
                    StageObject.spawn(spawnId, posX, posY, 0, 0);
                    state = 0;
                    sprite.setAnimation(0);
                    sprite.loop = true;
                    alertCount = 0;
                }
                moveSegment(prevX, prevY, posX, posY);
                break;
            default:
                break;
        }
    }

    public final void draw(GraphicsContext g) {
        if (done) return;
        drawAnimation(g, sprite);
        drawBounds(g);
    }

    public final void updateBounds(int x, int y) {
        // The box is 1792 square, centred on x, and raised 320 above being centred on y.
        bounds.setAround(x - 896, y - 896 - 320, 1792, 1792);
    }
}
