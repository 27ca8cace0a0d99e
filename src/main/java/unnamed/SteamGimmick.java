/*
 * Places a steam vent with a ScrollCover and a Camera companion 768 units above, both registered
 * in the bucket. It also drives a shared shake timer: tick calls Camera.startShake every 50 calls,
 * counted across all instances, and draw shows animation 1 while Camera.isFullShake is true.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * steam.
 */
public final class SteamGimmick extends MapObject {

    private static AnimationLoader loader;

    private SpriteAnimator sprite;

    /**
     * Static, so every vent shares one countdown. Starting at 0, the first tick shakes at once and
     * every 50th tick after that shakes again.
     */
    private static byte cooldown;

    public Camera camera;

    public ScrollCover cover;

    public static void clearCache() {
        loader = null;
    }

    public SteamGimmick(int type, int x, int y, int cols, int rows, int aw, int ah) {
        super(type, x, y, cols, rows, aw, ah);
        if (loader == null) {
            loader = new AnimationLoader("/animation/steam");
        }

        sprite = loader.createAnimator(0, true, Sprite.TRANS_NONE);

        cover = new ScrollCover(posX, posY, this);
        camera = new Camera(posX, posY - 768, this);
        GameObject.addToBucket(cover, posX, posY);
        GameObject.addToBucket(camera, posX, posY);
    }

    public static void tick() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (cooldown == 0) {
            Camera.startShake();
            cooldown = 50;

        }
        Camera.updateShake();
    }

    public void draw(GraphicsContext g) {
        sprite.setAnimation(Camera.isFullShake() ? 1 : 0);
        drawAnimation(g, sprite);
        camera.drawOverlay(g);
    }


    public void updateBounds(int x, int y) {
        // Box 80*16 wide centred on x and 48*16 tall above y.
        bounds.setAround(x - 40 * 16, y - 48 * 16, 80 * 16, 48 * 16);
    }

    public void onPlayerTouch(Sonic sonic, int contact) {
        sonic.interact(contact, this);
    }

    public void release() {
        sprite = null;
        camera = null;
        cover = null;
    }
}
