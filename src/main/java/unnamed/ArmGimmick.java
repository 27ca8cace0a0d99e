/*
 * Runs a carrier arm through a state machine in update. A touch while idle starts it: the hook
 * moves 300 units per call from its rest position, 3328 units past baseY, back to baseY, then
 * sideways to baseX + sizeHint. There it drops the player, waits 16 calls and retraces both legs
 * to rest. While the player rides this arm, update pins the player 2304 units below the hook. draw
 * renders the bar from baseY to the hook. The three images are static and shared, loaded by the
 * first instance.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class ArmGimmick extends MapObject {
    private byte armState;
    /**
     * Field initializers run after the MapObject constructor, so baseX and baseY capture the
     * position that constructor set; every leg of the motion is measured from them.
     */
    private int baseY = posY;
    private int baseX = posX;
    public static Image armImage;
    public static Image armBarImage;
    public static Image partImage;
    private int timer;
    
    public ArmGimmick(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        // This rest position, 3328 units past baseY, is where state 4 ends and state 1 starts.
        this.posY = baseY + 3328;
        this.armState = 0;
        if (armImage == null) {
            try {
                armImage = Image.load("/gimmick/arm.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (armBarImage == null) {
            try {
                armBarImage = Image.load("/gimmick/arm_bar.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (partImage == null) {
            try {
                partImage = Image.load("/gimmick/part_1_2.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only an idle arm (state 0) reacts, so a touch in any other state cannot restart the cycle
     * midway.
     */
    public final void onPlayerTouch(Sonic player, int side) {
        switch (armState) {
            case 0:
                this.armState = 1;
                sonic.grab(this);
                sonic.cancelJump();
            default:
                break;
        }
    }
    
    public final void update() {
        if (this.timer > 0) {
            --this.timer;
        }
        
        // 1: lower, 2: carry sideways, 5: hold, 3: return, 4: raise
        switch (this.armState) {
            case 1:
                this.posY -= 300;
                if (this.posY <= this.baseY) {
                    this.posY = this.baseY;
                    this.armState = 2;
                }
                break;
            case 2:
                this.posX += 300;
                // The sideways leg ends sizeHint units past baseX; reaching it lets the player go
                // by clearing the ride flag and vertical speed.
                if (this.posX >= this.baseX + sizeHint) {
                    this.posX = this.baseX + sizeHint;
                    sonic.rideFlag = false;
                    sonic.state = 1;
                    sonic.velocityY = 0;
                    sonic.cancelJump();
                    // This gives sixteen update calls of waiting in state 5 before the return leg.
                    this.timer = 16;
                    this.armState = 5;
                }
                break;
            case 3:
                this.posX -= 300;
                if (this.posX <= this.baseX) {
                    this.posX = this.baseX;
                    this.armState = 4;
                }
                break;
            case 4:
                this.posY += 300;
                if (this.posY >= this.baseY + 3328) {
                    this.posY = this.baseY + 3328;
                    this.armState = 0;
                }
                break;
            case 5:
                if (this.timer == 0) {
                    this.armState = 3;
                }
                break;
            default:
                break;
        }
        
        this.updateBounds(this.posX, this.posY);
        // Only the player currently riding this arm is moved, and recordMove is given the
        // positions from before and after the snap.
        if (sonic.rideFlag && sonic.rideTarget == this) {
            int prevX = sonic.posX;
            int prevY = sonic.posY;
            sonic.setPosition(this.posX, this.posY + 2304);
            sonic.recordMove(prevX, prevY, sonic.posX, sonic.posY);
        }
    }
    
    public final void draw(GraphicsContext g) {
        drawImageRegion(g, partImage, 0, 0, 8, 8, Sprite.TRANS_NONE, 17);
        
        int offset;
        // Tiles the bar in 1536-unit (24 pixel) steps from baseY and leaves offset at the first
        // step not drawn. With posY - baseY = 3328, tiles are drawn at 0 and 1536 and offset ends
        // at 3072.
        for (offset = 0; offset < posY - this.baseY - 1536; offset += 1536) {
            drawImage(g, armBarImage, this.posX, this.baseY + offset, 17);
        }
        
        // Draws the leftover piece so the bar reaches the hook: (3328 - 3072) >> 6 = 4 pixels tall
        // in that example, and 0 when posY equals baseY.
        drawImageRegion(g, armBarImage, 0, 0, 6, posY - this.baseY - offset >> 6, Sprite.TRANS_NONE, this.posX, this.baseY + offset, 17);
        // The hook uses the top 31-pixel rows of armImage in states 1 and 2, and a 36-pixel region
        // starting at row 31 otherwise.
        drawImageRegion(g, armImage, 0, this.isMoving() ? 0 : 31, 36, this.isMoving() ? 31 : 36, Sprite.TRANS_NONE, 17);
        drawBounds(g);
    }
    
    private boolean isMoving() {
        return this.armState == 1 || this.armState == 2;
    }
    
    public final void updateBounds(int x, int y) {
        // The box is 2048 by 1024, taken from x - 1024 and y + 1280, close to the 2304 offset at
        // which a rider is held.
        bounds.setAround(x - 1024, y + 2304 - 1024, 2048, 1024);
    }
    
    public final void release() {
    }
}
