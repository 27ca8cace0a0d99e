package unnamed;

public final class SpriteAnimator {
    private AnimationLoader sprite;
    private int tick;
    public byte frame;
    public short animId;
    private short speed;
    public byte spd;
    public boolean loop;
    public boolean ended;
    public boolean looping;
    private static boolean paused = false;


    public SpriteAnimator(AnimationLoader animation){
        this.sprite = animation;
        this.animId = 0;
        this.speed = SpriteUtil.flipBits[0];
        this.spd = 0;
        this.loop = true;

    }

    public SpriteAnimator(AnimationLoader animation, int animationId, boolean bool, int speedIndex) {
        this.sprite = animation;
        this.animId = (short)animationId;
        this.speed = SpriteUtil.flipBits[speedIndex];
        this.spd = (byte)speedIndex;
        this.loop = bool;
    }

    public final void setAnimation(int animationId) {
        if (this.animId != (short)animationId) {
            reset();
        }
        this.animId = (short)animationId;
    }

    public final void setSpeed(int speedIndex) {
        this.speed = SpriteUtil.flipBits[speedIndex];
        this.spd = (byte)speedIndex;
    }

    private void setFrame(GraphicsContext graphics, int animationId, int x, int y, boolean loop, int speedIndex, boolean scaled) {
        if (this.animId != (short)animationId) {
            reset();
        }
        this.animId = (short)animationId;
        this.speed = SpriteUtil.flipBits[speedIndex];
        this.spd = (byte)speedIndex;
        this.loop = loop;
        drawAt(graphics, x, y, scaled);
    }

    public final void draw(GraphicsContext graphics, int x, int y)
    {
        drawAt(graphics, x, y, true);
    }

    public final void drawWith(GraphicsContext gfx, int animId, int x, int y, boolean loop, int spd)
    {
        setFrame(gfx, animId, x, y, loop, spd, true);
    }

    public final void advance() {
        this.tick++;
        this.sprite.prepare(this.animId);
        this.sprite.prepare(this.frame);
        if (this.sprite.shouldAdvance(this.tick)) {
            boolean stillRunning = false;
            if (this.frame < this.sprite.frameCount(this.animId)) {
                if (!this.ended) {
                    stillRunning = true;
                }
            }
            ++this.frame;
            if (this.frame >= this.sprite.frameCount(this.animId)) {
                if (this.loop) {
                    this.tick = 0;
                    this.frame = 0;
                    return;
                }
                this.frame = (byte)(this.sprite.frameCount(this.animId) - 1);
                this.ended = true;
                if (stillRunning) {
                    return;
                }
            } else {
                this.tick = 0;
            }
        }
    }

    private void drawAt(GraphicsContext graphics, int x, int y, boolean scaled) {
        this.sprite.prepare(this.animId);
        if (scaled) {
            this.sprite.drawFrame(graphics, this.animId, this.frame, TrigTable.scaleSize(x), TrigTable.scaleSize(y), this.speed);
        } else {
            this.sprite.drawFrame(graphics, this.animId, this.frame, x, y, this.speed);
        }

        // Frames advance on draw unless this animator is driven elsewhere or all animators are held.
        if (this.looping || paused) return;
        advance();
    }

    public final void reset() {
        this.ended = false;
        this.frame = 0;
    }

    public final int getOffsetX()
    {
        return TrigTable.scaleDown(sprite.frameOffsetX(animId, frame));
    }

    public final int getOffsetY()
    {
        return TrigTable.scaleDown(sprite.frameOffsetY(animId, frame));
    }
}
