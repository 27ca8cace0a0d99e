/*
 * Implements a flipper. A touch arms it, an armed player at or below its slope line is pinned to
 * the line, and pressing jump launches the player with a force that grows with distance from the
 * pivot. width 0 selects the mirrored layout for the sprite, range, bounds and slope. ready,
 * launched and flipped carry the state between onPlayerTouch and update.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class FlipGimmick extends MapObject {


    private static AnimationLoader loader = null;
    private SpriteAnimator sprite;

    /**
     * Slope line from the pivot, created on the first updateBounds call.
     */
    private Line trigger;
    private boolean launched;
    private boolean ready = true;
    /**
     * Set on the update that launches and cleared on the next, so touch callbacks in between
     * cannot arm the flipper again.
     */
    private boolean flipped = false;

    /**
     * Horizontal range 76*32 wide on the flipper's side of posX; an arming touch clamps the player
     * into it when wasApart is set.
     */
    private int minX;
    private int maxX;

    public static void clearCache() {
        loader = null;
    }

    public FlipGimmick(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super( type, x, y, cols, rows, aw , ah);
        if (loader == null) {
            loader = new AnimationLoader("/animation/flip");
        }
        sprite = loader.createAnimator(2, true, width == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        if( width == 0 ){
          maxX = posX ;
          minX = maxX - 76*32;
        }else{
          minX = posX ;
          maxX = minX + 76*32;
        }
    }

    public void draw(GraphicsContext g) {
        drawAnimation(g, sprite);
        // After the one-shot flip animation ends, the resting loop (animation 2) resumes; this
        // switch happens in draw.
        if(sprite.ended){
          sprite.setAnimation(2);
          sprite.loop = true;
        }
        drawBounds(g);

    }
    public void updateBounds(int x, int y) {
        if(width == 0){
          bounds.set(x+ 8*64,y-8*64+1,x+ 8*64 - 45*64,y-8*64+1+24*64);
        }else{
            bounds.setAround(x - 8*64,y-8*64+1,45*64,24*64);
        }
        if (trigger == null) {
            trigger = new Line();
        }
        // slope line the player rolls along while on the flipper
        if(width == 0){
        trigger.set(x, y-8*64,x - 38*64,y + 11*64);
        }else{
         trigger.set(x, y - 8*64, x + 38*64, y + 11*64);
        }
    }

    public void onPlayerTouch(Sonic sonic, int contact) {
        if (sonic == GameObject.sonic) {
            if(ready && !flipped){
            switch (contact) {
                case 1:
                case 2:
                case 3:
                // Contacts 1 to 3 arm with pinning, and contact 0 arms without pinning; both clear
                // ready.
                launched = true;
                ready = false;
                if(wasApart){
                  if(GameObject.sonic.posX < minX){
                    GameObject.sonic.posX = minX;
                  }else if(GameObject.sonic.posX > maxX){
                    GameObject.sonic.posX = maxX;
                  }
                  
                }
                break;
                case 0:
                    launched = false;
                    ready = false;
                    break;
                default:
            }
            }
            if(!ready){
                final int trapY = trigger.yAt(GameObject.sonic.posX);
                final int py = GameObject.sonic.posY;

                  // Pins only while the player is at or below the slope and not moving up, and
                  // gives a fixed horizontal speed of 128 in the flipper's direction.
                  if (launched && py >= trapY  && GameObject.sonic.getSpeedY() >= 0) {
                      GameObject.sonic.skipNextMove();
                      GameObject.sonic.interact(1, this);
                      GameObject.sonic.posY = trapY;
                      GameObject.sonic.setVelocityX(width == 0 ? -128 : 128);
                      GameObject.sonic.animState = 4;

                  }
              
            }
            if(contact == 0){
              GameObject.sonic.interact(0, this);
            }
        }
    }

    public int getLayer() {
        return 0;
    }

    public void update() {
      if(flipped){
        flipped = false;
      }
      if(!ready){
        // Either bit in the mask, while armed, plays the flip animation and launches.
        if(InputMask.isPressed((InputMask.jumpMask | 0x1000000))){
        sprite.setAnimation(3);
        sprite.loop = false;
        int _px = GameObject.sonic.posX;
        if(width == 0){
        }

        // launch force grows with the player's distance from the pivot
        int length = Math.abs(_px - posX);
        final int MAX_LENGTH = 45*64;
        int MIN_FORCE = 659;
        int MAX_FORCE = 2163;
        // Example: 1440 units from the pivot gives 659*1440/2880 = 329 plus 2163, a force of 2492
        // and a horizontal speed of 249. At the pivot the force is 2163; at 2880 units it is 2822.
        int force  =( MIN_FORCE * length/MAX_LENGTH) + MAX_FORCE;
        GameObject.sonic.applyForce(force,1);
        GameObject.sonic.setVelocityX(width == 0 ? -force/10 : force/10);
        ready = true;
        flipped = true;
        }

      }

    }

    /**
     * Returns to waiting for a touch; launched and flipped are left as they are.
     */
    public void onReset() {
        ready = true;

    }

    public void release() {
        sprite = null;
    }
}
