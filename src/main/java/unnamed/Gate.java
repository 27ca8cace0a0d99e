package unnamed;

public final class Gate
    extends MapObject
{

    public Gate(int i, int ptX, int ptY, int l, int t, int wd, int ht)
    {
        super(i, ptX, ptY, l, t, wd, ht);
    }

    public final void draw(GraphicsContext g)
    {
        drawBounds(g);
    }

    public final void updateBounds(int x, int y)
    {
        bounds.setAround(x - 16 * 64, y - 40 * 64, 32 * 64, 40 * 64);
    }

    public final void onReset()
    {
        triggered = false;
    }

    public final void onPlayerTouch(Sonic player, int type)
    {
        switch (type)
        {
        case 1: // '\001'
            if (player == GameObject.world && !triggered)
            {
                GameObject.world.enterGate(posX);
                triggered = true;
            }
            break;

        case 2: // '\002'
        case 3: // '\003'
            player.collideWith(type, this);
            break;
        }
    }

    public final void onHit(Sonic player, int type)
    {
        player.animState = 21;
    }

}
