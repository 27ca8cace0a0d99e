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
			int sx=GameObject.world.posX;
			int sy=GameObject.world.posY;
			GameObject.world.lockCameraY(posY);
			if(InputMask.isHeld(InputMask.leftMask))
			{
				GameObject.world.posX=GameObject.world.posX-500;
				GameObject.world.animState=28;
				GameObject.world.facingRight=false;
			} else
			if(InputMask.isHeld(InputMask.rightMask))
			{
				GameObject.world.posX=GameObject.world.posX+500;
				GameObject.world.animState=28;
				GameObject.world.facingRight=true;
			}
			if(GameObject.world.getBounds().maxX < bounds.minX || GameObject.world.getBounds().minX > bounds.maxX || InputMask.isPressed(InputMask.jumpMask|0x1000000))
			{
				GameObject.world.rideFlag=false;
				GameObject.world.animState=10;
				active=false;
			}
			GameObject.world.moveScreen(sx,sy,GameObject.world.posX,GameObject.world.posY);
		}
	}

	public final void onPlayerTouch(Sonic sonic,int side)
	{
		if(!active && wasApart)
		{
			active=true;
			GameObject.world.grab(this);
			GameObject.world.lockCameraY(posY);
		}
	}

	public final void updateBounds(int x,int y)
	{
		bounds.setAround(posX+(width*8<<6),posY,sizeHint,extentHint);
	}
}
