/*
 * Runs a boss fight as a per-frame state machine: it waits for the player to pass a trigger x,
 * plays an intro that opens eight pipe segments and raises the body, then battles by sending the
 * body and a separate arm piece across the arena from random slots. It takes eight hits, falls
 * apart with bounces, and ends as a pod that rises and flies off. update advances the state and
 * copies slotPositions into the segments every frame. draw reads the same fields and switches
 * segment visibility. onPlayerTouch removes hits and starts the defeat state. Positions carry six
 * fractional bits, so >> 6 converts them for child object constructors.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class BoatBoss2 extends ActorBase
{
	/**
	 * Offset from the body position where the face is drawn; the x part flips between 576 and -448
	 * together with the body's mirror transform.
	 */
	private int                 headOffsetX;
	private int                 headOffsetY;
	private int                 startX;
	/**
	 * Eight x,y slots shared by two uses: each is the start point of a battle pass, and slot i is
	 * also the position of segments[i], so moving a slot moves its pipe.
	 */
	private int[][]             slotPositions;
	/**
	 * [0] is the largest allowed x, [1] the smallest x, [2] the smallest y and [3] the largest y
	 * for both body and arm during the battle.
	 */
	private int[]               arenaBounds;
	/**
	 * Loaders are static, so every instance shares them; each is created on first use and dropped
	 * only by unloadAnimations.
	 */
	private static AnimationLoader bodyAnim;
	private static AnimationLoader shadowAnim;
	private static AnimationLoader faceAnim;
	private static AnimationLoader pipeAnim;
	private static AnimationLoader partAnim;
	private static AnimationLoader podAnim;
	private static AnimationLoader podFaceAnim;
	private SpriteAnimator      bodySprite;
	private SpriteAnimator      shadowSprite;
	private SpriteAnimator      faceSprite;
	private SpriteAnimator      pipeSprite;
	private SpriteAnimator      partSprite;
	private SpriteAnimator      podSprite;
	private SpriteAnimator      podFaceSprite;
	/**
	 * Per-step slot shift applied 16 times when the pipes open in the intro and 16 times in
	 * reverse when they close after defeat, for 16 * 256 = 4096 in x and 16 * 512 = 8192 in y.
	 */
	private int                 stepY;
	private int                 stepX;
	private int                 stepCount;
	private int                 introRiseSpeed;
	private int                 targetY;
	private int                 faceTimer;
	/**
	 * Counts down from 8 on each successful attack; reaching 0 switches to state 3.
	 */
	private int                 hitsLeft;
	private int                 introPhase;
	private int                 subState;
	/**
	 * Counts the 25-update pause before each battle pass; reset to 0 when a pass starts.
	 */
	private int                 stateTimer;
	/**
	 * Position of the arm piece, drawn with shadowSprite and copied to armObject each battle
	 * update.
	 */
	private int                 armX;
	private int                 armY;
	private int                 bodyVelX;
	private int                 bodyVelY;
	private int                 armVelX;
	private int                 armVelY;
	private int                 moveSpeedX;
	private int                 moveSpeedY;
	private int                 state;
	/**
	 * 0 is the normal face, 1 is shown after the player is hurt and 2 after the boss is hit; while
	 * it is 2 further attacks do no damage.
	 */
	private int                 faceAnimState;
	private int                 bodyAnimState;
	private int                 faceAnimTimer;
	private int                 bodyAnimTimer;
	private int                 centerX;
	private TriggerGimmick       armObject;
	private BoomEffect       explosion;
	/**
	 * Pipe objects are added to the object grid as separate objects; this class only moves them
	 * and toggles their visibility.
	 */
	private BossPipe[]       segments;
	private MovingPlatform          platform;
	/**
	 * Bounce counters for the defeat fall: 0 and 1 allow one more upward bounce each, 2 means the
	 * piece stays on the ground.
	 */
	private int                 bodyBounces;
	private int                 armBounces;
	private int                 partX;
	private int                 partY;
	private int                 partVelX;
	private int                 partVelY;
	/**
	 * Set once the thrown part reaches the ground in state 4; from then on the pod is drawn
	 * instead of the body.
	 */
	private boolean             podLanded;
	private int                 landTimer;
	/**
	 * Frames to wait after the part lands before the pod rises.
	 */
	private int                 riseDelay;
	/**
	 * Reused as both the pod's upward speed and its later horizontal speed.
	 */
	private int                 riseSpeed;
	private int                 resetY;
	private int                 podStartX;
	/**
	 * Reused as the rise height above resetY and as the horizontal distance that triggers the
	 * clear marker.
	 */
	private int                 riseRange;
	private int                 podState;
	private int                 introTimer;
	private boolean             armActive;
	private boolean             pipesRetracted;
	/**
	 * True while the body is within 1280 of either x edge of the arena; touches are ignored while
	 * it is set.
	 */
	private boolean             hitLocked;
	
	public BoatBoss2(final int type, final int ptX, final int ptY, final int iLeft, final int iTop, final int width, final int height) {
		super(type, ptX, ptY, iLeft, iTop, width, height);
		this.headOffsetX = 576;
		this.headOffsetY = -768;
		this.stepY = 512;
		this.stepX = 256;
		this.introRiseSpeed = 320;
		this.hitsLeft = 8;
		this.stateTimer = 0;
		this.riseDelay = 10;
		this.riseSpeed = 512;
		this.riseRange = 4096;
		this.introTimer = 0;
		this.armActive = false;
		this.pipesRetracted = false;
		this.hitLocked = false;
		this.posX -= this.tileLeft * 8;
		this.posY -= this.tileTop * 8;
		this.startX = 475136;
		this.centerX = 481536;
		(this.slotPositions = new int[8][2])[0][0] = 494592;
		this.slotPositions[0][1] = 136384;
		this.slotPositions[1][0] = 494592;
		this.slotPositions[1][1] = 141632;
		this.slotPositions[2][0] = 468480;
		this.slotPositions[2][1] = 136384;
		this.slotPositions[3][0] = 468480;
		this.slotPositions[3][1] = 141632;
		this.slotPositions[4][0] = 478016;
		this.slotPositions[4][1] = 124544;
		this.slotPositions[5][0] = 485056;
		this.slotPositions[5][1] = 124544;
		this.slotPositions[6][0] = 478016;
		this.slotPositions[6][1] = 153600;
		this.slotPositions[7][0] = 485056;
		this.slotPositions[7][1] = 153600;
		this.targetY = 139264;
		(this.arenaBounds = new int[4])[0] = 491264;
		this.arenaBounds[1] = 471808;
		this.arenaBounds[2] = 131200;
		this.arenaBounds[3] = 148224;
		// Bounds are set here so collision has a box before the first update.
		this.updateBounds(this.posX, this.posY);
		if (BoatBoss2.bodyAnim == null) {
			BoatBoss2.bodyAnim = new AnimationLoader("/animation/boss3_real");
		}
		this.bodySprite = BoatBoss2.bodyAnim.createAnimator(0, true, Sprite.TRANS_NONE);
		if (BoatBoss2.shadowAnim == null) {
			BoatBoss2.shadowAnim = new AnimationLoader("/animation/boss3_shadow");
		}
		this.shadowSprite = BoatBoss2.shadowAnim.createAnimator(0, true, Sprite.TRANS_NONE);
		if (BoatBoss2.pipeAnim == null) {
			BoatBoss2.pipeAnim = new AnimationLoader("/animation/boss3_pipe");
		}
		(this.pipeSprite = BoatBoss2.pipeAnim.createAnimator()).manualAdvance = true;
		if (BoatBoss2.faceAnim == null) {
			BoatBoss2.faceAnim = new AnimationLoader("/animation/boss3_face");
		}
		this.faceSprite = BoatBoss2.faceAnim.createAnimator(0, true, Sprite.TRANS_NONE);
		this.state = 0;
		(this.segments = new BossPipe[8])[0] = new BossPipe(24, this.slotPositions[0][0] >> 6, this.slotPositions[0][1] >> 6, false, 3, 0);
		this.segments[1] = new BossPipe(24, this.slotPositions[1][0] >> 6, this.slotPositions[1][1] >> 6, false, 3, 0);
		this.segments[2] = new BossPipe(24, this.slotPositions[2][0] >> 6, this.slotPositions[2][1] >> 6, false, 2, 0);
		this.segments[3] = new BossPipe(24, this.slotPositions[3][0] >> 6, this.slotPositions[3][1] >> 6, false, 2, 0);
		this.segments[4] = new BossPipe(24, this.slotPositions[4][0] >> 6, this.slotPositions[4][1] >> 6, false, 0, 1);
		this.segments[5] = new BossPipe(24, this.slotPositions[5][0] >> 6, this.slotPositions[5][1] >> 6, false, 0, 1);
		this.segments[6] = new BossPipe(24, this.slotPositions[6][0] >> 6, this.slotPositions[6][1] >> 6, true, 1, 0);
		this.segments[7] = new BossPipe(24, this.slotPositions[7][0] >> 6, this.slotPositions[7][1] >> 6, true, 1, 0);
		for (int i = 0; i < this.segments.length; ++i) {
			GameObject.addToGrid(this.segments[i]);
			this.segments[i].visible = false;
		}
		// The platform is switched off with active = false when the defeat state begins.
		GameObject.addToGrid(this.platform = new MovingPlatform(21, 481792, 138752, 5312, -960, 0, 0));
		this.armActive = false;
		this.pipesRetracted = false;
		this.hitLocked = false;
	}
	
	@Override
	public final void onPlayerTouch(final Sonic player, final int collisionType) {
		if (this.done) {
			return;
		}
		// States 0 and 1 are the wait and the intro, so the boss cannot be touched before the
		// battle starts.
		if (this.state <= 1) {
			return;
		}
		if (this.hitLocked) {
			return;
		}
		if (player != GameObject.sonic) {
			return;
		}
		if (GameObject.sonic.isAttacking()) {
			// A hit counts only while a pass is running with the arm active and the face not
			// already in its hit state; the face check makes each hit a short invulnerability
			// window until the face timer in update clears it.
			if (this.armActive && this.hitsLeft > 0 && this.state == 2 && this.subState == 1 && this.faceAnimState != 2) {
				--this.hitsLeft;
				GameObject.sonic.bounceOff();
				this.faceAnimState = 2;
				this.bodyAnimState = 1;
				// Killing blow: lock the camera to the current view, start the explosion, reset
				// the bounce counters and send body and arm away from centerX.
				if (this.hitsLeft == 0) {
					this.state = 3;
					int rightBound = 0;
					int leftBound = 0;
					// Left and right camera bounds are both taken from the present camera x, so
					// the view stays where it is during the defeat sequence.
					leftBound = MapCamera.getPosition().x;
					rightBound = leftBound + MapCamera.VIEW_WIDTH;
					MapCamera.setLeftBound(leftBound);
					MapCamera.setRightBound(rightBound);
					this.explosion = new BoomEffect(24, this.posX >> 6, this.posY >> 6, 0, 0, 0, 0);
					GameObject.addToBucket(this.explosion, this.posX >> 6, this.posY >> 6);
					this.stepCount = 0;
					// Example: body at 490496 is right of centerX 481536, so it drifts at -256 per
					// update; the arm is thrown faster at 1024 in the same way and starts with an
					// upward speed of -512.
					if (this.centerX < this.posX) {
						this.bodyVelX = -256;
					}
					else {
						this.bodyVelX = 256;
					}
					this.bodyVelY = 0;
					if (this.centerX < this.armX) {
						this.armVelX = -1024;
					}
					else {
						this.armVelX = 1024;
					}
					this.armVelY = -512;
					this.armBounces = (this.bodyBounces = 0);
					this.faceSprite.setAnimation(0);
					SoundManager.getInstance().play(10);
				}
				else {
					SoundManager.getInstance().play(12);
				}
			}
		}
		else if (this.state == 2 && this.subState == 1 && this.bodyAnimState != 1 && this.armActive) {
			GameObject.sonic.hurt();
			this.faceAnimState = 1;
		}
	}
	
	@Override
	public final void update() {
		if (this.done) {
			return;
		}
		// The pre-update position is passed to moveSegment together with the new one after the
		// state switch.
		int previousX = this.posX;
		int previousY = this.posY;
		// 0: waiting for the player, 1: intro, 2: battle, 3: defeated, 4: escape
		switch (this.state) {
			case 0: {
				// The trigger x 475136 is 7424 after >> 6, inside the 7384 to 7664 range the
				// camera is locked to here.
				if (GameObject.sonic.posX >= this.startX) {
					this.state = 1;
					this.introPhase = 0;
					this.stepCount = 0;
					MapCamera.setLeftBound(7384);
					MapCamera.setRightBound(7664);
					MapCamera.setBottomBound(Math.min(2248 - MapCamera.VIEW_HEIGHT * 3 / 4, 2062));
					MapCamera.setTopBound(2248 + MapCamera.VIEW_HEIGHT * 1 / 4);
					// active stops the boss music and the bossBattle flag from being started
					// again.
					if (!this.active) {
						GameObject.bossBattle = true;
						SoundManager.getInstance().playMusic(9, true);
						this.active = true;
					}
				}
				break;
			}
			case 1: {
				switch (this.introPhase) {
					case 0: {
						// introTimer stops at 19; draw shows the pipes only when it equals 19.
						if (this.introTimer < 19) {
							++this.introTimer;
							break;
						}
						// Opening the pipes: after 16 steps slots 0 and 1 move from 494592 to
						// 490496 and slots 4 and 5 move from 124544 to 132736.
						if (this.stepCount < 16) {
							++this.stepCount;
							this.slotPositions[0][0] -= this.stepX;
							this.slotPositions[1][0] -= this.stepX;
							this.slotPositions[2][0] += this.stepX;
							this.slotPositions[3][0] += this.stepX;
							this.slotPositions[4][1] += this.stepY;
							this.slotPositions[5][1] += this.stepY;
							this.slotPositions[6][1] -= this.stepY;
							this.slotPositions[7][1] -= this.stepY;
							break;
						}
						// The slots are then set to their exact opened values, matching where the
						// 16 steps end.
						this.introPhase = 1;
						this.slotPositions[0][0] = 490496;
						this.slotPositions[0][1] = 136384;
						this.slotPositions[1][0] = 490496;
						this.slotPositions[1][1] = 141632;
						this.slotPositions[2][0] = 472576;
						this.slotPositions[2][1] = 136384;
						this.slotPositions[3][0] = 472576;
						this.slotPositions[3][1] = 141632;
						this.slotPositions[4][0] = 478016;
						this.slotPositions[4][1] = 132736;
						this.slotPositions[5][0] = 485056;
						this.slotPositions[5][1] = 132736;
						this.slotPositions[6][0] = 478016;
						this.slotPositions[6][1] = 145408;
						this.slotPositions[7][0] = 485056;
						this.slotPositions[7][1] = 145408;
						// The body appears at slot 7 and rises at 320 per update to targetY, which
						// takes (145408 - 139264) / 320, rounded up to 20 updates, with the last
						// step clamped.
						this.posX = this.slotPositions[7][0];
						this.posY = this.slotPositions[7][1];
						break;
					}
					case 1: {
						if (this.posY > this.targetY) {
							this.posY -= this.introRiseSpeed;
							break;
						}
						this.posY = this.targetY;
						this.introPhase = 2;
						break;
					}
					case 2: {
						// faceTimer drives a fixed sequence: normal face until 16, face animation
						// 1 from 16 to 26, back to 0 until 42, then the final rise.
						if (this.faceTimer < 16) {
							++this.faceTimer;
							break;
						}
						if (this.faceTimer == 16) {
							++this.faceTimer;
							this.faceSprite.setAnimation(1);
							this.faceSprite.loop = true;
							break;
						}
						if (this.faceTimer > 16 && this.faceTimer < 26) {
							++this.faceTimer;
							break;
						}
						if (this.faceTimer == 26) {
							++this.faceTimer;
							this.faceSprite.setAnimation(0);
							this.faceSprite.loop = true;
							break;
						}
						if (this.faceTimer > 26 && this.faceTimer < 42) {
							++this.faceTimer;
							break;
						}
						if (this.faceTimer == 42) {
							this.introPhase = 3;
							break;
						}
						break;
					}
					case 3: {
						// The final rise stops at slot 5's y of 132736, about 21 steps of 320 from
						// targetY, and then the battle begins with a new arm object.
						if (this.posY > this.slotPositions[5][1]) {
							this.posY -= this.introRiseSpeed;
							break;
						}
						this.posY = this.slotPositions[5][1];
						this.state = 2;
						this.subState = 0;
						this.armObject = new TriggerGimmick(34, this.posX, this.posY, 0, 0, 0, 0);
						this.bodyBounces = 0;
						break;
					}
				}
				break;
			}
			case 2: {
				// armObject.playerHurt is taken as the face state only when the face is idle; both
				// are cleared together after 8 timer increments.
				if (this.faceAnimState == 0) {
					this.faceAnimState = this.armObject.playerHurt;
				}
				if (this.faceAnimState != 0) {
					if (this.faceAnimTimer < 8) {
						++this.faceAnimTimer;
					}
					else {
						this.faceAnimState = 0;
						this.armObject.playerHurt = 0;
						this.faceAnimTimer = 0;
					}
				}
				// The hit flash from onPlayerTouch lasts until the timer has reached 8, and the
				// next update clears it.
				if (this.bodyAnimState == 1) {
					if (this.bodyAnimTimer < 8) {
						++this.bodyAnimTimer;
					}
					else {
						this.bodyAnimState = 0;
						this.bodyAnimTimer = 0;
					}
				}
				switch (this.subState) {
					case 0: {
						this.armActive = false;
						if (this.stateTimer < 25) {
							++this.stateTimer;
							break;
						}
						// Speed rises as hits are lost, from 458 by 330 at six or more hits left
						// up to 733 by 528 with one hit left; hitsLeft 0 never gets here because
						// the last hit leaves state 2.
						if (this.hitsLeft >= 6) {
							this.moveSpeedX = 458;
							this.moveSpeedY = 330;
						}
						else if (this.hitsLeft == 5) {
							this.moveSpeedX = 549;
							this.moveSpeedY = 396;
						}
						else if (this.hitsLeft == 4) {
							this.moveSpeedX = 549;
							this.moveSpeedY = 400;
						}
						else if (this.hitsLeft == 3 || this.hitsLeft == 2) {
							this.moveSpeedX = 640;
							this.moveSpeedY = 462;
						}
						else if (this.hitsLeft == 1) {
							this.moveSpeedX = 733;
							this.moveSpeedY = 528;
						}
						int randomSlot = RandomUtil.nextInRange(0, 7);
						int armSlot = RandomUtil.nextInRange(0, 7);
						// keep the arm off the side the body starts from
						switch (randomSlot) {
							case 0:
							case 2: {
								if (armSlot == 0 || armSlot == 2) {
									armSlot = RandomUtil.nextInRange(3, 7);
									break;
								}
								break;
							}
							case 1:
							case 3: {
								if (armSlot == 1 || armSlot == 3) {
									armSlot = RandomUtil.nextInRange(4, 7);
									break;
								}
								break;
							}
							case 4:
							case 6: {
								if (armSlot == 4 || armSlot == 6) {
									armSlot = RandomUtil.nextInRange(0, 3);
									break;
								}
								break;
							}
							case 5:
							case 7: {
								if (armSlot == 5 || armSlot == 7) {
									armSlot = RandomUtil.nextInRange(0, 4);
									break;
								}
								break;
							}
						}
						this.posX = this.slotPositions[randomSlot][0];
						this.posY = this.slotPositions[randomSlot][1];
						this.armX = this.slotPositions[armSlot][0];
						this.armY = this.slotPositions[armSlot][1];
						// Each slot pair moves toward the opposite pair: 0 and 1 move in negative
						// x, 2 and 3 in positive x, 4 and 5 in positive y, and 6 and 7 in negative
						// y. Mirroring the sprites and moving the face offset keeps the face at
						// the leading side.
						switch (randomSlot) {
							case 0:
							case 1: {
								this.bodyVelX = -Math.abs(this.moveSpeedX);
								this.bodyVelY = 0;
								this.bodySprite.setTransform(Sprite.TRANS_NONE);
								this.faceSprite.setTransform(Sprite.TRANS_NONE);
								this.headOffsetX = 576;
								break;
							}
							case 2:
							case 3: {
								this.bodyVelX = Math.abs(this.moveSpeedX);
								this.bodyVelY = 0;
								this.bodySprite.setTransform(Sprite.TRANS_MIRROR);
								this.faceSprite.setTransform(Sprite.TRANS_MIRROR);
								this.headOffsetX = -448;
								break;
							}
							case 4:
							case 5: {
								this.bodyVelX = 0;
								this.bodyVelY = Math.abs(this.moveSpeedY);
								if (randomSlot == 4) {
									this.bodySprite.setTransform(Sprite.TRANS_MIRROR);
									this.faceSprite.setTransform(Sprite.TRANS_MIRROR);
									this.headOffsetX = -448;
									break;
								}
								this.bodySprite.setTransform(Sprite.TRANS_NONE);
								this.faceSprite.setTransform(Sprite.TRANS_NONE);
								this.headOffsetX = 576;
								break;
							}
							case 6:
							case 7: {
								this.bodyVelX = 0;
								this.bodyVelY = -Math.abs(this.moveSpeedY);
								if (randomSlot == 6) {
									this.bodySprite.setTransform(Sprite.TRANS_MIRROR);
									this.faceSprite.setTransform(Sprite.TRANS_MIRROR);
									this.headOffsetX = -448;
									break;
								}
								this.bodySprite.setTransform(Sprite.TRANS_NONE);
								this.faceSprite.setTransform(Sprite.TRANS_NONE);
								this.headOffsetX = 576;
								break;
							}
						}
						switch (armSlot) {
							case 0:
							case 1: {
								this.armVelX = -Math.abs(this.moveSpeedX);
								this.armVelY = 0;
								this.shadowSprite.setTransform(Sprite.TRANS_NONE);
								break;
							}
							case 2:
							case 3: {
								this.armVelX = Math.abs(this.moveSpeedX);
								this.armVelY = 0;
								this.shadowSprite.setTransform(Sprite.TRANS_MIRROR);
								break;
							}
							case 4:
							case 5: {
								this.armVelX = 0;
								this.armVelY = Math.abs(this.moveSpeedY);
								if (armSlot == 4) {
									this.shadowSprite.setTransform(Sprite.TRANS_MIRROR);
									break;
								}
								this.shadowSprite.setTransform(Sprite.TRANS_NONE);
								break;
							}
							case 6:
							case 7: {
								this.armVelX = 0;
								this.armVelY = -Math.abs(this.moveSpeedY);
								if (armSlot == 6) {
									this.shadowSprite.setTransform(Sprite.TRANS_MIRROR);
									break;
								}
								this.shadowSprite.setTransform(Sprite.TRANS_NONE);
								break;
							}
						}
						this.subState = 1;
						this.stateTimer = 0;
						break;
					}
					case 1: {
						this.armActive = true;
						// Example: a body from slot 0 at 490496 moving at -458 is locked once its
						// next x falls under 471808 + 1280 = 473088.
						if (this.posX + this.bodyVelX < this.arenaBounds[1] + 1280 || this.posX + this.bodyVelX > this.arenaBounds[0] - 1280) {
							this.hitLocked = true;
						}
						else {
							this.hitLocked = false;
						}
						if (this.armX + this.armVelX < this.arenaBounds[1] + 1280 || this.armX + this.armVelX > this.arenaBounds[0] - 1280) {
							this.armObject.atEdge = true;
						}
						else {
							this.armObject.atEdge = false;
						}
						// A pass ends before any step that would take body or arm outside the
						// arena, and the next update starts the 25-update pause and picks new
						// slots. From slot 0 at -458 this gives 40 moves, since the 41st would
						// reach 471718, below 471808.
						if (this.posX + this.bodyVelX < this.arenaBounds[1] || this.posX + this.bodyVelX > this.arenaBounds[0] || this.armX + this.armVelX < this.arenaBounds[1] || this.armX + this.armVelX > this.arenaBounds[0] || this.posY + this.bodyVelY < this.arenaBounds[2] || this.posY + this.bodyVelY > this.arenaBounds[3] || this.armY + this.armVelY < this.arenaBounds[2] || this.armY + this.armVelY > this.arenaBounds[3]) {
							this.subState = 0;
							break;
						}
						this.posX += this.bodyVelX;
						this.posY += this.bodyVelY;
						this.armX += this.armVelX;
						this.armY += this.armVelY;
						break;
					}
				}
				// The arm object follows armX and armY every battle update, including during the
				// pause, so its collision stays with the drawn shadow sprite.
				this.armObject.moveTo(this.armX, this.armY);
				this.faceSprite.setAnimation(this.faceAnimState);
				this.bodySprite.setAnimation(this.bodyAnimState);
				break;
			}
			case 3: {
				// Defeat: the platform and arm stop acting, and the explosion is kept centred on
				// the falling body.
				this.platform.active = false;
				this.armObject.disabled = true;
				this.explosion.setOrigin(this.posX, this.posY);
				// This reverses the intro opening step by step; after 16 steps pipesRetracted
				// makes draw hide the segments.
				if (this.stepCount < 16) {
					++this.stepCount;
					this.slotPositions[0][0] += this.stepX;
					this.slotPositions[1][0] += this.stepX;
					this.slotPositions[2][0] -= this.stepX;
					this.slotPositions[3][0] -= this.stepX;
					this.slotPositions[4][1] -= this.stepY;
					this.slotPositions[5][1] -= this.stepY;
					this.slotPositions[6][1] += this.stepY;
					this.slotPositions[7][1] += this.stepY;
				}
				else {
					this.pipesRetracted = true;
				}
				// The ground test uses posY + 1600, the lower edge of the 3200 box from
				// updateBounds. The first landing bounces at -1280, the second at -640, and the
				// third keeps the body on the ground.
				if (this.posY + this.bodyVelY + 1600 > this.findGroundY(this.posX, this.posY) && this.bodyBounces == 0) {
					this.posY = this.findGroundY(this.posX, this.posY) - 1600;
					this.bodyVelY = -1280;
					this.bodyBounces = 1;
				}
				else if (this.posY + this.bodyVelY + 1600 > this.findGroundY(this.posX, this.posY) && this.bodyBounces == 1) {
					this.posY = this.findGroundY(this.posX, this.posY) - 1600;
					this.bodyVelY = -640;
					this.bodyBounces = 2;
				}
				else if (this.posY + this.bodyVelY + 1600 > this.findGroundY(this.posX, this.posY) && this.bodyBounces == 2) {
					this.posY = this.findGroundY(this.posX, this.posY) - 1600;
					// On the resting landing the part and pod sprites are created, and the part
					// starts from the body position with velocity -1600 in x and -320 in y.
					if (BoatBoss2.partAnim == null) {
						BoatBoss2.partAnim = new AnimationLoader("/animation/boss3_part");
					}
					this.partSprite = BoatBoss2.partAnim.createAnimator(0, true, Sprite.TRANS_NONE);
					if (BoatBoss2.podAnim == null) {
						BoatBoss2.podAnim = new AnimationLoader("/animation/pod_boat");
					}
					this.podSprite = BoatBoss2.podAnim.createAnimator(0, true, Sprite.TRANS_NONE);
					if (BoatBoss2.podFaceAnim == null) {
						BoatBoss2.podFaceAnim = new AnimationLoader("/animation/pod_face");
					}
					this.podFaceSprite = BoatBoss2.podFaceAnim.createAnimator(4, true, Sprite.TRANS_NONE);
					this.partX = this.posX;
					this.partY = this.posY;
					this.partVelX = -1600;
					this.partVelY = -320;
				}
				else {
					this.posX += this.bodyVelX;
					this.bodyVelY += GameObject.gravity;
					this.posY += this.bodyVelY;
				}
				// The arm follows the same bounce pattern as the body but spawns nothing when it
				// comes to rest.
				if (this.armY + this.armVelY + 1600 > this.findGroundY(this.armX, this.armY) && this.armBounces == 0) {
					this.armY = this.findGroundY(this.armX, this.armY) - 1600;
					this.armVelY = -1280;
					this.armBounces = 1;
				}
				else if (this.armY + this.armVelY + 1600 > this.findGroundY(this.armX, this.armY) && this.armBounces == 1) {
					this.armY = this.findGroundY(this.armX, this.armY) - 1600;
					this.armVelY = -640;
					this.armBounces = 2;
				}
				else if (this.armY + this.armVelY + 1600 > this.findGroundY(this.armX, this.armY) && this.armBounces == 2) {
					this.armY = this.findGroundY(this.armX, this.armY) - 1600;
				}
				else {
					this.armX += this.armVelX;
					this.armVelY += GameObject.gravity;
					this.armY += this.armVelY;
				}
				// The escape starts only when the explosion has finished, whatever the bounce
				// progress.
				if (this.explosion.finished) {
					this.state = 4;
					this.podLanded = false;
					this.podState = 0;
					this.landTimer = 0;
					// The pod target is resetY - riseRange, 3072 + 4096 = 7168 above the resting
					// position; at 512 per update that is 14 steps.
					this.resetY = this.posY - 3072;
					this.podStartX = this.posX;
					GameObject.bossBattle = false;
					Sonic.addScore1000();
					SoundManager.getInstance().playMusic(StageManager.getStageBgm(), true);
				}
				break;
			}
			case 4: {
				// The part lands with no half-height offset, unlike body and arm, and podLanded
				// then hands drawing over to the pod.
				if (this.partY + this.partVelY > this.findGroundY(this.partX, this.partY)) {
					this.partY = this.findGroundY(this.partX, this.partY);
					this.podLanded = true;
				}
				else {
					this.partX += this.partVelX;
					this.partVelY += GameObject.gravity;
					this.partY += this.partVelY;
				}
				if (this.podLanded) {
					++this.landTimer;
					if (this.landTimer >= this.riseDelay && this.posY >= this.resetY - this.riseRange) {
						this.posY -= this.riseSpeed;
					}
					// Once at the top the pod plays animation 1 once, then plays it again
					// mirrored, then loops animation 0 mirrored (podState 1 to 3), each step
					// waiting for the previous one-shot animation to end.
					if (this.posY <= this.resetY - this.riseRange && this.podState == 0) {
						this.posY = this.resetY - this.riseRange;
						this.podFaceSprite.setAnimation(0);
						this.podSprite.setAnimation(1);
						this.podSprite.loop = false;
						this.podState = 1;
					}
					if (this.podState == 1 && this.podSprite.ended) {
						this.podFaceSprite.setAnimation(0);
						this.podFaceSprite.setTransform(Sprite.TRANS_MIRROR);
						this.podFaceSprite.loop = true;
						this.podSprite.setAnimation(1);
						this.podSprite.setTransform(Sprite.TRANS_MIRROR);
						this.podSprite.loop = false;
						this.podState = 2;
					}
					if (this.podState == 2 && this.podSprite.ended) {
						this.podSprite.setAnimation(0);
						this.podSprite.setTransform(Sprite.TRANS_MIRROR);
						this.podSprite.loop = true;
						this.podState = 3;
					}
					// States 3 and 4 both move the pod right by riseSpeed; after more than 4096,
					// that is 9 steps of 512, the clear marker is spawned once.
					if (this.podState == 3 || this.podState == 4) {
						this.posX += this.riseSpeed;
					}
					if (this.posX - this.podStartX > this.riseRange && this.podState == 3) {
						// The marker is placed at the horizontal centre and the top y of the
						// current view, shifted << 6 into position units; + binds tighter than <<,
						// so the sum is shifted.
						GameObject.addToGrid(new ClearMarker(MapCamera.getPosition().x + (MapCamera.VIEW_WIDTH >> 1) << 6, MapCamera.getPosition().y << 6));
						MapCamera.setFrozen(true);
						this.podState = 4;
					}
					break;
				}
				break;
			}
		}
		// Segments are moved in every state, so the slot changes from the intro and the defeat
		// take effect the same update.
		for (int i = 0; i < this.segments.length; ++i) {
			this.segments[i].moveTo(this.slotPositions[i][0], this.slotPositions[i][1]);
		}
		this.updateBounds(this.posX, this.posY);
		this.moveSegment(previousX, previousY, this.posX, this.posY);
	}
	
	@Override
	public final void draw(final GraphicsContext graphics) {
		if (this.state >= 2) {
			// The arm's visual is shadowSprite, drawn from the battle onward at the arm position.
			GameObject.drawAnimation(graphics, this.shadowSprite, this.armX, this.armY);
		}
		// The body and face appear once the intro has placed the body at slot 7 and disappear when
		// the pod takes over.
		if (this.state >= 1 && this.introPhase > 0 && !this.podLanded) {
			this.drawAnimation(graphics, this.bodySprite);
			GameObject.drawAnimation(graphics, this.faceSprite, this.posX + this.headOffsetX, this.posY + this.headOffsetY);
		}
		// Pod body and face are drawn at fixed offsets of +640 and -1024 from the pod position.
		if (this.podLanded) {
			GameObject.drawAnimation(graphics, this.podSprite, this.posX, this.posY + 640);
			GameObject.drawAnimation(graphics, this.podFaceSprite, this.posX, this.posY - 1024);
		}
		if (this.explosion != null) {
			this.explosion.draw(graphics);
		}
		if (this.partSprite != null && this.state == 4 && !this.podLanded) {
			GameObject.drawAnimation(graphics, this.partSprite, this.partX, this.partY);
		}
		this.drawBounds(graphics);
		// Pipe visibility is set from draw: the pipes are shown after the intro delay until they
		// are retracted or the escape starts.
		if (this.state != 4 && this.introTimer == 19 && !this.pipesRetracted) {
			for (int i = 0; i < this.segments.length; ++i) {
				this.segments[i].visible = true;
			}
		}
		else {
			for (int i = 0; i < this.segments.length; ++i) {
				this.segments[i].visible = false;
			}
		}
	}
	
	@Override
	public final void updateBounds(final int x, final int y) {
		// A 3200 by 3200 box centred on the given point; its half size 1600 matches the ground
		// offset used in the defeat fall.
		this.bounds.setAround(x - 1600, y - 1600, 3200, 3200);
	}
	
	@Override
	public final void release() {
		// Only this instance's references are dropped; the shared loaders stay until
		// unloadAnimations runs.
		this.bodySprite = null;
		this.shadowSprite = null;
		this.faceSprite = null;
		this.pipeSprite = null;
		this.partSprite = null;
		this.podSprite = null;
		this.podFaceSprite = null;
		this.armObject = null;
		this.explosion = null;
	}
	
	@Override
	public final int getLayer() {
		return 3;
	}
	
	public static void unloadAnimations() {
		BoatBoss2.bodyAnim = null;
		BoatBoss2.shadowAnim = null;
		BoatBoss2.faceAnim = null;
		BoatBoss2.pipeAnim = null;
		BoatBoss2.partAnim = null;
		BoatBoss2.podAnim = null;
		BoatBoss2.podFaceAnim = null;
	}
}
