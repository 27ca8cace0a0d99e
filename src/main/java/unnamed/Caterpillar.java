/*
 * Drives a five-part enemy whose parts swing along a shared elliptical path around a fixed center,
 * each part trailing the one ahead by a fixed phase. update() recomputes all five positions from
 * the phase, moves one Trigger per part to them, makes the object's own position follow the head,
 * and copies the head trigger's done flag to the object and the other triggers. draw() paints the
 * parts tail first using one shared animator, and updateBounds() wraps a box around every part.
 * The animation loader is static and shared by every instance until releaseAnimation() clears it.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Caterpillar
extends GimmickBase
{
    /**
     * Multiplies each part's phase before the trig lookup, so with 10 here and a lag of 3 phase
     * steps per part, each part trails the one ahead by 30 table units.
     */
    private int angleScale = 10;
    private int phase      = 0;
    private int phaseStep  = 1;
    private int centerX;
    private int centerY;
    /**
     * Created by the first constructor that finds it null and reused by later instances, so
     * clearing it only makes the next constructor load it again.
     */
    private static AnimationLoader loader;
    private Trigger[] segments;
    /**
     * One {x, y} pair per part, index 0 being the head; release() sets it to null and
     * updateBounds() allocates it again if needed.
     */
    private int[][] positions;
    /**
     * left, top, right and bottom hold the box around all parts, worked out again on each
     * updateBounds() call.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Only state 0 has a case in update(), and nothing in this class changes the value.
     */
    private int state;
    
    public static void releaseAnimation() {
        loader = null;
    }
    
    public Caterpillar(final int type, final int ptX, final int ptY, final int iLeft, final int iTop, final int width, final int height) {
        super(type, ptX, ptY, iLeft, iTop, width, height);
        // Moves the spawn point 2560 units down in y, and centerY below takes that shifted value.
        this.posY += 2560;
        // The center lies half of sizeHint to the right of the spawn x, so x = centerX -
        // sizeHint/2 is the left end of the swing and x = centerX + sizeHint/2 the right end,
        // which draw() compares against.
        this.centerX = this.posX + (this.sizeHint >> 1);
        this.centerY = this.posY;
        this.phase = 0;
        if (Caterpillar.loader == null) {
            Caterpillar.loader = new AnimationLoader("/animation/caterpillar");
        }
        // This single animator is reused for all five parts in draw(), so any animation or
        // transform set for one part carries over to the next.
        this.sprite = Caterpillar.loader.createAnimator(0, false, Sprite.TRANS_MIRROR);
        this.positions = new int[5][2];
        this.segments = new Trigger[5];
        // Only the head trigger gets true and is not put on the grid here; its done flag is what
        // update() copies to the other four and to the caterpillar itself.
        this.segments[0] = new Trigger(type, ptX, ptY, iLeft, iTop, width, height, true, this);
        for (int i = 1; i < this.segments.length; ++i) {
            this.segments[i] = new Trigger(type, ptX, ptY, iLeft, iTop, width, height, false, this);
            GameObject.addToGrid(this.segments[i]);
        }
    }
    
    public final void onPlayerTouch(final Sonic sonic, final int contact) {
        if (this.done) {
            return;
        }
    }
    
    public final void update() {
        if (this.done) {
            return;
        }
        final int oldX = this.posX;
        final int oldY = this.posY;
        switch (this.state) {
            case 0: {
                this.phase += this.phaseStep;
                for (int i = 0; i < this.positions.length; ++i) {
                    // Part i uses angle 10 * (phase - 3i); for example, at phase 9, part 0 uses 90
                    // and part 3 uses 0. The x offset is sizeHint/2 times the cosine value divided
                    // by 100, so sizeHint 1024 gives 512 * cos / 100.
                    this.positions[i][0] = this.centerX - (this.sizeHint >> 1) * TrigTable.cos(this.angleScale * (this.phase - i * 3)) / 100;
                    // Same angle as x but divided by 200 rather than 100, so the vertical swing is
                    // half the horizontal one and the path is a flattened ellipse.
                    this.positions[i][1] = this.centerY + (this.sizeHint >> 1) * TrigTable.sin(this.angleScale * (this.phase - i * 3)) / 200;
                }
                // The object's own position follows the head so that moveSegment() and the bounds
                // track where the head actually is.
                this.posX = this.positions[0][0];
                this.posY = this.positions[0][1];
                for (int j = 0; j < this.segments.length; ++j) {
                    this.segments[j].moveTo(this.positions[j][0], this.positions[j][1]);
                }
                this.moveSegment(oldX, oldY, this.posX, this.posY);
                break;
            }
        }
        // Finishing the head trigger ends the whole caterpillar, because its flag overwrites that
        // of the caterpillar and every other part on each update.
        this.done = this.segments[0].done;
        for (int k = 1; k < this.segments.length; ++k) {
            this.segments[k].done = this.segments[0].done;
        }
    }
    
    public final void draw(final GraphicsContext graphicsContext) {
        if (this.done) {
            return;
        }
        // Drawing from index 4 down to 0 puts the head on top of the body parts that overlap it.
        for (int i = this.positions.length - 1; i >= 0; --i) {
            switch (i) {
                case 0: {
                    this.sprite.setAnimation(0);
                    break;
                }
                case 1:
                case 2: {
                    this.sprite.setAnimation(1);
                    break;
                }
                case 3:
                case 4: {
                    this.sprite.setAnimation(2);
                    break;
                }
            }
            // The facing flips only when a part sits exactly at the left or right end of its
            // swing; between the ends the shared animator keeps whatever transform was last set,
            // whether by this part on an earlier frame or by the previous part in this loop.
            if (this.positions[i][0] == this.centerX - (this.sizeHint >> 1)) {
                this.sprite.setTransform(Sprite.TRANS_MIRROR);
            }
            else if (this.positions[i][0] == this.centerX + (this.sizeHint >> 1)) {
                this.sprite.setTransform(Sprite.TRANS_NONE);
            }
            GameObject.drawAnimation(graphicsContext, this.sprite, this.positions[i][0], this.positions[i][1]);
        }
        for (int j = 0; j < this.segments.length; ++j) {
            this.segments[j].draw(graphicsContext);
        }
        this.drawBounds(graphicsContext);
    }
    
    public final void updateBounds(final int x, final int y) {
        // Guards against positions having been cleared by release(), so the loop below never
        // dereferences null.
        if (this.positions == null) {
            this.positions = new int[5][2];
        }
        // Each part adds a 1024-unit square around its point; for example, parts at x 1000 and x
        // 3000 give left 488 and right 3512.
        this.left = this.positions[0][0] - 512;
        this.top = this.positions[0][1] - 512;
        this.right = this.positions[0][0] + 512;
        this.bottom = this.positions[0][1] + 512;
        for (int i = 1; i < this.positions.length; ++i) {
            if (this.positions[i][0] - 512 < this.left) {
                this.left = this.positions[i][0] - 512;
            }
            if (this.positions[i][1] - 512 < this.top) {
                this.top = this.positions[i][1] - 512;
            }
            if (this.positions[i][0] + 512 > this.right) {
                this.right = this.positions[i][0] + 512;
            }
            if (this.positions[i][1] + 512 > this.bottom) {
                this.bottom = this.positions[i][1] + 512;
            }
        }
        this.bounds.setAround(this.left, this.top, this.right - this.left, this.bottom - this.top);
    }
    
    public final void release() {
        this.positions = null;
        super.release();
    }
    
    /**
     * Marking every trigger done directly ends all parts at once, instead of waiting for update()
     * to copy the head's flag.
     */
    public final void finish() {
        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i].done = true;
        }
    }
}
