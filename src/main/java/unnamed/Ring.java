/*
 * Collectible ring. Placed rings share one static animator, GameObject.ringSprite, so they animate
 * in step. A ring is collected once on touch: it spawns a pickup effect, adds one ring and plays
 * sound 7. activate adds a ring to a static list, and updateRings steers the members of that list
 * toward the player each frame, speeding up to 1800, until they are collected and dropped.
 * spawnRings scatters up to 50 lost rings as Projectiles in pairs mirrored around 270°.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.game.Sprite;

/**
 * 金指环物体，rings，（持有精灵动画和正在移动的环队列）
 */
public class Ring extends GameObject{
	private boolean hit;
	private boolean active;		// 是否正被吸向sonic
	private static AnimationLoader ringAnimation;
	private static final int ringOffset=-3*GameObject.gravity;	// 散落时附加的纵向速度
	private static Vector rings=new Vector();	// 正在被吸引的环
	private int pullSpeed=0;	// 追踪时的当前速度

	public static Ring create(int gx,int gy)
	{
		// Grid coordinates are multiplied by 64 into position units.
		Ring ring =new Ring(gx<<6,gy<<6);
		ring.updateBounds(ring.posX,ring.posY);
		return ring;
	}

	public static void spawnRings(int amount,int pivotX,int pivotY,int plane)
	{
		if(amount > 50)
		{
			amount=50;
		}
		int spreadSpeed=800;
		int i;
		for(i=0; i<amount/2; i++)
		{
			// Each pair fans 20° further out; past 170 the offset wraps and the speed rises by
			// 300. For example, i=9 gives 180, so speed 1100, offset 10 and angles 290 and 250,
			// while i=0 gives 280 and 260 at 800.
			int adjustedAngle=i*20;
			spreadSpeed=adjustedAngle / 170 * 300 + 800;
			int angleOffset=adjustedAngle % 170;
			int angle=(270+angleOffset+10) % 360;
			GameObject.addToGrid(new Projectile(pivotX,pivotY,spreadSpeed*TrigTable.cos(angle) / 100,spreadSpeed*TrigTable.sin(angle) / 100+ringOffset,plane,GameObject.frameCount));
			angle=(270-angleOffset-10) % 360;
			GameObject.addToGrid(new Projectile(pivotX,pivotY,spreadSpeed*TrigTable.cos(angle) / 100,spreadSpeed*TrigTable.sin(angle) / 100+ringOffset,plane,GameObject.frameCount));
		}
		// An odd amount adds one more ring at the next step, on the 270+ side only.
		if(amount % 2 == 1)
		{
			int adjustedAngle=i*20;
			spreadSpeed=adjustedAngle / 170 * 300 + 800;
			int angleOffset=adjustedAngle % 170;
			int angle=(270+angleOffset+10) % 360;
			GameObject.addToGrid(new Projectile(pivotX,pivotY,spreadSpeed*TrigTable.cos(angle) / 100,spreadSpeed*TrigTable.sin(angle) / 100+ringOffset,plane,GameObject.frameCount));
		}
		GameObject.soundManager.play(8);
	}

	public static void clearRings()
	{
		rings.removeAllElements();
	}

	public static void updateRings()
	{
		for(int i=0; i < rings.size(); i++)
		{
			Ring ring=(Ring)rings.elementAt(i);
			ring.chase();
			if(ring.isDead()) {
				// Decrementing i keeps the loop from skipping the element that shifts into the
				// removed slot.
				rings.removeElementAt(i--);
			}
		}
	}

	public static void drawRings(GraphicsContext g)
	{
		for(int i=0; i < rings.size(); i++)
		{
			Ring ring=(Ring)rings.elementAt(i);
			ring.draw(g);
		}
	}

	public Ring(int gx,int gy)
	{
		this.posX=gx;
		this.posY=gy;
		// The first ring created loads the sheet and builds the shared animator used by every
		// ring.
		if(GameObject.ringSprite == null)
		{
			ringAnimation=new AnimationLoader("/animation/ring");
			GameObject.ringSprite=ringAnimation.createAnimator();
			GameObject.ringSprite.manualAdvance=true;
		}
		hit=false;
		active=false;
		sizeHint=1024;
		extentHint=1024;
	}

	public final void onPlayerTouch(Sonic sonic,int side)
	{
		// hit makes collection happen only once, and no ring is picked up while the player is
		// hurt.
		if(!hit && !sonic.hurtFlag)
		{
			hit=true;
			EffectPool.spawn(ringAnimation,1,posX>>6,posY>>6,Sprite.TRANS_NONE);
			Sonic.addRings(1);
			GameObject.soundManager.play(7);
		}
	}

	public final void onHit(Sonic sonic,int side)
	{
		onPlayerTouch(sonic,side);
	}

	public void draw(GraphicsContext g)
	{
		if(!hit)
		{
			drawAnimation(g,GameObject.ringSprite);
		}
	}

	public void update()
	{
	}

	public final void chase()
	{
		if(active)
		{
			pullSpeed += 140;
			if(pullSpeed > 1800)
			{
				pullSpeed=1800;
			}
			int dx=GameObject.sonic.getPosX()-posX;
			int dy=GameObject.sonic.getPosY()-posY;
			// A ring exactly on the player counts as collected, which also avoids atan2 of (0,0).
			if(dx == 0 && dy == 0)
			{
				onPlayerTouch(GameObject.sonic,4);
				return;
			}
			// Adding 360 and then taking %360 maps a −180..180 result into 0..359.
			int angle=FixedMath.atan2Degrees(dy,dx)+360;
			angle %= 360;
			int moveX=pullSpeed * TrigTable.cos(angle) / 100;
			int moveY=pullSpeed * TrigTable.sin(angle) / 100;
			// Clamping each axis to the remaining distance stops the ring from overshooting the
			// player.
			if(Math.abs(moveX) > Math.abs(dx))
			{
				moveX=dx;
			}
			if(Math.abs(moveY) > Math.abs(dy))
			{
				moveY=dy;
			}
			posX += moveX;
			posY += moveY;
			updateBounds(posX,posY);
			if(overlapsProbes(GameObject.sonic))
			{
				onPlayerTouch(GameObject.sonic,4);
			}
		}
	}

	public final void updateBounds(int gx,int gy)
	{
		// The box is sizeHint wide and centred on x, running from extentHint above y to 128 below
		// it.
		bounds.setAround(gx-(sizeHint >> 1),gy-extentHint,sizeHint,extentHint+128);
	}

	public final void release()
	{
	}

	public final void activate()
	{
		if(!active)
		{
			active=true;
			rings.addElement(this);
		}
	}

	public boolean isDead()
	{
		return hit;
	}
}
