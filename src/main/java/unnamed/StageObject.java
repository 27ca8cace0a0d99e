/*
 * Base for short-lived moving objects that hurt the player, kept in one static list. spawn builds
 * a subclass from an id and ignores unknown ids. stepAll advances each object, drops expired ones
 * and queues visible ones into their layer's draw list. interactAll resolves collisions with the
 * player, or calls onReset when they are apart, and removes anything that has expired.
 */
package unnamed;

import java.util.Vector;

/**
 * 关卡中移动对象，物体基类，处理画面的进入、离开与移动物体的管理。
 */
public abstract class StageObject extends MovingEntity{
	private static Vector objects=new Vector();
	public static AnimationLoader beeBulletSheet;
	public static AnimationLoader ballSheet;
	public static AnimationLoader bulletSheet;
	public static AnimationLoader missileSheet;
	public static AnimationLoader boomSheet;
	public static AnimationLoader jumperSheet;
	public static AnimationLoader flyerSheet;
	private boolean activated;				// 曾进入画面
	private final boolean oneShot;			// 为真时碰到玩家后即移除
	public boolean consumed;				// 碰到玩家后为真
	public SpriteAnimator sprite;

	public static void spawn(int id,int px,int py,int vx,int vy)
	{
		StageObject obj=null;
		switch(id)
		{
			case 0:
				obj=new Ball(px,py,vx,vy);
				break;

			case 8:
				obj=new Jumper(px,py,vx,vy);
				break;

			case 7:
				obj=new Bullet(px,py,vx,vy,1);
				break;

			case 2:
			case 6:
				obj=new Bullet(px,py,vx,vy,0);
				break;

			case 1:
				obj=new BeeBullet(px,py,vx,vy);
				break;

			case 16:
				obj=new Missile(px,py,vx,vy);
				break;

			case 9:
				obj=new Flyer(px,py,vx,vy);
				break;
		}
		if(obj != null)
		{
			objects.addElement(obj);
		}
	}

	public static void stepAll()
	{
		// Decrementing i after a removal stops the element shifted into slot i from being skipped.
		for(int i=0; i<objects.size(); i++)
		{
			StageObject obj=(StageObject)objects.elementAt(i);
			obj.update();
			// update runs before step, so activation uses the position from before this frame's
			// move.
			obj.step();
			if(obj.isExpired())
			{
				objects.removeElementAt(i--);
			} else
			{
				if(obj.isOnScreen())
				{
					GameObject.drawLists[obj.getLayer()].addElement(obj);
				}
			}
		}
	}

	public static void interactAll(Sonic sonic)
	{
		for(int i=0; i<objects.size(); i++)
		{
			StageObject obj=(StageObject)objects.elementAt(i);
			if(obj.overlapsProbes(sonic))
			{
				obj.resolveCollision(sonic);
			} else
			{
				obj.onReset();
			}
			if(obj.isExpired())
			{
				objects.removeElementAt(i--);
			}
		}
	}

	public static void clearAll()
	{
		beeBulletSheet=null;
		ballSheet=null;
		bulletSheet=null;
		missileSheet=null;
		boomSheet=null;
		jumperSheet=null;
		flyerSheet=null;
		for(int i=0; i<objects.size(); i++)
		{
			StageObject obj=(StageObject)objects.elementAt(i);
			// Each object releases its sprite before the list is emptied.
			obj.release();
		}
		objects.removeAllElements();
	}

	public StageObject(int px,int py,int vx,int vy,boolean oneShot)
	{
		this.posX=px;
		this.posY=py;
		this.velocityX=vx;
		this.velocityY=vy;
		this.oneShot=oneShot;
		// Because updateBounds is called from this constructor, any subclass override runs before
		// that subclass's own fields are set.
		updateBounds(this.posX,this.posY);
	}

	public final void update()
	{
		if(!activated && isOnScreen())
		{
			activated=true;
		}
	}

	public abstract void step();

	public boolean isExpired()
	{
		// && binds tighter than ||: the object expires if it was seen and is now off screen, if
		// isOffScreen holds, or if it is one-shot and consumed.
		if(activated && !isOnScreen() || isOffScreen() || oneShot && consumed)
		{
			return true;
		}
		return false;
	}

	public void onPlayerTouch(Sonic sonic,int side)
	{
		// consumed is set only when the hit lands, so a one-shot object survives touches while the
		// player is not vulnerable.
		if(sonic == GameObject.sonic && GameObject.sonic.isVulnerable())
		{
			GameObject.sonic.hurt();
			consumed=true;
		}
	}

	public void release()
	{
		sprite=null;
	}
}
