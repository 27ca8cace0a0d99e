/*
 * BreakWall is a wall that the player breaks by attacking it, and until then it is solid. When
 * broken, its image splits into a 2×4 grid of 16-pixel pieces that drift sideways and fall under
 * gravity, one more piece starting each frame. update animates the pieces until all of them have
 * passed floorY, and draw shows either the whole image or the pieces. resetToStart rebuilds the
 * grid so the wall can break again.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class BreakWall
    extends MapObject
{

    public BreakWall(int type, int x, int y, int cols, int rows, int aw, int ah)
    {
        super(type, x, y, cols, rows, aw, ah);
        opened = false;
        finished = false;
        // slices[column][row] holds x, y and vertical velocity for one piece.
        slices = new int[2][4][3];
        for (int column = 0; column < 2; column++)
        {
            for (int row = 0; row < 4; row++)
            {
                slices[column][row][0] = posX + column * 16 * 64;
                slices[column][row][1] = posY + row * 16 * 64;
                // Velocity starts at -gravity so the first update adds gravity and the piece
                // begins at rest.
                slices[column][row][2] = -GameObject.gravity;
            }

        }

        // floorY lies 96 pixels' worth of units (96 × 64) below the top. Every piece must pass it
        // before the animation counts as finished.
        floorY = posY + 64 * 64 + 32 * 64;
        if (wallImage == null)
        {
            try
            {
                // One image is loaded per stage level and shared by every wall. On failure the
                // stack trace is printed and wallImage stays null.
                wallImage = Image.load((new StringBuffer()).append("/gimmick/breakWall_").append(StageManager.getStageLevel()).append(".png").toString());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public final void onPlayerTouch(Sonic player, int side)
    {
        if (player.isAttacking())
        {
            // An attack always restarts the break.
            opened = false;
            opened = true;
            finished = false;
            // A hit from side 3 sends the pieces right (+50 per frame). A hit from side 2 sends
            // them left. Any other side keeps the previous direction.
            if (side == 3)
            {
                reversed = true;
            }
            if (side == 2)
            {
                reversed = false;
            }
        } else
        if (!opened)
        {
            // Before the wall is broken, a non-attacking touch goes to player.interact.
            player.interact(side, this);
            return;
        }
    }

    public final void update()
    {
        if (!opened || finished)
        {
            return;
        }
        // Each frame one more piece starts falling; only the first 'count' pieces move.
        int updated = 0;
        // finished starts true and is cleared by any moved piece still above floorY.
        finished = true;
        // Pieces are walked column by column in the travel direction, from the bottom row up.
        label0:
        for (int column = reversed ? 0 : 1; reversed ? column < 2 : column >= 0; column += reversed ? 1 : -1)
        {
            for (int row = 3; row >= 0; row--)
            {
                slices[column][row][0] += reversed ? 50 : -50;
                slices[column][row][2] += GameObject.gravity;
                slices[column][row][1] += slices[column][row][2];
                if (slices[column][row][1] < floorY)
                {
                    finished = false;
                }
                // Trace starting at count 0: frames 1 and 2 move one piece, frame 3 moves two, and
                // frame 9 moves all eight. From then on count exceeds 8 and the loop runs to the
                // end.
                if (++updated >= count)
                {
                    count++;
                    break label0;
                }
            }

        }

        // While fewer than 8 pieces have started, finished would reflect only the moved pieces, so
        // it is held false.
        if (count < 8 && finished)
        {
            finished = false;
        }
    }

    public final void draw(GraphicsContext g)
    {
        drawBounds(g);
        // A finished wall draws nothing but its bounds.
        if (finished)
        {
            return;
        }
        if (opened)
        {
            for (int column = 0; column < 2; column++)
            {
                for (int row = 0; row < 4; row++)
                {
                    // Each piece is the matching 16×16 region of wallImage, drawn at its own
                    // moving position.
                    GameObject.drawImageRegion(g, wallImage, column * 16, row * 16, 16, 16, Sprite.TRANS_NONE, slices[column][row][0], slices[column][row][1], 20);
                }

            }

        } else
        {
            drawImage(g, wallImage, 20);
        }
    }

    public final void updateBounds(int x, int y)
    {
        // 2 × 1024 by 64 × 64 covers the two 16-pixel columns and four 16-pixel rows of the image.
        bounds.setAround(x, y, 2 * 1024, 64 * 64);
    }

    public final void release()
    {
        slices = null;
    }

    public final void resetToStart()
    {
        // Restores the constructor layout. reversed keeps its last value.
        opened = false;
        finished = false;
        count = 0;
        for (int column = 0; column < 2; column++)
        {
            for (int row = 0; row < 4; row++)
            {
                slices[column][row][0] = posX + column * 16 * 64;
                slices[column][row][1] = posY + row * 16 * 64;
                slices[column][row][2] = -GameObject.gravity;
            }

        }

    }

    public static void clearImage()
    {
        // The next construction reloads the image for the current stage level.
        wallImage = null;
    }

    private boolean opened;
    private boolean finished;
    private int count;
    private boolean reversed;
    private int slices[][][];
    private int floorY;
    private static Image wallImage;

}
