/*
 * Draws stage 1's waterfall or stage 5's sand flows from animators shared by all instances. The
 * first constructor that needs an animator creates it, and releaseAll frees them. The animators
 * use manual advance, so frames move only when updateAnims is called, not once per drawn instance.
 * Any touch makes the player fall.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * ステージ 1 の滝、ステージ 5 の流砂を描画するギミック。ステージ 5 では width の値に
 * 応じてアニメーションと描画間隔を切り替える。接触したプレイヤーには startFall を適用する。
 */
public final class SandWaterFall extends MapObject {

    private static SpriteAnimator waterFall;
    private static SpriteAnimator sandTop;
    private static SpriteAnimator sandBack;
    private static SpriteAnimator sandBottom;
    private int stepY;
    private int stepX;

    public SandWaterFall(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        stepY = 3072;
        stepX = -6144;
        if (StageManager.getStageLevel() == 1) {
            // Once the shared animator exists, later stage 1 instances keep the default steps.
            if (waterFall != null) {
                return;
            }
            waterFall = new AnimationLoader("/animation/water_fall_02").createAnimator(0, true, Sprite.TRANS_NONE);
            waterFall.manualAdvance = true;
        } else if (StageManager.getStageLevel() == 5) {
            if (width == 1) {
                if (waterFall == null || sandTop == null) {
                    AnimationLoader al = new AnimationLoader("/animation/sand_06");
                    waterFall = al.createAnimator(1, true, Sprite.TRANS_NONE);
                    waterFall.manualAdvance = true;
                    sandTop = al.createAnimator(0, true, Sprite.TRANS_NONE);
                    sandTop.manualAdvance = true;
                }
                // For width 1, rows step 3072 down and 6144 left; for width 0 they step 4096 down
                // and 4096 right. Other widths keep the defaults and create no animators here.
                stepY = 3072;
                stepX = -6144;
            } else if (width == 0) {
                if (sandBack == null || sandBottom == null) {
                    AnimationLoader al = new AnimationLoader("/animation/sand_04");
                    sandBack = al.createAnimator(0, true, Sprite.TRANS_NONE);
                    sandBack.manualAdvance = true;
                    sandBottom = al.createAnimator(1, true, Sprite.TRANS_NONE);
                    sandBottom.manualAdvance = true;
                }
                stepY = 4096;
                stepX = 4096;
            }
        }
    }

    public final void draw(GraphicsContext g) {
        if (StageManager.getStageLevel() == 1) {
            drawAnimation(g, waterFall);
        } else if (StageManager.getStageLevel() == 5) {
            int offset = 0;
            if (width == 1) {
                // Rows start 1024 below the top and stop 1536 above the bottom. With bounds 9216
                // tall this gives rows at +1024, +4096 and +7168, shifted 0, -6144 and -12288 from
                // the right-edge anchor. The first row uses sandTop only when height is 0.
                for (int py = bounds.minY + 1024; py < bounds.maxY - 1536; py += stepY) {
                    if (py == bounds.minY + 1024 && height == 0) {
                        GameObject.drawAnimation(g, sandTop, bounds.maxX - 1024 + offset, py);
                    } else {
                        GameObject.drawAnimation(g, waterFall, bounds.maxX - 1024 + offset, py);
                    }
                    offset += stepX;
                }
            } else {
                // Bounds are shifted right by 6 and offset by viewOrigin to give clip coordinates,
                // so tiles past the bounds are cut off. The clip is reset to the full layout
                // afterwards.
                g.setClip((bounds.minX >> 6) - GameObject.viewOrigin.x, (bounds.minY >> 6) - GameObject.viewOrigin.y, bounds.width() >> 6, bounds.height() >> 6);
                for (int py = bounds.minY + 1024; py < bounds.maxY; py += stepY) {
                    GameObject.drawAnimation(g, sandBack, bounds.minX + offset, py);
                    offset += stepX;
                }
                g.setClip(0, 0, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);
            }
        }
        drawBounds(g);
    }

    public final void onPlayerTouch(Sonic player, int event) {
        player.startFall();
    }

    public static void updateAnims() {
        if (waterFall != null) {
            waterFall.advance();
        }
        if (sandTop != null) {
            sandTop.advance();
        }
        if (sandBack != null) {
            sandBack.advance();
        }
        if (sandBottom != null) {
            sandBottom.advance();
        }
    }

    public static void releaseAll() {
        // Clearing these makes the next stage 1 or stage 5 constructor load fresh animators.
        waterFall = null;
        sandTop = null;
        sandBack = null;
        sandBottom = null;
    }
}
