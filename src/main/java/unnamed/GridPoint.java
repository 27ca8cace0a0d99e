/*
 * A mutable integer point that starts at 0,0 and equals another GridPoint with the same x and y.
 */
package unnamed;

public final class GridPoint
{
    public int x, y;
    
    public GridPoint() {
        setPosition( 0, 0);
    }
    
    private void setPosition( int _x, int _y) {
        x = _x;
        y = _y;
    }
    
    public final boolean equals( Object _o) {
        if( !(_o instanceof GridPoint)) return false;
        
        return x==((GridPoint)_o).x && y==((GridPoint)_o).y;
    }
}
