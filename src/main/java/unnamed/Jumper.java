package unnamed;

// The shot a lizard fires upward: it rises, then falls back under gravity.
public final class Jumper extends StageObject
{
    public Jumper( int _x, int _y, int _p0, int _p1) {
        super( _x, _y, _p0, _p1, true);

        if( StageObject.sharedAnimO==null)
            StageObject.sharedAnimO = new AnimationLoader("/animation/jumper");

        sprite = StageObject.sharedAnimO.createAnimator(0, true, 0);
    }

    public final void step() {
        final int px = posX;
        final int py = posY;

        posX += velocityX;
        velocityY += GameObject.cursorLimit;
        posY += velocityY;

        moveSegment( px, py, posX, posY);
    }

    public final void draw( GraphicsContext gfx) {
        drawAnimation( gfx, sprite);
    }

    public final void updateBounds( int x, int y) {
        bounds.setAround( x - 384, y - 384, 768, 768);
    }
}
