/*
 * Plays one animation of an AnimationLoader, keeping its animation id, frame, tick count,
 * transform index and flip bits. A draw selects the animation and draws the current frame, then
 * advances unless manualAdvance or the static paused flag is set. Frames step when the loader
 * reports that the tick is due. A looping animation wraps to frame 0, and any other one stops on
 * its last frame with ended set. Switching to a different id resets the frame and the ended flag,
 * but leaves the tick as it is.
 */
package unnamed;

public final class SpriteAnimator {
    private AnimationLoader loader;
    private int tick;
    public byte frame;
    public short animId;
    private short flip;
    public byte transform;
    public boolean loop;
    public boolean ended;
    public boolean manualAdvance;
    private static boolean paused = false;


    public SpriteAnimator(AnimationLoader animation){
        this.loader = animation;
        this.animId = 0;
        // flip holds the flip bits for the transform index; setTransform keeps the two in step.
        this.flip = SpriteUtil.flipBits[0];
        this.transform = 0;
        this.loop = true;

    }

    public SpriteAnimator(AnimationLoader animation, int animationId, boolean loop, int transformIndex) {
        this.loader = animation;
        this.animId = (short)animationId;
        this.flip = SpriteUtil.flipBits[transformIndex];
        this.transform = (byte)transformIndex;
        this.loop = loop;
    }

    public final void setAnimation(int animationId) {
        // Setting the same id keeps the current frame, so this can be called on every update
        // without restarting.
        if (this.animId != (short)animationId) {
            reset();
        }
        this.animId = (short)animationId;
    }

    public final void setTransform(int transformIndex) {
        this.flip = SpriteUtil.flipBits[transformIndex];
        this.transform = (byte)transformIndex;
    }

    private void setAnimationAndDraw(GraphicsContext graphics, int animationId, int x, int y, boolean loop, int transformIndex, boolean scaled) {
        if (this.animId != (short)animationId) {
            reset();
        }
        this.animId = (short)animationId;
        this.flip = SpriteUtil.flipBits[transformIndex];
        this.transform = (byte)transformIndex;
        this.loop = loop;
        drawAt(graphics, x, y, scaled);
    }

    public final void draw(GraphicsContext graphics, int x, int y)
    {
        drawAt(graphics, x, y, true);
    }

    public final void drawWith(GraphicsContext gfx, int animId, int x, int y, boolean loop, int transformIndex)
    {
        setAnimationAndDraw(gfx, animId, x, y, loop, transformIndex, true);
    }

    public final void advance() {
        this.tick++;
        // The action and frame are selected on the loader before shouldAdvance is asked about the
        // tick.
        this.loader.selectAction(this.animId);
        this.loader.selectFrame(this.frame);
        if (this.loader.shouldAdvance(this.tick)) {
            boolean stillRunning = false;
            if (this.frame < this.loader.frameCount(this.animId)) {
                if (!this.ended) {
                    stillRunning = true;
                }
            }
            // Example: with 4 frames, stepping from frame 3 to 4 wraps to frame 0 with tick 0 when
            // looping; otherwise it stays on frame 3 with ended set.
            ++this.frame;
            if (this.frame >= this.loader.frameCount(this.animId)) {
                if (this.loop) {
                    this.tick = 0;
                    this.frame = 0;
                    return;
                }
                // When it ends, tick is not reset, so later calls go on counting up.
                this.frame = (byte)(this.loader.frameCount(this.animId) - 1);
                this.ended = true;
                if (stillRunning) {
                    return;
                }
            } else {
                // Tick restarts only when a frame step stays inside the animation.
                this.tick = 0;
            }
        }
    }

    private void drawAt(GraphicsContext graphics, int x, int y, boolean scaled) {
        this.loader.selectAction(this.animId);
        if (scaled) {
            // Both public draw methods pass scaled as true, so positions go through
            // TrigTable.scaleSize.
            this.loader.drawFrame(graphics, this.animId, this.frame, TrigTable.scaleSize(x), TrigTable.scaleSize(y), this.flip);
        } else {
            this.loader.drawFrame(graphics, this.animId, this.frame, x, y, this.flip);
        }

        // Frames advance on draw unless this animator is driven elsewhere or all animators are held.
        if (this.manualAdvance || paused) return;
        advance();
    }

    public final void reset() {
        // Tick is left unchanged, so the first frame of a new animation may step sooner.
        this.ended = false;
        this.frame = 0;
    }

    public final int getFrameWidth()
    {
        // The current frame's width, scaled the same way as draw positions.
        return TrigTable.scaleSize(loader.frameWidth(animId, frame));
    }

    public final int getFrameHeight()
    {
        return TrigTable.scaleSize(loader.frameHeight(animId, frame));
    }
}
