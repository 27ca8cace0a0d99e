package unnamed;

import javax.microedition.lcdui.game.Sprite;

// The ball a monkey throws: it flies in an arc under gravity. Jumper and Flyer are the same shot with other art.
public class Ball extends StageObject
{
    public Ball( int _x, int _y, int _vx, int _vy) {
        // The ball sheet is loaded by the first ball and shared by all later ones.
        this( _x, _y, _vx, _vy, StageObject.ballSheet != null ? StageObject.ballSheet
                : (StageObject.ballSheet = new AnimationLoader("/animation/ball")));
    }

    protected Ball( int _x, int _y, int _vx, int _vy, AnimationLoader sheet) {
        super( _x, _y, _vx, _vy, true);
        sprite = sheet.createAnimator(0, true, Sprite.TRANS_NONE);
    }

    /**
     * The old position is kept so that moveSegment gets the whole path of this frame.
     */
    public final void step() {
        final int px = posX;
        final int py = posY;

        posX += velocityX;
        // Gravity is added before posY moves, so the new speed already counts in this step.
        velocityY += GameObject.gravity;
        posY += velocityY;

        moveSegment( px, py, posX, posY);
    }

    public final void draw( GraphicsContext gfx) {
        drawAnimation( gfx, sprite);
    }

    public final void updateBounds( int x, int y) {
        // A 12 px square centred on the position (384 = 6 px).
        bounds.setAround( x - 384, y - 384, 768, 768);
    }
}
