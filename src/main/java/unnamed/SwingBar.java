/*
 * A bar that pushes the main character away on contact and plays a recoil on its image. Width sets
 * its orientation. Zero width draws the image rotated 270 and uses sideways direction 3; any other
 * width draws it rotated 90 and uses direction 2. Each handled contact calls interact, applies two
 * pushes of 800 and cancels the jump. It then starts a recoil whose argument depends on the side
 * hit and the direction. Unlike a recoil-guarded block, a new contact restarts the recoil at any
 * time.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public class SwingBar extends MapObject {
    public static Image barImage;
    private int direction;
    public Recoil swing;

    public SwingBar(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        if (barImage == null) {
            try {
                barImage = Image.load("/gimmick/bar.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.direction = 2;
        // Zero width turns the sideways push to direction 3.
        if (this.width == 0) {
            this.direction = 3;
        }
        this.swing = new Recoil();
    }

    @Override
    public void draw(GraphicsContext g) {
        if (this.width == 0) {
            // The region runs from 0,0 at the image's scaled width and height, rotated to match
            // the orientation.
            GameObject.drawImageRegion(g, barImage, 0, 0, TrigTable.scaleSize(barImage.getWidth()),
                    TrigTable.scaleSize(barImage.getHeight()), Sprite.TRANS_ROT270, this.posX + this.swing.getDx(), this.posY + this.swing.getDy(), 3);
        } else {
            GameObject.drawImageRegion(g, barImage, 0, 0, TrigTable.scaleSize(barImage.getWidth()),
                    TrigTable.scaleSize(barImage.getHeight()), Sprite.TRANS_ROT90, this.posX + this.swing.getDx(), this.posY + this.swing.getDy(), 3);
        }
        // The recoil steps once per draw, after its current offset has been used.
        this.swing.update();
    }

    @Override
    public void updateBounds(int x, int y) {
        this.bounds.setAround(x - 512, y - 1280, 704, 2560);
    }

    @Override
    public void onPlayerTouch(Sonic s, int boundType) {
        // Only the main character reacts; any other Sonic passed in is ignored.
        if (s != GameObject.sonic) {
            return;
        }
        GameObject.sonic.interact(boundType, this);
        switch (boundType) {
            case 0: {
                // Side 0 pushes along the contact side and then sideways by direction. Its recoil
                // argument is 225 for direction 2 and -45 for direction 3; side 1 below uses 135
                // and 45.
                GameObject.sonic.applyForce(800, boundType);
                GameObject.sonic.applyForce(800, this.direction);
                GameObject.sonic.cancelJump();
                if (this.direction == 2) {
                    this.swing.start(225);
                    break;
                }
                this.swing.start(-45);
                break;
            }
            case 1: {
                GameObject.sonic.applyForce(800, boundType);
                GameObject.sonic.applyForce(800, this.direction);
                GameObject.sonic.cancelJump();
                if (this.direction == 2) {
                    this.swing.start(135);
                    break;
                }
                this.swing.start(45);
                break;
            }
            case 2:
            case 3: {
                // Only the side equal to direction is handled: side 2 for a nonzero width, side 3
                // for zero width.
                if (this.width != 0 && boundType == 3) {
                    break;
                }
                if (this.width == 0 && boundType == 2) {
                    break;
                }
                // A character whose y is no greater than the bar's centre gets push 1 and the side
                // 1 recoil. A lower one gets push 0 and the side 0 recoil.
                if (GameObject.sonic.getPosY() <= this.bounds.centerY()) {
                    GameObject.sonic.applyForce(800, 1);
                    if (this.direction == 2) {
                        this.swing.start(135);
                    } else {
                        this.swing.start(45);
                    }
                } else {
                    GameObject.sonic.applyForce(800, 0);
                    if (this.direction == 2) {
                        this.swing.start(225);
                    } else {
                        this.swing.start(-45);
                    }
                }
                // After the vertical push, the push along the contact side and the jump cancel
                // match the other cases.
                GameObject.sonic.applyForce(800, boundType);
                GameObject.sonic.cancelJump();
                break;
            }
        }
    }

    public final int getLayer() {
        return 0;
    }

    public static void releaseImage() {
        barImage = null;
    }
}
