/*
 * An enemy that walks back and forth between minX and maxX at 150 units per update, with its y set
 * by findGroundY. Once per pass, near the middle of that range, it stops to play a shooting
 * animation. When that animation ends it spawns a stage object 1024 units above itself and then
 * walks on. The state field picks walking (0) or shooting (1). hasShot allows one shot per pass
 * and is cleared at each turn. The shared texture is loaded by the first lizard and kept until
 * releaseTexture clears it.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Lizard extends GimmickBase {
    private static AnimationLoader texture;
    private int shotSpeed;
    private int velocity;
    private int minX;
    private int maxX;
    private int state;
    private boolean hasShot;
    private int shooterId;

    public static void releaseTexture() {
        texture = null;
    }

    public Lizard(int type, int x, int y, int iLeft, int iTop, int width, int height) {
        super(type, x, y, iLeft, iTop, width, height);
        this.shotSpeed = 1200;
        this.velocity = 150;
        // The walk range runs from the spawn x to 4096 beyond it. The lizard starts at the centre,
        // 2048 in.
        this.sizeHint = 4096;
        this.minX = this.posX;
        this.maxX = this.posX + this.sizeHint;
        this.posX += this.sizeHint >> 1;
        if(texture==null) texture = new AnimationLoader("/animation/lizard");
        this.sprite = texture.createAnimator(0, true, Sprite.TRANS_NONE);
        this.hasShot = false;
        // The spawned object's id is this lizard's own type.
        this.shooterId = type;
    }

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
        int prevX = this.posX;
        int prevY = this.posY;
        int shotStep = 0;
        switch (this.state) {
            case 0: {
                // The lizard stops to shoot when it passes the middle of its patrol range.
                shotStep = (this.minX + (this.sizeHint >> 1)) / 150;
                // shotStep is the centre of the range counted in 150-wide buckets. The shot fires
                // when posX falls in that bucket, and a step of 150 cannot skip a 150-wide bucket.
                // Example: minX 10000 gives a centre of 12048 and a shotStep of 80, so any posX
                // from 12000 to 12149 fires. Moving right uses the mirrored sprite.
                if (this.velocity > 0) {
                    this.posX += this.velocity;
                    this.sprite.setAnimation(0);
                    this.sprite.setTransform(Sprite.TRANS_MIRROR);
                    this.sprite.loop = true;
                    // Reaching an end clamps the position, turns the lizard round and re-arms the
                    // shot for the way back.
                    if (this.posX >= this.maxX) {
                        this.posX = this.maxX;
                        this.velocity = -this.velocity;
                        this.hasShot = false;
                    }
                    if (this.posX / 150 == shotStep && !this.hasShot) {
                        this.state = 1;
                        this.sprite.setAnimation(1);
                        this.sprite.setTransform(Sprite.TRANS_MIRROR);
                        this.sprite.loop = false;
                        this.hasShot = true;
                    }
                } else {
                    this.posX += this.velocity;
                    this.sprite.setAnimation(0);
                    this.sprite.setTransform(Sprite.TRANS_NONE);
                    this.sprite.loop = true;
                    if (this.posX <= this.minX) {
                        this.posX = this.minX;
                        this.velocity = -this.velocity;
                        this.hasShot = false;
                    }
                    if (this.posX / 150 == shotStep && !this.hasShot) {
                        this.state = 1;
                        this.sprite.setAnimation(1);
                        this.sprite.setTransform(Sprite.TRANS_NONE);
                        this.sprite.loop = false;
                        this.hasShot = true;
                    }
                }
                // The ground y is found again on every update, in both states.
                this.posY = this.findGroundY(this.posX, this.posY);
                this.moveSegment(prevX, prevY, this.posX, this.posY);
                break;
            }
            case 1: {
                // The shot animation does not loop, so the object spawns only after its last
                // frame. Walking then resumes, facing the current direction.
                if (this.sprite.ended) {
                    StageObject.spawn(this.shooterId, this.posX, this.posY - 1024, 0, -this.shotSpeed);
                    this.state = 0;
                    if (this.velocity > 0) {
                        this.sprite.setAnimation(0);
                        this.sprite.setTransform(Sprite.TRANS_MIRROR);
                    } else {
                        this.sprite.setAnimation(0);
                        this.sprite.setTransform(Sprite.TRANS_NONE);
                    }
                }
                this.posY = this.findGroundY(this.posX, this.posY);
                this.moveSegment(prevX, prevY, this.posX, this.posY);
                break;
            }
        }
    }

    @Override
    public final void draw(GraphicsContext device) {
        if (this.done) {
            return;
        }
        drawAnimation(device, this.sprite);
        drawBounds(device);
    }

    @Override
    public final void updateBounds(int x, int y) {
        // The box is 1728 wide and 2048 tall: it is shifted left by half its width and up by its
        // full height.
        bounds.setAround(x - 864, y - 2048, 1728, 2048);
    }
}
