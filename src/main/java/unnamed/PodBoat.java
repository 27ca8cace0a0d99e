package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Boat carrying a pod. Once the player passes the trigger position it takes
 * away player control, steps through the face and boat animations and then
 * moves the boat until it has travelled 200 pixels, when control is handed back.
 */
public final class PodBoat extends GimmickBase
{

    /** Shared boat body animation. */
    private static AnimationLoader boatAnimation;
    /** Shared face animation. */
    private static AnimationLoader faceAnimation;

    /** Per-instance boat body animation player. */
    private SpriteAnimator boatSprite;

    /** Per-instance face animation player. */
    private SpriteAnimator faceSprite;

    /** Current state: 0 waits for the player, 1-4 step through the face and boat animations, 5 moves the boat. */
    private int state;

    /** X position captured at construction, origin of the travelled distance. */
    private int startX;

    /**
     * Constructs a PodBoat from spawn data.
     *
     * @param id    object type ID
     * @param ptX   pixel X position
     * @param ptY   pixel Y position
     * @param iLeft tile left column
     * @param iTop  tile top row
     * @param wd    object width in tiles
     * @param ht    object height in tiles
     */
    public PodBoat(int id, int ptX, int ptY, int iLeft, int iTop, int wd, int ht)
    {
        super(id, ptX, ptY, iLeft, iTop, wd, ht);
        // Removes the base class's tile offset so the boat sits at the raw spawn point.
        this.posX -= tileLeft * 8;
        this.posY -= tileTop * 8;
        // Taken after the correction, so the 200-pixel trip is measured from the raw point.
        this.startX = this.posX;
        // The base constructor's bounds call used the uncorrected position, so bounds are set
        // again.
        updateBounds(this.posX, this.posY);
        if (boatAnimation == null)
        {
            boatAnimation = new AnimationLoader("/animation/pod_boat");
        }
        boatSprite = boatAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
        if (faceAnimation == null)
        {
            faceAnimation = new AnimationLoader("/animation/pod_face");
        }
        faceSprite = faceAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
    }

    /** {@inheritDoc} */
    public final void draw(GraphicsContext g)
    {
        if (done)
        {
            return;
        }
        drawAnimation(g, boatSprite);
        // The face is drawn 26 pixels above the boat origin.
        GameObject.drawAnimation(g, faceSprite, this.posX, this.posY - 26 * 64);
    }

    /** Horizontal distance moved per frame in state 5 (fixed point). */
    private int travelSpeed = 9 * 64;

    /**
     * Advances the state machine: takes away player control once the player
     * passes the trigger, steps through the animations, and gives control
     * back after the boat has moved 200 pixels.
     */
    public final void update()
    {
        if (done)
        {
            return;
        }else
        {
            switch (state)
            {
            case 0:
                // 671232 is 10488 pixels in 1/64 units.
                if (GameObject.sonic.posX >= 671232)
                {
                    // Music, bossBattle and camera bounds are set only once; the right bound is a
                    // quarter view width past the boat and the left bound is pinned to the current
                    // camera x.
                    if (!active)
                    {
                        GameObject.bossBattle = true;
                        SoundManager.getInstance().playMusic(9, true);
                        active = true;
                        MapCamera.setRightBound((this.posX >> 6) + MapCamera.VIEW_WIDTH / 4);
                    	MapCamera.setLeftBound(MapCamera.getPosition().x);
                    }
                    state = 1;
                    GameObject.sonic.setControllable(false);
                    faceSprite.setAnimation(1);
                    // Non-looping so that ended can advance the state.
                    faceSprite.loop = false;
                }
                return;

            case 1:
                if (faceSprite.ended)
                {
                    state = 2;
                    faceSprite.setAnimation(2);
                    faceSprite.loop = false;
                    return;
                }
                return;

            case 2:
                if (faceSprite.ended)
                {
                    state = 3;
                    faceSprite.setAnimation(0);
                    faceSprite.loop = true;
                    boatSprite.setAnimation(1);
                    boatSprite.loop = false;
                    return;
                }
                return;

            case 3:
                if (boatSprite.ended)
                {
                    state = 4;
                    // States 3 and 4 play the same boat animation, first plain, then mirrored,
                    // before the mirrored boat moves.
                    faceSprite.setAnimation(0);
                    faceSprite.setTransform(Sprite.TRANS_MIRROR);
                    faceSprite.loop = true;
                    boatSprite.setAnimation(1);
                    boatSprite.setTransform(Sprite.TRANS_MIRROR);
                    boatSprite.loop = false;
                    return;
                }
                return;

            case 4:
                if (boatSprite.ended)
                {
                    state = 5;
                    boatSprite.setAnimation(0);
                    boatSprite.setTransform(Sprite.TRANS_MIRROR);
                    boatSprite.loop = true;
                    return;
                }
                return;

            case 5:
                // 9 pixels per update, so control returns and the camera unfreezes after 23
                // updates (207 pixels); the boat keeps moving after that.
                this.posX += travelSpeed;
                if ((this.posX - startX >> 6) >= 200)
                {
                    GameObject.sonic.setControllable(true);
                	MapCamera.setFrozen(false);
                }
                return;
            }
            return;
        }
    }

    /**
     * Sets the hitbox to the boat's body rectangle.
     *
     * @param x  left edge
     * @param y  top edge
     */
    public final void updateBounds(int x, int y)
    {
        // 112 * 16 = 1792, a box 28 pixels wide and 1 pixel high.
        this.bounds.setAround(x, y, 112 * 16, 1 * 64);
    }

    /** {@inheritDoc} */
    public final void onPlayerTouch(Sonic player, int side)
    {
        if (done)
        {
            return;
        } else
        {
            return;
        }
    }

    /** Releases both SpriteAnimator instances and delegates to super. */
    public final void release()
    {
        boatSprite = null;
        faceSprite = null;
        super.release();
    }

    /** Clears the shared animation loaders, forcing reload on next construction. */
    public static void clearCache()
    {
        boatAnimation = null;
        faceAnimation = null;
    }
}
