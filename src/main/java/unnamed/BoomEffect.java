/*
 * Runs and draws a short explosion at a point. The constructor fixes the origin from the position,
 * minus a type-dependent vertical shift, and sets up three flying parts. All simulation happens
 * inside draw, not update: each call may start a new burst, then advances the parts, marks the
 * effect finished, and paints the blast and its parts. setOrigin may move the blast between
 * frames, and it jitters the point once the first half of the bursts is over. release clears the
 * per-instance animators, and releaseAssets clears the shared animation loaders.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/** Explosion gimmick: every {@link #burstInterval} frames it throws a new
 * burst of parts from its origin until {@link #burstLimit} bursts have been
 * emitted, advancing and drawing each part. */
public final class BoomEffect extends GimmickBase {

    /**
     * Shared by every instance; created by the first constructor that needs one and dropped by
     * releaseAssets.
     */
    private static AnimationLoader boomAnimation;
    private static AnimationLoader partsAnimation;

    private SpriteAnimator boomPlayer;
    private SpriteAnimator partsPlayer;

    /** Per part: {x, y, dx, dy, animFrame}. */
    private int[][] partOffsets;

    private int originX;
    private int originY;
    private int yShift = 0;

    /**
     * Per-frame speeds in position units; each burst picks one at random for each part, so parts
     * always start moving upward.
     */
    private int[] verticalSpeeds = { -1200, -1050, -900, -750, -600 };
    /**
     * Horizontal speeds drawn the same way; mixed signs scatter the parts to both sides.
     */
    private int[] horizontalSpeeds = { 750, -300, -150, 150, 450, -750, 600, 300, -450 };

    private int frameCounter;
    private int burstCount;
    public int burstLimit = 8;
    public int burstInterval = 10;

    /** Random jitter applied to the origin once half the bursts are done. */
    private int[] drift = { -15, -10, -5, 0, 5, 10, 15 };

    public boolean finished;

    private int type;

    public static void releaseAssets() {
        boomAnimation = null;
        partsAnimation = null;
    }

    public BoomEffect(int type, int worldX, int worldY, int iLeft, int iTop, int width, int height) {
        super(type, worldX, worldY, iLeft, iTop, width, height);
        // Moves the position back by eight units per tileLeft and tileTop.
        posX -= tileLeft * 8;
        posY -= tileTop * 8;
        this.type = type;
        // Types 22, 23 and 24 raise the origin by 1728, 960 and 0; any other type leaves yShift at
        // 0.
        switch (type) {
            case 22:
                yShift = 1728;
                break;
            case 23:
                yShift = 960;
                break;
            case 24:
                yShift = 0;
                break;
        }
        originX = posX;
        originY = posY - yShift;
        if (boomAnimation == null) {
            boomAnimation = new AnimationLoader("/animation/boom");
        }
        boomPlayer = boomAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
        // Type 26 never gets a parts animator, and draw skips the parts for that type, so
        // partsPlayer stays null only there.
        if (type != 26) {
            if (partsAnimation == null) {
                partsAnimation = new AnimationLoader("/animation/parts");
            }
            partsPlayer = partsAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
        }
        // Three parts of five ints each, all resting at the origin until the first burst.
        partOffsets = new int[3][5];
        for (int i = 0; i < partOffsets.length; i++) {
            partOffsets[i][0] = originX;
            partOffsets[i][1] = originY;
            partOffsets[i][2] = 0;
            partOffsets[i][3] = 0;
            partOffsets[i][4] = 0;
        }
        // Overwrites the field defaults, so other limits must be assigned after construction.
        burstLimit = 8;
        burstInterval = 10;
    }

    public final void onPlayerTouch(Sonic player, int side) {
        // boom gimmicks are passive
    }

    public final void update() {
    }

    public final void setOrigin(int cx, int cy) {
        // With the default limit of 8, the first four bursts follow the given point exactly. After
        // that, each axis gets a random drift times 64; for example, drift 10 adds 640. The y is
        // also raised by 1344 plus yShift.
        if (burstCount <= (burstLimit >> 1)) {
            originX = cx;
            originY = cy;
        } else {
            originX = cx + (drift[RandomUtil.nextInt(drift.length)] << 6);
            originY = cy - 1344 + (drift[RandomUtil.nextInt(drift.length)] << 6) - yShift;
        }
    }

    public final void draw(GraphicsContext gc) {
        // After the last burst, draw paints nothing at all.
        if (burstCount >= burstLimit) {
            return;
        }
        // Bursts start at frames 0, 10, 20 and so on. With the defaults, the eighth starts at
        // frame 70, which also sets finished, and the next call returns early.
        if (frameCounter % burstInterval == 0 || frameCounter == 0) {
            burstCount++;
            for (int i = 0; i < partOffsets.length; i++) {
                partOffsets[i][0] = originX;
                partOffsets[i][1] = originY;
                partOffsets[i][2] = horizontalSpeeds[RandomUtil.nextInt(horizontalSpeeds.length)];
                partOffsets[i][3] = verticalSpeeds[RandomUtil.nextInt(verticalSpeeds.length)];
                // Each part picks one of six part animations.
                partOffsets[i][4] = RandomUtil.nextInt(6);
            }
        }
        frameCounter++;
        for (int i = 0; i < partOffsets.length; i++) {
            // The horizontal speed stays constant, while half the gravity is added to the vertical
            // speed before y moves, so each part flies in an arc.
            partOffsets[i][0] += partOffsets[i][2];
            partOffsets[i][3] += GameObject.gravity >> 1;
            partOffsets[i][1] += partOffsets[i][3];
        }
        if (burstCount >= burstLimit) {
            finished = true;
        }

        GameObject.drawAnimation(gc, boomPlayer, originX, originY);
        if (type != 26) {
            for (int i = 0; i < partOffsets.length; i++) {
                partsPlayer.setAnimation(partOffsets[i][4]);
                GameObject.drawAnimation(gc, partsPlayer, partOffsets[i][0], partOffsets[i][1]);
            }
        }
    }

    public final void updateBounds(int px, int py) {
        // A 1-by-1 box: the effect only needs a position.
        bounds.setAround(px, py, 1, 1);
    }

    public final void release() {
        boomPlayer = null;
        partsPlayer = null;
        partOffsets = null;
    }
}
