/*
 * Adds public velocity and speed fields to GameObject, with setters for the two velocity
 * components.
 */
package unnamed;

public abstract class MovingEntity extends GameObject
{
    
    public int velocityX, velocityY;
    public int speed;
    
    public void setVelocityX( int _speed) {
        velocityX = _speed;
    }
    
    public void setVelocityY( int _speed) {
        velocityY = _speed;
    }
}
