/*
 * Platform the player grabs and then moves along under their own control. While it is active it
 * holds the camera at the platform's y and moves the player 500 per frame with left or right,
 * setting their facing. It releases the player on jump, or once their bounds pass either end of
 * the platform. Each frame's movement is passed to recordMove, starting from the saved position.
 */
package unnamed;

public final class ScrollPlatform extends MapObject{
	private boolean active;					// true:当前正在使用滑台gimmick

	public ScrollPlatform(int type,int x,int y,int cols,int rows,int aw,int ah)
	{
		super(type,x,y,cols,rows,aw,ah);
		active=false;
	}

	public final void update()
	{
		if(active)
		{
			int sx=GameObject.sonic.posX;
			int sy=GameObject.sonic.posY;
			GameObject.sonic.lockCameraY(posY);
			if(InputMask.isHeld(InputMask.leftMask))
			{
				GameObject.sonic.posX=GameObject.sonic.posX-500;
				GameObject.sonic.animState=28;
				GameObject.sonic.facingRight=false;
			} else
			if(InputMask.isHeld(InputMask.rightMask))
			{
				GameObject.sonic.posX=GameObject.sonic.posX+500;
				GameObject.sonic.animState=28;
				GameObject.sonic.facingRight=true;
			}
			// Leaving past either edge or pressing jump, including the extra bit, ends the ride;
			// recordMove below still runs on that frame.
			if(GameObject.sonic.getBounds().maxX < bounds.minX || GameObject.sonic.getBounds().minX > bounds.maxX || InputMask.isPressed(InputMask.jumpMask|0x1000000))
			{
				GameObject.sonic.rideFlag=false;
				GameObject.sonic.animState=10;
				active=false;
			}
			GameObject.sonic.recordMove(sx,sy,GameObject.sonic.posX,GameObject.sonic.posY);
		}
	}

	public final void onPlayerTouch(Sonic sonic,int side)
	{
		if(!active && wasApart)
		{
			active=true;
			GameObject.sonic.grab(this);
			GameObject.sonic.lockCameraY(posY);
		}
	}

	public final void updateBounds(int x,int y)
	{
		// width·8<<6 equals width·512, so the box starts width·512 to the right of posX; the x and
		// y arguments are ignored.
		bounds.setAround(posX+(width*8<<6),posY,sizeHint,extentHint);
	}
}
