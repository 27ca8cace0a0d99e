/*
 * A bullet that moves by its fixed velocity every step and counts as expired once it leaves the
 * screen; its animation sheet is a static field on StageObject, loaded by the first bullet
 * constructed.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class BeeBullet extends StageObject
{
    public BeeBullet( int _x, int _y, int _vx, int _vy) {
        super( _x, _y, _vx, _vy, true);
        
        if( StageObject.beeBulletSheet==null)
            StageObject.beeBulletSheet = new AnimationLoader("/animation/bee_bullet");
        
        sprite = StageObject.beeBulletSheet.createAnimator(0, true, Sprite.TRANS_NONE);
    }
    
    public final void step() {
        
        // moveSegment receives the old and new positions before posX and posY are advanced.
        moveSegment( posX, posY, posX+velocityX, posY+velocityY);
        
        posX += velocityX;
        posY += velocityY;
    }
    
    public final void draw( GraphicsContext gfx) {
        drawAnimation( gfx, sprite);
        
        bounds.draw( gfx, GameObject.viewOrigin);
    }
    
    public final void updateBounds( int x, int y) {
        // A 512-unit square centred on the point.
        bounds.setAround( x - 256, y - 256, 512, 512);
    }
    
    public final boolean isExpired() {
        return !isOnScreen() || isOffScreen();
    }
}
