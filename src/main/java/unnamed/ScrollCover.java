/*
 * A hazard column above the cover's position whose height follows Camera.offset; touching it hurts
 * the player unless the player is riding the target gimmick's camera object.
 */
package unnamed;

public final class ScrollCover extends MapObject {

    private SteamGimmick target;

    public ScrollCover(int x, int y, SteamGimmick target) {
        super(0, x, y, 0, 0, 0, 0);
        this.target = target;
    }

    public final void updateBounds(int originX, int originY) {
        int scroll = 0;
        // The offset plus 768 is clamped to -1024..0. For example, an offset of -1000 gives -232,
        // which becomes a 232-unit-tall box.
        if ((scroll = Camera.offset + 768) > 0) {
            scroll = 0;
        }
        if (scroll < -1024) {
            scroll = -1024;
        }

        bounds.setAround(posX - (2 * 32), posY - (40 * 32) + scroll, 4 * 32, Math.abs(scroll));
    }

    public final void onPlayerTouch(Sonic player, int side) {
        // A zero-height box, with the offset at -768 or above, has no effect.
        if (bounds.height() == 0) {
            return;
        }
        if (!player.isRidingOn(target.camera)) {
            player.hurt();
        }
    }

    public final void release() {
        target = null;
    }
}
