package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.game.Sprite;

/**
 * The player: x = centre, y = feet, positions and speeds in 1/64 px.
 * Also holds the play statics (rings, score, lives, clock, items) and the HUD,
 * pause menu and stage-clear tally that TitleScreen3 draws.
 */
public final class Sonic extends MovingEntity {

	public int state;                 // 0 ground, 1 air, 2 pipe, 3 dragged by falling sand
	public int animState;             // action of /animation/sonic shown by draw()
	public boolean facingRight;
	public boolean rideFlag;          // a gimmick moves the player; own movement is skipped
	public GameObject rideTarget;
	public boolean launching;         // contacts go to onHit instead of onPlayerTouch
	public boolean inputLocked;
	public boolean tweening;          // pipe waypoint run in progress
	public boolean hurtFlag;          // knock-back after a hit, until landing
	public boolean fallingOffScreen;  // death fall
	public boolean finished;          // the act clear has started
	public int loadState;             // 1 until the first update has loaded the art
	public int checkpoint;            // index of the last checkpoint touched
	public Vector attackRects = new Vector();
	public Rect attractRect = new Rect();
	public boolean underwaterFlag;
	/**
	 * Both are set only by setCheckpoint.
	 */
	public int checkpointX, boundY;
	public boolean airborne, onGround, onSpring, spawnedObjects;

	public static int lives = 3;
	public static int timeMillis;     // play time of the stage

	public static int menuIndex;
	public static int menuRowCount = 4;   // pause menu rows: 4/5 story, 6 time attack
	public static final int menuWidth = ScreenLayout.barWidth;
	/**
	 * Seven rows: the title and up to six items. With ITEM_HEIGHT 32 this is 244 px.
	 */
	public static final int menuHeight = 20 + 7 * ITEM_HEIGHT;
	/**
	 * menuX and menuY are offsets from the layout centre; they are negative, so the menu is
	 * centred.
	 */
	public static final int menuX = -menuWidth / 2;
	public static final int menuY = -menuHeight / 2;
	public static boolean allClearFlag;   // the stage-clear tally has finished
	public static boolean finalClearFlag;

	/**
	 * Speeds per frame in 1/64 px. For example, 1200 is about 18.75 px, and 1800 with speed shoes.
	 */
	private static final int TOP_SPEED = 1200;
	private static final int ACCEL = 24;
	/**
	 * Braking when turning around is four times ACCEL.
	 */
	private static final int TURN = 96;
	private static final int JUMP = 1500;
	/**
	 * Letting go of jump early caps the rise at this speed.
	 */
	private static final int JUMP_CUT = -640;
	private static final int PIPE_SPEED = 1024;
	/**
	 * Item power-ups last 600 frames.
	 */
	private static final int ITEM_TIME = 600;
	private static final int OUTLINE = 0x470E0A;

	// pause menu labels; menuRowOrder[menuRowCount - 4] lists the rows shown
	private static final String[] menuRows = {"继续游戏", "重新开始", "选择关卡", "返回标题", "道具", "游戏设置", "游戏帮助"};
	/**
	 * Indexed by menuRowCount - 4, so menuRowCount must be 4, 5 or 6. Each list has menuRowCount
	 * entries.
	 */
	private static final int[][] menuRowOrder = {{0, 3, 5, 6}, {0, 3, 4, 5, 6}, {0, 1, 2, 3, 5, 6}};

	private static int rings, score;
	private static boolean shield;
	private static int speedTimer, invincibleTimer, magnetTimer;
	private static int bonus;
	private static boolean tallying;
	private static int panelX, panelCenterY, panelWidth, panelHeight, panelFullHeight;
	private static AnimationLoader playerAnim;
	private static SpriteAnimator splashAnim;
	private static final TileShape probe = new TileShape();

	private SpriteAnimator sprite;
	private GameObject standOn;       // the object the player stands on
	private boolean jumping, rolling;
	private boolean hold;             // skip own movement once
	private boolean released;         // drop through floors
	private boolean splashing;
	private boolean reported;         // the miss or the goal run has been handed to StageManager
	/**
	 * -1 means the camera follows the player's own height.
	 */
	private int cameraLockY = -1;
	private int hurtTimer;
	private final Rect attackRect = new Rect();

	public Sonic() {
		facingRight = true;
		state = 1;
		loadState = 1;
	}

	public final void update() {
		// The first update only loads the art and puts the player on the ground; there is no
		// movement that frame.
		if (loadState != 0) {
			if (playerAnim == null)
				playerAnim = new AnimationLoader("/animation/sonic");
			sprite = playerAnim.createAnimator(0, true, Sprite.TRANS_NONE);
			setPosition(posX, findGroundY(posX, posY));
			state = 0;
			loadState = 0;
			return;
		}

		// The lock lasts one frame; a gimmick must set it again every frame.
		cameraLockY = -1;
		// The ride moves first, so the player moves with its new bounds.
		if (standOn != null)
			standOn.update();
		// lastBounds keeps the box from before this frame. While riding, recordMove sets it
		// instead.
		if (!rideFlag)
			lastBounds.set(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);

		if (hurtTimer > 0) --hurtTimer;
		if (speedTimer > 0) --speedTimer;
		if (invincibleTimer > 0) --invincibleTimer;
		if (magnetTimer > 0) --magnetTimer;

		// The death fall has gravity only and no collision. It is reported once, when the top of
		// the box drops below the view.
		if (fallingOffScreen) {
			velocityY += gravity;
			posY += velocityY;
			updateBounds(posX, posY);
			if (!reported && (bounds.minY >> 6) > MapCamera.getPosition().y + MapCamera.VIEW_HEIGHT) {
				reported = true;
				// One life is taken per fall. At zero or fewer lives, the game-over timer starts
				// as well.
				--lives;
				StageManager.startOffScreenTimer();
				if (lives <= 0)
					StageManager.startGameOverTimer();
			}
			return;
		}

		// hold uses up one frame. Riding skips own movement. In a pipe (state 2) the player moves
		// straight, with no collision.
		if (hold)
			hold = false;
		else if (rideFlag) {
		}
		else if (state == 2) {
			posX += velocityX;
			posY += velocityY;
		}
		else
			move();

		updateBounds(posX, posY);
		// The magnet area reaches 64 px beyond the box on every side.
		attractRect.setAround(bounds.minX - 4096, bounds.minY - 4096, bounds.width() + 8192, bounds.height() + 8192);
		// The list is rebuilt every frame. The one Rect in it is reused and reaches 8 px beyond
		// the box.
		attackRects.removeAllElements();
		if (isAttacking()) {
			attackRect.setAround(bounds.minX - 512, bounds.minY - 512, bounds.width() + 1024, bounds.height() + 1024);
			attackRects.addElement(attackRect);
		}

		// Reaching the last pixel row of the map kills the player.
		if ((posY >> 6) >= MapCamera.getMapHeight() - 1)
			kill();

		// after the goal the tally waits until the player has run out of view
		if (finished && !reported && StageManager.isGoalTimerDone()
			&& (!intersectsView(0) || posX >= maxPosX())) {
			// reported makes sure the off-screen timer starts only once.
			reported = true;
			StageManager.startOffScreenTimer();
		}

		onGround = state == 0;
		airborne = !onGround;
	}

	// keys, speeds, gravity and the tile collision of one frame
	private void move() {
		// Keys are ignored while locked or hurt. After the goal, right counts as held, so the
		// player runs off to the right.
		final boolean keys = !inputLocked && !hurtFlag;
		final boolean left = keys && InputMask.isHeld(InputMask.leftMask);
		final boolean right = finished || keys && InputMask.isHeld(InputMask.rightMask);
		final int top = speedTimer > 0 ? TOP_SPEED * 3 / 2 : TOP_SPEED;
		boolean push = false;

		// Both or neither key held means friction on the ground. A roll on the ground cannot be
		// steered.
		if (left != right && !(rolling && state == 0)) {
			final int dir = right ? 1 : -1;
			// Against the motion the player brakes by TURN. Below top speed, ACCEL is added up to
			// top. A speed above top, for example from a boost, is kept.
			if (velocityX * dir < 0)
				velocityX += dir * TURN;
			else if (velocityX * dir < top)
				velocityX = Math.min(velocityX * dir + ACCEL, top) * dir;
			facingRight = right;
		}
		else if (state == 0)
			velocityX = approachZero(velocityX, rolling ? ACCEL / 2 : ACCEL);

		if (state == 0) {
			// A roll starts at 256 (4 px per frame) with down held and ends below 64.
			if (keys && Math.abs(velocityX) >= 256 && InputMask.isHeld(InputMask.downMask))
				rolling = true;
			if (rolling && Math.abs(velocityX) < 64)
				rolling = false;
			// The jump ends this frame's move; the new speed first moves the player on the next
			// frame.
			if (keys && InputMask.isPressed(InputMask.jumpMask)) {
				jump();
				return;
			}

			// On a ride the player leaves it when x goes outside the ride's bounds or the feet are
			// more than 16 px from its top.
			if (standOn != null) {
				posX += velocityX;
				final Rect r = standOn.getBounds();
				if (posX < r.minX || posX > r.maxX || Math.abs(posY - r.minY) > 1024) {
					standOn = null;
					state = 1;
				}
				// a ride that sinks into the floor leaves the player on the floor
				else if (findGroundY(posX, posY - 1024) < posY) {
					posY = findGroundY(posX, posY - 1024);
					standOn = null;
				}
			}
			else {
				// The largest step up or down per frame: 16 px, or the speed when that is larger,
				// so fast runs follow steep slopes.
				final int reach = Math.max(1024, Math.abs(velocityX));
				int nx = clampX(posX + velocityX);
				// the front edge, not the centre, stops at a wall: back off to it pixel by pixel
				while (nx != posX && posY - findGroundY(nx + (velocityX > 0 ? 511 : -512), posY - 1024) > reach)
					nx = Math.abs(nx - posX) > 64 ? nx - (velocityX > 0 ? 64 : -64) : posX;
				// A shortened step means a wall: the speed drops to 0, and the push pose shows if
				// a direction is held.
				if (nx != posX + velocityX) {
					push = left || right;
					velocityX = 0;
				}
				final int g = findGroundY(nx, posY - 1024);
				// Ground at the new x more than reach above the feet blocks the move.
				if (posY - g > reach) {
					push = left || right;
					velocityX = 0;
				}
				else {
					posX = nx;
					// Ground within reach below holds the feet to it; farther down, the player
					// walks off the edge into the air.
					if (g - posY <= reach)
						posY = g;
					else
						state = 1;
				}
			}
		}
		else {
			// Jump cut applies only to a real jump, rising faster than JUMP_CUT, with jump let go.
			if (keys && jumping && velocityY < JUMP_CUT && !InputMask.isHeld(InputMask.jumpMask))
				velocityY = JUMP_CUT;

			velocityY += gravity;
			// When dragged by sand (state 3), the fall is capped at 384.
			if (state == 3 && velocityY > 384)
				velocityY = 384;

			final int nx = clampX(posX + velocityX);
			// The wall test is made 8 px to the side of the centre and 16 px above the feet.
			if (velocityX != 0 && isSolid(nx + (velocityX > 0 ? 512 : -512), posY - 1024))
				velocityX = 0;
			else
				posX = nx;

			// The ceiling test is made at the head (32 px above the feet) plus this frame's rise.
			if (velocityY < 0 && isSolid(posX, posY - 2048 + velocityY))
				velocityY = 0;

			posY += velocityY;

			// The landing search starts 1 px above the last feet, so ground passed this frame is
			// still found. released skips landing, so the player drops through.
			final int fromY = posY - velocityY - 64;
			if (velocityY >= 0 && !released && fromY >= 0) {
				final int g = findGroundY(posX, fromY);
				if (posY >= g) {
					posY = g;
					velocityY = 0;
					state = 0;
					jumping = hurtFlag = launching = false;
				}
			}
		}

		// Poses: 8 push, 5 roll or jump, 6 hurt, otherwise by speed. In the air, any other pose is
		// kept.
		if (state == 0)
			animState = push ? 8 : rolling ? 5 : speedAnimation(Math.abs(velocityX));
		else if (jumping || rolling)
			animState = 5;
		else if (hurtFlag)
			animState = 6;
	}

	private static int speedAnimation(int speed) {
		if (speed == 0) return 0;
		// Speed 1..159 gives 1, 160..1019 gives 2, and 1020 or more gives 3.
		if (speed < 160) return 1;
		if (speed < 1020) return 2;
		return 3;
	}

	private static int approachZero(int v, int step) {
		if (v > step) return v - step;
		if (v < -step) return v + step;
		return 0;
	}

	// the player stays inside the camera's bounds (the map, or a boss arena)
	private static int maxPosX() {
		// cameraRight is in px; the shift turns it into 1/64 px, less the half width of 8 px.
		return (MapCamera.cameraRight << 6) - 512;
	}

	private static int clampX(int x) {
		return Math.max((MapCamera.cameraLeft << 6) + 512, Math.min(x, maxPosX()));
	}

	// true when the tile column under (x, y) is full on the player's plane
	private boolean isSolid(int x, int y) {
		// Tiles are 8 px (x >> 9). (x >> 6) & 7 picks the pixel column inside the tile.
		CollisionMap.readTile(x >> 9, y >> 9, collisionPlane, probe);
		return probe.highHeight((x >> 6) & 7) == 0;
	}

	public final void draw(GraphicsContext g) {
		// After a hit the player blinks: hidden while bit 1 of hurtTimer is set, 2 frames on and 2
		// off.
		if (sprite == null || (hurtTimer & 2) != 0)
			return;
		sprite.setAnimation(animState);
		sprite.setTransform(facingRight ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR);
		drawAnimation(g, sprite);
	}

	public final void updateBounds(int px, int py) {
		// 16 px wide, centred on x, and 32 px tall above the feet.
		bounds.setAround(px - 512, py - 2048, 1024, 2048);
	}

	public final void release() {
		sprite = null;
		standOn = rideTarget = null;
	}

	// required by GameObject; the player is never in a grid cell
	public final void onPlayerTouch(Sonic player, int side) {
	}

	/* ----- camera ----- */
	public final int getScreenX() {
		return posX >> 6;
	}

	public final int getScreenY() {
		return (cameraLockY >= 0 ? cameraLockY : posY) >> 6;
	}

	// the camera follows this height instead of the player's for one frame
	public final void lockCameraY(int y) {
		cameraLockY = y;
	}

	/* ----- speed and position ----- */
	public final int getSpeedX() {
		return velocityX;
	}

	public final int getSpeedY() {
		return velocityY;
	}

	public final void addSpeedX(int d) {
		velocityX += d;
	}

	public final void setPosX(int x) {
		posX = x;
	}

	public final void setPosY(int y) {
		posY = y;
	}

	public final void shiftPosX(int d) {
		posX += d;
	}

	public final int getTopY() {
		// 2048 is the 32 px body height used by updateBounds.
		return posY - 2048;
	}

	public final void setTopY(int y) {
		posY = y + 2048;
	}

	public final void setFacingRight(boolean b) {
		facingRight = b;
	}

	public final void setTweening(boolean b) {
		tweening = b;
	}

	// a gimmick moved the player from (x0, y0) to (x1, y1): the next contact pass sees that path
	public final void recordMove(int x0, int y0, int x1, int y1) {
		updateBounds(x0, y0);
		lastBounds.set(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
		updateBounds(x1, y1);
	}

	/* ----- contact ----- */
	// o is solid on the given side (GameObject.resolveCollision's side codes)
	public final void interact(int side, GameObject o) {
		// a dying player falls through everything
		if (fallingOffScreen)
			return;
		final Rect r = o.getBounds();
		switch (side) {
		// Side 0: a head hit puts the head at o's bottom, only while rising.
		case 0:
			if (velocityY < 0) {
				posY = r.maxY + 2048;
				velocityY = 0;
			}
			break;
		case 1:
			// Side 1: landing on top makes o the ride, only while falling or still.
			if (velocityY >= 0) {
				posY = r.minY;
				velocityY = 0;
				state = 0;
				standOn = o;
				jumping = hurtFlag = launching = false;
			}
			break;
		// Sides 2 and 3 push the player out beside o. Only speed toward o is removed.
		case 2:
			posX = r.maxX + 512;
			if (velocityX < 0)
				velocityX = 0;
			if (state == 0)
				animState = 8;
			break;
		case 3:
			posX = r.minX - 512;
			if (velocityX > 0)
				velocityX = 0;
			if (state == 0)
				animState = 8;
			break;
		}
		// Bounds are recomputed so later contacts in the same pass see the new position.
		updateBounds(posX, posY);
	}

	public final boolean isRidingOn(GameObject o) {
		return standOn == o;
	}

	public final void detach() {
		standOn = null;
		if (state == 0)
			state = 1;
	}

	public final void grab(GameObject o) {
		// Own movement stays off until rideFlag is cleared.
		rideFlag = true;
		rideTarget = o;
		velocityX = velocityY = 0;
		jumping = rolling = false;
		standOn = null;
	}

	/* ----- launches and rebounds ----- */
	public final void jump() {
		velocityY = -JUMP;
		state = 1;
		jumping = true;
		rolling = false;
		standOn = null;
		animState = 5;
	}

	// dir: 0 down, 1 up, 2 right, 3 left
	public final void applyForce(int speed, int dir) {
		switch (dir) {
		case 0: velocityY = speed; break;
		case 1: velocityY = -speed; break;
		case 2: velocityX = speed; break;
		case 3: velocityX = -speed; break;
		}
		// Only up and down forces lift the player off the ground.
		if (dir < 2) {
			state = 1;
			standOn = null;
		}
	}

	// a bounce is not a jump: no jump cut, no spin
	public final void cancelJump() {
		jumping = false;
	}

	// rebound after breaking something or hitting a boss on the given side
	public final void rebound(int side) {
		// Side 0 sends the player down. Sides 2 and 3 reverse x. Any other side sends the player
		// up at 1024 or more.
		switch (side) {
		case 0:
			velocityY = Math.abs(velocityY);
			break;
		case 2:
		case 3:
			velocityX = -velocityX;
			break;
		default:
			velocityY = -Math.max(Math.abs(velocityY), 1024);
			state = 1;
			standOn = null;
			break;
		}
	}

	public final void bounceOff() {
		rebound(1);
		velocityX = -velocityX;
	}

	// speed booster: only on the ground
	public final boolean boost(int v) {
		if (state != 0)
			return false;
		velocityX = v;
		facingRight = v > 0;
		return true;
	}

	/* ----- tests ----- */
	public final boolean isAttacking() {
		return jumping || rolling || state == 2 || invincibleTimer > 0;
	}

	public final boolean isVulnerable() {
		return !fallingOffScreen && !finished && hurtTimer == 0 && invincibleTimer == 0;
	}

	public final boolean isOnGround() {
		return state == 0;
	}

	public final boolean isAirborne() {
		return state != 0;
	}

	public final boolean isLaunching() {
		return launching;
	}

	public final boolean isSpeedAbove(int v) {
		// The sign of v picks the direction. For example, -300 asks for moving left at 300 or
		// more.
		return v >= 0 ? velocityX >= v : velocityX <= v;
	}

	/* ----- damage ----- */
	public final void hurt() {
		if (!isVulnerable())
			return;
		// A shield takes the hit and keeps the rings. With no rings, the player dies. Otherwise
		// the rings scatter.
		if (shield)
			shield = false;
		else if (rings == 0) {
			kill();
			return;
		}
		else {
			Ring.spawnRings(rings, posX, posY - 1024, collisionPlane);
			rings = 0;
		}
		hurtFlag = true;
		// 60 frames of no damage, with blinking.
		hurtTimer = 60;
		state = 1;
		standOn = null;
		rideFlag = jumping = rolling = false;
		velocityY = -1024;
		// Knocked back against the way the player faces.
		velocityX = facingRight ? -512 : 512;
		animState = 6;
	}

	// the death fall; the camera stays so that the player falls out of view
	public final void kill() {
		// A second kill does nothing.
		if (fallingOffScreen)
			return;
		fallingOffScreen = true;
		inputLocked = true;
		state = 1;
		rideFlag = false;
		standOn = null;
		velocityX = 0;
		velocityY = -JUMP;
		animState = 7;
		MapCamera.setFrozen(true);
	}

	/* ----- modes and switches ----- */
	// collision plane 0/1
	public final void setMode(int m) {
		collisionPlane = m;
	}

	// the state (Spring2 carries the player in the air state 1)
	public final void setState(byte m) {
		state = m;
	}

	public final void setControllable(boolean b) {
		inputLocked = !b;
	}

	// the next update skips the player's own movement (a gimmick places it)
	public final void skipNextMove() {
		hold = true;
	}

	// the goal: the camera stays, the player runs off to the right
	public final void reachGoal() {
		if (finished)
			return;
		finished = true;
		inputLocked = true;
		StageManager.startGoalTimer();
		MapCamera.setFrozen(true);
	}

	public final void startFall() {
		// Only a player already in the air starts the sand fall.
		if (state == 1)
			state = 3;
	}

	public final void toggleWater() {
		underwaterFlag = !underwaterFlag;
	}

	public final void setCheckpoint(int x, int y) {
		checkpointX = x;
		boundY = y;
	}

	/* ----- poles ----- */
	// holds the player on a pole at x; up repeats what releaseFromPole's mode says
	public final boolean engageLock(int x, boolean up) {
		if (fallingOffScreen || hurtFlag)
			return false;
		holdAt(x, posY);
		return true;
	}

	public final boolean engageLockAt(int x, int y, boolean right) {
		if (fallingOffScreen || hurtFlag)
			return false;
		holdAt(x, y);
		facingRight = right;
		return true;
	}

	private void holdAt(int x, int y) {
		// Held with no rideTarget until releaseFromPole clears rideFlag.
		rideFlag = true;
		rideTarget = null;
		velocityX = velocityY = 0;
		setPosition(x, y);
	}

	// release from a pole: mode 1 sideways, 2 up, 3 down
	public final void releaseFromPole(int speed, int mode) {
		rideFlag = false;
		state = 1;
		switch (mode) {
		case 1:
			velocityX = facingRight ? speed : -speed;
			velocityY = 0;
			break;
		case 2:
			velocityY = -speed;
			break;
		case 3:
			velocityY = speed;
			break;
		}
	}

	/* ----- pipes ----- */
	public final void enterPipe(int x, int y, int dx, int dy) {
		state = 2;
		pipeTo(x, y, dx, dy);
		rideFlag = jumping = false;
		standOn = null;
		animState = 5;
	}

	// a pipe waypoint turns the player
	public final void turnInPipe(int x, int y, int dx, int dy) {
		if (state != 2)
			return;
		pipeTo(x, y, dx, dy);
		tweening = true;
	}

	private void pipeTo(int x, int y, int dx, int dy) {
		posX = x;
		posY = y;
		// Only the signs of dx and dy matter; a diagonal gives 1024 on both axes.
		velocityX = dx > 0 ? PIPE_SPEED : dx < 0 ? -PIPE_SPEED : 0;
		velocityY = dy > 0 ? PIPE_SPEED : dy < 0 ? -PIPE_SPEED : 0;
	}

	// pipe exit: the player flies on with the pipe speed
	public final void endTween() {
		if (state == 2)
			state = 1;
		tweening = false;
	}

	/* ----- other gimmicks ----- */
	public final void enterGate(int x) {
		posX = x;
		velocityX = 0;
		animState = 21;
	}

	public final void beginRelease() {
		released = true;
	}

	public final void finishRelease() {
		released = false;
	}

	public final void tryFastBounce() {
		if (velocityY > 0) {
			velocityY = -velocityY;
			state = 1;
		}
	}

	// lands the player on the sloped line l of o when it comes down through it
	public final boolean checkPlatform(Line l, int w, int h, MapObject o) {
		final Rect r = o.getBounds();
		// w 0 means no platform. The player must be falling or still, with x inside o.
		if (w == 0 || velocityY < 0 || posX < r.minX || posX > r.maxX)
			return false;
		final int y = l.yAt(posX);
		// Still above the line, so no landing yet.
		if (posY < y)
			return false;
		posY = y;
		velocityY = 0;
		state = 0;
		standOn = o;
		updateBounds(posX, posY);
		return true;
	}

	public final void launchFall() {
		launching = rideFlag = false;
		state = 1;
	}

	public final void resetLaunchFlags() {
		launching = jumping = false;
	}

	/* ----- waterfall splash ----- */
	public final void loadWaterFall() {
		if (splashAnim == null)
			splashAnim = new AnimationLoader("/animation/water_fall_02").createAnimator(0, true, Sprite.TRANS_NONE);
	}

	public final void showWaterFall() {
		splashing = true;
	}

	// drawn over the map foreground
	public final void drawWorldLayer(GraphicsContext g) {
		if (splashing && splashAnim != null)
			drawAnimation(g, splashAnim, posX, posY - 1024);
		// The splash shows only in frames where showWaterFall was called; the flag clears on every
		// draw.
		splashing = false;
	}

	/* ----- play statics ----- */
	public static void addRings(int n) {
		rings += n;
	}

	public static int getScore() {
		return score;
	}

	public static void setScore(int s) {
		score = s;
	}

	public static void addScore100() {
		score += 100;
	}

	public static void addScore1000() {
		score += 1000;
	}

	public static void resetScore() {
		score = 0;
		lives = 3;
	}

	public static void resetStage() {
		rings = 0;
		timeMillis = 0;
		shield = false;
		speedTimer = invincibleTimer = magnetTimer = 0;
	}

	public static int getTimeMillis() {
		return timeMillis;
	}

	public static void tickTimer() {
		// The clock adds the menu's frame length, not the measured time.
		timeMillis += GameEngine.getMenu().getFrameMillis();
	}

	public static boolean isAttracting() {
		return magnetTimer > 0;
	}

	public static boolean isSpeedBoostActive() {
		return speedTimer > 0;
	}

	// the other item power-ups: shield or magnet
	public static boolean hasShieldOrMagnet() {
		return shield || magnetTimer > 0;
	}

	public static boolean isInvincible() {
		return invincibleTimer > 0;
	}

	// item box content: 0 extra life, 1 ten rings, 2 shield, 3 speed shoes, 4 invincible, 5 magnet
	public static void grantItem(int type) {
		switch (type) {
		case 0: ++lives; break;
		case 1: rings += 10; break;
		case 2: shield = true; break;
		case 3: speedTimer = ITEM_TIME; break;
		case 4: invincibleTimer = ITEM_TIME; break;
		case 5: magnetTimer = ITEM_TIME; break;
		}
	}

	public static void clearImages() {
		playerAnim = null;
		splashAnim = null;
	}

	/* ----- numbers and HUD ----- */
	// v zero-padded to minDigits, right-aligned; style 0 white, else yellow
	public static void drawNumber(GraphicsContext g, int v, int x, int y, int minDigits, int style) {
		drawText(g, pad(v, minDigits), x, y, GraphicsContext.RIGHT | GraphicsContext.VCENTER, style == 0 ? 0xFFFFFF : 0xFFFF00);
	}

	// a time in ms as m'ss"cc, drawn like drawNumber
	public static void drawTime(GraphicsContext g, int v, int x, int y) {
		// Example: 83456 ms shows as 1'23"45.
		drawText(g, v / 60000 + "'" + pad(v / 1000 % 60, 2) + "\"" + pad(v / 10 % 100, 2), x, y, GraphicsContext.RIGHT | GraphicsContext.VCENTER, 0xFFFFFF);
	}

	private static String pad(int v, int digits) {
		String s = String.valueOf(v);
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}

	private static void drawText(GraphicsContext g, String s, int x, int y, int anchor, int color) {
		TrigTable.drawText(g, s, x, y, anchor, color, OUTLINE);
	}

	// score, time and rings at the top left, lives at the bottom left
	public static void drawHud(GraphicsContext g) {
		final int left = GraphicsContext.VCENTER | 4;  // 4: LEFT
		// Numbers are right-aligned 12 digits from the left margin.
		final int x = 4 + ScreenLayout.digitWidth * 12;
		int y = 2 + ScreenLayout.halfLineHeight;
		drawText(g, "SCORE", 4, y, left, 0xFFFF00);
		drawNumber(g, score, x, y, 1, 0);
		y += ScreenLayout.lineHeight;
		drawText(g, "TIME", 4, y, left, 0xFFFF00);
		drawTime(g, timeMillis, x, y);
		y += ScreenLayout.lineHeight;
		drawText(g, "RINGS", 4, y, left, 0xFFFF00);
		drawNumber(g, rings, x, y, 1, 0);
		drawText(g, "SONIC x " + lives, 4, ScreenLayout.layoutHeight - 2 - ScreenLayout.halfLineHeight, left, 0xFFFFFF);
	}

	/* ----- pause menu ----- */
	public static void resetMenu() {
		menuIndex = 0;
	}

	// y of pause-menu row i (row -1 is the title)
	private static int menuRowY(int i) {
		// With menuY -122 this is centre - 64 + 32·i, so the title (i = -1) sits at centre - 96.
		return (ScreenLayout.layoutHeight >> 1) + menuY + 10 + (ITEM_HEIGHT >> 1) + ITEM_HEIGHT + ITEM_HEIGHT * i;
	}

	// draws the pause menu over the dimmed game
	public static void drawPauseMenu(GraphicsContext g) {
		final int cx = ScreenLayout.layoutWidth >> 1;
		final int[] rows = menuRowOrder[menuRowCount - 4];
		Screen.drawFrame(g, cx + menuX, (ScreenLayout.layoutHeight >> 1) + menuY, menuWidth, menuHeight);
		Screen.drawIcon(g, 80, cx, menuRowY(-1));
		Screen.drawIcon(g, 119, cx, menuRowY(menuIndex));
		Screen.drawIcon(g, 113, cx - 56, menuRowY(menuIndex));
		for (int i = 0; i < rows.length; i++)
			drawText(g, menuRows[rows[i]], cx, menuRowY(i) - ScreenLayout.halfLineHeight, 0x11, 0xFFFFFF);
		Screen.renderOverlays(g, true, true);
	}

	/* ----- stage clear ----- */
	// every play frame until the clear: no tally running
	public static void resetStageState() {
		tallying = false;
		bonus = 0;
	}

	// the goal run is over: start counting the ring bonus; a time-attack record is kept
	public static void updateBonusTarget() {
		// 100 points per ring.
		bonus = rings * 100;
		tallying = true;
		if (GameObject.gameMode == 1 && timeMillis < StageManager.getCurrentBestTime())
			StageManager.setCurrentBestTime(timeMillis);
	}

	// the clear banner: x, y, start height, width, full height
	public static void setPanelRect(int x, int y, int h0, int w, int h1) {
		panelX = x;
		// The centre is fixed. drawTransition grows the banner 2 px per frame from h0 to h1 around
		// it.
		panelCenterY = y + (h0 >> 1);
		panelHeight = h0;
		panelWidth = w;
		panelFullHeight = h1;
	}

	// the clear banner and the ring bonus, moved into the score step by step
	public static void drawTransition(GraphicsContext g) {
		if (panelHeight < panelFullHeight)
			panelHeight += 2;
		final int cx = ScreenLayout.layoutWidth >> 1;
		final int top = panelCenterY - (panelHeight >> 1);
		g.setColor(0x1030A0);
		g.fillRect(panelX, top, panelWidth, panelHeight);
		drawText(g, "STAGE CLEAR", cx, panelCenterY, GraphicsContext.HCENTER | GraphicsContext.VCENTER, 0xFFFF00);
		drawText(g, "RING BONUS", cx - 8, top + panelHeight + ScreenLayout.lineHeight, GraphicsContext.RIGHT | GraphicsContext.VCENTER, 0xFFFF00);
		drawNumber(g, bonus, cx + 8 + ScreenLayout.digitWidth * 6, top + panelHeight + ScreenLayout.lineHeight, 1, 0);

		if (tallying) {
			// Up to 100 moves per frame. For example, 25 rings give 2500, which takes 25 frames
			// before allClearFlag is set.
			final int step = Math.min(bonus, 100);
			bonus -= step;
			score += step;
			if (bonus == 0) {
				tallying = false;
				allClearFlag = true;
			}
		}
	}
}
