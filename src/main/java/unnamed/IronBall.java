/*
 * Swings an iron ball horizontally about its start X and hurts the player on any touch. One static
 * Sway is built with the first instance's sizeHint and shared by every ball, so all balls move in
 * step. releaseImages drops the Sway and the image so the next ball recreates them.
 */
package unnamed;

public final class IronBall extends MapObject {
    private static Sway physics = null;
    private int startX = posX;
    private static Image ironBallImage;
    
    public IronBall(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        if (physics == null) {
            physics = new Sway(0, sizeHint, true);
        }
        
        if (ironBallImage == null) {
            try {
                ironBallImage = Image.load("/gimmick/iron_ball.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public final void update() {
        // A negative width mirrors the swing; the segment from the old X to the new X goes to
        // moveSegment before posX is changed.
        moveSegment(posX, posY, startX + (width >= 0 ? 1 : -1) * physics.getSwayX(), posY);
        posX = startX + (width >= 0 ? 1 : -1) * physics.getSwayX();
    }
    
    public final void draw(GraphicsContext g) {
        drawImage(g, ironBallImage, 3);
    }
    
    public final void updateBounds(int x, int y) {
        bounds.setAround(x - 960, y - 960, 1920, 1920);
    }
    
    public final void onPlayerTouch(Sonic player, int side) {
        player.hurt();
    }
    
    public final void release() {
    }
    
    public static void releaseImages() {
        physics = null;
        ironBallImage = null;
    }
}
