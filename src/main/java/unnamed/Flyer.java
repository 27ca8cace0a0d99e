package unnamed;

// What a bat drops: it falls under gravity.
public final class Flyer extends StageObject
{
    public Flyer( int _x, int _y, int _p0, int _p1) {
        super( _x, _y, _p0, _p1, true);

        if( StageObject.sharedAnimP==null)
            StageObject.sharedAnimP = new AnimationLoader("/animation/flyer");

        sprite = StageObject.sharedAnimP.createAnimator(0, true, 0);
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
