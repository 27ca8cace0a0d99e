package unnamed;

/**
 * 挂在上面向右滑行的机关
 */
public final class Pusher extends MapObject{
	private boolean triggered2;		// true:sonic正挂在上面

	public Pusher(int id,int x,int y,int w,int h,int tx,int ty)
	{
		super(id,x,y,w,h,tx,ty);
		triggered2=false;
	}

	public final void draw(GraphicsContext g)
	{
		drawBounds(g);
	}

	@Override
	public final void updateBounds(int x,int y)
	{
		bounds.setAround(posX+(width<<9),posY,sizeHint,512);
	}

	public final void onPlayerTouch(Sonic sonic,int arg2)
	{
		if(wasHidden && !triggered2)
		{
			sonic.grab(this);
			sonic.animState=25;
			sonic.posY=posY+0;
			triggered2=true;
		}
	}

	public final void release()
	{
	}

	public final void update()
	{
		if(triggered2)
		{
			int maxSpeed=300;
			if(InputMask.isPressed(InputMask.mask16))
			{
				maxSpeed-=150;
			} else
			if(InputMask.isPressed(InputMask.mask32))
			{
				maxSpeed+=150;
			}
			int spd1=GameObject.world.posX+maxSpeed;
			if(spd1 > bounds.maxX)
			{
				spd1=bounds.maxX;
			}
			GameObject.world.moveScreen(GameObject.world.posX,GameObject.world.posY,spd1,GameObject.world.posY);
			GameObject.world.posX=spd1;
			GameObject.world.posY=posY+0;
			if(InputMask.isHeld(InputMask.jumpMask|0x1000000|0x2000000))
			{
				GameObject.world.rideFlag=false;
				GameObject.world.setSpeedX(0);
				GameObject.world.state=1;
				GameObject.world.setVelocityX(-1700);
				GameObject.world.posY=posY;
				GameObject.world.animState=4;
				triggered2=false;
			} else
			if(InputMask.isHeld(InputMask.mask8))
			{
				GameObject.world.rideFlag=false;
				GameObject.world.setSpeedX(0);
				GameObject.world.state=1;
				GameObject.world.setVelocityX(1700);
				GameObject.world.animState=4;
				triggered2=false;
			}
			wasHidden=false;
		}
	}
}
