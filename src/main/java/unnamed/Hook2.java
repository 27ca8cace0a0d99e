/*
 * Hook2 is a swinging hook that the player grabs and rides until jumping off. Every hook shares
 * one pendulum angle and speed, which updateSwing advances once per call. Each instance's update
 * places its hook on a 4480-unit radius around its own start point at that angle. While hooked,
 * update pins the player below the hook, and a jump input releases the player and starts a
 * 10-frame cooldown that blocks an immediate re-grab.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Hook2
    extends MapObject
{

    public Hook2(int type, int x, int y, int cols, int rows, int aw, int ah)
    {
        super(type, x, y, cols, rows, aw, ah);
        hooked = false;
        cooldown = 0;
        if (ArmGimmick.partImage == null)
        {
            try
            {
                ArmGimmick.partImage = Image.load("/gimmick/part_1_2.png");
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        if (MapObject.hookImage == null)
        {
            try
            {
                MapObject.hookImage = Image.load("/gimmick/hook.png");
            }
            catch (Exception exception1)
            {
                exception1.printStackTrace();
            }
        }
        startY = posY;
        startX = posX;
    }

    public static void updateSwing()
    {
        // The pendulum step: TrigTable values are scaled by 100, and the angle is in degrees × 64.
        swingSpeed += (GameObject.gravity - 60) * TrigTable.sin((angle >> 6) - 90) / 100;
        // The speed is converted to an angular step for the 4480 radius. The × 180 / 201 factor
        // turns the arc length into degrees, with 201/64 standing in for pi.
        angle -= ((swingSpeed << 6) / 4480 << 6) * 180 / 201;
    }

    public final void update()
    {
        if (cooldown > 0)
        {
            cooldown--;
        }
        heading = angle >> 6;
        if (width != 0)
        {
            // A nonzero width mirrors the swing across the vertical axis.
            heading = 180 - heading;
        }
        posX = startX + 4480 * TrigTable.cos(heading) / 100;
        posY = startY + 4480 * TrigTable.sin(heading) / 100;
        updateBounds(posX, posY);
        if (hooked)
        {
            // The player hangs 1600 units below the hook position.
            GameObject.sonic.setPosition(posX, posY + 960 + 640);
            if (InputMask.isHeld(InputMask.jumpMask | 0x1000000))
            {
                GameObject.sonic.rideFlag = false;
                hooked = false;
                GameObject.sonic.jump();
                // onPlayerTouch needs cooldown 0, so the player cannot re-grab the hook during the
                // next 10 updates.
                cooldown = 10;
            }
        }
    }

    public final void draw(GraphicsContext g)
    {
        for (int i = 0; i < 4; i++)
        {
            // Four chain links sit at 15, 30, 45 and 60 pixels along the radius from the pivot.
            int x = startX + (i + 1) * 15 * 64 * TrigTable.cos(heading) / 100;
            int y = startY + (i + 1) * 15 * 64 * TrigTable.sin(heading) / 100;
            GameObject.drawImageRegion(g, ArmGimmick.partImage, 8, 0, 8, 8, Sprite.TRANS_NONE, x, y, 3);
        }

        drawImageRegion(g, MapObject.hookImage, 0, 0, 16, 24, Sprite.TRANS_NONE, 17);
    }

    public final void updateBounds(int x, int y)
    {
        bounds.setAround(x - 512, y + 15 * 64, 16 * 64, 40 * 64 / 4);
    }

    public final void release()
    {
    }

    public final void onPlayerTouch(Sonic player, int side)
    {
        if (!hooked)
        {
            // Grabbing also requires the inherited wasApart flag.
            if (wasApart && (cooldown == 0))
            {
                hooked = true;
                player.grab(this);
            }
        }
    }

    private int startX;
    private int startY;
    /**
     * The swing starts at 35 degrees, in fixed point.
     */
    private static int angle = 35 * 64;
    private static int swingSpeed = 0;
    private boolean hooked;
    private int heading;
    private int cooldown;

}
