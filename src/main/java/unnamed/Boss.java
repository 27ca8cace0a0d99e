/*
 * Drives a boss arm made of six point segments whose positions are recomputed each frame by
 * updateSegments from a base point, a mode and the car speed. update and draw do nothing, and
 * drawSegments renders the result. The swing angle is kept in pathPosition and turned into whole
 * degrees with >> 6 for TrigTable, whose results are divided by 100. Modes 3 and 4 hand over to
 * each other by writing state and clearing ready. Mode 5 drops the pieces under gravity with two
 * bounces, and updateBounds keeps the hit box on the last segment until then.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Boss extends GimmickBase {
	/**
	 * Used only in mode 5, where half of it (1056) is the landing half-height of the tip segment.
	 */
	private int armLength = 2112;
	/**
	 * Spacing between neighbouring segments, and twice the landing half-height (576) of segments 0
	 * to 4.
	 */
	private int segmentLength = 1152;
	/**
	 * Extra reach beyond the fourth segment, so the tip sits 4 * 1152 + 1536 = 6144 from the base.
	 */
	private int armOffset = 1536;
	/**
	 * Change in pathPosition per frame in mode 1; modes 3 and 4 overwrite it with 1137 and 914.
	 */
	public int speed = 320;
	// arm angle in 1/64 degrees
	private int pathPosition = 0;
	private int direction = 1;
	private static AnimationLoader armAnimation;
	private static AnimationLoader boomAnimation;
	private SpriteAnimator armPlayer;
	private SpriteAnimator boomPlayer;
	public int state;

	/**
	 * Each entry is {x, y}; index 0 is at the base and index 5 is the tip.
	 */
	private int[][] segments;

	/**
	 * Last airborne position of each piece in mode 5, where the explosion animation is drawn.
	 */
	private int[][] previousSegments;

	/**
	 * Tip position captured when mode 4 hands over to state 3; mode 3 lays the arm out from this
	 * fixed point.
	 */
	private int anchorX;
	private int anchorY;
	public boolean ready;
	private boolean initialized;
	/**
	 * Horizontal drift per frame of each piece in mode 5, negative for the three base-side pieces
	 * and positive for the three tip-side ones.
	 */
	private int[] xOffset;
	/**
	 * A single vertical velocity shared by all pieces in mode 5.
	 */
	private int velocityY;
	/**
	 * Counts ground contacts in mode 5; once it reaches 2 the arm and explosions are no longer
	 * drawn.
	 */
	private int bounceCount;

	public static void clearAnimations() {
		armAnimation = null;
		boomAnimation = null;
	}

	public Boss(int t, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
		super(t, ptX, ptY, iLeft, iTop, width, height);
		posX -= tileLeft * 8;
		posY -= tileTop * 8;
		// 10560 >> 6 gives a starting angle of 165 degrees.
		pathPosition = 10560;
		// Animations are static, loaded by the first boss and reused until clearAnimations drops
		// them.
		if (armAnimation == null) {
			armAnimation = new AnimationLoader("/animation/boss1_arm");
		}
		armPlayer = armAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
		if (boomAnimation == null) {
			boomAnimation = new AnimationLoader("/animation/boom");
		}
		boomPlayer = boomAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
		segments = new int[6][2];
		previousSegments = new int[6][2];
		initialized = false;
		xOffset = new int[6];
		xOffset[0] = -450;
		xOffset[1] = -300;
		xOffset[2] = -150;
		xOffset[3] = 150;
		xOffset[4] = 300;
		xOffset[5] = 450;
		velocityY = -1200;
	}

	public final void onPlayerTouch(Sonic player, int respawn) {
		if (done) {
			return;
		}
		if (player == GameObject.sonic && state != 5) {
			GameObject.sonic.hurt();
		}
	}

	public final void update() {
		if (done) {
			return;
		}
	}

	public final int[] updateSegments(int baseX, int baseY, int mode, int carSpeed) {
		if (done) {
			return segments[0];
		}
		// The tip's position before this frame, passed to moveSegment at the end of each moving
		// mode.
		int x1 = segments[5][0];
		int y1 = segments[5][1];
		switch (mode) {
			// Mode 0 leaves every segment where it is.
			case 0: {
				break;
			}
			case 1: {
				if (direction > 0) {
					pathPosition += direction * this.speed;
					// Swing limits are 23680 (370 degrees) and 10880 (170 degrees); hitting either
					// clamps, reverses and shakes the camera for 8.
					if (pathPosition >= 5920 * 4) {
						pathPosition = 5920 * 4;
						direction = -direction;
						MapCamera.setShakeTime(8);
					}
				} else {
					pathPosition += direction * this.speed;
					if (pathPosition <= 2720 * 4) {
						pathPosition = 2720 * 4;
						direction = -direction;
						MapCamera.setShakeTime(8);
					}
				}
				for (int i = 0; i < segments.length - 1; i++) {
					// Segments 0 to 4 lie on a line from the base, segment i at distance 1152 * i,
					// with x subtracting cos and y adding sin.
					segments[i][0] = baseX - segmentLength * i * TrigTable.cos(pathPosition >> 6) / 100;
					segments[i][1] = baseY + segmentLength * i * TrigTable.sin(pathPosition >> 6) / 100;
				}
				// The tip is placed at 6144 along the same line, not 5 * 1152 = 5760.
				segments[5][0] = baseX - (segmentLength * 4 + armOffset) * TrigTable.cos(pathPosition >> 6) / 100;
				segments[5][1] = baseY + (segmentLength * 4 + armOffset) * TrigTable.sin(pathPosition >> 6) / 100;
				moveSegment(x1, y1, segments[5][0], segments[5][1]);
				break;
			}
			case 3: {
				// In this mode the angle runs in the range shifted by 23040 (360 degrees) when
				// mode 4 handed over, so with carSpeed > 0 and direction < 0 it falls from 33920
				// until a step would reach 23680, then clamps there and switches state to 4.
				speed = 1137;
				if (carSpeed > 0) {
					if (direction > 0) {
						if (pathPosition <= 2720 * 4) {
							pathPosition = 2720 * 4;
							direction = -direction;
						} else {
							pathPosition += direction * speed;
						}
					} else if (pathPosition + direction * speed <= 5920 * 4) {
						pathPosition = 5920 * 4;
						this.state = 4;
						ready = false;
					} else {
						pathPosition += direction * speed;
					}
				} else if (direction > 0) {
					if (pathPosition + direction * speed >= 2720 * 4) {
						pathPosition = 2720 * 4;
						this.state = 4;
						ready = false;
					} else {
						pathPosition += direction * speed;
					}
				} else if (pathPosition >= 5920 * 4) {
					pathPosition = 5920 * 4;
					direction = -direction;
				} else {
					pathPosition += direction * speed;
				}
				// the arm hangs from its tip while swinging back
				segments[5][0] = anchorX;
				segments[5][1] = anchorY;
				// Segment 4 sits 1536 from the anchor and each earlier one a further 1152, with
				// the signs flipped from mode 4, so segment 0 ends 6144 away and becomes the free
				// end.
				for (int i = 1; i < segments.length; i++) {
					segments[5 - i][0] = anchorX + (segmentLength * (i - 1) + armOffset) * TrigTable.cos(pathPosition >> 6) / 100;
					segments[5 - i][1] = anchorY - (segmentLength * (i - 1) + armOffset) * TrigTable.sin(pathPosition >> 6) / 100;
				}
				moveSegment(x1, y1, segments[5][0], segments[5][1]);
				break;
			}
			case 4: {
				speed = 914;
				// Mirrors mode 3: the end that hands control over depends on the car direction,
				// and the opposite end only reverses the swing.
				if (carSpeed > 0) {
					if (direction > 0) {
						if (pathPosition >= 5920 * 4) {
							pathPosition = 5920 * 4;
							direction = -direction;
						} else {
							pathPosition += direction * speed;
						}
					} else if (pathPosition + direction * speed <= 2720 * 4) {
						pathPosition = 2720 * 4;
						this.state = 3;
						ready = false;
					} else {
						pathPosition += direction * speed;
					}
				} else if (direction > 0) {
					if (pathPosition + direction * speed >= 5920 * 4) {
						pathPosition = 5920 * 4;
						this.state = 3;
						ready = false;
					} else {
						pathPosition += direction * speed;
					}
				} else if (pathPosition <= 2720 * 4) {
					pathPosition = 2720 * 4;
					direction = -direction;
				} else {
					pathPosition += direction * speed;
				}
				for (int i = 0; i < segments.length - 1; i++) {
					segments[i][0] = baseX - segmentLength * i * TrigTable.cos(pathPosition >> 6) / 100;
					segments[i][1] = baseY + segmentLength * i * TrigTable.sin(pathPosition >> 6) / 100;
				}
				segments[5][0] = baseX - (segmentLength * 4 + armOffset) * TrigTable.cos(pathPosition >> 6) / 100;
				segments[5][1] = baseY + (segmentLength * 4 + armOffset) * TrigTable.sin(pathPosition >> 6) / 100;
				// State is 3 only when this call just handed over, so the tip becomes the anchor
				// and the angle shifts by 23040; for example, 10880 becomes 33920 (170 to 530
				// degrees).
				if (this.state == 3) {
					anchorX = segments[5][0];
					anchorY = segments[5][1];
					if (pathPosition == 5920 * 4) {
						pathPosition -= 5760 * 4;
					}
					if (pathPosition == 2720 * 4) {
						pathPosition += 5760 * 4;
					}
					MapCamera.setShakeTime(8);
				}
				moveSegment(x1, y1, segments[5][0], segments[5][1]);
				break;
			}
			case 5: {
				this.state = 5;
				// On the first frame of the collapse the drift signs are flipped if the tip is
				// left of segment 0, so base-side pieces still drift toward the base side.
				if (!initialized) {
					if (segments[5][0] < segments[0][0]) {
						for (int i = 0; i < xOffset.length; i++) {
							xOffset[i] = -xOffset[i];
						}
					}
					initialized = true;
				}
				for (int i = 0; i < xOffset.length; i++) {
					int halfLength;
					if (i == 5) {
						halfLength = armLength >> 1;
					} else {
						halfLength = segmentLength >> 1;
					}
					// A piece touching the ground is snapped onto it. The first contact sets
					// velocity to -900 and the second to -600. Later contacts change nothing, and
					// a grounded piece is not moved that frame.
					if (segments[i][1] + halfLength >= findGroundY(segments[i][0], segments[i][1])) {
						segments[i][1] = findGroundY(segments[i][0], segments[i][1]) - halfLength;
						switch (bounceCount) {
							case 0:
								velocityY = -900;
								bounceCount = 1;
								break;
							case 1:
								velocityY = -600;
								bounceCount = 2;
								break;
						}
					} else {
						// The position before the move is kept so the explosion trails one step
						// behind.
						previousSegments[i][0] = segments[i][0];
						previousSegments[i][1] = segments[i][1];
						segments[i][0] += xOffset[i];
						// velocityY is shared, so gravity >> 3 is added once for every airborne
						// piece in the same frame.
						velocityY += GameObject.gravity >> 3;
						segments[i][1] += velocityY;
					}
				}
				moveSegment(x1, y1, segments[5][0], segments[5][1]);
				break;
			}
		}
		// Mode 3 returns segment 0 because the tip is pinned to the anchor; other modes return the
		// tip.
		if (mode == 3) {
			return segments[0];
		}
		return segments[5];
	}

	public final void draw(GraphicsContext g) {
		if (done) {
			return;
		}
	}

	public final void drawSegments(GraphicsContext g) {
		if (done) {
			return;
		}
		for (int i = 0; i < segments.length; i++) {
			// The single armPlayer is switched per segment: animation 1 for the tip and 0 for the
			// rest.
			if (i == segments.length - 1) {
				armPlayer.setAnimation(1);
				armPlayer.loop = true;
			} else {
				armPlayer.setAnimation(0);
				armPlayer.loop = true;
			}
			if (state == 5 && bounceCount < 2) {
				GameObject.drawAnimation(g, boomPlayer, previousSegments[i][0], previousSegments[i][1]);
			}
			if (bounceCount < 2) {
				GameObject.drawAnimation(g, armPlayer, segments[i][0], segments[i][1]);
			}
		}
		drawBounds(g);
	}

	@Override
	public final void updateBounds(int x, int y) {
		// A null array is replaced with zeros before indexing, which puts the box around the
		// origin.
		if (segments == null) {
			segments = new int[6][2];
		}
		if (state != 5) {
			// A 2176-square box centred on the tip; in state 5 the box is left where it was.
			bounds.setAround(segments[5][0] - (68 << 4), segments[5][1] - (68 << 4), 136 << 4, 136 << 4);
		}
	}

	/**
	 * Drops per-boss buffers only; the shared static animations stay until clearAnimations.
	 */
	public final void release() {
		armPlayer = null;
		boomPlayer = null;
		segments = null;
		previousSegments = null;
		xOffset = null;
	}
}
