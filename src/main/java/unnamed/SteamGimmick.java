package unnamed;

/**
 * steam.
 */
public final class SteamGimmick extends MapObject {

    private static AnimationLoader loader;

    private SpriteAnimator sprite;

    private static byte cooldown;

    public Camera camera;

    public ScrollCover cover;

    public static void clearCache() {
        loader = null;
    }

    public SteamGimmick(int px, int py, int type, int param1, int param2, int param3, int param4) {
        super(px, py, type, param1, param2, param3, param4);
        if (loader == null) {
            loader = new AnimationLoader("/animation/steam");
        }

        sprite = loader.load(0, true, 0);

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
