/*
 * A teacup ride. The main player's touch starts a descent of 7168 units at 192 per update while
 * the player swings around the cup. A 16-update hold swinging faster follows, then a launch along
 * side 0, after which the cup's two-frame animation slows and stops.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class TeacupGimmick extends MapObject {

	private static Image image;

	private byte state;

	private byte frame;

	private int frameLimit;
	private int frameCounter;

	private int swingStep;
	private int startY;
	private int angle;
	private int offset;
	private int holdTimer;

	public TeacupGimmick(int type, int x, int y, int cols, int rows, int aw, int ah) {
		super(type, x, y, cols, rows, aw, ah);

		if (image == null) {
			try {
				image = Image.load("/gimmick/teacup_"
								+ StageManager.getStageLevel() + ".png");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		frameLimit = 0;
		state = 0;
		swingStep = 30;
	}
	
	@Override
	public void update() {
		if (frameLimit > 0) {
			frameCounter++;
			if (frameCounter >= frameLimit) {
				frame = (byte) ((frame + 1) % 2);
				frameCounter = 0;
			}
		}

		if (holdTimer > 0) {
			holdTimer--;
		}

		switch (state) {
		case 0:
			break;
		case 1:
			sonic.skipNextMove();
			sonic.animState = 4;

			angle += swingStep;
			angle %= 360;

			// The swing radius shrinks linearly with depth: 2240 at the start, 1280 halfway (3584
			// down), 320 at the bottom.
			int radius = 2240 - ( 1920 * (posY - startY) / 7168 );
			sonic.posX = posX + (radius * TrigTable.sin(angle)) / 100;

			moveSegment(posX, posY, posX, posY + 192);
			posY += 192 ;
			
			// 7168 / 192 is not whole, so the 38th step overshoots and is clamped to the bottom.
			if (posY >= startY + 7168) {
				posY = startY + 7168;
				sonic.posX = posX;
				state = 2;
				holdTimer = 16;
				frameLimit = 1;
			}
			
			break;

		case 2:
			sonic.skipNextMove();
			sonic.animState = 4;

			angle += (swingStep << 1);
			angle %= 360;
			sonic.posX = posX + (320 * TrigTable.sin(angle)) / 100;
			moveSegment(posX, posY, posX, posY);

			// holdTimer counts down before this check, so state 2 lasts exactly 16 updates.
			if (holdTimer == 0) {
				sonic.posX = posX;
				state = 3;
				frameLimit = 2;
				sonic.applyForce(600, 0);
				sonic.state = 1;
				sonic.animState = 4;				
			}
			break;

		case 3:
			// Each frame flip lengthens the interval by one, from 2 up to 6; past that frameLimit
			// becomes 0 and the animation stops on its current frame.
			if (frameLimit > 0 && frameCounter == 0) {
				if (++frameLimit > 6)
					frameLimit = 0;
			}
		}
	}

	public final void onPlayerTouch(Sonic player, int side) {
		if (player != sonic) return;
		switch (state) {
		case 0:
			offset = sonic.posX - posX;
			if (offset > 2240)
				offset = 2240;
			else if (offset < -2240)
				offset = -2240;
			// 5017600 is 2240 squared; clamping the offset to ±2240 keeps the value under the root
			// from going negative.
			angle = FixedMath.atan2Degrees(offset, FixedMath
							.sqrtFixed(5017600 - (offset * offset)) >> 3);
			player.interact(1, this);
			player.skipNextMove();
			startY = posY;
			state = 1;
			frameLimit = 2;
			break;
		}
	}

	public final void draw(GraphicsContext g) {
		drawImageRegion(g, image, 0, frame * 40, 96, 40, Sprite.TRANS_NONE, posX, posY - 1536, 17);
		drawBounds(g);
	}

	public final void updateBounds(int x, int y) {
		bounds.setAround(x - 3072, y - 768, 6144, 1024);
	}

	public final void release() {
		// empty
	}

	public static void releaseAssets() {
		image = null;
	}

}
