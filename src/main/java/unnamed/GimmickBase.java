/*
 * GimmickBase is the base class for spawned enemies, bosses and gimmicks. The create factory maps
 * a type code to a subclass, and resetAll drops every subclass's shared assets. Positions are
 * fixed point at 64 units per pixel, and the static zone helpers convert the player's position to
 * pixels to classify how near the player is. A touch either destroys the gimmick, when the player
 * is attacking, or hurts the player. destroy sets done, which makes touches, and subclasses that
 * check it, ignore the object.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public abstract class GimmickBase
    extends GameObject
{

    /**
     * Returns null for type codes with no subclass, and also for filtered codes.
     */
    public static GimmickBase create(int t, int ptX, int ptY, int iLeft, int iTop, int width, int height)
    {
        // With hard mode off in game mode 0, only types 21, 22, 23, 24 and 26 are created.
        if (SaveRecord.isHardModeOff() && GameObject.gameMode == 0)
        {
            switch (t)
            {
            default:
                return null;

            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
                break;
            }
        }
        // The outer switch builds types 1, 4, 5, 6, 7, 15 and 23. The second switch builds 0, 2,
        // 3, 8, 9, 10, 13, 21, 22, 24 and 26 (BossShip). The innermost switch builds 11.
        switch (t)
        {
        default:
            switch (t)
            {
            default:
                switch (t)
                {
                default:
                    return null;

                case 11:
                    return new ChameleonEnemy(t, ptX, ptY, iLeft, iTop, width, height);

                case 26:
                    return new BoatBoss(t, ptX, ptY, iLeft, iTop, width, height);
                }

            case 0:
                return new MonkeyEnemy(t, ptX, ptY, iLeft, iTop, width, height);

            case 2:
                return new CrabEnemy(t, ptX, ptY, iLeft, iTop, width, height);

            case 3:
                return new Bumper(t, ptX, ptY, iLeft, iTop, width, height);

            case 8:
                return new Lizard(t, ptX, ptY, iLeft, iTop, width, height);

            case 9:
                return new Bat(t, ptX, ptY, iLeft, iTop, width, height);

            case 10:
                return new ClownEnemy(t, ptX, ptY, iLeft, iTop, width, height);

            case 13:
                return new Caterpillar(t, ptX, ptY, iLeft, iTop, width, height);

            case 21:
                return new PodBoat(t, ptX, ptY, iLeft, iTop, width, height);

            case 22:
                return new Boss1(t, ptX, ptY, iLeft, iTop, width, height);

            case 24:
                return new BoatBoss2(t, ptX, ptY, iLeft, iTop, width, height);

            case 26:
                return new BossShip(t, ptX, ptY, iLeft, iTop, width, height);
            }

        case 1:
            return new Bee(t, ptX, ptY, iLeft, iTop, width, height);

        case 4:
            return new Frog(t, ptX, ptY, iLeft, iTop, width, height);

        case 5:
            return new Conveyor2(t, ptX, ptY, iLeft, iTop, width, height);

        case 6:
            return new Fan(t, ptX, ptY, iLeft, iTop, width, height);

        case 7:
            // The flag makes updateShared advance the shared Magma animation until clearFlag is
            // called.
            hasMagma = true;
            return new Magma(t, ptX, ptY, iLeft, iTop, width, height);

        case 15:
            return new Mole(t, ptX, ptY, iLeft, iTop, width, height);

        case 23:
            return new BoatBoss(t, ptX, ptY, iLeft, iTop, width, height);
        }
    }

    /**
     * Each call clears a subclass's static caches, so the next construction reloads its assets.
     */
    public static void resetAll()
    {
        Bee.clearAnimation();
        Frog.releaseSharedAnim();
        Conveyor2.clearCache();
        Fan.clearCache();
        Magma.releaseAnimation();
        Mole.clearAnimation();
        BoomEffect.releaseAssets();
        BoatBoss.clearAnimations();
        Spring3.clearAnimation();
        Bumper.clearCache();
        MonkeyEnemy.releaseAssets();
        CrabEnemy.clearCache();
        ClownEnemy.unloadAnimation();
        Caterpillar.releaseAnimation();
        Bat.releaseShared();
        Boss1.clearCache();
        Boss.clearAnimations();
        BoatBoss2.unloadAnimations();
        BossShip.clearStatics();
        PodBoat.clearCache();
        Lizard.releaseTexture();
        ChameleonEnemy.clearCache();
    }

    public GimmickBase(int t, int ptX, int ptY, int iLeft, int iTop, int width, int height)
    {
        type = t;
        // Pixel values are shifted into fixed point, and tile offsets count 8-pixel steps. For
        // example, ptX 10 and iLeft 2 give posX (10 + 16) × 64 = 1664.
        posX = ptX << 6;
        posY = ptY << 6;
        tileLeft = iLeft << 6;
        tileTop = iTop << 6;
        // Width and height are given in 8-pixel units, so a width of 3 gives 3 × 8 × 64 = 1536.
        sizeHint = width * 8 << 6;
        extentHint = height * 8 << 6;
        posX += tileLeft * 8;
        posY += tileTop * 8;
        // orientation is 0 when the smaller of width and height is 0, and 1 otherwise. For
        // example, 0×3 gives 0 and 2×2 gives 1.
        if (width < height)
        {
            if (width == 0)
            {
                orientation = 0;
            } else
            {
                orientation = 1;
            }
        } else
        if (height == 0)
        {
            orientation = 0;
        } else
        {
            orientation = 1;
        }
        active = false;
        // A subclass override of updateBounds runs here, before the subclass's own constructor
        // body.
        updateBounds(posX, posY);
    }

    public int getLayer()
    {
        return 0;
    }

    /**
     * The default draw is a debug view: a double green outline of the size box plus an ID and
     * offset label.
     */
    public void draw(GraphicsContext g)
    {
        GridPoint cam = MapCamera.getPosition();
        g.setColor(65280);
        g.drawRect(posX - cam.x, posY - cam.y, sizeHint, extentHint);
        g.drawRect(1 + posX - cam.x, 1 + posY - cam.y, sizeHint - 2, extentHint - 2);
        g.setColor(0);
        // Four black copies offset around the anchor outline the yellow text that follows. Anchor
        // 36 is Graphics.BOTTOM | Graphics.LEFT.
        g.drawString((new StringBuffer()).append("ID:").append(type).append(";iLeft:").append(tileLeft).append(";iTop:").append(tileTop).toString(), (posX - cam.x) - 1, (posY - cam.y) - 1, 36);
        g.drawString((new StringBuffer()).append("ID:").append(type).append(";iLeft:").append(tileLeft).append(";iTop:").append(tileTop).toString(), 1 + (posX - cam.x), (posY - cam.y) - 1, 36);
        g.drawString((new StringBuffer()).append("ID:").append(type).append(";iLeft:").append(tileLeft).append(";iTop:").append(tileTop).toString(), posX - cam.x, ((posY - cam.y) - 1) - 1, 36);
        g.drawString((new StringBuffer()).append("ID:").append(type).append(";iLeft:").append(tileLeft).append(";iTop:").append(tileTop).toString(), posX - cam.x, 1 + ((posY - cam.y) - 1), 36);
        g.setColor(16776960);
        g.drawString((new StringBuffer()).append("ID:").append(type).append(";iLeft:").append(tileLeft).append(";iTop:").append(tileTop).toString(), posX - cam.x, (posY - cam.y) - 1, 36);
    }

    public static void clearFlag()
    {
        hasMagma = false;
    }

    public static void updateShared()
    {
        if (hasMagma)
        {
            Magma.advanceAnimation();
        }
    }

    public final void destroy()
    {
        done = true;
        // The effect is placed in pixels, 10 pixels above the object.
        EffectPool.spawn(GameObject.destroyAnimation, 0, posX >> 6, (posY >> 6) - 10, Sprite.TRANS_NONE);
        GameScreen.spawnDestroyEffect(posX, posY, orientation);
        
        Sonic.addScore100();
        
    }

    public void onPlayerTouch(Sonic player, int side)
    {
        // A destroyed gimmick ignores touches.
        if (done)
        {
            return;
        }
        if (player == GameObject.sonic)
        {
            // An attacking player rebounds and destroys the gimmick, and any other touch hurts the
            // player. Touches from other players are ignored.
            if (GameObject.sonic.isAttacking())
            {
                GameObject.sonic.rebound(side);
                destroy();
                SoundManager.getInstance().play(10);
                return;
            } else
            {
                GameObject.sonic.hurt();
                return;
            }
        } else
        {
            return;
        }
    }

    /**
     * enX and enY are in pixels, and magnitude is fixed point. Zone 0 is within range, zone 1 is
     * within about 2.45× range (6× the squared range), and zone 2 is beyond. For example,
     * magnitude 6400 gives range 100, so a distance of 150 gives distSq 22500, which is zone 1.
     */
    public static int zoneIndex(int enX, int enY, int magnitude)
    {
        int range = magnitude >> 6;
        int dx = enX - (GameObject.sonic.getPosX() >> 6);
        int dy = enY - (GameObject.sonic.getPosY() >> 6);
        int distSq = dx * dx + dy * dy;
        int rangeSq = range * range;
        if (distSq <= rangeSq)
        {
            return 0;
        }
        if (distSq > rangeSq && distSq <= rangeSq * 6)
        {
            return 1;
        } else
        {
            return 2;
        }
    }

    /**
     * Compares per axis: zone 0 is inside the width × height box and zone 1 is inside the doubled
     * box. For example, width 50 and height 30 with dx 80 and dy 10 give zone 1.
     */
    public static int zoneIndexRect(int enX, int enY, int width, int height)
    {
        int dx = Math.abs(enX - (GameObject.sonic.posX >> 6));
        int dy = Math.abs(enY - (GameObject.sonic.posY >> 6));
        if (dx <= width && dy <= height)
        {
            return 0;
        }
        if (dx <= width * 2 && dy <= height * 2)
        {
            return 1;
        } else
        {
            return 2;
        }
    }

    /**
     * The slope is dy/dx in percent, so dx 40 and dy 20 give 50. A vertical line (dx 0) returns
     * false before the division.
     */
    public static boolean isSlopeInRange(int x1, int y1, int minSlope, int maxSlope)
    {
        int dx = Math.abs(x1 - (GameObject.sonic.posX >> 6));
        int dy = Math.abs(y1 - (GameObject.sonic.posY >> 6));
        if (dx == 0)
        {
            return false;
        }
        int slope = dy * 100 / dx;
        if (slope >= minSlope && slope <= maxSlope)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Zone 0 needs the player's x strictly inside [left - width/2 - 8, right + width/2 + 8], y
     * from enY - 44 to enY + 11, and pixel distance at most magnitude, which is not shifted here.
     */
    public static int zoneClass(int enX, int enY, int magnitude, int left, int right, int width)
    {
        int distX = enX - (GameObject.sonic.posX >> 6);
        int distY = enY - (GameObject.sonic.posY >> 6);
        int dist2 = distX * distX + distY * distY;
        if ((GameObject.sonic.posX >> 6) > left - (width >> 1) - 8 && (GameObject.sonic.posX >> 6) < right + (width >> 1) + 8 && (GameObject.sonic.posY >> 6) <= enY + 11 && (GameObject.sonic.posY >> 6) >= enY - 11 - 11 - 11 - 11 && dist2 <= magnitude * magnitude)
        {
            return 0;
        }
        // Outside zone 0, a player x from left - 2·width to left - width/2 - 8 gives zone 1.
        // Otherwise the result is 2 unless x is both at least right + width/2 + 8 and at most left
        // + 2·width.
        if ((GameObject.sonic.posX >> 6) > left - (width >> 1) - 8 || (GameObject.sonic.posX >> 6) < left - width * 2)
        {
            return (GameObject.sonic.posX >> 6) < right + (width >> 1) + 8 || (GameObject.sonic.posX >> 6) > left + width * 2 ? 2 : 1;
        } else
        {
            return 1;
        }
    }

    /**
     * Zone 0 requires both the widened horizontal span and the rangeX/rangeY box. Zone 1 only
     * requires the box doubled.
     */
    public static int zoneBoxClass(int enX, int enY, int rangeX, int rangeY, int left, int right, int width)
    {
        int distX = Math.abs(enX - (GameObject.sonic.posX >> 6));
        int distY = Math.abs(enY - (GameObject.sonic.posY >> 6));
        if ((GameObject.sonic.posX >> 6) > left - (width >> 1) - 8 && (GameObject.sonic.posX >> 6) < right + (width >> 1) + 8 && distX <= rangeX && distY <= rangeY)
        {
            return 0;
        }
        if (distX <= rangeX * 2 && distY <= rangeY * 2)
        {
            return 1;
        } else
        {
            return 2;
        }
    }

    public void release()
    {
        sprite = null;
    }

    /**
     * tileLeft and tileTop hold the fixed-point tile offsets (iLeft << 6, iTop << 6), before the ×
     * 8 that is added to the position.
     */
    private int type;
    public int tileLeft;
    public int tileTop;
    public int orientation;
    public boolean active;
    public SpriteAnimator sprite;
    public boolean done;
    /**
     * The flag is shared by every instance and set whenever a Magma is created.
     */
    private static boolean hasMagma = false;

}
