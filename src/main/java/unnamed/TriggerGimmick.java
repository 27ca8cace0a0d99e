package unnamed;

/**
 Trigger object for gimmicks
 */
public final class TriggerGimmick extends GimmickBase
{
    public TriggerGimmick( int type, int ptX, int ptY, int iLeft, int iTop, int iRight, int iBottom) {
        super( type, ptX, ptY, iLeft, iTop, iRight, iBottom);
        
        done2 = false;
    }
    
    public int phase6;
    public boolean activated;
    public boolean done2 = false;
    
    public final void onPlayerTouch( Sonic player, int dir) {
        if( activated ) return;
        
        if( done2 ) return;
        
        if( player==GameObject.sonic) {
            GameObject.sonic.hurt();
            phase6 = 1;
        }
    }
    
    public final void update() {}
    
    public final void probeY( int _x, int _y) {
        posX = _x;
        posY = _y;
        
        int oldX = posX;
        int oldY = posY;
        
        updateBounds( posX, posY);
        
        moveSegment( oldX, oldY, posX, posY);
    }
    
    public final void draw( GraphicsContext _graphics) {}
    
    public final void updateBounds( int _x, int _y) {
        bounds.setAround( _x - 1600, _y - 1600, 3200, 3200);
    }
}
