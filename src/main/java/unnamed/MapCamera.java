/*
 * Tracks a camera over a tile map built from 6 by 6 chunks of 16-pixel tiles. It also loads that
 * map from a resource stream one step per call and draws its back and front tile layers relative
 * to the camera. Each frame, updateCamera moves cameraPos toward the target's screen position
 * using a mode per axis, eases the current limits (cameraLeft, cameraRight, cameraTop,
 * cameraBottom) toward the bounds given by the setters, clamps the position to them and adds any
 * shake. loadMapStep must run until it returns true before the layers are drawn or the bounds are
 * relied on, because it fills the chunk arrays and the map size and resets every bound to the
 * whole map. All state is static, so one map and one camera exist at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class MapCamera implements Constants {

	/**
	 * Top-left of the view in map pixels; drawTile subtracts it from each tile's map position, and
	 * getPosition returns this same object.
	 */
	private static GridPoint cameraPos = new GridPoint();

	private static Sonic target;


	/**
	 * Follow mode for x: 0 eases with TrigTable.approach, 1 steps a fixed fraction of the gap plus
	 * 5 pixels until it reaches or passes the aim, 2 jumps straight to the target. Modes 1 and 2
	 * fall back to 0 once they finish or when a limit clamps the camera.
	 */
	private static int horizontalMode;


	/**
	 * Same modes as horizontalMode, for the y axis.
	 */
	private static int verticalMode;

	static {
		// Mode 2 makes the first follow step jump straight to the target.
		verticalMode =  2;
		horizontalMode =  2;
	}

	public static final int VIEW_WIDTH = ScreenLayout.layoutWidth;


	public static final int VIEW_HEIGHT = ScreenLayout.layoutHeight - 0;


	/**
	 * Zero as written, since VIEW_WIDTH equals layoutWidth; a smaller view would be centred,
	 * leaving side bars for drawLetterbox.
	 */
	public static final int offsetX = (ScreenLayout.layoutWidth - VIEW_WIDTH) >> 1;


	public static final int offsetY = (ScreenLayout.layoutHeight - VIEW_HEIGHT) >> 1;

	private static boolean frozen;


	private static int mapCols;


	private static int mapRows;

	/**
	 * Tileset cells per row, used to turn a tile index into a source cell; replaced at load step
	 * 0.
	 */
	private static int tilesPerRow = 16;


	/**
	 * Target left limit; cameraLeft moves toward it by at most 5 pixels per update, so a new limit
	 * is reached gradually.
	 */
	private static int leftBound;


	private static int rightBound;


	/**
	 * Current left limit that updateCamera clamps cameraPos.x against.
	 */
	public static int cameraLeft;


	public static int cameraRight;


	/**
	 * The larger y limit despite its name: updateCamera stops cameraPos.y + VIEW_HEIGHT from
	 * exceeding cameraTop, and load step 6 sets both to the map height.
	 */
	private static int topBound;


	public static int cameraTop;


	/**
	 * Smaller y limit; cameraPos.y is clamped up to cameraBottom, and load step 6 sets both to 0.
	 */
	private static int bottomBound;


	public static int cameraBottom;


	public static Image tileset;


	/**
	 * Chunk definitions indexed [chunk][column][row], each a 6 by 6 block of tile words; the layer
	 * arrays below hold indices into it.
	 */
	public static short[][][] tileChunks;


	/**
	 * Front layer: a chunk index per [chunk column][chunk row]; index 0 counts as empty and is
	 * skipped when drawing.
	 */
	public static short[][] chunkIds;


	/**
	 * Back layer in the same layout, drawn by drawMap.
	 */
	public static short[][] backChunkIds;


	private static InputStream mapStream;


	private static DataInputStream mapReader;


	/**
	 * Next step of loadMapStep, kept between calls and reset to 0 after the last step.
	 */
	private static int loadStep;


	private static int shakeFrames;


	/**
	 * Each call makes one follow step per axis. An axis either centres a map smaller than the
	 * view, or follows the target, eases its limits toward the bounds and clamps to them. A
	 * running shake then offsets y. Nothing happens without a target or while frozen.
	 */
	public static void updateCamera() {
		if (target == null || frozen) {

			return;
		}
		if (getMapWidth() < VIEW_WIDTH) {

			// Map narrower than the view: x is fixed at half the spare width and the target is not
			// followed; e.g. view 240 and map 192 give 24.
			cameraPos.x = (VIEW_WIDTH - getMapWidth()) / 2;
		} else {

			followHorizontal();

			// Moving by at most 5 and then clamping at leftBound prevents overshoot; e.g.
			// cameraLeft 12 heading for 0 goes 7, 2, then 0.
			if (cameraLeft > leftBound) {

				cameraLeft -= 5;

				if (cameraLeft < leftBound) {
					cameraLeft = leftBound;
				}
			} else if (cameraLeft < leftBound) {

				cameraLeft += 5;

				if (cameraLeft > leftBound) {
					cameraLeft = leftBound;
				}
			}

			if (cameraRight < rightBound) {

				cameraRight += 5;

				if (cameraRight > rightBound) {
					cameraRight = rightBound;
				}
			} else if (cameraRight > rightBound) {

				cameraRight -= 5;

				if (cameraRight < rightBound) {
					cameraRight = rightBound;
				}
			}

			// A clamp ends any pending mode 1 or 2 move, so that move does not keep pushing
			// against the limit.
			if (cameraPos.x < cameraLeft - offsetX) {

				cameraPos.x = cameraLeft - offsetX;

				horizontalMode = 0;
			}

			// The right clamp and the centring below are skipped while cameraRight equals the full
			// map width, the value load step 6 sets.
			if (cameraRight != getMapWidth() && cameraPos.x > cameraRight - VIEW_WIDTH - offsetX) {

				cameraPos.x = cameraRight - VIEW_WIDTH - offsetX;

				horizontalMode = 0;
			}

			// Limits closer together than the view width centre x between them; e.g. left 100,
			// right 300 and view 240 give (300+100-240)>>1 = 80.
			if (cameraRight != getMapWidth() && Math.abs(cameraRight - cameraLeft) < VIEW_WIDTH) {

				cameraPos.x = (cameraRight + cameraLeft - VIEW_WIDTH) >> 1;

				horizontalMode = 0;
			}
		}
		if (getMapHeight() < VIEW_HEIGHT) {

			cameraPos.y = (VIEW_HEIGHT - getMapHeight()) / 2;
		} else {

			followVertical();

			if (cameraTop > topBound) {

				cameraTop -= 5;

				if (cameraTop < topBound) {
					cameraTop = topBound;
				}
			} else if (cameraTop < topBound) {

				cameraTop += 5;

				if (cameraTop > topBound) {
					cameraTop = topBound;
				}
			}

			if (cameraBottom < bottomBound) {

				cameraBottom += 5;

				if (cameraBottom > bottomBound) {
					cameraBottom = bottomBound;
				}
			} else if (cameraBottom > bottomBound) {

				cameraBottom -= 5;

				if (cameraBottom < bottomBound) {
					cameraBottom = bottomBound;
				}
			}

			// At most one vertical clamp applies per update, and the cameraBottom check is tried
			// first.
			if (cameraPos.y < cameraBottom - offsetY) {

				cameraPos.y = cameraBottom - offsetY;

				verticalMode = 0;
			} else if (cameraPos.y > cameraTop - VIEW_HEIGHT - offsetY) {

				cameraPos.y = cameraTop - VIEW_HEIGHT - offsetY;

				verticalMode = 0;
			}
		}
		if (shakeFrames > 0) {

			shakeFrames--;

			// The amplitude shrinks with the frames left and the sign alternates each frame; e.g.
			// shakeFrames 10 becomes 9, giving 9*6/14 = 3 and an offset of -3.
			int amplitude = shakeFrames * 6 / 14;
			cameraPos.y += (shakeFrames % 2 == 0 ? amplitude : -amplitude);

			// These clamps to the map edges run only on shake frames.
			if (cameraPos.x < 0) {
				cameraPos.x = 0;
			}
			if (cameraPos.x + VIEW_WIDTH > getMapWidth()) {
				cameraPos.x = getMapWidth() - VIEW_WIDTH;
			}
			if (cameraPos.y < 0) {
				cameraPos.y = 0;
			}
			if (cameraPos.y + VIEW_HEIGHT > getMapHeight()) {
				cameraPos.y = getMapHeight() - VIEW_HEIGHT;
			}
		}
	}


	/**
	 * Moves cameraPos.x one step toward centring the target, according to horizontalMode.
	 */
	private static void followHorizontal() {

		// Camera x that would put the target's screen x in the middle of the view.
		int targetX = target.getScreenX() - (VIEW_WIDTH >> 1) - offsetX;

		switch (horizontalMode) {
			case 0:

				cameraPos.x = TrigTable.approach(cameraPos.x, targetX, 3, 6, 4);
				return;

			case 1:

				// Mode 1 aims at targetX clipped to 0 and steps a fifth of the gap plus 5 pixels.
				// diffX is the gap times 20, so a gap of 50 gives diffX 1000 and a step of 10 + 5
				// = 15.
				int diffX = (((targetX < 0) ? 0 : targetX) - cameraPos.x) * 100 / 5;
				cameraPos.x += diffX / 100 + ((diffX == 0) ? 0 : ((diffX > 0) ? 5 : -5));

				// The product is zero or negative once the new gap is zero or has changed sign,
				// meaning the aim was reached or passed, and mode 1 ends.
				if (diffX * ((targetX < 0 ? 0 : targetX * 100) - cameraPos.x * 100) <= 0) {

					horizontalMode = 0;
					return;
				}
				break;

			case 2:

				cameraPos.x = targetX;

				horizontalMode = 0;
				return;
		}
	}


	private static void followVertical() {

		int targetY = target.getScreenY() - (VIEW_HEIGHT >> 1) - offsetY;

		switch (verticalMode) {
			case 0:

				cameraPos.y = TrigTable.approach(cameraPos.y, targetY, 3, 6, 4);
				return;

			case 1:

				// Same stepping as mode 1 in followHorizontal, aimed at the target's screen y
				// minus half the view height, clipped to 0.
				int diffY = (((target.getScreenY() - (VIEW_HEIGHT >> 1) < 0) ?
						0 : (target.getScreenY() - (VIEW_HEIGHT >> 1))) - cameraPos.y) * 100 / 5;

				cameraPos.y += diffY / 100 + ((diffY == 0) ? 0 : ((diffY > 0) ? 5 : -5));

				if (diffY * (((target.getScreenY() - (VIEW_HEIGHT >> 1) < 0) ?
						0 : (target.getScreenY() - (VIEW_HEIGHT >> 1))) * 100 - cameraPos.y * 100) <= 0) {

					verticalMode = 0;
					return;
				}
				break;

			case 2:

				cameraPos.y = targetY;

				verticalMode = 0;
				return;
		}
	}


	public static void setLeftBound(int x) {
		leftBound = x;
		// cameraLeft starts at the smaller of the new bound and the current x, so a bound to the
		// right of the view is eased in; e.g. x 300 and bound 400 give cameraLeft 300, then 305,
		// 310 and so on.
		if (leftBound > cameraPos.x) {
			cameraLeft = cameraPos.x;
		} else {

			cameraLeft = leftBound;
		}
	}


	public static void setRightBound(int x) {
		rightBound = x;
		// cameraRight starts at least at the view's right edge, so a tighter bound is approached
		// gradually.
		if (rightBound < cameraPos.x + VIEW_WIDTH) {
			cameraRight = cameraPos.x + VIEW_WIDTH;
		} else {

			cameraRight = rightBound;
		}
	}


	public static void setTopBound(int y) {
		topBound = y;
		// cameraTop starts no higher than the view's lower edge, cameraPos.y + VIEW_HEIGHT, for
		// the same gradual approach.
		if (cameraPos.y + VIEW_HEIGHT > topBound) {
			cameraTop = cameraPos.y + VIEW_HEIGHT;
		} else {

			cameraTop = topBound;
		}
	}


	public static void setBottomBound(int y) {
		bottomBound = y;
		// cameraBottom starts no greater than the current y.
		if (cameraPos.y < bottomBound) {
			cameraBottom = cameraPos.y;
		} else {

			cameraBottom = bottomBound;
		}
	}


	/**
	 * True when neither axis has a pending move, or when the camera is not following at all.
	 */
	public static boolean isSettled() {
		if (target == null || frozen) {

			return true;
		}
		if (horizontalMode == 0 && verticalMode == 0) {
			return true;
		}
		return false;
	}


	public static GridPoint getPosition() {
		return cameraPos;
	}


	/**
	 * Switching to a different target makes both axes pan in mode 1 instead of jumping; the same
	 * target keeps the current modes. The camera is always unfrozen.
	 */
	public static void setTarget(Sonic pTarget) {
		if (target != pTarget) {

			horizontalMode = 1;
			verticalMode = 1;
		}

		target = pTarget;
		setFrozen(false);
	}


	/**
	 * Centres the position on the target with both axes in mode 0, then lets updateCamera apply
	 * the limits.
	 */
	public static void snapToTarget() {

		horizontalMode = 0;
		verticalMode = 0;

		if (target != null) {
			cameraPos.x = target.getScreenX() - (VIEW_WIDTH >> 1);
			cameraPos.y = target.getScreenY() - (VIEW_HEIGHT >> 1);
		}

		updateCamera();
	}


	/**
	 * Forces a mode 1 pan on both axes, starting from the current position.
	 */
	public static void jumpToTarget() {

		horizontalMode = 1;
		verticalMode = 1;

		updateCamera();
	}


	public static void setFrozen(boolean freeze) {
		frozen = freeze;
	}


	// Loads the map one step per call; returns true once all steps are done.
	public static boolean loadMapStep(String zoneCode) {
		switch (loadStep) {
			case 0:
				try {

					tileset = Image.load("/map/stage" + zoneCode + ".png");
					// Cell count comes from the image width in 16-pixel cells, passed through
					// TrigTable.scaleSize.
					tilesPerRow = TrigTable.scaleSize(tileset.getWidth() / 16);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				mapStream = GameEngine.openResource("/map/" + zoneCode + ".pm");
				mapReader = new DataInputStream(mapStream);
				break;
			case 2:
				// Read failures in this and the later read steps are caught, and the sequence
				// still moves on to the next step.
				try {
					mapCols = mapReader.readByte();
					mapRows = mapReader.readByte();
					// Sizes are stored as bytes and read signed, so negatives are shifted up by
					// 256 to give 0 to 255; e.g. -56 becomes 200.
					if (mapCols < 0) {
						mapCols += 256;
					}
					if (mapRows < 0) {
						mapRows += 256;
					}
					// Both layers are sized here, so steps 4 and 5 depend on this header read.
					chunkIds = new short[mapCols][mapRows];
					backChunkIds = new short[mapCols][mapRows];
				} catch (Exception ignored) {
				}
				break;
			case 3:
				try {
					// Chunk count, then one short that is read and not kept, then each chunk as 36
					// shorts, column by column.
					short length = mapReader.readShort();
					mapReader.readShort();
					tileChunks = new short[length][6][6];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 6; j++) {
							for (int k = 0; k < 6; k++) {
								tileChunks[i][j][k] = mapReader.readShort();
							}
						}
					}
				} catch (Exception ignored) {
				}
				break;
			case 4:
				try {
					// Chunk indices are stored column by column, mapRows values per column.
					for (int i = 0; i < mapCols; i++) {
						for (int j = 0; j < mapRows; j++) {
							chunkIds[i][j] = mapReader.readShort();
						}
					}
				} catch (Exception ignored) {
				}
				break;
			case 5:
				try {
					for (int i = 0; i < mapCols; i++) {
						for (int j = 0; j < mapRows; j++) {
							backChunkIds[i][j] = mapReader.readShort();
						}
					}
					if (mapReader != null) {
						mapReader.close();
					}
				} catch (Exception ignored) {
				}
				break;
			case 6:
				// Resets every bound and current limit to the whole map: x from 0 to the map
				// width, y from 0 to the map height.
				leftBound = 0;
				cameraLeft = 0;
				bottomBound = 0;
				cameraBottom = 0;
				rightBound = getMapWidth();
				cameraRight = getMapWidth();
				topBound = getMapHeight();
				cameraTop = getMapHeight();
				loadStep = 0;
				return true;
		}
		// Steps 0 to 5 take one call each, so a full load returns true on the seventh call.
		loadStep++;
		return false;
	}


	/**
	 * The tile layers cannot be drawn again until loadMapStep has refilled these arrays.
	 */
	public static void unloadMap() {
		tileset = null;
		tileChunks = null;
		chunkIds = null;
		backChunkIds = null;
	}


	public static void drawMap(GraphicsContext g) {
		// The scene is rendered first so the back tile layer is painted over it.
		SceneManager.renderScene(g);

		drawTiles(g, backChunkIds);

	}


	public static void drawForeground(GraphicsContext g) {
		drawTiles(g, chunkIds);
	}


	public static void drawLetterbox(GraphicsContext g) {

		// Both offsets are zero as defined, so this returns at once; otherwise bars fill the
		// margins around the view.
		if (offsetX <= 0 && offsetY <= 0) {
			return;
		}

		if (offsetY > 0) {

			g.setColor(255);
			TrigTable.fillArea(g, 0, 0, ScreenLayout.layoutWidth, offsetY);
			TrigTable.fillArea(g, 0, ScreenLayout.layoutHeight - offsetY, ScreenLayout.layoutWidth, offsetY);
		}

		if (offsetX > 0) {

			g.setColor(255);
			TrigTable.fillArea(g, 0, 0 + offsetY, offsetX, ScreenLayout.layoutHeight - (offsetY << 1));
			TrigTable.fillArea(g, ScreenLayout.layoutWidth - offsetX, 0 + offsetY, offsetX, ScreenLayout.layoutHeight - (offsetY << 1));
		}
	}


	private static void drawTiles(GraphicsContext g, short[][] tileMap) {

		// Visible tile range, end exclusive and rounded up; e.g. x 100 and view 240 give startCol
		// 6 and endCol (100+240+15)/16 = 22.
		int startCol = (cameraPos.x + offsetX) / 16;
		int startRow = (cameraPos.y + offsetY) / 16;
		int endCol = (cameraPos.x + VIEW_WIDTH + 16 - 1 + offsetX) / 16;
		int endRow = (cameraPos.y + VIEW_HEIGHT + 16 - 1 + offsetY) / 16;

		int prevChunkCol = -1;

		for (int col = startCol; col < endCol; col++) {

			int chunkCol;
			// On entering a new chunk column, its visible chunk rows are checked. If all are index
			// 0, col jumps to that column's last tile, and col++ moves on to the next chunk
			// column.
			if ((chunkCol = col / 6) != prevChunkCol) {
				boolean emptyColumn = true;
				int row = startRow / 6;

				while (row < (endRow + 6 - 1) / 6) {
					if (getChunk(tileMap, chunkCol, row++) != 0) {
						emptyColumn = false;
						break;
					}
				}

				prevChunkCol = col / 6;
				if (emptyColumn) {

					// skip the rest of this empty chunk column
					col = (chunkCol + 1) * 6 - 1;
					continue;
				}
			}

			for (int row = startRow; row < endRow; row++) {

				if (getChunkIndex(tileMap, col, row) == 0) {

					// Empty chunk: jump to its last tile row, so row++ continues in the next chunk
					// row.
					row = (row / 6 + 1) * 6 - 1;
				} else {

					int tile = getTileAt(tileMap, col, row);
					// A tile word holds horizontal flip in bit 15, vertical flip in bit 14 and the
					// tile index in the low 14 bits; flipMode is 1 for horizontal plus 2 for
					// vertical.
					boolean hFlip = (tile & 0x8000) != 0;
					boolean vFlip = (tile & 0x4000) != 0;
					int flipMode = 0;
					if (vFlip) {
						flipMode = 2;
					}
					if (hFlip) {
						flipMode |= 1;
					}
					drawTile(g, tile & 0x3fff, col, row, flipMode);
				}
			}
		}
	}


	private static int getTileAt(short[][] tileMap, int tileCol, int tileRow) {
		// Position inside the chunk; e.g. tile column 14, row 8 is cell [2][2] of chunk column 2,
		// chunk row 1.
		int localCol = tileCol % 6;
		int localRow = tileRow % 6;
		short[][] chunk = tileChunks[getChunkIndex(tileMap, tileCol, tileRow)];
		return chunk[localCol][localRow];
	}


	private static int getChunkIndex(short[][] tileMap, int tileCol, int tileRow) {
		return getChunk(tileMap, tileCol / 6, tileRow / 6);
	}


	/**
	 * Columns wrap to the last four, which needs mapCols of at least 4. Rows are not wrapped, so
	 * chunkRow must be below mapRows.
	 */
	private static int getChunk(short[][] tileMap, int chunkCol, int chunkRow) {

		// columns past the map width repeat its last four chunk columns
		if (chunkCol >= mapCols) {
			// e.g. mapCols 20 and chunkCol 22 give 16 + 2 = 18.
			chunkCol = mapCols - 4 + (chunkCol - mapCols) % 4;
		}

		return tileMap[chunkCol][chunkRow];
	}


	private static void drawTile(GraphicsContext g, int tileIndex, int col, int row, int flipMode) {
		// A missing tileset or tile index 0 draws nothing.
		if (tileset == null) {
			return;
		}

		if (tileIndex == 0) {
			return;
		}

		// Source cell in the tileset; e.g. 16 cells per row and index 37 give cell 5, 2, which
		// starts at pixel 80, 32.
		int srcX = tileIndex % tilesPerRow;
		int srcY = tileIndex / tilesPerRow;
		g.drawImageRegion(tileset, srcX * 16, srcY * 16, 16, 16, flipMode,
				col * 16 - cameraPos.x, row * 16 - cameraPos.y, 20);
	}


	public static int getMapWidth() {
		// Pixels are chunks times 6 tiles times 16; e.g. 40 chunk columns give 3840.
		return mapCols * 16 * 6;
	}


	public static int getMapHeight() {
		return mapRows * 16 * 6;
	}

	public static int getMapCols() {
		return mapCols;
	}

	public static int getMapRows() {
		return mapRows;
	}


	public static void setShakeTime(int frames) {
		// Zero or negative counts are ignored; a positive count replaces any shake already
		// running.
		if (frames > 0) {
			shakeFrames = frames;
		}
	}
}
