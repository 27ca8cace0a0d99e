package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StageManager implements Constants {

	private static int stageIndex;


	private static int loadedStageIndex = -1;


	public static final String[] shortStageIds;


	public static final String[] allStageIds;


	public static final String[] stageKeys;


	public static final int[][] stageSizes;


	public static final int[] stageTypes;


	public static final int[] stageTypeCopy;


	public static final int[] stageLevels;


	public static final int[] stageMusicIds;


	public static final int stageCount;


	private static int step;

	private static int offScreenTimer;


	private static boolean offScreenTimerActive;


	private static int timerTwo;


	private static boolean timerTwoActive;


	private static int reloadTimer;


	private static boolean reloadTimerActive;


	private static int gameOverTimer;


	private static boolean gameOverTimerActive;

	public static boolean enabled;


	private static int[] highScores;

	private static int unlockedStage;


	private static int[] stageBestTimes;

	private static int newRecordIndex;


	private static int[] rowOffsets;


	private static int revealCount;


	private static int frameCounter;


	private static final int startY;


	private static final int startYOffset;

	public static int tileX;


	public static int tileY;


	public static boolean hasPendingTile;


	public static int savedState;


	private static int savedStageIndex;

	private static boolean locked;

	static {
		shortStageIds = new String[]{"1_1", "1_2", "2_1", "2_2", "5_1", "5_2"};

		allStageIds = new String[]{"1_1", "1_2", "2_1", "2_2", "5_1", "5_2", "3_1", "3_2"};

		stageKeys = allStageIds;

		stageSizes = new int[][]
				{{96, 448}, {96, 672}, {96, 146}, {96, 1600}, {96, 832}, {96, 928}, {96, 160}, {96, 640}};

		stageTypes = new int[]{0, 0, 1, 1, 3, 3, 2, 2};

		stageTypeCopy = stageTypes;

		stageLevels = new int[]{0, 0, 1, 1, 4, 4, 2, 2};

		stageMusicIds = new int[]{86, 87, 88, 89};

		stageCount = stageKeys.length;
		step = 0;
		highScores = new int[5];
		unlockedStage = 0;

		stageBestTimes = new int[stageCount];
		newRecordIndex = -1;
		rowOffsets = new int[5];
		revealCount = 0;
		frameCounter = 0;

		startY = ScreenLayout.layoutHeight - Constants.bc * 5 >> 1;
		startYOffset = (startY < 60 + ScreenLayout.halfLineHeight) ? ( 60 + ScreenLayout.halfLineHeight) : startY;

		locked = false;
	}


	// Runs one step of the stage loading sequence; returns true once the stage is fully loaded.
	public static boolean runStep() {
		boolean advance = true;
		switch (step) {
			case 0:

				SoundManager.getInstance().stop();
				MapCamera.unloadMap();
				CollisionMap.releaseMap();
				break;

			case 1:

				advance = GameObject.releaseStep(loadedStageIndex == stageIndex);
				break;

			case 2:

				Sonic.resetStage();
				advance = MapCamera.loadMapStep(stageKeys[stageIndex]);
				break;

			case 3:

				advance = CollisionMap.loadMap(stageKeys[stageIndex]);
				break;

			case 4:

				SceneManager.setMode(stageIndex);
				break;

			case 5:

				GameObject.loadLevel(MapCamera.getMapWidth(), MapCamera.getMapHeight(), loadedStageIndex == stageIndex);
				loadedStageIndex = stageIndex;
				if (!timerTwoActive && hasPendingTile) {
					GameObject.setPlayerScreenPos(tileX, tileY);
					Sonic.timeMillis = savedState;
				} else {
					GameObject.setPlayerScreenPos(stageSizes[stageIndex][0], stageSizes[stageIndex][1]);
				}
				hasPendingTile = false;
				break;

			case 6:

				advance = GameObject.loadStep("/map/" + stageKeys[stageIndex] + ".gi", 0);
				break;

			case 7:

				advance = GameObject.loadStep("/map/" + stageKeys[stageIndex] + ".ri", 1);
				break;

			case 8:

				advance = GameObject.loadStep("/map/" + stageKeys[stageIndex] + ".en", 2);
				break;

			case 9:

				advance = GameObject.loadStep("/map/" + stageKeys[stageIndex] + ".it", 3);
				InputMask.releaseInput();
				offScreenTimerActive = false;
				timerTwoActive = false;
				reloadTimerActive = false;
				gameOverTimerActive = false;
				break;

			case 10:

				GameScreen.resetScreen();
				MapCamera.snapToTarget();
				break;

			case 11:

				advance = false;
				InputMask.releaseInput();
				GameObject.updateAll();
				if (GameObject.world.loadState == 0) {
					advance = true;
				}
				break;

			case 12:

				SoundManager.getInstance().stop();
				break;

			case 13:
				SoundManager.getInstance().playMusic(StageManager.getStageType(), true);
				step = 0;
				return true;
		}
		if (advance) {
			step++;
		}
		return false;
	}

	public static int getStageType() {
		return stageTypeCopy[stageIndex];
	}


	public static void drawStageList(GraphicsContext g) {
		g.setColor(16777215);
		TrigTable.fillArea(g, 0, 0, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);
		for (int i = 0; i < stageKeys.length; i++) {
			g.setColor(0);
			if (i == stageIndex) {
				g.setColor(16711680);
			}
			g.drawString("stage" + stageKeys[i], ScreenLayout.layoutWidth >> 1, 20 + 20 * i, 17);
		}
	}

	public static int getStageLevel() {
		return stageLevels[stageIndex] + 1;
	}


	public static void startTimerOne() {
		if (!offScreenTimerActive) {
			offScreenTimerActive = true;
			offScreenTimer = 0;
		}
	}


	public static void startTimerTwo() {
		if (!timerTwoActive) {
			timerTwoActive = true;
			timerTwo = 10;
		}
	}


	public static void startTimerFour() {
		if (!gameOverTimerActive) {
			gameOverTimerActive = true;
			gameOverTimer = 0;
		}
	}


	public static void startTimerThree() {
		if (!reloadTimerActive) {
			reloadTimerActive = true;
			reloadTimer = 10;
		}
	}


	public static void tickTimers() {
		if (offScreenTimerActive && offScreenTimer > 0) {
			offScreenTimer--;
		}
		if (timerTwoActive && timerTwo > 0) {
			timerTwo--;
		}
		if (reloadTimerActive && reloadTimer > 0) {
			reloadTimer--;
		}
		if (gameOverTimerActive && gameOverTimer > 0) {
			gameOverTimer--;
		}
	}

	public static boolean isTimerOneActive() {
		return offScreenTimerActive;
	}


	public static boolean isTimerOneDone() {
		if (offScreenTimerActive && offScreenTimer == 0) {
			return true;
		}
		return false;
	}


	public static boolean isTimerTwoDone() {
		if (timerTwoActive && timerTwo == 0) {
			return true;
		}
		return false;
	}


	public static boolean isTimerThreeDone() {
		if (reloadTimerActive && reloadTimer == 0) {
			return true;
		}
		return false;
	}


	public static boolean isTimerFourDone() {
		if (gameOverTimerActive && gameOverTimer == 0) {
			return true;
		}
		return false;
	}


	public static void setStageIndex(int stageIndex) {
		StageManager.stageIndex = stageIndex;
		// a stage picked from a select screen starts from its beginning
		hasPendingTile = false;
	}


	public static int getStageIndex() {
		return stageIndex;
	}


	public static void nextStage() {
		stageIndex++;
	}


	public static boolean isLastStage() {
		if (stageIndex == stageKeys.length) {
			return true;
		}
		return false;
	}


	public static int getCurrentScore() {
		return getScore(stageIndex);
	}

	// Reads the saved record; on any read failure the defaults are restored and written back.
	public static void loadRecord() {
		DataInputStream is = null;
		ByteArrayInputStream bytes = StreamUtil.openStream("SONIC_STAGE_RECORD");
		try {
			is = new DataInputStream(bytes);
			stageIndex = is.readByte();
			Sonic.setScore(is.readInt());
			unlockedStage = is.readByte();
			if (unlockedStage >= stageCount) {
				unlockedStage = stageCount - 1;
			}
			for (int i = 0; i < 5; i++) {
				highScores[i] = is.readInt();
			}
			for (int i = 0; i < stageCount; i++) {
				stageBestTimes[i] = is.readInt();
			}
			Sonic.lives = is.readByte();
			savedStageIndex = is.readByte();
			if (savedStageIndex != stageIndex) {
				stageIndex = savedStageIndex;
			}
		} catch (Exception e) {

			stageIndex = 0;
			savedStageIndex = 0;
			Sonic.setScore(0);
			unlockedStage = 0;


			highScores[0] = 12345;
			highScores[1] = 2345;
			highScores[2] = 345;
			highScores[3] = 45;
			highScores[4] = 5;

			Sonic.resetScore();
			for (int i = 0; i < stageCount; i++) {
				stageBestTimes[i] = 599999;
			}
			saveRecord();
		} finally {
			if (bytes != null) {
				try {
					bytes.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	public static void saveRecord() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		try {
			os.writeByte(stageIndex);
			os.writeInt(Sonic.getScore());
			if (unlockedStage < stageIndex) {
				unlockedStage = stageIndex;
			}
			if (unlockedStage >= stageCount) {
				unlockedStage = stageCount - 1;
			}
			os.writeByte(unlockedStage);
			for (int i = 0; i < 5; i++) {
				os.writeInt(highScores[i]);
			}
			for (int i = 0; i < stageCount; i++) {
				os.writeInt(stageBestTimes[i]);
			}
			os.writeByte(Sonic.lives);
			if (!locked && savedStageIndex != stageIndex) {
				savedStageIndex = stageIndex;
			}
			os.writeByte(savedStageIndex);
			StreamUtil.saveStream("SONIC_STAGE_RECORD", bytes);
		} catch (Exception e) {

		} finally {
			try {
				os.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}


	public static void insertBestTime(int time) {
		boolean inserted = false;
		int carry = 0;
		for (int i = 0; i < 5; i++) {

			if (!inserted) {

				if (time > highScores[i]) {
					inserted = true;
					carry = highScores[i];
					highScores[i] = time;
					newRecordIndex = i;
				}
			} else {

				int tmp = highScores[i];
				highScores[i] = carry;
				carry = tmp;
			}
		}
	}


	public static void resetRevealed() {
		revealCount = 0;
		frameCounter = 0;
		for (int i = 0; i < rowOffsets.length; i++) {
			rowOffsets[i] = ScreenLayout.layoutWidth;
		}
	}

	public static void drawBestTimes(GraphicsContext g) {
		for (int i = 0; i < 5; i++) {

			if (newRecordIndex == i && System.currentTimeMillis() / 300L % 2L == 0L) {
				Screen.drawIcon(g, 49, (ScreenLayout.layoutWidth >> 1) - 45 + rowOffsets[i] + 0, startYOffset + Constants.bc * i);
				Screen.drawIcon(g, 38 + i, (ScreenLayout.layoutWidth >> 1) - 45 + rowOffsets[i] + 0, startYOffset + Constants.bc * i);
				Sonic.drawNumber(g, highScores[i], (ScreenLayout.layoutWidth >> 1) + 20 + 48 + rowOffsets[i] + 0, startYOffset + Constants.bc * i, 2, 4);
			} else {

				Screen.drawIcon(g, 48, (ScreenLayout.layoutWidth >> 1) - 45 + rowOffsets[i] + 0, startYOffset + Constants.bc * i);
				Screen.drawIcon(g, 28 + i, (ScreenLayout.layoutWidth >> 1) - 45 + rowOffsets[i] + 0, startYOffset + Constants.bc * i);
				Sonic.drawNumber(g, highScores[i], (ScreenLayout.layoutWidth >> 1) + 20 + 48 + rowOffsets[i] + 0, startYOffset + Constants.bc * i, 2, 0);
			}
		}
		if (revealCount < rowOffsets.length && frameCounter % 2 == 0) {
			revealCount++;
		}
		frameCounter++;
		for (int i = 0; i < revealCount; i++) {
			rowOffsets[i] = TrigTable.approach(rowOffsets[i], 0, 1, 3);
		}
	}


	public static void closeRecords() {
		newRecordIndex = -1;
	}


	public static int getMaxUnlockedStage() {
		return unlockedStage;
	}


	public static void setTile(int x, int y) {
		tileX = x >> 6;
		tileY = y >> 6;
		hasPendingTile = true;
		savedState = Sonic.timeMillis;
	}


	// Drops the checkpoint of the last stage played (new game).
	public static void resetProgress() {
		hasPendingTile = false;
	}

	public static void finishStage() {
		if (unlockedStage < stageIndex) {
			unlockedStage = stageIndex;
		}
		stageIndex = 0;
		savedStageIndex = 0;
		saveRecord();
	}

	public static void resetAll() {
		highScores[0] = 12345;
		highScores[1] = 2345;
		highScores[2] = 345;
		highScores[3] = 45;
		highScores[4] = 5;
		for (int i = 0; i < stageCount; i++) {
			stageBestTimes[i] = 599999;
		}
		if (unlockedStage < stageIndex) {
			unlockedStage = stageIndex;
		}
		stageIndex = 0;
		savedStageIndex = 0;
		saveRecord();
	}

	public static void enterStage() {
		if (!locked) {
			savedStageIndex = stageIndex;
			locked = true;
			System.out.println("enter stageId:" + stageIndex);
		}
	}

	public static void leaveStage() {
		if (locked) {
			stageIndex = savedStageIndex;
			locked = false;
			System.out.println("leave stageId:" + stageIndex);
		}
	}


	public static int getStageMusic(int stage) {
		return stageMusicIds[stage / 2];
	}


	public static int getScore(int index) {
		return stageBestTimes[index];
	}

	public static void setCurrentScore(int time) {
		stageBestTimes[stageIndex] = time;
	}
}
