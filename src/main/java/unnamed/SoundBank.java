/*
 * A directional launcher for object types 8 to 15. Width, clamped to 0-3, selects the launch
 * speed, and type - 8 selects the hit box and the animation pair. onPlayerTouch pushes the main
 * player with that speed when the touched side matches and, for types 12 to 15, the player is on
 * the required side of midX.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class SoundBank extends MapObject {

	private SpriteAnimator anim;

	public static AnimationLoader loader = null;

	/**
	 * The first three speeds add half of gravity; e.g. width 1 gives 2351 + gravity / 2.
	 */
	public static final int[] LAUNCH_SPEEDS = { 1968 + (GameObject.gravity >> 1), 2351 + (GameObject.gravity >> 1), 2744 + (GameObject.gravity >> 1), 3234 };

	/**
	 * Rows are x offset, y offset, width and height, scaled by 64 in updateBounds; type 8 gives a
	 * 1920 by 960 box whose top-left is 960 left of and above the position.
	 */
	private static final int[][] HIT_BOXES = {
			{ -15, -15, 30, 15 }, { -15, 0, 30, 15 },
			{ -16, -28, 16, 28 }, { 0, -28, 16, 28 },
			{ -22, -30, 26, 26 }, { -4, -30, 26, 26 },
			{ -22, -21, 26, 13 }, { -4, -21, 26, 13 } };

	private int speed, midX;

	public SoundBank(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);
		if (loader == null)
			loader = new AnimationLoader("/animation/se_bane_kiro");
		if (width < 0)
			width = 0;
		else if (width > 3)
			width = 3;
		speed = LAUNCH_SPEEDS[width];
		// Animation (type - 8) * 2 is the resting one and the next index its firing one; types 8
		// and 9 at width 2 use type * 2 instead, so type 9 rests on 18 and fires 19.
		anim = loader.createAnimator((type - 8) << 1, false, Sprite.TRANS_NONE);
		if ((type == 8 || type == 9) && width == 2)
			anim.setAnimation((type << 1));
		// Taken from the bounds as they stand after the super constructor; nothing here updates it
		// later.
		midX = (bounds.minX + bounds.maxX) >> 1;
	}

	public final void draw(GraphicsContext g) {
		drawAnimation(g, anim, posX, posY);
		// Once the firing animation ends, the resting one is restored.
		if (anim.ended)
			if ((type == 8 || type == 9) && width == 2)
				anim.setAnimation((type << 1));
			else
				anim.setAnimation((type - 8) << 1);

		drawBounds(g);
	}

	public final void onPlayerTouch(Sonic player, int side) {
		// Once triggered is set, touches do nothing; otherwise every player gets the collision
		// response, but only the main player is launched.
		if (triggered) return;
		player.interact(side, this);
		if (player != sonic) return;
		switch (side) {
			case 0:
				switch (type) {
					case 9:
						sonic.applyForce(speed, side);
						if ((type == 8 || type == 9) && width == 2)
							anim.setAnimation((type << 1) + 1);
						else
							anim.setAnimation(((type - 8) << 1) + 1);
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (type) {
					case 12:
						// Fall through
					case 14:
						// Types 12 and 14 fire only for a player left of midX, 13 and 15 only
						// right of it. 70% of the speed goes along direction 3 (2 for 13 and 15),
						// e.g. 3234 * 7 / 10 = 2263, the full speed along side 1, and the player
						// is lifted to the box top.
						if (sonic.getPosX() >= midX) return;
						sonic.applyForce(speed * 7 / 10, 3);
						sonic.applyForce(speed, side);
						if ((type == 8 || type == 9) && width == 2)
							anim.setAnimation((type << 1) + 1);
						else
							anim.setAnimation(((type - 8) << 1) + 1);
						if (width == 1) {
							sonic.animState = 14;
						}
						sonic.posY = bounds.minY;
						break;
					case 13:
						// Fall through
					case 15:
						if (sonic.getPosX() <= midX) return;
						sonic.applyForce(speed * 7 / 10, 2);
						sonic.applyForce(speed, side);
						if ((type == 8 || type == 9) && width == 2)
							anim.setAnimation((type << 1) + 1);
						else
							anim.setAnimation(((type - 8) << 1) + 1);
						if (width == 1) {
							sonic.animState = 14;
						}
						sonic.posY = bounds.minY;
						break;
					case 8:
						sonic.applyForce(speed, side);
						if ((type == 8 || type == 9) && width == 2)
							anim.setAnimation((type << 1) + 1);
						else
							anim.setAnimation(((type - 8) << 1) + 1);
						if (type == 8) {
							if (width == 1) {
								sonic.animState = 14;
							}
						}
						break;
				}
				break;
			case 2:
				switch (type) {
					case 13:
						// Fall through
					case 15:
						if (sonic.getPosX() <= midX) return;
						// On sides 2 and 3 the split is reversed: full speed along direction 1 and
						// 70% along the touched side.
						sonic.applyForce(speed, 1);
						sonic.applyForce(speed * 7 / 10, side);
						anim.setAnimation(((type - 8) << 1) + 1);
						sonic.posY = bounds.minY;
						break;
					case 11:
						sonic.facingRight = true;
						sonic.applyForce(speed, side);
						anim.setAnimation(((type - 8) << 1) + 1);
				}
				break;
			case 3:
				switch (type) {
					case 12:
						// Fall through
					case 14:
						if (sonic.getPosX() >= midX) return;
						sonic.applyForce(speed, 1);
						sonic.applyForce(speed * 7 / 10, side);
						anim.setAnimation(((type - 8) << 1) + 1);
						sonic.posY = bounds.minY;
						break;
					case 10:
						sonic.facingRight = false;
						sonic.applyForce(speed, side);
						anim.setAnimation(((type - 8) << 1) + 1);
				}
				break;
		}
	}

	public final void updateBounds(int posX, int posY) {
		bounds.setAround(posX + (HIT_BOXES[type - 8][0] << 6), posY + (HIT_BOXES[type - 8][1] << 6), HIT_BOXES[type - 8][2] << 6, HIT_BOXES[type - 8][3] << 6);
	}

	public final void release() {
		anim = null;
	}

	public static void releaseAssets() {
		loader = null;
	}
}
