/*
 * Runs a group of rising lava blobs on one shared cycle: every field describing the cycle is
 * static, so all instances rise, spray and rest together. advanceAnimation() steps the shared
 * sprite, takes the rise speed and flame flag from its frame, and counts the rest timer. Each
 * instance's update() then moves its own y and spawns shots. State 0 rises and hurts the player;
 * state 1 holds at the base y until the timer reaches 64, and then whichever instance sees that
 * first restarts the cycle.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Magma
extends GimmickBase
{
    /**
     * Per-update change to posY in state 0; set to -768 during the opening frames and to 0 once
     * the flame frame is reached.
     */
    private static int riseSpeed = -768;
    private int baseY;
    private static AnimationLoader animation;
    private static SpriteAnimator sharedSprite;
    private static int state;
    /**
     * Counts the updates spent resting in state 1, up to maxTimer.
     */
    private static int timer;
    private static int maxTimer;
    private int shotType;
    private int spread;
    private static boolean flamesOn;
    
    public static void releaseAnimation() {
        Magma.animation = null;
    }
    
    public Magma(final int type, final int ptX, final int ptY, final int iLeft, final int iTop, final int width, final int height) {
        super(type, ptX, ptY, iLeft, iTop, width, height);
        this.spread = 384;
        this.posY += 1920;
        this.baseY = this.posY;
        if (Magma.animation == null) {
            Magma.animation = new AnimationLoader("/animation/magma");
        }
        // Each constructor replaces the shared animator, so all instances use the one made by the
        // last constructor, and the timer is reset too.
        Magma.sharedSprite = Magma.animation.createAnimator(0, false, Sprite.TRANS_NONE);
        Magma.timer = 0;
        this.shotType = type;
        // With manual advance on, the frame moves only through advanceAnimation(), which keeps
        // every instance on the same frame.
        Magma.sharedSprite.manualAdvance = true;
    }
    
    public final void onPlayerTouch(final Sonic sonic, final int contact) {
        if (this.done) {
            return;
        }
        // Damage applies only to the global player and only while the cycle is in its rising
        // state.
        if (sonic == GameObject.sonic && Magma.state == 0) {
            GameObject.sonic.hurt();
        }
    }
    
    public static void advanceAnimation() {
        Magma.sharedSprite.advance();
        switch (Magma.state) {
            case 0: {
                // Frames 0 to 5 rise at 768 units per update, frame 6 stops and turns the flames
                // on, and any later frame stays still with the flames off.
                if (Magma.sharedSprite.frame < 6) {
                    Magma.riseSpeed = -768;
                    Magma.flamesOn = false;
                }
                else if (Magma.sharedSprite.frame == 6) {
                    Magma.riseSpeed = 0;
                    Magma.flamesOn = true;
                }
                else {
                    Magma.riseSpeed = 0;
                    Magma.flamesOn = false;
                }
                // Once the animation ends, the rest state begins with a fresh count; draw() shows
                // nothing until update() resets the sprite.
                if (Magma.sharedSprite.ended) {
                    Magma.state = 1;
                    Magma.timer = 0;
                    break;
                }
                break;
            }
            case 1: {
                if (Magma.timer < Magma.maxTimer) {
                    ++Magma.timer;
                    break;
                }
                break;
            }
        }
    }
    
    public final void update() {
        if (this.done) {
            return;
        }
        final int oldX = this.posX;
        final int oldY = this.posY;
        switch (Magma.state) {
            case 0: {
                this.posY += Magma.riseSpeed;
                if (Magma.flamesOn) {
                    // Fires two shots per update while the flame frame lasts, with velocity pairs
                    // (-384, -768) and (384, -768) from the spread of 384: same vertical speed,
                    // mirrored sideways.
                    StageObject.spawn(this.shotType, this.posX, this.posY, -this.spread, -this.spread * 2);
                    StageObject.spawn(this.shotType, this.posX, this.posY, this.spread, -this.spread * 2);
                }
                this.moveSegment(oldX, oldY, this.posX, this.posY);
                return;
            }
            case 1: {
                // Snaps back to the y recorded at spawn, undoing all the movement from the rising
                // state.
                this.posY = this.baseY;
                // The first instance to see the full count switches the shared state back to 0,
                // and instances updated after it in the same pass then run the rising branch.
                if (Magma.timer == Magma.maxTimer) {
                    Magma.state = 0;
                    Magma.sharedSprite.reset();
                    Magma.flamesOn = false;
                }
                this.moveSegment(oldX, oldY, this.posX, this.posY);
                break;
            }
        }
    }
    
    public final void draw(final GraphicsContext graphicsContext) {
        if (this.done) {
            return;
        }
        if (!Magma.sharedSprite.ended) {
            this.drawAnimation(graphicsContext, Magma.sharedSprite);
            this.drawBounds(graphicsContext);
        }
    }
    
    public final void updateBounds(final int x, final int y) {
        // A 1280-unit square centered on the given point.
        this.bounds.setAround(x - 640, y - 640, 1280, 1280);
    }
    
    static {
        Magma.maxTimer = 64;
        Magma.flamesOn = false;
    }
}
