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
        GameObject.add(cover, posX, posY);
        GameObject.add(camera, posX, posY);
    }

    public static void tick() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (cooldown == 0) {
            Camera.reset();
            cooldown = 50;

        }
        Camera.update();
    }

    public void draw(GraphicsContext g) {
        sprite.setAnimation(Camera.isActive() ? 1 : 0);
        drawSprite(g, sprite);
        camera.render(g);
    }


    public void drawOverlay(int x, int y) {
        bounds.setAround(x - 40 * 16, y - 48 * 16, 80 * 16, 48 * 16);
    }

    public void onPlayerTouch(Sonic sonic, int contact) {
        sonic.interact(contact, this);
    }

    public void onDispose() {
        sprite = null;
        camera = null;
        cover = null;
    }
}
