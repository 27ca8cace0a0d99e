/*
 * A door whose type picks its layout: type 63 uses animation offset 0 and a 1024-wide, 2048-tall
 * box, and type 64 uses offset 2 and a 2048-wide, 1024-tall box. For each type, width decides
 * which of two contact sides is passed to the character's interact and which switches the door to
 * its next animation, offset plus one. Draw switches back to the base offset once that animation
 * has ended, so the door shows its opening animation once per contact and then returns to its
 * first state.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Door extends MapObject {
    private SpriteAnimator doorAnim;
    private int frameOffset;

    public Door(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        // spriteSheet is not declared here; it is loaded only while null, so doors built later
        // reuse the first sheet.
        if (spriteSheet == null) {
            spriteSheet = new AnimationLoader("/animation/door");
        }
        // A type other than 63 or 64 keeps frameOffset 0.
        switch (this.type) {
            case 63: {
                this.frameOffset = 0;
                break;
            }
            case 64: {
                this.frameOffset = 2;
                break;
            }
        }
        this.doorAnim = spriteSheet.createAnimator(this.frameOffset, false, Sprite.TRANS_NONE);
    }

    @Override
    public final void draw(GraphicsContext g) {
        drawAnimation(g, this.doorAnim);
        if (this.doorAnim.ended) {
            this.doorAnim.setAnimation(this.frameOffset);
        }
    }

    @Override
    public final void onPlayerTouch(Sonic s, int boundType) {
        switch (this.type) {
            case 63: {
                switch (boundType) {
                    case 2: {
                        // With zero width, side 2 goes to interact and side 3 opens the door; a
                        // nonzero width swaps them.
                        if (this.width == 0) {
                            s.interact(boundType, this);
                            break;
                        }
                        this.doorAnim.setAnimation(this.frameOffset + 1);
                        break;
                    }
                    case 3: {
                        if (this.width != 0) {
                            s.interact(boundType, this);
                            break;
                        }
                        this.doorAnim.setAnimation(this.frameOffset + 1);
                        break;
                    }
                }
                break;
            }
            case 64: {
                switch (boundType) {
                    case 0: {
                        // Type 64 follows the same rule for sides 0 and 1: zero width passes side
                        // 0 to interact and opens the door from side 1.
                        if (this.width == 0) {
                            s.interact(boundType, this);
                            break;
                        }
                        this.doorAnim.setAnimation(this.frameOffset + 1);
                        break;
                    }
                    case 1: {
                        if (this.width == 0) {
                            this.doorAnim.setAnimation(this.frameOffset + 1);
                            break;
                        }
                        s.interact(boundType, this);
                        break;
                    }
                }
                break;
            }
        }
        // wasApart is not declared here; when set, the main character's tween ends after whichever
        // side was handled.
        if (this.wasApart) {
            GameObject.sonic.endTween();
        }
    }

    @Override
    public final void updateBounds(int x, int y) {
        switch (this.type) {
            case 63: {
                // Any other type leaves the bounds as they were.
                this.bounds.setAround(x - 512, y, 1024, 2048);
                break;
            }
            case 64: {
                this.bounds.setAround(x, y - 512, 2048, 1024);
                break;
            }
        }
    }

    @Override
    public final void release() {
        this.doorAnim = null;
    }
}
