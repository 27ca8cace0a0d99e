/*
 * Gate sends the player through by calling enterGate on a touch from side 1, once until onReset,
 * and passes touches from sides 2 and 3 to player.interact.
 */
package unnamed;

public final class Gate
    extends MapObject
{

    public Gate(int type, int x, int y, int cols, int rows, int aw, int ah)
    {
        super(type, x, y, cols, rows, aw, ah);
    }

    public final void draw(GraphicsContext g)
    {
        drawBounds(g);
    }

    public final void updateBounds(int x, int y)
    {
        // The box is 32 × 64 wide and 40 × 64 tall, centred on x and ending at y.
        bounds.setAround(x - 16 * 64, y - 40 * 64, 32 * 64, 40 * 64);
    }

    public final void onReset()
    {
        triggered = false;
    }

    public final void onPlayerTouch(Sonic player, int side)
    {
        switch (side)
        {
        case 1:
            // Only the main player triggers the gate, and only once until onReset.
            if (player == GameObject.sonic && !triggered)
            {
                GameObject.sonic.enterGate(posX);
                triggered = true;
            }
            break;

        case 2:
        case 3:
            player.interact(side, this);
            break;
        }
    }

    public final void onHit(Sonic player, int side)
    {
        player.animState = 21;
    }

}
