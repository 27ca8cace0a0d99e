/*
 * A swinging bar that shares one bar image, held in SwingBar.barImage, with other SwingBar
 * objects; the first constructor to find it null loads it and releaseImage drops it. draw renders
 * the bar upright or rotated 180 degrees depending on whether width is zero, offset by the swing's
 * current displacement, and then advances the swing one step. onPlayerTouch lets the player
 * interact, pushes them away with fixed forces, cancels their jump and starts the swing at an
 * angle chosen from the touch side and m_direction.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class BarGimmick extends SwingBar {
    
    /**
     * Chooses between the two start-angle sets in onPlayerTouch and is also passed as a force
     * direction in touch cases 2 and 3.
     */
    private int m_direction; // 1, or 0 when width is 0
    
    public BarGimmick( int p_type, int p_x, int p_y, int p_cols, int p_rows, int p_aw, int p_ah) {
        super( p_type, p_x, p_y, p_cols, p_rows, p_aw, p_ah);
        
        // The image is static, so only the first bar constructed loads it; a load failure is
        // printed and the field stays null.
        if( SwingBar.barImage==null) {
            
            try {
                SwingBar.barImage = Image.load("/gimmick/bar.png");
                
            } catch( Exception ae) { ae.printStackTrace(); }
            
        }
        
        m_direction = 1;
        
        // A zero width marks the flipped variant, which is drawn rotated 180 degrees and accepts
        // the other vertical touch direction.
        if( width==0)
            m_direction = 0;
    }
    
    public final void draw( GraphicsContext gc) {
        if( width==0)
            GameObject.drawImageRegion( gc, SwingBar.barImage, 0, 0, TrigTable.scaleSize(SwingBar.barImage.getWidth()), TrigTable.scaleSize(SwingBar.barImage.getHeight()), Sprite.TRANS_ROT180, posX + swing.getDx(), posY + swing.getDy(), GraphicsContext.VCENTER|GraphicsContext.HCENTER);
        else
            GameObject.drawImageRegion( gc, SwingBar.barImage, 0, 0, TrigTable.scaleSize(SwingBar.barImage.getWidth()), TrigTable.scaleSize(SwingBar.barImage.getHeight()), Sprite.TRANS_NONE, posX + swing.getDx(), posY + swing.getDy(), GraphicsContext.VCENTER|GraphicsContext.HCENTER);
        
        // The swing advances once per draw call, so the next frame is drawn with the new
        // displacement.
        swing.update(); // update the swing angle
    }
    
    public final void updateBounds( int _x, int _y) {
        // The box starts 1280 left of x and 192 above y (512 - 704 = -192) and is 2560 by 704.
        bounds.setAround( _x - 1280, _y + 512 - 704, 2560, 704);
    }
    
    public final void onPlayerTouch( Sonic _player, int _dir ) {
        if( _player == GameObject.sonic) {
            GameObject.sonic.interact( _dir, this);
            // handle swinging logic
            switch( _dir) {
                
                case 1:
                case 0:
                    // Direction 0 is accepted only by the zero-width bar and direction 1 only by
                    // the other, so each variant reacts from one side only.
                    if( width != 0 && _dir == 0) return;
                    if( width == 0 && _dir == 1) return;
                    
                    // The side is decided against the bounds centre: a player at or left of it is
                    // pushed in direction 3 and the swing starts at 45 (or -45 when m_direction is
                    // 0); to the right it is pushed in direction 2 and the swing starts at 135 (or
                    // 225).
                    if( GameObject.sonic.getPosX() <= bounds.centerX()) {
                        GameObject.sonic.applyForce( 800, 3);
                        
                        if( m_direction == 1 ) swing.start( 45);
                        else swing.start( -45);
                    }
                    else {
                        GameObject.sonic.applyForce( 800, 2);
                        
                        if( m_direction == 1 ) swing.start( 135);
                        else swing.start( 225);
                    }
                    // After the sideways push, a second push follows along the touch direction
                    // itself.
                    GameObject.sonic.applyForce( 800, _dir);
                    GameObject.sonic.cancelJump();
                    
                    break;
                
                // Cases 2 and 3 push along the touch direction and then along m_direction, which
                // is 1 or 0 and so doubles as a direction value.
                case 2:
                    GameObject.sonic.applyForce( 800, _dir);
                    GameObject.sonic.applyForce( 800, m_direction);
                    GameObject.sonic.cancelJump();
                    
                    if( m_direction == 1 ) swing.start( 135);
                    else swing.start( 225);
                    return;
                    
                case 3:
                    GameObject.sonic.applyForce( 800, _dir);
                    GameObject.sonic.applyForce( 800, m_direction);
                    GameObject.sonic.cancelJump();
                    
                    if( m_direction == 1 ) swing.start( 45);
                    else swing.start( -45);
            }
        }
    }
    
    /**
     * Clears the shared image so that the next constructor loads it again.
     */
    public static void releaseImage() {
        SwingBar.barImage = null;
    }
}
