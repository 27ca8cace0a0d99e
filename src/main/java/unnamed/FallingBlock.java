/*
 * Platform that falls once it is triggered and its 20-frame delay runs out, gaining gravity in
 * speed each frame. When it loses focus it snaps back to homeY and enters a returning state, in
 * which it neither draws nor reacts to touch. That state clears only once its bounds leave the
 * view area, so the block reappears out of the player's sight.
 */
package unnamed;

/**
 * 下落方块
 */
public final class FallingBlock extends MovingPlatform{
	private int delay;
	private int homeY;				// 原始Y位置
	private boolean returning;
	private int fallSpeed=0;

	public FallingBlock(int type,int x,int y,int cols,int rows,int aw,int ah)
	{
		super(type,x,y,cols,rows,aw,ah);
		delay=20;
		homeY=posY;
		returning=false;
		fallSpeed=0;
	}

	public final void update()
	{
		if(returning)
		{
			updateBounds(posX,posY);
			if(!GameObject.viewArea.intersects(bounds))
			{
				returning=false;
			}
			return;
		}
		if(delay > 0 && triggered)
		{
			delay--;
		}
		// The delay counts down only while triggered; at 0 the speed grows every frame with no cap
		// here.
		if(delay == 0)
		{
			fallSpeed += GameObject.gravity;
		}
		if(GameObject.sonic.isRidingOn(this))
		{
			offset=256;
		} else
		{
			offset=0;
		}
		// moveSegment is called before posY advances, so it receives both the old and the new
		// position.
		moveSegment(posX,posY,posX,posY+fallSpeed);
		posY += fallSpeed;
	}

	public final void onFocusChanged(boolean on)
	{
		if(on)
		{
			return;
		}
		resetToStart();
	}

	public final void resetToStart()
	{
		posY=homeY;
		triggered=false;
		delay=20;
		fallSpeed=0;
		returning=true;
	}

	public final void onPlayerTouch(Sonic sonic,int dir)
	{
		if(returning)
		{
			return;
		}
		super.onPlayerTouch(sonic,dir);
	}

	public final void draw(GraphicsContext g)
	{
		if(returning)
		{
			return;
		}
		super.draw(g);
	}
}
