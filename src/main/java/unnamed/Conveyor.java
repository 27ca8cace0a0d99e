/*
 * Conveyor belt that pushes the player sideways. While its bounds overlap the player and the
 * player's state is 0, update shifts the player 128 units left when width is 0, or right
 * otherwise. One animation sheet per stage level is loaded lazily and shared until clearAnimation.
 * The animator slot is chosen from aw and the same direction test.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * 传送带对象
 */
public final class Conveyor extends MapObject{
	public static AnimationLoader animation;
	private SpriteAnimator sprite;

	public Conveyor(int type,int x,int y,int cols,int rows,int aw,int ah)
	{
		super(type,x,y,cols,rows,aw,ah);
		if(animation == null)
		{
			StringBuffer sb=new StringBuffer();
			sb.append("/animation/conveyor_");
			sb.append(StageManager.getStageLevel());
			animation=new AnimationLoader(sb.toString());
		}
		int slot;
		// aw of 12 or 13 (aw/2 == 6) picks slot 0 and any other size picks slot 2. Adding
		// direction then gives animations 0 to 3.
		if(aw/2 == 6)
		{
			slot=0;
		} else
		{
			slot=2;
		}
		int direction;
		if(width == 0)
		{
			direction=0;
		} else
		{
			// 0:左；1:右
			direction=1;
		}
		sprite=animation.createAnimator(slot+direction,true,Sprite.TRANS_NONE);
	}

	public final void draw(GraphicsContext g)
	{
		GameObject.drawAnimation(g,sprite,posX+(sizeHint>>1),posY+1024);
	}

	public final void update()
	{
		if(bounds.intersects(GameObject.sonic.getBounds()) &&
				GameObject.sonic.state == 0)
		{
			GameObject.sonic.setPosition(GameObject.sonic.posX+ (width == 0 ? -128 : 128),
					GameObject.sonic.posY);
		}
	}

	public final void release()
	{
		sprite=null;
	}

	public static void clearAnimation()
	{
		animation=null;
	}

	public final int getLayer()
	{
		return 0;
	}
}
