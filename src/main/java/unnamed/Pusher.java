/*
 * Overhead rail the player hangs from and slides along. A touch while wasApart is set attaches the
 * player. Each update then moves them right by 300 per frame, or 150 with left held and 450 with
 * right held, clamped at bounds.maxX, and keeps their y on the rail. Jump or down detaches them
 * with an x velocity of −1700 or 1700.
 */
package unnamed;

/**
 * 挂在上面向右滑行的机关
 */
public final class Pusher extends MapObject{
	private boolean hanging;		// true:sonic正挂在上面

	public Pusher(int type,int x,int y,int cols,int rows,int aw,int ah)
	{
		super(type,x,y,cols,rows,aw,ah);
		hanging=false;
	}

	public final void draw(GraphicsContext g)
	{
		drawBounds(g);
	}

	@Override
	public final void updateBounds(int x,int y)
	{
		// The box starts width·512 to the right of posX and is sizeHint by 512; it ignores the x
		// and y arguments.
		bounds.setAround(posX+(width<<9),posY,sizeHint,512);
	}

	public final void onPlayerTouch(Sonic sonic,int side)
	{
		if(wasApart && !hanging)
		{
			sonic.grab(this);
			sonic.animState=25;
			sonic.posY=posY+0;
			hanging=true;
		}
	}

	public final void release()
	{
	}

	public final void update()
	{
		if(hanging)
		{
			int maxSpeed=300;
			if(InputMask.isHeld(InputMask.leftMask))
			{
				maxSpeed-=150;
			} else
			if(InputMask.isHeld(InputMask.rightMask))
			{
				maxSpeed+=150;
			}
			int newX=GameObject.sonic.posX+maxSpeed;
			if(newX > bounds.maxX)
			{
				newX=bounds.maxX;
			}
			GameObject.sonic.recordMove(GameObject.sonic.posX,GameObject.sonic.posY,newX,GameObject.sonic.posY);
			GameObject.sonic.posX=newX;
			GameObject.sonic.posY=posY+0;
			// jumpMask and the two extra bits all count as jump, and jump is checked before down.
			if(InputMask.isPressed(InputMask.jumpMask|0x1000000|0x2000000))
			{
				GameObject.sonic.rideFlag=false;
				GameObject.sonic.setVelocityX(0);
				GameObject.sonic.state=1;
				GameObject.sonic.setVelocityX(-1700);
				GameObject.sonic.posY=posY;
				GameObject.sonic.animState=4;
				hanging=false;
			} else
			if(InputMask.isPressed(InputMask.downMask))
			{
				GameObject.sonic.rideFlag=false;
				GameObject.sonic.setVelocityX(0);
				GameObject.sonic.state=1;
				GameObject.sonic.setVelocityX(1700);
				GameObject.sonic.animState=4;
				hanging=false;
			}
			// Clearing wasApart on every hanging frame stops onPlayerTouch from reattaching until
			// the flag is set again.
			wasApart=false;
		}
	}
}
