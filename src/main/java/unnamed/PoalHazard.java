/*
 * Pole gimmick that catches the player and flings them off. Type 42 is an upright pole whose
 * facing follows the sign of height; types 44 and 45 are horizontal and extend right or left of
 * the anchor. A touch in state 0 locks the player on and moves to state 1. update keeps re-locking
 * until animation animBase+1 ends, then releases the player with 2400 and a mode chosen from
 * orientation. State 2 waits at least 10 frames and for the sprite to end before the pole can
 * catch again.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * 杆子机关（poal）
 */
public final class PoalHazard extends MapObject{
	private static AnimationLoader animation;
	private SpriteAnimator sprite;
	private byte state;
	/**
	 * Vertical offsets added to the lock point while on a horizontal pole, one step per frame,
	 * stopping at the last.
	 */
	private static final int[] offsets={0,256,320};
	private int offsetIndex;
	private int timer;							// 计时器
	private boolean vertical;
	private int animBase;			// 动画基础编号

	public PoalHazard(int type,int x,int y,int cols,int rows,int aw,int ah)
	{
		super(type,x,y,cols,rows,aw,ah);
		if(animation == null)
		{
			animation=new AnimationLoader("/animation/poal_"+StageManager.getStageLevel());
		}
		vertical=false;
		switch(type)
		{
			default:
				break;
			case 42:
				if(height >= 0)
				{
					sprite=animation.createAnimator(3,false,Sprite.TRANS_NONE);
				} else
				{
					sprite=animation.createAnimator(3,false,Sprite.TRANS_MIRROR);
				}
				animBase=3;
				bounds.setAround(posX-320,posY-1600,640,1600);
				vertical=true;
				break;
			case 44:
				sprite=animation.createAnimator(0,false,Sprite.TRANS_NONE);
				bounds.setAround(posX,posY,1600,640);
				animBase=0;
				break;
			case 45:
				sprite=animation.createAnimator(0,false,Sprite.TRANS_MIRROR);
				bounds.setAround(posX-1600,posY,1600,640);
				animBase=0;
				break;
		}
		state=0;
	}

	public final void draw(GraphicsContext g)
	{
		// The animation follows state every frame, so states 0, 1 and 2 show animBase, animBase+1
		// and animBase+2.
		sprite.setAnimation(animBase+state);
		drawAnimation(g,sprite);
	}

	public final void onPlayerTouch(Sonic sonic,int side)
	{
		if(state == 0 && sonic == GameObject.sonic)
		{
			switch(type)
			{
				case 42:
					offsetIndex=0;
					// engageLock can refuse, and the state advances only when it succeeds; height
					// >= 0 matches the mirror choice made in the constructor.
					if(GameObject.sonic.engageLock(posX,height >= 0))
					{
						state=1;
					}
					break;

				default:
					offsetIndex=0;
					// The lock point is 800 in from the left edge of the bounds; type 44 passes
					// true and the other types pass false.
					if(GameObject.sonic.engageLockAt(bounds.minX+800,
							bounds.minY+offsets[offsetIndex],type == 44))
					{
						state=1;
					}
					break;
			}
		}
	}

	public final void update()
	{
		switch(state)
		{
			case 1:
				if(sprite.animId == animBase+1 && sprite.ended)
				{
					timer=10;
					state=2;
					int freeMode;
					// Release mode is 2 or 3 for an upright pole depending on facing, and 1 for a
					// horizontal one.
					if(vertical)
					{
						if(height >= 0)
						{
							freeMode=2;
						} else
						{
							freeMode=3;
						}
					} else
					{
						freeMode=1;
					}
					GameObject.sonic.releaseFromPole(2400,freeMode);
					return;
				}
				if(vertical)
				{
					GameObject.sonic.engageLock(posX,height >= 0);
				} else
				{
					GameObject.sonic.engageLockAt(bounds.minX+800,
							bounds.minY+offsets[offsetIndex],
							type == 44);
					// The index clamps at 2, so after two frames the lock point settles at offset
					// 320.
					if(++offsetIndex >= offsets.length)
					{
						offsetIndex=offsets.length-1;
					}
				}
				break;

			case 2:
				if(timer > 0)
				{
					timer--;
				}
				// Both the 10-frame cooldown and the end of the animation are required before
				// returning to state 0.
				if(timer == 0&& sprite.ended)
				{
					state=0;
				}
				break;
		}
	}

	public final void release()
	{
		sprite=null;
	}

	public final int getLayer()
	{
		return 0;
	}

	public static void clearAnimation()
	{
		animation=null;
	}
}
