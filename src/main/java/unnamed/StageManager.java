/*
 * Drives stage loading, stage selection, saved progress and a high-score table for a fixed list of
 * eight stages. runStep is called repeatedly and walks a numbered sequence: it clears the previous
 * stage, loads the map, collision and object files for stageIndex, and places the player at a
 * checkpoint or the stage start. It ends by starting the stage music. The per-stage tables are all
 * indexed by stageIndex. The record written by saveRecord is read back by loadRecord field by
 * field, in the same order. Four one-shot countdowns let game logic ask whether a delay after a
 * goal, a reload, leaving the screen or a game over has run out.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StageManager implements Constants {

	/**
	 * Index into allStageIds and the other per-stage tables.
	 */
	private static int stageIndex;


	/**
	 * Stage loaded last, -1 before any load; runStep compares it with stageIndex to detect a
	 * reload of the same stage.
	 */
	private static int loadedStageIndex = -1;


	public static final String[] shortStageIds;


	public static final String[] allStageIds;


	/**
	 * Start x and y per stage, passed to GameObject.setPlayerPosition when no checkpoint applies.
	 */
	public static final int[][] startPositions;


	public static final int[] stageBgm;


	public static final int[] stageLevels;


	/**
	 * Four icons, one per pair of consecutive stages; see getZoneIcon.
	 */
	public static final int[] zoneIcons;


	public static final int stageCount;


	/**
	 * Next runStep step; it stays put while a sub-loader returns false.
	 */
	private static int step;

	private static int offScreenTimer;


	private static boolean offScreenTimerActive;


	private static int goalTimer;


	private static boolean goalTimerActive;


	private static int reloadTimer;


	private static boolean reloadTimerActive;


	private static int gameOverTimer;


	private static boolean gameOverTimerActive;

	public static boolean tallyPending;


	/**
	 * Five scores, highest first, as kept by insertHighScore.
	 */
	private static int[] highScores;

	/**
	 * Highest stage index reached, capped at stageCount-1 by loadRecord and saveRecord.
	 */
	private static int unlockedStage;


	private static int[] stageBestTimes;

	private static int newRecordIndex;


	/**
	 * Per-row x offsets for the sliding high-score rows; each starts at the screen width and eases
	 * to 0.
	 */
	private static int[] rowOffsets;


	private static int revealCount;


	private static int frameCounter;


	/**
	 * Top of the five-row block centred vertically: the shift binds looser than the minus, so this
	 * is (height - 5 rows) / 2.
	 */
	private static final int startY;


	/**
	 * startY raised to at least 60 + halfLineHeight.
	 */
	private static final int startYOffset;

	public static int checkpointX;


	public static int checkpointY;


	public static boolean hasCheckpoint;


	/**
	 * Sonic.timeMillis at the checkpoint, restored when the stage is loaded from it.
	 */
	public static int checkpointTime;


	/**
	 * Stage index written to the record; while locked it keeps the value captured by
	 * enterTimeAttack.
	 */
	private static int savedStageIndex;

	private static boolean locked;

	static {
		shortStageIds = new String[]{"1_1", "1_2", "2_1", "2_2", "5_1", "5_2"};

		allStageIds = new String[]{"1_1", "1_2", "2_1", "2_2", "5_1", "5_2", "3_1", "3_2"};

		startPositions = new int[][]
				{{96, 448}, {96, 672}, {96, 146}, {96, 1600}, {96, 832}, {96, 928}, {96, 160}, {96, 640}};

		stageBgm = new int[]{0, 0, 1, 1, 3, 3, 2, 2};

		stageLevels = new int[]{0, 0, 1, 1, 4, 4, 2, 2};

		zoneIcons = new int[]{86, 87, 88, 89};

		stageCount = allStageIds.length;
		step = 0;
		highScores = new int[5];
		unlockedStage = 0;

		stageBestTimes = new int[stageCount];
		newRecordIndex = -1;
		rowOffsets = new int[5];
		revealCount = 0;
		frameCounter = 0;

		startY = ScreenLayout.layoutHeight - Constants.ITEM_HEIGHT * 5 >> 1;
		startYOffset = (startY < 60 + ScreenLayout.halfLineHeight) ? ( 60 + ScreenLayout.halfLineHeight) : startY;

		locked = false;
	}


	// Runs one step of the stage loading sequence; returns true once the stage is fully loaded.
	public static boolean runStep() {
		// Steps whose sub-loader returns false repeat on the next call; the others advance on
		// every call.
		boolean advance = true;
		switch (step) {
			case 0:

				SoundManager.getInstance().stop();
				MapCamera.unloadMap();
				CollisionMap.releaseMap();
				break;

			case 1:

				// Passes whether the stage being loaded is the one already loaded.
				advance = GameObject.releaseStep(loadedStageIndex == stageIndex);
				break;

			case 2:

				// Runs on every call while step 2 repeats, once per map load step.
				Sonic.resetStage();
				advance = MapCamera.loadMapStep(allStageIds[stageIndex]);
				break;

			case 3:

				advance = CollisionMap.loadMap(allStageIds[stageIndex]);
				break;

			case 4:

				SceneManager.setMode(stageIndex);
				break;

			case 5:

				// Needs the map size from step 2. loadedStageIndex is updated only after this
				// call, so the call still compares against the previous stage.
				GameObject.loadLevel(MapCamera.getMapWidth(), MapCamera.getMapHeight(), loadedStageIndex == stageIndex);
				loadedStageIndex = stageIndex;
				// A checkpoint is used only while the goal countdown is not running. It is cleared
				// either way, so a later load uses the stage start unless setCheckpoint runs
				// again.
				if (!goalTimerActive && hasCheckpoint) {
					GameObject.setPlayerPosition(checkpointX, checkpointY);
					Sonic.timeMillis = checkpointTime;
				} else {
					GameObject.setPlayerPosition(startPositions[stageIndex][0], startPositions[stageIndex][1]);
				}
				hasCheckpoint = false;
				break;

			case 6:

				// The .gi, .ri, .en and .it object files are loaded in turn with type codes 0 to
				// 3.
				advance = GameObject.loadStep("/map/" + allStageIds[stageIndex] + ".gi", 0);
				break;

			case 7:

				advance = GameObject.loadStep("/map/" + allStageIds[stageIndex] + ".ri", 1);
				break;

			case 8:

				advance = GameObject.loadStep("/map/" + allStageIds[stageIndex] + ".en", 2);
				break;

			case 9:

				advance = GameObject.loadStep("/map/" + allStageIds[stageIndex] + ".it", 3);
				// The input release and timer resets run on every call of this step.
				InputMask.releaseInput();
				offScreenTimerActive = false;
				goalTimerActive = false;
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
				// Objects are updated each call until the player's loadState reaches 0.
				if (GameObject.sonic.loadState == 0) {
					advance = true;
				}
				break;

			case 12:

				SoundManager.getInstance().stop();
				break;

			case 13:
				// Music starts only after the stop in step 12, and the sequence then rewinds to
				// step 0 for the next load.
				SoundManager.getInstance().playMusic(StageManager.getStageBgm(), true);
				step = 0;
				return true;
		}
		if (advance) {
			step++;
		}
		return false;
	}

	public static int getStageBgm() {
		return stageBgm[stageIndex];
	}


	public static void drawStageList(GraphicsContext g) {
		// Lists every stage id 20 pixels apart, with the current stageIndex drawn in a different
		// colour.
		g.setColor(16777215);
		TrigTable.fillArea(g, 0, 0, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);
		for (int i = 0; i < allStageIds.length; i++) {
			g.setColor(0);
			if (i == stageIndex) {
				g.setColor(16711680);
			}
			g.drawString("stage" + allStageIds[i], ScreenLayout.layoutWidth >> 1, 20 + 20 * i, 17);
		}
	}

	public static int getStageLevel() {
		// Level number counted from 1.
		return stageLevels[stageIndex] + 1;
	}


	public static void startOffScreenTimer() {
		// Start methods do nothing while their timer is already active, so repeated calls do not
		// restart the count.
		if (!offScreenTimerActive) {
			offScreenTimerActive = true;
			offScreenTimer = 0;
		}
	}


	public static void startGoalTimer() {
		if (!goalTimerActive) {
			goalTimerActive = true;
			// Goal and reload countdowns last 10 tickTimers calls; the off-screen and game-over
			// ones start at 0 and count as done at once.
			goalTimer = 10;
		}
	}


	public static void startGameOverTimer() {
		if (!gameOverTimerActive) {
			gameOverTimerActive = true;
			gameOverTimer = 0;
		}
	}


	public static void startReloadTimer() {
		if (!reloadTimerActive) {
			reloadTimerActive = true;
			reloadTimer = 10;
		}
	}


	/**
	 * Counts each active timer down to 0 and holds it there.
	 */
	public static void tickTimers() {
		if (offScreenTimerActive && offScreenTimer > 0) {
			offScreenTimer--;
		}
		if (goalTimerActive && goalTimer > 0) {
			goalTimer--;
		}
		if (reloadTimerActive && reloadTimer > 0) {
			reloadTimer--;
		}
		if (gameOverTimerActive && gameOverTimer > 0) {
			gameOverTimer--;
		}
	}

	public static boolean isOffScreenTimerActive() {
		return offScreenTimerActive;
	}


	public static boolean isOffScreenTimerDone() {
		// Done means started and counted down to 0; all four timers are cleared at runStep step 9.
		if (offScreenTimerActive && offScreenTimer == 0) {
			return true;
		}
		return false;
	}


	public static boolean isGoalTimerDone() {
		if (goalTimerActive && goalTimer == 0) {
			return true;
		}
		return false;
	}


	public static boolean isReloadTimerDone() {
		if (reloadTimerActive && reloadTimer == 0) {
			return true;
		}
		return false;
	}


	public static boolean isGameOverTimerDone() {
		if (gameOverTimerActive && gameOverTimer == 0) {
			return true;
		}
		return false;
	}


	public static void setStageIndex(int stageIndex) {
		StageManager.stageIndex = stageIndex;
		// a stage picked from a select screen starts from its beginning
		hasCheckpoint = false;
	}


	public static int getStageIndex() {
		return stageIndex;
	}


	public static void nextStage() {
		// Has no bound check; isLastStage reports when the index has run one past the last stage.
		stageIndex++;
	}


	public static boolean isLastStage() {
		// True only after nextStage moves past the last index, e.g. from 7 to 8.
		if (stageIndex == allStageIds.length) {
			return true;
		}
		return false;
	}


	public static int getCurrentBestTime() {
		return getBestTime(stageIndex);
	}

	// Reads the saved record; on any read failure the defaults are restored and written back.
	public static void loadRecord() {
		DataInputStream is = null;
		ByteArrayInputStream bytes = StreamUtil.openStream("SONIC_STAGE_RECORD");
		try {
			is = new DataInputStream(bytes);
			// Record layout: stage byte, score int, unlocked byte, 5 score ints, one best-time int
			// per stage, lives byte, saved-stage byte; saveRecord writes this same order.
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
			// The saved stage replaces the first stage byte, so stageIndex ends up holding the
			// saved value.
			if (savedStageIndex != stageIndex) {
				stageIndex = savedStageIndex;
			}
		} catch (Exception e) {

			// Any failure, including a short record, lands here; the defaults are restored and
			// written out.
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
			// Progress only rises: unlockedStage is raised to the current stage and capped at the
			// last index before it is written.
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
			// While locked, the captured stage is written instead of the current one.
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


	/**
	 * Puts score in the first slot it beats, shifts the rest down and drops the lowest. E.g. 1000
	 * into 12345, 2345, 345, 45, 5 gives 12345, 2345, 1000, 345, 45 with newRecordIndex 2. A tie
	 * does not rank above the existing score, and a score below all five changes nothing.
	 */
	public static void insertHighScore(int score) {
		boolean inserted = false;
		int carry = 0;
		for (int i = 0; i < 5; i++) {

			if (!inserted) {

				if (score > highScores[i]) {
					inserted = true;
					carry = highScores[i];
					highScores[i] = score;
					newRecordIndex = i;
				}
			} else {

				// Each later slot takes the value carried down from the slot above.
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

	public static void drawHighScores(GraphicsContext g) {
		for (int i = 0; i < 5; i++) {

			// The new-record row alternates between the two icon sets every 300 ms.
			if (newRecordIndex == i && System.currentTimeMillis() / 300L % 2L == 0L) {
				Screen.drawIcon(g, 49, (ScreenLayout.layoutWidth >> 1) - 45 + rowOffsets[i] + 0, startYOffset + Constants.ITEM_HEIGHT * i);
				Screen.drawIcon(g, 38 + i, (ScreenLayout.layoutWidth >> 1) - 45 + rowOffsets[i] + 0, startYOffset + Constants.ITEM_HEIGHT * i);
				Sonic.drawNumber(g, highScores[i], (ScreenLayout.layoutWidth >> 1) + 20 + 48 + rowOffsets[i] + 0, startYOffset + Constants.ITEM_HEIGHT * i, 2, 4);
			} else {

				Screen.drawIcon(g, 48, (ScreenLayout.layoutWidth >> 1) - 45 + rowOffsets[i] + 0, startYOffset + Constants.ITEM_HEIGHT * i);
				Screen.drawIcon(g, 28 + i, (ScreenLayout.layoutWidth >> 1) - 45 + rowOffsets[i] + 0, startYOffset + Constants.ITEM_HEIGHT * i);
				Sonic.drawNumber(g, highScores[i], (ScreenLayout.layoutWidth >> 1) + 20 + 48 + rowOffsets[i] + 0, startYOffset + Constants.ITEM_HEIGHT * i, 2, 0);
			}
		}
		// Every second frame one more row starts sliding, and each started row eases its offset
		// toward 0, so rows arrive one after another.
		if (revealCount < rowOffsets.length && frameCounter % 2 == 0) {
			revealCount++;
		}
		frameCounter++;
		for (int i = 0; i < revealCount; i++) {
			rowOffsets[i] = TrigTable.approach(rowOffsets[i], 0, 1, 3);
		}
	}


	public static void clearNewRecord() {
		newRecordIndex = -1;
	}


	public static int getMaxUnlockedStage() {
		return unlockedStage;
	}


	public static void setCheckpoint(int x, int y) {
		// Coordinates are shifted right 6 bits (divided by 64) before storing; runStep step 5
		// passes them to setPlayerPosition unchanged, as it does startPositions.
		checkpointX = x >> 6;
		checkpointY = y >> 6;
		hasCheckpoint = true;
		checkpointTime = Sonic.timeMillis;
	}


	// Drops the checkpoint of the last stage played (new game).
	public static void clearCheckpoint() {
		hasCheckpoint = false;
	}

	public static void finishStage() {
		// Records progress, then points both the current and the saved stage back to 0 and saves.
		if (unlockedStage < stageIndex) {
			unlockedStage = stageIndex;
		}
		stageIndex = 0;
		savedStageIndex = 0;
		saveRecord();
	}

	public static void resetAll() {
		// Restores the default scores and best times but keeps unlock progress, then resets the
		// stage to 0 and saves.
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

	public static void enterTimeAttack() {
		// Captures the current stage and locks it so that saveRecord keeps writing it; a second
		// call while locked does nothing.
		if (!locked) {
			savedStageIndex = stageIndex;
			locked = true;
			System.out.println("enter stageId:" + stageIndex);
		}
	}

	public static void leaveTimeAttack() {
		if (locked) {
			// Restores the stage captured by enterTimeAttack.
			stageIndex = savedStageIndex;
			locked = false;
			System.out.println("leave stageId:" + stageIndex);
		}
	}


	public static int getZoneIcon(int stage) {
		// Two stages per icon; e.g. stage 5 gives zoneIcons[2].
		return zoneIcons[stage / 2];
	}


	public static int getBestTime(int index) {
		return stageBestTimes[index];
	}

	public static void setCurrentBestTime(int time) {
		stageBestTimes[stageIndex] = time;
	}
}
