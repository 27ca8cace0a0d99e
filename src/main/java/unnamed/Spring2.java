/*
 * Spring2 is a curved spring track that captures the player when the player reaches its curve
 * inside its bounds. Each update then pushes the player along a parabola given by computeAltitude.
 * update speeds the player up each frame and ends the ride when the player's state returns to 0,
 * and onReset also ends it. Five shared animators drawn at fixed offsets form the track's
 * graphics.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Spring2
    extends MapObject
{

    public Spring2(int type, int x, int y, int cols, int rows, int aw, int ah)
    {
        super(type, x, y, cols, rows, aw, ah);
        active = false;
        if (springSprites == null)
        {
            // The five animators are created once and shared by every Spring2, so all instances
            // show the same frames.
            springSprites = new SpriteAnimator[5];
            for (int index = 0; index < 5; index++)
            {
                springSprites[index] = (new AnimationLoader((new StringBuffer()).append("/animation/spring_0").append(index).toString())).createAnimator(0, true, Sprite.TRANS_NONE);
            }

        }
    }

    public final void updateBounds(int x, int y)
    {
        // The bounds are 384 pixels wide and shifted 8 pixels left of centre on x. Their top lies
        // height × 512 below y.
        bounds.setAround(x - 12 * 1024 - 512, y + height * 512, 24 * 1024, extentHint);
    }

    public final void onPlayerTouch(Sonic player, int side)
    {
        // An active spring, or a player point outside the bounds, is ignored.
        if (active || !bounds.containsPoint(player.posX, player.posY))
        {
            return;
        }
        int playerY = player.posY;
        int groundY = computeAltitude(player.posX);
        // Capture happens once the player's y reaches or passes the curve height at the player's
        // x.
        if (playerY >= groundY)
        {
            active = true;
            GameObject.sonic.grab(this);
            GameObject.sonic.setPosY(groundY);
            GameObject.sonic.animState = 30;
            GameObject.sonic.setState((byte) 1);
            GameObject.sonic.skipNextMove();
            GameObject.sonic.onSpring = true;
        }
    }

    public final void onReset()
    {
        if (active)
        {
            System.out.println("control over");
            active = false;
            GameObject.sonic.rideFlag = false;
        }
    }

    public final void update()
    {
        if (!active || !GameObject.sonic.rideFlag)
        {
            return;
        }
        // Leftward speed gains 300 per frame and rightward speed gains 100. For example, -1000
        // becomes -700.
        if (GameObject.sonic.getSpeedX() < 0)
        {
            GameObject.sonic.setVelocityX(GameObject.sonic.getSpeedX() + 300);
        } else
        {
            GameObject.sonic.setVelocityX(GameObject.sonic.getSpeedX() + 100);
        }
        GameObject.sonic.setVelocityY(0);
        
        int prevX = GameObject.sonic.posX;
        
        GameObject.sonic.animState = 30;
        GameObject.sonic.skipNextMove();
        GameObject.sonic.onSpring = true;
        GameObject.sonic.onGround = false;
        // The player is moved by the new speed and placed 768 units below the curve at that x.
        GameObject.sonic.setPosition(prevX + GameObject.sonic.getSpeedX(), computeAltitude(prevX + GameObject.sonic.getSpeedX()) + 768);
        // A player state of 0 ends the ride and clears the ride link.
        if (GameObject.sonic.state == 0)
        {
            active = false;
            GameObject.sonic.rideFlag = false;
            GameObject.sonic.rideTarget = null;
        }
    }

    /** Height of the spring's parabolic track at the given x. */
    private int computeAltitude(int curX)
    {
        // dx is measured from posX, so the curve is symmetric around it. For example, dx of 192
        // pixels gives 192² × 80 / 36864 = 80 pixels of rise below bounds.minY.
        int dx = curX - posX;
        int rise = (dx >> 6) * (dx >> 6) * 80 / 36864;
        return (rise << 6) + bounds.minY;
    }

    public final void draw(GraphicsContext g)
    {
        for (int i = 0; i < 5; i++)
        {
            // Each sprite is drawn at its offset from the bounds' bottom-left corner, adjusted by
            // +448 in x and -384 in y.
            GameObject.drawAnimation(g, springSprites[i], SPRING_OFFSETS[i][0] + bounds.minX + 448, SPRING_OFFSETS[i][1] + bounds.maxY - 384);
        }

        drawBounds(g);
    }

    public final void release()
    {
        // Drops the shared array, so the next constructed Spring2 reloads all five animators.
        springSprites = null;
    }

    private boolean active;
    /**
     * The offsets are in 16-pixel steps, in fixed point.
     */
    private static final int SPRING_OFFSETS[][] = {
        {
            0, 0
        }, {
            1 * 16 * 64, -1 * 16 * 64
        }, {
            7 * 16 * 64, -3 * 16 * 64
        }, {
            12 * 16 * 64, -6 * 16 * 64
        }, {
            18 * 16 * 64, -5 * 16 * 64
        }
    };
    private static SpriteAnimator springSprites[];

	@Override
	public int getLayer() {
		return 0;
	}

}
