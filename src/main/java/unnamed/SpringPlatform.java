/*
 * A platform held on a damped spring around its spawn height: update pulls posY back toward restY
 * with a force proportional to the offset, takes 10 off the speed each frame and limits travel to
 * 3840 either side. Landings add the player's vertical speed to the platform's velocity, so faster
 * falls push it further. The player's airborne flag is cleared in onPlayerTouch while the player
 * rides the platform, and set in update whenever they do not.
 */
package unnamed;

public final class SpringPlatform extends MapObject
{
    private static Image image;
    
    /**
     * Vertical speed added to posY on each update.
     */
    private int velocity; // the velocity
    /**
     * The spawn height that the spring pulls back toward.
     */
    private int restY;
    
    
    public SpringPlatform( int _type, int _x, int _y, int _cols, int _rows, int _aw, int _ah) {
        super( _type, _x, _y, _cols, _rows, _aw, _ah);
        
        // The image is static and is loaded only by the first platform constructed.
        if( image==null) {
            try {
                image = Image.load( "/gimmick/spring_platform.png");
                
            }
            catch( Exception ae) { ae.printStackTrace(); }
        }
        
        restY = posY;
        
        velocity = 0;
    }
    
    public final void draw( GraphicsContext g) {
        drawImage( g, image, GraphicsContext.VCENTER|GraphicsContext.HCENTER);
    }
    
    public final void updateBounds( int _x, int _y) {
        
        // A 2048-by-2304 box starting 1024 left of and 1152 above the point, so it is centred on
        // the point.
        bounds.setAround( _x - 1024, _y - 1152, 2048, 2304);
    }
    
    public final void onPlayerTouch( Sonic _player, int _dir) {
        
        switch( _dir) {
            
            // The player's vertical speed is added only when wasApart holds, while the interaction
            // runs in either case.
            case 1:
                if( wasApart )
                    velocity += _player.getSpeedY();
                
                _player.interact( _dir, this);
                break;
                
            case 4:
                // Direction 4 counts only while the player has positive vertical speed and its
                // bounds end above the platform's, and it is then treated as direction 1.
                if( _player.getSpeedY() > 0 && _player.getBounds().maxY < bounds.maxY) {
                    velocity += _player.getSpeedY(); // a landing met first by the attack box springs it too
                    _player.interact( 1, this);
                }
                break;
        }
        
        if( GameObject.sonic.isRidingOn(this))
            GameObject.sonic.airborne = false;
    }
    
    public final void update() {
        // Acceleration is the offset times 150 / 3840, e.g. an offset of 3840 gives 150; with
        // integer division, offsets below 26 give 0.
        int acceleration = (restY - posY) * 150 / 3840;
        
        int oldX = posX;
        int oldY = posY;
        
        velocity += acceleration;
        
        
        
        // Friction of 10 per frame pulls the velocity toward zero.
        if( velocity > 0)
            velocity -= 10;
        else if( velocity < 0)
            velocity += 10;
        
        posY += velocity;
        
        
        
        
        // Travel is clamped to 3840 on each side of rest, and the velocity is zeroed at either
        // limit.
        if( posY > restY + 3840) {
            posY = restY + 3840;
            
            velocity = 0;
        }
        if( posY < restY - 3840) {
            posY = restY - 3840;
            
            velocity = 0;
        }
        
        moveSegment( oldX, oldY, posX, posY);
        
        
        if( !GameObject.sonic.isRidingOn(this))
            GameObject.sonic.airborne = true;
    }
    
    public static void releaseImage() {
        image = null;
    }
    
    public final int getLayer() {
        return 0;
    }
    
    /**
     * The shared GameObject.verticalProbe is overwritten here, so it holds the narrowed player box
     * after every call.
     */
    public final boolean checkCollide( Sonic player) {
        Rect cb = player.getBounds();
        Rect rect = getBounds();
        
        // player's bounds narrowed by 192 on each side
        GameObject.verticalProbe.setAround( cb.minX + 192, cb.minY, cb.width() - 192 * 2, cb.height());
        
        return rect.intersects( GameObject.verticalProbe);
    }
}
