/*
 * A waterfall or sandfall strip that draws one looping animation tiled down its bounds, and tells
 * the main character to show its waterfall effect while its position is inside. The four animators
 * are static and set to manual advance, so drawing never steps them. updateAnims steps each loaded
 * animator once per call, however many strips share it. The stage level and the aw argument choose
 * the animator and the vertical step between tiles.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class FallingSurface extends MapObject {
    public static SpriteAnimator waterFallSmall;
    public static SpriteAnimator waterFallLarge;
    public static SpriteAnimator sandFallSmall;
    public static SpriteAnimator sandFallLarge;
    private SpriteAnimator currentAnim;
    private int tileStep;

    public FallingSurface(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        // This runs for every strip, before the stage level is checked.
        GameObject.sonic.loadWaterFall();
        // Only levels 1 and 5 assign an animator and a tile step here.
        if (StageManager.getStageLevel() == 1) {
            // An aw of 4 picks the small waterfall with 1024-unit tiles; any other aw picks the
            // large one with 2048-unit tiles.
            if (aw == 4) {
                if (waterFallSmall == null) {
                    waterFallSmall  = new AnimationLoader("/animation/water_fall_01").createAnimator(0, true, Sprite.TRANS_NONE);
                    waterFallSmall.manualAdvance=true;
                }
                this.currentAnim = waterFallSmall;
                this.tileStep = 1024;
            } else {
                if (waterFallLarge == null) {
                    waterFallLarge  = new AnimationLoader("/animation/water_fall_03").createAnimator(0, true, Sprite.TRANS_NONE);
                    waterFallLarge.manualAdvance=true;
                }
                this.currentAnim = waterFallLarge;
                this.tileStep = 2048;
            }
        } else if (StageManager.getStageLevel() == 5) {
            // On level 5, an aw of 12 picks the large sand animation and any other aw the small
            // one; both use 6144-unit tiles.
            if (aw == 12) {
                if (sandFallLarge == null) {
                    sandFallLarge = new AnimationLoader("/animation/sand_01").createAnimator(0, true, Sprite.TRANS_NONE);
                    sandFallLarge.manualAdvance=true;
                }
                this.currentAnim = sandFallLarge;
            } else {
                if (sandFallSmall == null) {
                    sandFallSmall = new AnimationLoader("/animation/sand_03").createAnimator(0, true, Sprite.TRANS_NONE);
                    sandFallSmall.manualAdvance=true;
                }
                this.currentAnim = sandFallSmall;
            }
            this.tileStep = 6144;
        }
    }

    @Override
    public final void onPlayerTouch(Sonic s, int side) {
        // The main character's position point must be inside the bounds, not just touching them.
        if (s == GameObject.sonic && bounds.containsPoint(GameObject.sonic.getPosX(), GameObject.sonic.getPosY())) {
            // On level 5, a character in state 1 is moved to state 3 while it is inside.
            if (StageManager.getStageLevel() == 5 && GameObject.sonic.state == 1) {
                GameObject.sonic.state = 3;
            }
            GameObject.sonic.showWaterFall();
        }
    }

    @Override
    public final void draw(GraphicsContext gRenderer) {
        // Bounds are divided by 64 (shifted right by 6) and offset by the view origin to set the
        // clip, so a tile reaching past the bottom is cut off. The clip is then reset to the full
        // layout.
        TrigTable.setClip(gRenderer, (bounds.minX >> 6) - GameObject.viewOrigin.x, (bounds.minY >> 6) - GameObject.viewOrigin.y, bounds.width() >> 6, bounds.height() >> 6);
        // Example: bounds from 0 to 5000 with a tileStep of 2048 draw tiles at 0, 2048 and 4096,
        // and the last one is clipped.
        for (int tileY =  bounds.minY; tileY < bounds.maxY; tileY += this.tileStep) {
            GameObject.drawAnimation(gRenderer, this.currentAnim, this.posX, tileY);
        }
        TrigTable.setClip(gRenderer, 0, 0, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);
    }

    @Override
    public final void updateBounds(int x, int y) {
        // y is offset by height times 512, so a height of 4 adds 2048; sizeHint and extentHint
        // size the box.
        bounds.setAround(x, y + this.height * 512, this.sizeHint, this.extentHint);
    }

    public static void updateAnims() {
        // The null checks skip animators whose stage was never loaded.
        if(waterFallSmall!=null){
            waterFallSmall.advance();
        }
        if(waterFallLarge!=null){
            waterFallLarge.advance();
        }
        if(sandFallSmall!=null){
            sandFallSmall.advance();
        }
        if(sandFallLarge!=null){
            sandFallLarge.advance();
        }
    }

    @Override
    public final void release() {
        this.currentAnim = null;
    }

    @Override
    public final int getLayer() {
        return 2;
    }
}
