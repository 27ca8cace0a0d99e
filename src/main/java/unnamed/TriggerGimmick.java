/*
 * An invisible trigger square that hurts the player on touch unless disabled or atEdge is set, and
 * records the hit by setting playerHurt to 1. It does nothing per frame and draws nothing; callers
 * move it through moveTo, which also refreshes its bounds.
 */
package unnamed;

/**
 Trigger object for gimmicks
 */
public final class TriggerGimmick extends GimmickBase
{
    public TriggerGimmick( int type, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
        super( type, ptX, ptY, iLeft, iTop, width, height);
        
        atEdge = false;
    }
    
    public int playerHurt;
    public boolean disabled;
    public boolean atEdge = false;
    
    public final void onPlayerTouch( Sonic player, int dir) {
        if( disabled ) return;
        
        // A trigger with atEdge set ignores touches just as a disabled one does.
        if( atEdge ) return;
        
        if( player==GameObject.sonic) {
            GameObject.sonic.hurt();
            playerHurt = 1;
        }
    }
    
    public final void update() {}
    
    public final void moveTo( int _x, int _y) {
        posX = _x;
        posY = _y;
        
        // The position is stored before these reads, so moveSegment receives the new position as
        // both ends.
        int oldX = posX;
        int oldY = posY;
        
        updateBounds( posX, posY);
        
        moveSegment( oldX, oldY, posX, posY);
    }
    
    public final void draw( GraphicsContext _graphics) {}
    
    public final void updateBounds( int _x, int _y) {
        // A 3200-unit square centred on the point.
        bounds.setAround( _x - 1600, _y - 1600, 3200, 3200);
    }
}
