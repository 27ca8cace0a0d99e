/*
 * Spring hazard: touching it while the player's state is 0 applies the fixed launch speed and
 * switches the sprite to animation 17. draw shows the sprite only during animation 17 and puts it
 * back to idle animation 16 once that ends, so the hazard is visible only while it fires. All
 * instances share the animation loader held in SoundBank.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Bane 机关（se_bane_kiro 动画）
 */
public final class BaneHazard extends MapObject{
	private static final int launchSpeed=SoundBank.LAUNCH_SPEEDS[0];
	private SpriteAnimator sprite;						// 精灵动画

	public BaneHazard(int type,int x,int y,int cols,int rows,int aw,int ah)
	{
		super(type,x,y,cols,rows,aw,ah);
		if(SoundBank.loader == null)
		{
			SoundBank.loader=new AnimationLoader("/animation/se_bane_kiro");
		}
		// The sheet is loaded only once, but each instance still gets its own animator.
		sprite=SoundBank.loader.createAnimator(16,false,Sprite.TRANS_NONE);
	}

	public final void draw(GraphicsContext g)
	{
		if(sprite.animId == 17)
		{
			GameObject.drawAnimation(g,sprite,posX,posY);
			if(sprite.ended)
			{
				sprite.setAnimation(16);
			}
		}
	}

	public final void onPlayerTouch(Sonic sonic,int side)
	{
		if(GameObject.sonic.state == 0)
		{
			GameObject.sonic.applyForce(launchSpeed,1);
			sprite.setAnimation(17);
		}
	}

	public final void updateBounds(int x,int y)
	{
		bounds.setAround(x-32,y-512,64,1024);
	}

	public final void release()
	{
		sprite=null;
	}
}
