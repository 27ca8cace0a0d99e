/*
 * Keeps a fixed pool of ten one-shot effect animations at world positions. spawn() fills the first
 * slot whose sprite is null, and drawAll() draws every slot each call, offset by the camera, and
 * frees a slot once its animation has ended. When all ten slots are busy, spawn() does nothing and
 * the effect is dropped.
 */
package unnamed;

public final class EffectPool {
    /**
     * Filled with ten empty slots by the static initializer; spawn() and drawAll() both assume
     * exactly ten entries.
     */
    public static EffectPool[] pool;
    private SpriteAnimator sprite;
    private int posX;
    private int posY;

    public static void spawn(AnimationLoader loader, int animId, int x, int y, int transformIndex) {
        int i = 0;
        while (i < 10) {
            // A null sprite marks a free slot; if loader is null, init() leaves it null, so the
            // slot stays free.
            if (EffectPool.pool[i].sprite == null) {
                EffectPool.pool[i].init(loader, animId, x, y, transformIndex);
                return;
            }
            ++i;
        }
    }

    public static void drawAll(GraphicsContext g) {
        int i = 0;
        while (i < 10) {
            EffectPool.pool[i].drawFrame(g);
            ++i;
        }
    }

    private EffectPool(AnimationLoader loader, int animId, int x, int y, int transformIndex) {
        this.sprite = null;
        if (loader != null) {
            this.sprite = loader.createAnimator(animId, false, transformIndex);
            this.posX = x;
            this.posY = y;
        }
    }

    private void init(AnimationLoader loader, int animId, int x, int y, int transformIndex) {
        if (loader != null) {
            this.sprite = loader.createAnimator(animId, false, transformIndex);
            this.posX = x;
            this.posY = y;
        }
    }

    private boolean drawFrame(GraphicsContext g) {
        if (this.sprite == null) {
            return true;
        }
        // World coordinates become screen coordinates by subtracting the camera position at draw
        // time, so effects stay fixed to the map while the view scrolls.
        this.sprite.draw(g, this.posX - MapCamera.getPosition().x, this.posY - MapCamera.getPosition().y);
        // The ended frame is still drawn once before the slot is freed; drawAll() ignores the
        // returned flag.
        if (this.sprite.ended) {
            this.sprite = null;
            return true;
        }
        return false;
    }

    static {
        EffectPool.pool = new EffectPool[10];
        int i = 0;
        while (i < 10) {
            // A null loader leaves sprite null, so every slot starts free.
            EffectPool.pool[i] = new EffectPool(null, 0, 0, 0, 0);
            ++i;
        }
    }
}
