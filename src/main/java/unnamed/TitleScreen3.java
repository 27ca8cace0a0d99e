/*
 * Runs one in-stage screen as a state machine: the byte `state` selects what `update()` does each
 * frame and what `render()` draws. It covers stage loading with a tip box, a slide-in stage intro,
 * live play, the pause menu and its confirmation dialogs, options, the miss or game-over card,
 * stage clear, an ending with plane, clouds, birds and scrolling credits, and a resume panel after
 * an interrupt. `onRelease` can move any state into the pause menu or the interrupt panel, and
 * `resumeFromInterrupt` restores the saved state. Scene changes are queued by `requestScene`,
 * which starts a fade-out. `flushScene`, at the top of every `update`, performs the change once
 * that fade has finished.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Holds all per-screen state as fields shared between `update` and `render`. States that `render`
 * does not return from early fall through to the full world drawing, then get their own overlays.
 */
public final class TitleScreen3 extends Screen {
    /**
     * Initialized to 2, but the constructor sets 5 (stage loading) before any frame runs. Every
     * transition writes this field, and `render` reads the same value in the same frame.
     */
    private byte state = 2;

    /**
     * Icon drawn by the card in states 11 to 13. It is 136 when a life was lost, and 78 whenever
     * `Screen.gameOver` is set.
     */
    private int iconId = 0;

    /**
     * X of the sliding card in state 11. It starts at `layoutWidth + 30` and drops by 25 per
     * frame.
     */
    private int slideX = 0;

    /**
     * Image tiled along the ground by `drawScrollingGround` in state 5. It is loaded by `onEnter`
     * and dropped by `onLeave`. It stays null if loading throws.
     */
    private Image loadingImage;

    /**
     * Frame counter for the intro states 15 to 17. It is reset to 0 on each hand-over between
     * them.
     */
    private int timer;

    /**
     * Frames waited in state 13 during game over when the volume is 0. The exit fires when it
     * reaches 128.
     */
    private int waitCount;

    /**
     * Set true on every frame of state 5. It is cleared only when the intro ends in state 17 and
     * play begins.
     */
    public static boolean active;

    /**
     * Five intro layers in draw order: stripes, background, track, marking and character. Each is
     * `[x, y, dx, dy]`, and each intro frame adds the velocity pair to the position pair.
     */
    private int[][] layerPos = new int[5][4];

    /**
     * Pause-row to action map in story mode, used when skipping is allowed: 0 resume, 1 quit
     * dialog, 2 item menu, 3 options, 4 text. Its length of 5 matches the row count
     * `handleMenuInput` sets in that case.
     */
    private final static int[] menuOrderAll = new int[]{0, 1, 2, 3, 4};

    /**
     * Same map without action 2, for the four-row menu when skipping is not allowed.
     */
    private final static int[] menuOrderShort = new int[]{0, 1, 3, 4};

    /**
     * Chosen by `chooseMenuOrder`. `handleMenuInput` indexes it in story mode, so it must be
     * chosen before the pause menu is confirmed.
     */
    private static int[] menuOrder;

    /**
     * Tip texts, loaded once by the first `onEnter` and kept for every later instance.
     */
    private static String[] tips;

    /**
     * Value icon for each volume level. Eleven entries make the volume range 0 to 10.
     */
    private final static int[] volumeIcons = new int[]{55, 58, 58, 58, 57, 57, 57, 57, 56, 56, 56};

    /**
     * Value icons per option row. Row 0 uses the 11 volume icons. Row 1 has two values, so the
     * sound-effect setting is 0 or 1.
     */
    private final static int[][] valueTables = new int[][]{volumeIcons, new int[]{55, 144}};

    /**
     * Label icon per option row. The id 54 is how `updateOptions` and `drawOptions` recognise the
     * volume row.
     */
    private final static int[] optionIds = new int[]{54, 143};

    private final static int optionCount = optionIds.length;

    /**
     * Cloud speed in pixels per frame, indexed by cloud type minus one. Type 1 moves 5, type 3
     * moves 3.
     */
    private final static int[] scrollSteps = new int[]{5, 4, 3};

    /**
     * One entry per credit screen, read from "/staff" by the first constructor call and shared by
     * all instances.
     */
    private static String[] creditLines = null;

    private final static int[] creditColors = new int[]{0xFFFF40, 0xFFB0B0, 0xB0FF40, 0xFFB040};

    /**
     * Vertical centre for the credit text and the state-3 heading icon. For example, a 320-pixel
     * layout gives 640 / 7 = 91.
     */
    private final static int creditTopY = ScreenLayout.layoutHeight * 2 / 7;

    /**
     * Item ids listed in the item select menu. `visibleMenu` points at this array, and
     * `drawSaveMenu` uses it to map the menu row to an item.
     */
    private final static int[] menuItems = new int[]{0, 1, 3};

    private static int[] visibleMenu = menuItems;

    /**
     * Not read by the methods here.
     */
    private final static int[] menuOffsets = new int[]{5, 3, 5};

    /**
     * Anchor of the fill image that `renderTopBar` draws during play. The y value starts at the
     * layout's bottom edge.
     */
    private static int tipX = 0;
    private static int tipY = ScreenLayout.layoutHeight;
    /**
     * Added to both sides of the select menu frame, widening it by twice this value.
     */
    private static int shakeX = 0;

    /**
     * Ending animators. `initEnding` creates them and `onLeave` releases them.
     */
    private SpriteAnimator planeAnim;

    private SpriteAnimator cloudAnim;

    private SpriteAnimator[] birdAnims;

    /**
     * Frames until the next cloud may spawn. Each spawn reloads it with 8 to 20 frames.
     */
    private int cloudSpawnTimer = 0;

    /**
     * Ten cloud slots of `[type, x, y]`. A type of 0 marks a free slot, and types 1 to 3 select
     * both speed and animation.
     */
    private int[][] cloudState;

    /**
     * Shared x origin of the bird flock. Each bird adds its own offset from `birdState`.
     */
    private int birdX;

    /**
     * Ten birds of `[x offset, y, wave phase]`. Birds 0 to 4 are drawn behind the plane and birds
     * 5 to 9 in front of it.
     */
    private int[][] birdState;

    /**
     * Angle in degrees, kept within 0 to 350 in steps of 10. `computeWave` uses it to bob the
     * plane and the birds.
     */
    private int skyAngle;

    /**
     * Working copy of the options: index 0 is the volume and index 1 is sound effects. It is
     * filled from `SaveRecord` by `enterOptions`.
     */
    private int[] optionValues;

    /**
     * Each credit line wrapped to the layout width minus 20. It is built once and shared.
     */
    private static String[][] wrappedCredits = null;

    private int creditColorIndex;

    /**
     * Credit entry currently drawn. `updateCredits` advances it only after the entry has left to
     * the right.
     */
    private int creditIndex;

    /**
     * Frames the current heading or credit stays centred before leaving. It is set to 45 each time
     * one stops in the centre.
     */
    private int creditPause;

    /**
     * X centre of the heading icon or credit text. It moves from -width/2 to width/2, then to
     * 3*width/2.
     */
    private int creditScrollX;

    /**
     * False while the text moves in to the centre, and true once it has stopped there, so its next
     * movement is the exit to the right.
     */
    private boolean creditEntering;

    /**
     * Horizontal padding taken off the bar width for the tip text.
     */
    private int tipMargin = 16;

    /**
     * Extra vertical offset applied only to the tip heading.
     */
    private int tipYOffset = 0;

    /**
     * Created on the first `drawTipBox` call and drawn from the second call on. `clearTip` drops
     * it so the next loading screen builds it again.
     */
    private SpriteAnimator tipAnim;

    /**
     * Frames since the stage-clear flag was seen in state 4. State 0 resets it each frame while
     * the goal timer runs.
     */
    private int clearTimer;

    private int planeX;

    private int planeY;

    /**
     * Base x of the scrolling band in `drawScrollingBand`. It only ever decreases.
     */
    public int scrollX = 0;

    /**
     * State saved by `onRelease` when it switches to the interrupt panel. `resumeFromInterrupt`
     * restores it and then stores -1. `render` also checks it to skip the world drawing.
     */
    private byte stateBeforeInterrupt;

    /**
     * While true, the heading or credit text moves. It is cleared when the text stops in the
     * centre and set again when the pause runs out.
     */
    private boolean creditHolding;

    /**
     * Auto-repeat for held left or right in options. A value changes on the first frame (delay 5),
     * then not for four frames while the delay counts down, then on every frame at 0. Releasing
     * the key resets the delay to 5.
     */
    private byte repeatDelay;

    /**
     * Extra y offset that pushes the option rows below the first down to make room for the volume
     * bar. `drawOptions` eases it toward `ITEM_HEIGHT` on the volume row and toward 0 otherwise.
     * Left and right only work while it equals `ITEM_HEIGHT`.
     */
    private int optionRowY;

    private int menuIndex;

    /**
     * Wrapped text of the current tip. Null means `drawTipBox` picks and wraps a new random tip on
     * its next call.
     */
    private static String[] tipLines;

    /**
     * Scene passed to `Screen.setScene` by `flushScene`.
     */
    private int pendingSceneId;

    /**
     * Frames left before the plane starts moving in the ending (20 at start).
     */
    private int endTimer;

    /**
     * Ending phase: 0 wait, 1 plane flies in, 2 birds fly in, 3 heading slides, 4 credits, 5 waits
     * for a key.
     */
    private byte endPhase;

    /**
     * Fixes the array sizes that the options and ending code rely on: 10 bird and cloud slots, and
     * one value per option row. It then starts in state 5 so the stage loads. Credit lines are
     * read only if no earlier instance has read them.
     */
    public TitleScreen3() {
        this.repeatDelay = 5;
        this.optionValues = new int[optionCount];
        this.optionRowY = 0;
        this.pendingSceneId = 0;
        this.birdAnims = new SpriteAnimator[10];
        this.cloudState = new int[10][3];
        this.birdState = new int[10][3];

        this.state = 5;
        Screen.setFadeTarget(255, 0);
        Screen.overlayVisible = false;

        if (TitleScreen3.creditLines == null) {
            TitleScreen3.creditLines = TrigTable.readLines("/staff");
        }
    }

    /**
     * `flushScene` runs before the state switch so that a queued scene change happens even in
     * states that return immediately.
     */
    public final void update() { // per-frame update
        flushScene();
        switch (state) {
            case 0: // playing
                // The play timer only advances while no off-screen timer runs and the world is not
                // frozen, so pausing stops the clock.
                if (!StageManager.isOffScreenTimerActive() && !GameObject.frozen) {
                    Sonic.tickTimer();
                }
                GameObject.updateAll();

                StageManager.tickTimers();

                // The pause key opens the pause menu unless an off-screen timer is running. It
                // freezes objects, switches input to mask set A and stops sound. No return
                // follows, so the checks below still run this frame.
                if (InputMask.isPressed(2)) { // triggered when pressing a button
                    if (!StageManager.isOffScreenTimerActive()) {
                        Sonic.resetMenu();
                        state = 1;
                        InputMask.useMaskSetA();
                        GameObject.frozen = true;
                        Screen.setFadeTarget(0, 102);
                        SoundManager.getInstance().stop();
                    }
                } else if (InputMask.isPressed(4194304)) {

                }

                // Soft-left opens the item select menu (state 25) only in story mode, with
                // skipping allowed, while the player has not finished and no off-screen timer
                // runs. The bottom panel starts at `screenBottom` so `drawSelectMenu` can slide it
                // in.
                if (InputMask.isPressed(InputMask.keySoftLeft)) {
                    if (Screen.isSkipping() && GameObject.gameMode == 0
                            && !GameObject.sonic.finished && !StageManager.isOffScreenTimerActive()) {
                        Sonic.resetMenu();
                        state = 25;
                        slidingPanelY = Screen.screenBottom;
                        InputMask.useMaskSetA();
                        GameObject.frozen = true;
                        Screen.setFadeTarget(0, 102);
                        SoundManager.getInstance().stop();
                    }
                } else if (InputMask.isPressed(67108864)) {

                }


                // Until the goal timer is done, the clear bookkeeping is reset every frame. Once
                // it is done, the screen switches to stage clear. The later checks in this case
                // still run this frame.
                if (!StageManager.isGoalTimerDone()) {
                    Sonic.resetStageState();
                    clearTimer = 0;
                    Sonic.allClearFlag = false;
                    StageManager.tallyPending = true;
                    Sonic.finalClearFlag = false;
                } else {
                    state = 4;
                }

                // Reloading goes back to state 5. The return skips the game-over and off-screen
                // checks for this frame.
                if (StageManager.isReloadTimerDone()) {
                    state = 5;
                    Screen.setFadeTarget(255, 0);
                    return;
                }
                // When the game-over timer is done, story mode with skipping allowed goes to level
                // select. Any other case shows the game-over card.
                if (StageManager.isGameOverTimerDone()) {
                    if (Screen.isSkipping() && GameObject.gameMode == 0) {
                        startLevelSelect();
                    } else {
                        startGameOver();
                    }
                }
                // Starts the sliding card 30 pixels past the right edge. If the game-over timer is
                // not done, it is a lost life (icon 136). Otherwise the flags switch to game over
                // and the game-over track plays once.
                if (StageManager.isOffScreenTimerDone()) {
                    Screen.lifeLost = true;
                    state = 11;
                    slideX = ScreenLayout.layoutWidth + 30;
                    if (!StageManager.isGameOverTimerDone()) {
                        iconId = 136;
                    } else {
                        Screen.lifeLost = false;
                        Screen.gameOver = true;
                        SoundManager.getInstance().stop();
                        SoundManager.getInstance().playMusic(6, false);
                    }
                }
                // Checked after the branches above, so a game over started here or by
                // `startGameOver` always shows icon 78.
                if (Screen.gameOver) {
                    iconId = 78;
                }
                return;
            case 1: // pause menu
                handleMenuInput();
                return;
            case 2:
                return;
            case 3:
                return;
            // Stage clear keeps the world updating while `updateStageClear` counts frames.
            case 4:
                updateStageClear();

                GameObject.updateAll();

                StageManager.tickTimers();
                // Clearing the pending flag makes the bonus tally start only once, on the first
                // frame an off-screen timer is active.
                if (StageManager.isOffScreenTimerActive() && StageManager.tallyPending) {
                    StageManager.tallyPending = false;
                    Sonic.updateBonusTarget();
                }
                // `updateStageClear` sets `endingReached` after the last stage. The ending is set
                // up, the score is recorded and the flag is cleared so this runs once.
                if (Screen.endingReached) {
                    Screen.overlayVisible = false;
                    Screen.setFadeTarget(0xFF, 0);
                    initEnding();
                    state = 14;
                    StageManager.insertHighScore(Sonic.getScore());
                    StageManager.finishStage();
                    Screen.endingReached = false;
                }
                return;
            case 5:
                active = true;

                // Calls `StageManager.runStep` once per frame until it returns true. Only then are
                // input, the game-over flag and the intro layers set up.
                if (StageManager.runStep()) {

                    InputMask.useMaskSetB();

                    Screen.gameOver = false;
                    state = 15;

                    Sonic.setPanelRect(0, (ScreenLayout.layoutHeight >> 1) - 10, 20, ScreenLayout.layoutWidth, 40);

                    timer = 0;

                    // Intro start positions. The stripes start 40 pixels left of the edge, the
                    // marking starts above the screen at y -116, and the character starts just
                    // below the bottom edge.
                    layerPos[0][0] = -40;
                    layerPos[0][1] = 0;
                    layerPos[0][2] = 0;
                    layerPos[0][3] = 0;
                    layerPos[1][0] = 0;
                    layerPos[1][1] = (ScreenLayout.layoutHeight >> 1) + 56;
                    layerPos[1][2] = 0;
                    layerPos[1][3] = 0;
                    layerPos[2][0] = 48;
                    layerPos[2][1] = (ScreenLayout.layoutHeight >> 1) + 56;
                    layerPos[2][2] = 0;
                    layerPos[2][3] = 0;
                    layerPos[3][0] = 28;
                    layerPos[3][1] = -116;
                    layerPos[3][2] = 0;
                    layerPos[3][3] = 0;
                    // Character x is 78 right of centre, 20 less on narrow layouts. For example,
                    // width 240 gives 120 + 78 = 198, and width 208 gives 104 + 78 - 20 = 162.
                    layerPos[4][0] = (ScreenLayout.layoutWidth >> 1) + 78 - (ScreenLayout.layoutWidth <= 208 ? 20 : 0);
                    layerPos[4][1] = ScreenLayout.layoutHeight + Constants.ITEM_HEIGHT;
                    layerPos[4][2] = 0;
                    layerPos[4][3] = 0;
                    Screen.setFadeTarget(0, 102);
                }
                return;
            case 6:
                updateText();
                // The pause key goes back to the pause menu with objects still frozen.
                if (InputMask.isPressed(2)) {
                    state = 1;
                    GameObject.frozen = true;
                    InputMask.releaseInput();
                } else if (InputMask.isPressed(524288)) {
                }
                return;
            case 7: // options
                updateOptions();
                if (InputMask.isPressed(2)) {
                    state = 1;
                    GameObject.frozen = true;
                    InputMask.releaseInput();
                } else if (InputMask.isPressed(524288)) {
                }
                return;
            case 8:
                // `pollSelection` gives 0 for confirm, and 1 or 400 for going back to the pause
                // menu. Confirming in this dialog reloads the stage through state 5.
                switch (pollSelection()) {
                    case 0:
                        state = 5;
                        Screen.setFadeTarget(255, 0);
                        break;
                    case 1:
                    case 400:
                        state = 1;
                        GameObject.frozen = true;
                        break;
                }

                return;
            case 9:
                // Confirming in this dialog requests scene 3.
                switch (pollSelection()) {
                    case 0:
                        requestScene(3);
                        break;
                    case 1:
                    case 400:
                        state = 1;
                        GameObject.frozen = true;
                        break;
                }
                return;
            case 10:
                // Confirming in this dialog clears the checkpoint and requests scene 2. In game
                // mode 1 it first calls `StageManager.leaveTimeAttack`.
                switch (pollSelection()) {
                    case 0:
                        if (GameObject.gameMode == 1) {
                            StageManager.leaveTimeAttack();
                        }
                        StageManager.clearCheckpoint();
                        requestScene(2);
                        return;
                    case 1:
                    case 400:
                        state = 1;
                        GameObject.frozen = true;
                        break;
                    default:
                        break;
                }
                return;
            case 11: // the miss or game-over card slides in
                // Example with width 240: the card goes 270, 245, 220, 195, 170, 145, 120. The
                // next step would pass the centre (95 < 120), so the fade to black starts. State
                // 12 then draws the card centred.
                if (slideX - 25 < ScreenLayout.layoutWidth >> 1) {
                    slideX = ScreenLayout.layoutWidth;
                    Screen.setFadeTarget(0, 255);
                    state = 12;
                } else {
                    slideX -= 25;
                }
                return;
            case 12: // fading out
                // Waits for the fade to black, then clears the wait counter that state 13 uses.
                if (Screen.isFadeComplete()) {
                    state = 13;
                    waitCount = 0;
                }
                return;
            case 13: // faded out: reload, or game over
                // Nothing here runs until the fade has completed.
                if (Screen.isFadeComplete()) {
                    if (Screen.gameOver) {
                        SoundManager.getInstance();
                        // The game-over exit waits for the game-over music to stop. With the
                        // volume at 0 no music plays, so it waits 128 frames instead.
                        if ((
                                !SoundManager.isPlaying() && SaveRecord.volume != 0
                        ) || (
                                (SaveRecord.volume == 0) && (waitCount == 128)
                        )) {
                            // Story mode requests scene 4 and records the score. Game mode 1
                            // requests scene 3. `flushScene` performs the switch after the new
                            // fade completes.
                            if (GameObject.gameMode == 0) {
                                requestScene(4);
                                StageManager.insertHighScore(Sonic.getScore());
                                StageManager.finishStage();
                            } else if (GameObject.gameMode == 1) {
                                requestScene(3);
                            }
                        } else {
                            waitCount += 1;
                        }
                    }
                    // A lost life reloads the stage through state 5 with a fade back in.
                    if (Screen.lifeLost) {
                        state = 5;
                        Screen.setFadeTarget(0xFF, 0);
                    }
                }
                return;
            case 14:
                updateEnding();
                return;
            case 15:
                // Intro slide-in of 11 frames. The timer is raised before the velocities are
                // chosen, so the first frame sees timer 1. Stripes move 30 on timers 1 to 3 and
                // are clamped at 40: -40, -10, 20, 40. The marking drops 75 on timers 8 and 9
                // (-116, -41, 34). The character rises 60 on timers 9 and 10. On the frame that
                // finds the timer at 10, the tip is cleared and state 16 begins.
                if (timer < 10)
                    timer++;
                else {
                    clearTip();
                    state = 16;
                }

                // Background Stripes
                if (timer >= 1 && timer <= 3)
                    layerPos[0][2] = 30;
                else layerPos[0][2] = 0;
                // Background
                if (timer >= 5 && timer <= 7)
                    layerPos[1][2] = -97;
                else layerPos[1][2] = 0;
                // Track
                if (timer >= 5 && timer <= 7)
                    layerPos[2][2] = -7;
                else if (timer >= 8 && timer <= 10)
                    layerPos[2][2] = -7;
                else layerPos[2][2] = 0;
                // Marking
                if (timer >= 8 && timer <= 9)
                    layerPos[3][3] = 75;
                else layerPos[3][3] = 0;
                // Character
                if (timer <= 8)
                    layerPos[4][3] = 0;
                else if (timer == 9 || timer == 10)
                    layerPos[4][3] = -60;

                // Background Stripes
                if (layerPos[0][0] + layerPos[0][2] > 40)
                    layerPos[0][0] = 40;
                else layerPos[0][0] += layerPos[0][2];
                layerPos[0][1] += layerPos[0][3];
                // Background
                layerPos[1][0] += layerPos[1][2];
                // Clamping at 0 keeps the background from moving left of the edge.
                if (layerPos[1][0] < 0)
                    layerPos[1][0] = 0;
                layerPos[1][1] += layerPos[1][3];
                // Track
                layerPos[2][0] += layerPos[2][2];
                // The track x is wrapped into 0 to `listSpacing - 1`, so it scrolls forever
                // without growing. The while loop handles values more than one spacing below 0.
                while (layerPos[2][0] < 0)
                    layerPos[2][0] += Screen.listSpacing;
                layerPos[2][0] %= Screen.listSpacing;
                layerPos[2][1] += layerPos[2][3];
                // Marking
                layerPos[3][0] += layerPos[3][2];
                // The marking stops at y 44.
                if (layerPos[3][1] + layerPos[3][3] > 44)
                    layerPos[3][1] = 44;
                else layerPos[3][1] += layerPos[3][3];
                // Character
                layerPos[4][0] += layerPos[4][2];
                // The character stops rising at `layoutHeight / 2 + 56 + ITEM_HEIGHT`. For
                // example, with height 320 it starts at 320 + `ITEM_HEIGHT`, and two steps of -60
                // would reach 200 + `ITEM_HEIGHT`, so it is clamped to 216 + `ITEM_HEIGHT`.
                if (layerPos[4][1] + layerPos[4][3]
                        < (ScreenLayout.layoutHeight >> 1) + 56 + Constants.ITEM_HEIGHT)
                    layerPos[4][1] = (ScreenLayout.layoutHeight >> 1) + 56 + Constants.ITEM_HEIGHT;
                else layerPos[4][1] += layerPos[4][3];

                // Resetting the timer here gives state 16 a fresh count from the next frame.
                if (state == 16) {
                    timer = 0;
                }
                // Each intro state calls `holdPlayer` before updating the objects.
                GameObject.holdPlayer();
                GameObject.updateAll();
                return;
            case 16:
                // The layers hold for up to 48 more frames, or end early once any key is held.
                if (timer < 48)
                    timer++;
                else {
                    state = 17;
                }

                // Only the track keeps moving, scrolling left 7 pixels per frame. The character's
                // vertical speed is zeroed.
                layerPos[2][2] = -7;
                layerPos[4][3] = 0;


                layerPos[0][0] += layerPos[0][2];
                layerPos[0][1] += layerPos[0][3];
                // Background
                layerPos[1][0] += layerPos[1][2];
                layerPos[1][1] += layerPos[1][3];
                // Track
                layerPos[2][0] += layerPos[2][2];
                while (layerPos[2][0] < 0)
                    layerPos[2][0] += Screen.listSpacing;
                layerPos[2][0] %= Screen.listSpacing;
                layerPos[2][1] += layerPos[2][3];
                // Marking
                layerPos[3][0] += layerPos[3][2];
                layerPos[3][1] += layerPos[3][3];
                // Character
                layerPos[4][0] += layerPos[4][2];
                layerPos[4][1] += layerPos[4][3];

                if (InputMask.isAnyHeld())
                    state = 17;
                if (state == 17) {
                    timer = 0;
                }
                GameObject.holdPlayer();
                GameObject.updateAll();
                return;
            case 17:
                // Exit of four frames (timer 0 to 3). On the fourth frame play starts, and the
                // layers still move once more that frame.
                if (timer < 3)
                    timer++;
                else {
                    state = 0;
                    active = false;
                }

                // Fixed exit velocities: stripes, background and track move left, the marking
                // rises and the character drops.
                layerPos[0][2] = -30;
                layerPos[1][2] = -97;
                layerPos[2][2] = -105;
                layerPos[3][3] = -75;
                layerPos[4][3] = 45;


                layerPos[0][0] += layerPos[0][2];
                layerPos[0][1] += layerPos[0][3];
                // Background
                layerPos[1][0] += layerPos[1][2];
                layerPos[1][1] += layerPos[1][3];
                // Track
                layerPos[2][0] += layerPos[2][2];
                layerPos[2][1] += layerPos[2][3];
                // Marking
                layerPos[3][0] += layerPos[3][2];
                layerPos[3][1] += layerPos[3][3];
                // Character
                layerPos[4][0] += layerPos[4][2];
                layerPos[4][1] += layerPos[4][3];

                // Entering play starts the fade toward fully clear.
                if (state == 0) {
                    timer = 0;
                    Screen.setFadeTarget(102, 0);
                }
                GameObject.holdPlayer();
                GameObject.updateAll();
                return;
            case 18:
                // The interrupt panel waits for the pause key.
                resumeFromInterrupt();
                return;
            default:
        }
    }

    /**
     * States with an early return draw only their own screen. All others draw the world first,
     * then the HUD, then their overlay.
     */
    public final void render(GraphicsContext g) {
        switch (state) {
            case 2:
                StageManager.drawStageList(g);
                return;
            case 3:
                return;
            case 5:
                renderBackground(g);
                drawScrollingGround(g, ScreenLayout.layoutHeight * 3 / 4);
                renderFadeOut(g);
                return;
            case 6:
                renderTitle(g);
                Screen.renderOverlays(g, false, true);
                return;
            case 7:
                renderBackground(g);
                drawOptions(g);
                Screen.renderOverlays(g, false, true);
                return;
            case 13:
                g.setColor(0);
                g.fillRect(0, 0, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);
                Screen.drawIcon(g, iconId, ScreenLayout.layoutWidth >> 1, (ScreenLayout.layoutHeight >> 1) - 20);
                return;
            case 14:
                drawEnding(g);
                renderFadeIn(g);
                return;
            case 18:
                renderInterruptPanel(g);
                return;
            case 19:
                return;
            case 20:
                return;
            case 21:
                return;
            case 22:
                return;
            case 23:
                return;
            case 24:
                return;
            default:
        }
        // The world is not drawn when the saved interrupt state is stage loading, the ending or
        // stage clear.
        if (stateBeforeInterrupt == 5 || stateBeforeInterrupt == 14 || stateBeforeInterrupt == 4) ;
        else {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);

            MapCamera.drawMap(g);
            GameObject.renderBackground(g);
            GameObject.renderPlayer(g);
            GameObject.renderOverlay(g);
            MapCamera.drawForeground(g);
            GameObject.sonic.drawWorldLayer(g);
            GameObject.renderForeground(g);
            EffectPool.drawAll(g);
            MapCamera.drawLetterbox(g);
        }
        // The HUD and top bar are hidden during the intro.
        if (state == 15 || state == 16 || state == 17) ;
        else {
            Sonic.drawHud(g);
            renderTopBar(g);
        }
        if (state == 1) {
            renderFadeIn(g);
            Sonic.drawPauseMenu(g);
        }
        if (state == 25) {
            renderFadeIn(g);
            drawSelectMenu(g);
        }
        if (state == 26) {
            renderFadeIn(g);
            drawSaveMenu(g);
        }
        // Intro layers are drawn over the world in back-to-front order, using the positions
        // `update` stepped.
        if (state == 15 || state == 16 || state == 17) {
            renderFadeIn(g);
            drawStripes(g, layerPos[0][0], layerPos[0][1]);
            drawBackground(g, layerPos[1][0], layerPos[1][1]);
            drawScrollingBand(g, StageManager.getStageIndex(), layerPos[2][0], layerPos[2][1]);
            drawMark(g, layerPos[3][0], layerPos[3][1]);
            drawCharacter(g, StageManager.getStageIndex(), layerPos[4][0], layerPos[4][1]);
        }
        // States 8 to 10 draw the same dialog with a different message icon (83, 84 or 85).
        if (state == 8) {
            renderFadeIn(g);
            renderMenu(g, 83);
            Screen.renderOverlays(g, true, true);
        }
        if (state == 9) {
            renderFadeIn(g);
            renderMenu(g, 84);
            Screen.renderOverlays(g, true, true);
        }
        if (state == 10) {
            renderFadeIn(g);
            renderMenu(g, 85);
            Screen.renderOverlays(g, true, true);
        }
        // The card moves with `slideX` while sliding. State 12 draws it fixed at the centre during
        // the fade.
        if (state == 11) {
            Screen.drawIcon(g, iconId, slideX, (ScreenLayout.layoutHeight >> 1) - 20);
        }
        if (state == 12) {
            renderFadeIn(g);
            Screen.drawIcon(g, iconId, ScreenLayout.layoutWidth >> 1, (ScreenLayout.layoutHeight >> 1) - 20);
        }
        if (state == 4)
            Sonic.drawTransition(g);
    }

    /**
     * Draws nothing while the pause menu, a dialog or the select menus are open, or while an
     * off-screen timer runs. The fill image appears under the same conditions that let soft-left
     * open the select menu in `update`.
     */
    private void renderTopBar(GraphicsContext g) {
        if (state != 1 && state != 10 && state != 8 && state != 9 && state != 25) {
            if (state == 26) ;
            else if (!StageManager.isOffScreenTimerActive()) {
                Screen.renderPauseSoftkey(g);
                if (state == 25 || state == 26 || state == 1 || state == 6 || state == 7 || state == 8 || state == 9 || state == 10)
                    ;
                else if (Screen.isSkipping() && GameObject.gameMode == 0 && !GameObject.sonic.finished)
                    g.drawImageRegion(Screen.fillImage, 0, Screen.fillWidth, Screen.fillHeight, Screen.fillWidth, Sprite.TRANS_NONE, tipX, tipY, 36);
            }
        }
    }

    /**
     * Releases the ending animators and all game objects and restores input mask A. Afterwards
     * `birdAnims` is null, and `initEnding` writes into that array.
     */
    public final void onLeave() {
        InputMask.useMaskSetA();
        loadingImage = null;

        this.planeAnim = null;
        this.cloudAnim = null;
        for (int i = 0; i < this.birdAnims.length; i++) {
            this.birdAnims[i] = null;
        }
        this.birdAnims = null;

        GameObject.unloadAll();
        System.gc();
    }

    /**
     * Loads the loading image and the tips only if not already loaded. It clears `tipLines` so
     * each entry shows a newly picked tip.
     */
    public final void onEnter() {
        InputMask.useMaskSetB();
        if (loadingImage == null) {
            try {
                loadingImage = Image.load("/title/loading.png");
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        if (tips == null)
            tips = TrigTable.readLines("/tips");
        tipLines = null;
    }

    /**
     * Picks the five-action list when skipping is allowed, and the four-action list otherwise.
     */
    public static void chooseMenuOrder() {
        menuOrder = Screen.isSkipping() ? menuOrderAll : menuOrderShort;
    }

    /**
     * The row count matches the menu: 5 or 4 in story mode, following `menuOrder`, and 6 in game
     * mode 1. Up and down wrap. For example, with 5 rows, index 0 minus one plus 5, modulo 5,
     * gives 4. Confirm is fire or soft-left. Story mode maps the row through `menuOrder`, while
     * mode 1 uses the row directly. `selectedIndex` is preset before each dialog.
     */
    private void handleMenuInput() {
        boolean left = false;
        boolean right = false;
        if (GameObject.gameMode == 0)
            Sonic.menuRowCount = Screen.isSkipping() ? 4 + 1 : 4;
        else if (GameObject.gameMode == 1) {
            Sonic.menuRowCount = 4 + 2;
        }
        left = InputMask.isPressed(InputMask.jumpMask);
        right = InputMask.isPressed(InputMask.downMask);

        if (left) {
            Sonic.menuIndex--;
            Sonic.menuIndex += Sonic.menuRowCount;
            Sonic.menuIndex %= Sonic.menuRowCount;
        } else if (right) {
            Sonic.menuIndex++;
            Sonic.menuIndex %= Sonic.menuRowCount;
        } else if (InputMask.isPressed(InputMask.fireMask | InputMask.keySoftLeft)) {
            if (GameObject.gameMode == 0) {
                switch (menuOrder[Sonic.menuIndex]) {
                    case 0:
                        resumeGame();
                        break;
                    case 1:
                        state = 10;
                        selectedIndex = 1;
                        break;
                    case 2:
                        enterMenu(true);
                        break;
                    case 3:
                        enterOptions();
                        state = 7;
                        break;
                    case 4:
                        loadText();
                        state = 6;
                        break;
                    default:
                }
            } else if (GameObject.gameMode == 1) {
                switch (Sonic.menuIndex) {
                    case 0:
                        resumeGame();
                        break;
                    case 1:
                        state = 8;
                        selectedIndex = 1;
                        break;
                    case 2:
                        state = 9;
                        selectedIndex = 0;
                        break;
                    case 3:
                        state = 10;
                        selectedIndex = 1;
                        break;
                    case 4:
                        enterOptions();
                        state = 7;
                        selectedIndex = 0;
                        break;
                    case 5:
                        loadText();
                        state = 6;
                        selectedIndex = 0;
                        break;
                }
            }
            InputMask.releaseInput();
        }
        // The pause key resumes play from anywhere in the menu.
        if (InputMask.isPressed(2)) {
            startGame();
            InputMask.releaseInput();
        } else if (InputMask.isPressed(524288)) return;
    }

    /**
     * Unfreezes the world and fades from the pause dim back to clear. Music restarts only while
     * the goal timer runs: track 9 in a boss battle, otherwise the stage track.
     */
    private void startGame() {
        state = 0;
        GameObject.frozen = false;
        Screen.setFadeTarget(102, 0);
        if (!StageManager.isGoalTimerDone()) {
            if (GameObject.bossBattle)
                SoundManager.getInstance().playMusic(9, true);
            else SoundManager.getInstance().playMusic(StageManager.getStageBgm(), true);
        }
        InputMask.useMaskSetB();
    }

    /**
     * Draws the tip box first, then a tile and a row of loading images scrolling left 3 pixels per
     * call. For example, with `itemSpacing` 32 and offset 30, the next call gives 33 % 32 = 1, so
     * the images sit at -1, 31, 63 and so on. `scrollOffset` is also advanced by
     * `drawScrollingBand`.
     */
    private void drawScrollingGround(GraphicsContext g, int y) {
        drawTipBox(g, y);
        Screen.drawTile(g, 0, y);
        scrollOffset += 3;
        scrollOffset %= Screen.itemSpacing;
        int i = 0;
        while (i - scrollOffset > 0)
            i -= Screen.itemSpacing;
        for (int j = 0; j < Screen.visibleCount; j++) {
            g.drawImage(loadingImage, i + j * Screen.itemSpacing - scrollOffset, y, 3);
        }
    }

    /**
     * Frames a box centred horizontally from a quarter down the screen. On the first call it only
     * picks a random tip (`tips` must not be empty), wraps it and resets the text scroll. The text
     * is drawn from the second call on. The look animation follows the same create-then-draw
     * pattern.
     */
    private void drawTipBox(GraphicsContext g, int y) {
        Screen.drawFrame(g, (ScreenLayout.layoutWidth - ScreenLayout.barWidth - 0) >> 1, (ScreenLayout.layoutHeight >> 2) - 16, ScreenLayout.barWidth + 0, (ScreenLayout.layoutHeight >> 1) + 16);
        if (tipLines == null) {
            tipLines = TrigTable.wrapText(tips[RandomUtil.nextInRange(0, tips.length - 1)], ScreenLayout.barWidth - tipMargin);
            TrigTable.resetScroll();
        } else {
            g.setColor(0);
            TrigTable.drawText(g, "小提示", (ScreenLayout.layoutWidth - ScreenLayout.barWidth + tipMargin) >> 1, (ScreenLayout.layoutHeight >> 2) - 8 + tipYOffset, 0, 0xFFFFFF, 0x470E0A);
            TrigTable.drawTextBlock(g, tipLines, (ScreenLayout.layoutWidth - ScreenLayout.barWidth + tipMargin) >> 1, (ScreenLayout.layoutHeight >> 2) - 8 + ScreenLayout.lineHeight, ScreenLayout.barWidth - tipMargin, (ScreenLayout.layoutHeight >> 1) - ScreenLayout.lineHeight, 0xFFFFFF, 0x470E0A, 0);
        }
        if (tipAnim == null)
            tipAnim = new AnimationLoader("/animation/sonic_look").createAnimator(0, true, Sprite.TRANS_NONE);
        else {
            tipAnim.draw(g, ((ScreenLayout.layoutWidth - ScreenLayout.barWidth) >> 1) + 25, y - (Screen.rowHeight * 3) / 4);
        }
    }

    /**
     * Makes the next loading screen pick a new tip and rebuild its animation.
     */
    private void clearTip() {
        tipLines = null;
        tipAnim = null;
    }


    /**
     * Counts frames once the all-clear flag is set. Frame 1 clears the focus in mode 1, frame 2
     * plays sound 11, and frame 21 moves on. The counter keeps rising past 21, so the hand-over
     * runs once.
     */
    private void updateStageClear() {
        if (Sonic.allClearFlag) {
            clearTimer++;
            if (clearTimer == 1 && GameObject.gameMode == 1)
                GameObject.clearFocus();
            if (clearTimer == 2)
                SoundManager.getInstance().play(11);
            if (clearTimer > 20 && clearTimer == 21) {
                // Story mode advances the stage, then either flags the ending, which `update`
                // handles in state 4, or reloads through state 5. Mode 1 requests scene 3. The
                // record is saved in both cases.
                if (GameObject.gameMode == 0) { // Proceed to the next story
                    StageManager.nextStage();
                    if (StageManager.isLastStage()) Screen.endingReached = true;
                    else {
                        state = 5;
                        Screen.setFadeTarget(0xFF, 0);
                    }
                } else if (GameObject.gameMode == 1) {
                    requestScene(3);
                }
                StageManager.saveRecord();
            }
        }
    }


    /**
     * Tiles icon 121 down the screen every 32 pixels, using ceil(height / 32) copies. For example,
     * height 320 gives 351 / 32 = 10.
     */
    private static void drawStripes(GraphicsContext g, int x, int y) {
        for (int i = 0; i < (ScreenLayout.layoutHeight + 31) / 32; i++) {
            Screen.drawIcon(g, 121, x, y + 32 * i);
        }
    }

    private static void drawBackground(GraphicsContext g, int x, int y) {
        Screen.drawTileRow(g, 2, x, y);
    }

    /**
     * Repeats the stage's zone icon `columnCount` times, `listSpacing` apart. The shared
     * `scrollOffset` adds 3 pixels of leftward scroll per call on top of the layer x from the
     * intro.
     */
    private void drawScrollingBand(GraphicsContext g, int stage, int x, int y) {
        scrollOffset += 3;
        scrollOffset %= Screen.listSpacing;
        for (; scrollX - scrollOffset > 0; ) scrollX -= Screen.listSpacing;
        for (int j = 0; j < Screen.columnCount; j++) {
            Screen.drawIcon(g, StageManager.getZoneIcon(stage), scrollX + j * Screen.listSpacing - scrollOffset + x, y);
        }
    }

    private static void drawMark(GraphicsContext g, int x, int y) {
        Screen.drawIcon(g, 122, x, y);
    }

    /**
     * Draws icon 14, then icon 15 or 16 24 pixels to the right, alternating with the parity of the
     * stage index.
     */
    private static void drawCharacter(GraphicsContext g, int i, int x, int y) {
        Screen.drawIcon(g, 14, x, y);
        Screen.drawIcon(g, 15 + i % 2, x + 24, y);
    }


    /**
     * Does nothing when already interrupted or paused. The listed menu, loading, ending and clear
     * states are saved and replaced by the interrupt panel. Any other state, play included, opens
     * the pause menu just as the pause key does.
     */
    public final void onRelease() {
        if (state == 18 || state == 1) ;
        else if (state == 5 || state == 14 || state == 4 || state == 7 || state == 8 || state == 9 || state == 10 || state == 6 || state == 19 || state == 20 || state == 23 || state == 21) {
            stateBeforeInterrupt = state;
            state = 18;
            System.out.println("interrupt");
        } else {
            Sonic.resetMenu();
            state = 1;
            InputMask.useMaskSetA();
            GameObject.frozen = true;
            Screen.setFadeTarget(0, 102);
            SoundManager.getInstance().stop();
        }
    }

    /**
     * The pause key restores the saved state and fades back in. Returning to the ending restarts
     * its music, and returning to options reloads their values from `SaveRecord`.
     */
    private void resumeFromInterrupt() {
        if (InputMask.isPressed(2)) {
            state = stateBeforeInterrupt;
            stateBeforeInterrupt = -1;
            Screen.setFadeTarget(255, 0);
            InputMask.releaseInput();
            switch (state) {
                default:
                    break;
                case 14:
                    SoundManager.getInstance().playMusic(0, true);
                    break;
                case 7:
                    enterOptions();
                    break;
            }
        } else if (InputMask.isPressed(524288)) return;
    }

    private void renderInterruptPanel(GraphicsContext g) {
        renderBackground(g);
        Screen.drawFrame(g, Screen.panelX, (ScreenLayout.layoutHeight >> 1) - Constants.ITEM_HEIGHT, Screen.panelWidth, Constants.ITEM_HEIGHT << 1);
        Screen.drawIcon(g, 80, ScreenLayout.layoutWidth >> 1, ScreenLayout.layoutHeight >> 1);
        Screen.renderOverlays(g, false, true);
    }

    /**
     * Starting `optionRowY` at full height means the volume bar shows at once, and left and right
     * work on the first frame.
     */
    private void enterOptions() {
        menuIndex = 0;
        setItemCount(optionCount);
        optionValues[0] = SaveRecord.volume;
        optionValues[1] = SaveRecord.soundEffects;
        optionRowY = Constants.ITEM_HEIGHT;
    }

    /**
     * Only one direction counts per frame, in the priority up, down, held left, held right. Moving
     * between rows is skipped on the frame the pause key is pressed, since `update` leaves options
     * on that key.
     */
    private void updateOptions() {
        boolean prevOpt = false;
        boolean nextOpt = false;
        boolean decVal = false;
        boolean incVal = false;

        if (InputMask.isPressed(InputMask.jumpMask)) {
            prevOpt = true;
            nextOpt = false;
            decVal = false;
            incVal = false;
        } else if (InputMask.isPressed(InputMask.downMask)) {
            prevOpt = false;
            nextOpt = true;
            decVal = false;
            incVal = false;
        } else if (InputMask.isHeld(InputMask.leftMask)) {
            prevOpt = false;
            nextOpt = false;
            decVal = true;
            incVal = false;
        } else if (InputMask.isHeld(InputMask.rightMask)) {
            prevOpt = false;
            nextOpt = false;
            decVal = false;
            incVal = true;
        }

        if (!InputMask.isPressed(2)) {
            if (InputMask.isPressed(524288)) {
            }

            if (prevOpt) {
                this.menuIndex--;
                // Adding the row count before the modulo keeps the index non-negative when moving
                // up from row 0.
                this.menuIndex += optionCount;
                this.menuIndex %= optionCount;
            } else if (nextOpt) {
                this.menuIndex++;
                this.menuIndex += optionCount;
                this.menuIndex %= optionCount;
            }
        }

        if (optionRowY == Constants.ITEM_HEIGHT && (decVal | incVal)) {
            if (decVal) {
                // Values change only on the first held frame or after the delay reaches 0. See
                // `repeatDelay`.
                if ((this.repeatDelay == 5) || (this.repeatDelay == 0)) {
                    this.optionValues[this.menuIndex]--;
                    if (this.optionValues[this.menuIndex] < 0) {
                        this.optionValues[this.menuIndex] = 0;
                    }
                }
            } else if (incVal) {
                if ((this.repeatDelay == 5) || (this.repeatDelay == 0)) {
                    this.optionValues[this.menuIndex]++;
                    // Clamped at the top of the row's table. For example, the volume stops at 10
                    // of 11 entries.
                    if (this.optionValues[this.menuIndex] >= valueTables[this.menuIndex].length) {
                        this.optionValues[this.menuIndex] = valueTables[this.menuIndex].length - 1;
                    }
                }
            }
            // The volume is written to `SaveRecord` and the sound manager on every held frame. A
            // volume of 0 also forces sound effects off in both places.
            if (optionIds[this.menuIndex] == 54) {
                SaveRecord.volume = this.optionValues[menuIndex];
                if (SaveRecord.volume == 0) {
                    SaveRecord.soundEffects = 0;
                    this.optionValues[1] = 0;
                }
                SoundManager.getInstance().setLevel(SaveRecord.volume);
                SoundManager.getInstance().setSoundEffects(SaveRecord.soundEffects);
            }

            if (this.repeatDelay > 0) {
                this.repeatDelay--;
            }
        } else {
            this.repeatDelay = 5;
        }

        // Fire cycles the value on every row except the volume row, wrapping at the table length.
        // For example, sound effects go 0, 1, 0.
        if (InputMask.isPressed(InputMask.fireMask)) {
            if (optionIds[this.menuIndex] != 54) {
                this.optionValues[this.menuIndex]++;
                this.optionValues[this.menuIndex] %= valueTables[this.menuIndex].length;
            }
            switch (optionIds[this.menuIndex]) {
                default:
                    break;
                case 54:
                    return;
                case 143:
                    // Sound effects cannot be turned on while the volume is 0.
                    if (SaveRecord.volume == 0) {
                        this.optionValues[this.menuIndex] = 0;
                    }
                    SaveRecord.soundEffects = this.optionValues[menuIndex];

                    SoundManager.getInstance().setSoundEffects(SaveRecord.soundEffects);
                    break;
            }
        }
    }

    /**
     * Rows below the first are shifted down by `optionRowY`. The label sits 32 left of centre, the
     * value 32 right, and cursor icon 113 72 left.
     */
    private void drawOptions(GraphicsContext g) {
        renderList(g, 5);
        for (int i = 0; i < optionCount; i++) {
            // label
            Screen.drawIcon(g, optionIds[i], (ScreenLayout.layoutWidth >> 1) - 32, Screen.getItemY(i, optionCount) + (i > 0 ? optionRowY : 0));
            // value
            Screen.drawIcon(g, valueTables[i][optionValues[i]], (ScreenLayout.layoutWidth >> 1) + 32, Screen.getItemY(i, optionCount) + (i > 0 ? optionRowY : 0));

            if (i == this.menuIndex) {
                Screen.drawIcon(g, 113, (ScreenLayout.layoutWidth >> 1) - 72, Screen.getItemY(i, optionCount) + (i > 0 ? optionRowY : 0));
            }
        }

        // `optionRowY` is eased here in the draw pass, toward `ITEM_HEIGHT` on the volume row and
        // toward 0 elsewhere. `updateOptions` therefore unlocks left and right only once the gap
        // has fully opened.
        if (optionIds[menuIndex] == 54)
            optionRowY = TrigTable.approach(optionRowY, Constants.ITEM_HEIGHT, 1, 3, 2);
        else optionRowY = TrigTable.approach(optionRowY, 0, 1, 3, 2);
        if (optionRowY != 0) {
            g.setColor(0);
            // Ten bar segments are drawn at row 1's unshifted y, inside the opened gap. Segment i
            // uses the first frame if i is below the volume and the second otherwise. Segments
            // overlap by `scaleSize(1)` pixels, and end caps are drawn 4 pixels outside each end.
            if (optionRowY == Constants.ITEM_HEIGHT) {
                int v = SaveRecord.volume;
                for (int i = 0; i < 10; i++) {
                    g.drawImageRegion(Screen.volumeImage, i < v ? Screen.volumeSegmentWidth * 0 : Screen.volumeSegmentWidth * 1, 0, Screen.volumeSegmentWidth, TrigTable.scaleSize(Screen.volumeImage.getHeight()), Sprite.TRANS_NONE, Screen.volumeX + (Screen.volumeSegmentWidth - TrigTable.scaleSize(1)) * i, Screen.getItemY(1, optionCount), 0x6);
                }
                g.drawImageRegion(Screen.volumeImage, Screen.volumeSegmentWidth * 2 + Screen.volumeCapWidth, 0, Screen.volumeCapWidth, TrigTable.scaleSize(Screen.volumeImage.getHeight()), Sprite.TRANS_NONE, Screen.volumeX - 4, Screen.getItemY(1, optionCount), 0xA);
                g.drawImageRegion(Screen.volumeImage, Screen.volumeSegmentWidth * 2, 0, Screen.volumeCapWidth, TrigTable.scaleSize(Screen.volumeImage.getHeight()), Sprite.TRANS_NONE, Screen.volumeX + 10 * (Screen.volumeSegmentWidth - TrigTable.scaleSize(1)) + 1 + 4, Screen.getItemY(1, optionCount), 0x6);
            }
        }
    }

    /**
     * Switches to state 22 after resetting the text scroll and input. It resets the row only when
     * asked.
     */
    private void enterMenu(boolean resetIndex) {
        if (resetIndex) {
            Sonic.menuIndex = 0;
        }
        state = 22;
        TrigTable.resetScroll();
        InputMask.releaseInput();
    }

    /**
     * Row y is `layoutHeight / 2 + menuY + 10 + ITEM_HEIGHT * 1.5 + ITEM_HEIGHT * row`. Each item
     * icon uses the sheet's top row when its count is nonzero and `isUnlocked` is false, and the
     * second row otherwise.
     */
    private void drawSelectMenu(GraphicsContext g) {
        Screen.drawFrame(g, (ScreenLayout.layoutWidth >> 1) + Sonic.menuX - shakeX, (ScreenLayout.layoutHeight >> 1) + Sonic.menuY, Sonic.menuWidth + shakeX * 2, Sonic.menuHeight);
        g.drawImageRegion(Screen.fillImage, 0, Screen.fillWidth, Screen.fillHeight, Screen.fillWidth, Sprite.TRANS_NONE, ScreenLayout.layoutWidth >> 1, (ScreenLayout.layoutHeight >> 1) + Sonic.menuY + ScreenLayout.lineHeight - 0, 0x3);
        Screen.drawIcon(g, 119, (ScreenLayout.layoutWidth >> 1), (ScreenLayout.layoutHeight >> 1) + Sonic.menuY + 10 + (Constants.ITEM_HEIGHT >> 1) + Constants.ITEM_HEIGHT + (Constants.ITEM_HEIGHT * Sonic.menuIndex));
        Screen.drawIcon(g, 113, (ScreenLayout.layoutWidth >> 1) - 56, (ScreenLayout.layoutHeight >> 1) + Sonic.menuY + 10 + (Constants.ITEM_HEIGHT >> 1) + Constants.ITEM_HEIGHT + (Constants.ITEM_HEIGHT * Sonic.menuIndex));
        for (int i = 0; i < visibleMenu.length; i++) {
            g.drawImageRegion(Screen.itemIconSheet, Screen.itemIconWidth * visibleMenu[i], Screen.buffer[visibleMenu[i]] != 0 && !isUnlocked(visibleMenu[i]) ? 0 : Screen.itemIconHeight, Screen.itemIconWidth, Screen.itemIconHeight, Sprite.TRANS_NONE, (ScreenLayout.layoutWidth >> 1) - Screen.itemIconWidth * 2, (ScreenLayout.layoutHeight >> 1) + Sonic.menuY + 10 + (Constants.ITEM_HEIGHT >> 1) + Constants.ITEM_HEIGHT + (Constants.ITEM_HEIGHT * i), 0x6);
            g.setColor(0);
            TrigTable.drawText(g, "×", ScreenLayout.layoutWidth >> 1, (ScreenLayout.layoutHeight >> 1) + Sonic.menuY + 10 + (Constants.ITEM_HEIGHT >> 1) + Constants.ITEM_HEIGHT + (Constants.ITEM_HEIGHT * i) - ScreenLayout.halfLineHeight, 0x11, 0xFFFFFF, 0x470E0A);
            TrigTable.drawText(g, "" + Screen.buffer[visibleMenu[i]], (ScreenLayout.layoutWidth >> 1) + Screen.itemIconWidth * 2, (ScreenLayout.layoutHeight >> 1) + Sonic.menuY + 10 + (Constants.ITEM_HEIGHT >> 1) + Constants.ITEM_HEIGHT + (Constants.ITEM_HEIGHT * i) - ScreenLayout.halfLineHeight, 0x18, 0xFFFFFF, 0x470E0A);
        }
        // When the selected item's count is 0, the text panel moves toward `Screen.cursorIndex`.
        // Otherwise it eases out toward `screenBottom`.
        if (Screen.buffer[visibleMenu[Sonic.menuIndex]] == 0)
            slidingPanelY = TrigTable.approach(slidingPanelY, Screen.cursorIndex, 1, 3);
        else slidingPanelY = TrigTable.easeOut(slidingPanelY, Screen.cursorIndex, Screen.screenBottom, 1, 3);
        Screen.drawFrame(g, Screen.menuOffsetX, slidingPanelY, Screen.menuWidth, Screen.frameHeight);
        for (int i = 0; i < Screen.languageTexts.length; i++) {
            TrigTable.drawText(g, Screen.languageTexts[i], ScreenLayout.layoutWidth >> 1, slidingPanelY + 10 + i * ScreenLayout.lineHeight, 0x11, 0xFFFFFF, 0x470E0A);
        }

        Screen.renderOverlays(g, true, true);
    }

    /**
     * Maps an item id to the player flag that `drawSelectMenu` checks. Ids 1 and 2 share the
     * shield-or-magnet check, and unknown ids give false.
     */
    private static boolean isUnlocked(int menuIndex) {
        switch (menuIndex) {
            case 0:
                return Sonic.isSpeedBoostActive();
            case 1:
            case 2:
                return Sonic.hasShieldOrMagnet();
            case 3:
                return Sonic.isInvincible();
            default:
                return false;
        }
    }

    /**
     * The message text is `optionsTexts` at 20 plus the selected row's item id. For example, row 2
     * shows item 3, which is text 23.
     */
    private void drawSaveMenu(GraphicsContext g) {
        renderMessage(g, Screen.optionsTexts[20 + visibleMenu[Sonic.menuIndex]]);
        Screen.renderOverlays(g, true, true);
    }

    private void resumeGame() {
        startGame();
        InputMask.releaseInput();
    }

    /**
     * Starts the game-over card straight away, with the same slide-in start as a lost life, and
     * plays the game-over track once.
     */
    private void startGameOver() {
        Screen.gameOver = true;
        state = 11;
        iconId = 78;
        SoundManager.getInstance().stop();
        SoundManager.getInstance().playMusic(6, false);
        slideX = ScreenLayout.layoutWidth + 30;
    }

    /**
     * State 21 has no update work and draws nothing, so the screen only waits for `flushScene` to
     * switch to scene 5.
     */
    private void startLevelSelect() {
        state = 21;
        requestScene(5);
        Screen.setFadeTarget(255, 0);
    }

    // switches to the scene queued by requestScene once the fade has finished
    private void flushScene() {
        // `overlayVisible` serves as the pending-switch flag set by `requestScene`. The switch
        // happens only after the fade to black completes.
        if (Screen.overlayVisible && Screen.isFadeComplete()) {
            Screen.setScene(pendingSceneId);
            Screen.setFadeTarget(255, 0);
        }
    }

    /**
     * While a switch is pending, later requests are ignored, so the first scene requested wins.
     */
    private void requestScene(int sceneToken) {
        if (Screen.overlayVisible) {
        } else {
            Screen.overlayVisible = true;
            Screen.setFadeTarget(0, 255);
            pendingSceneId = sceneToken;
        }
    }

    /**
     * All ten birds are created from one loader. The ending starts in phase 0 with a 20-frame
     * wait, the plane off to the right, the birds placed and the credits reset.
     */
    private void initEnding() {
        this.planeAnim = new AnimationLoader("/animation/ending_plane").createAnimator();
        this.cloudAnim = new AnimationLoader("/animation/ending_cloud").createAnimator();
        AnimationLoader al = new AnimationLoader("/animation/ending_bird");
        for (int i = 0; i < 10; i++) {
            this.birdAnims[i] = al.createAnimator();
        }
        this.endPhase = 0;
        this.cloudSpawnTimer = 0;
        this.endTimer = 20;
        resetPlane();
        initBirds();
        initCredits();

        SoundManager.getInstance().playMusic(0, true);
    }

    /**
     * The bird wave and the clouds animate in every phase, and only the phase logic changes.
     */
    private void updateEnding() {
        if (this.endTimer > 0) {
            this.endTimer--;
        }
        updateBirdsPhase();
        advanceSky();
        switch (this.endPhase) {
            case 0:
                if (this.endTimer == 0) {
                    this.endPhase = 1;
                }
                break;
            case 1:
                movePlane();
                // `movePlane` clamps x to exactly the centre, so this equality is reached. For
                // example, width 240 starts at 300 and arrives after 90 frames.
                if (this.planeX == ScreenLayout.layoutWidth >> 1) {
                    this.endPhase = 2;
                }
                break;
            case 2:
                if (moveBirds()) {
                    this.endPhase = 3;
                }
                break;
            // Heading phase. `creditPause` is 0 on entry, so icon 79 moves in at once from the
            // left to the centre. It waits 45 frames, eases out to the right, and the x is reset
            // to the left for the first credit.
            case 3:
                if (this.creditPause > 0) {
                    this.creditPause--;
                }
                if (this.creditPause == 0) {
                    this.creditHolding = true;
                }
                if (this.creditHolding) {
                    if (this.creditEntering) {
                        this.creditScrollX = TrigTable.easeOut(this.creditScrollX, ScreenLayout.layoutWidth >> 1, ScreenLayout.layoutWidth * 3 >> 1, 1, 3);
                        if (this.creditScrollX == ScreenLayout.layoutWidth * 3 >> 1) {
                            this.creditEntering = false;
                            this.creditScrollX = -ScreenLayout.layoutWidth >> 1;
                            this.endPhase = 4;
                        }
                    } else {
                        this.creditScrollX = TrigTable.approach(this.creditScrollX, ScreenLayout.layoutWidth >> 1, 1, 3);
                        if (this.creditScrollX == ScreenLayout.layoutWidth >> 1) {
                            this.creditEntering = true;
                            this.creditPause = 45;
                            this.creditHolding = false;
                        }
                    }
                }
                break;
            case 4: {
                updateCredits();
                // Ends only when the last entry has stopped in the centre and its pause has run
                // out. `updateCredits` never moves the last entry away.
                if ((!this.creditHolding) && (this.creditPause == 0) && (this.creditIndex >= TitleScreen3.creditLines.length - 1))
                    this.endPhase = 5;
            }
            break;
            case 5:
                // Soft-left or fire stops the music and queues scene 4.
                if (InputMask.isPressed(InputMask.keySoftLeft | InputMask.fireMask)) {
                    SoundManager.getInstance().stop();
                    requestScene(4);
                }
                break;
        }
    }

    /**
     * Draw order gives depth: sky fill, clouds, far birds, plane, near birds, then the phase's
     * text.
     */
    private void drawEnding(GraphicsContext g) {
        g.setColor(35064);
        g.fillRect(0, 0, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);

        drawClouds(g);
        drawFarBirds(g);
        drawPlane(g);
        drawNearBirds(g);

        switch (this.endPhase) {
            default:
                break;
            case 3: {
                Screen.drawIcon(g, 79, creditScrollX, creditTopY);
                break;
            }
            case 4: {
                drawCredits(g);
                break;
            }
            case 5: {
                drawCredits(g);
                Screen.renderOverlays(g, true, false);
                break;
            }
        }
    }

    /**
     * Moves each active cloud right at its type's speed and frees it past `width + 75`. A free
     * slot spawns a cloud only when the spawn timer is 0. The timer is reloaded to 8 to 20 on each
     * spawn, so at most one cloud spawns per call.
     */
    private void advanceSky() {
        if (this.cloudSpawnTimer > 0) {
            this.cloudSpawnTimer--;
        }
        for (int i = 0; i < 10; i++) {
            if (this.cloudState[i][0] != 0) {
                this.cloudState[i][1] += scrollSteps[this.cloudState[i][0] - 1];
                if (this.cloudState[i][1] >= ScreenLayout.layoutWidth + 75) {
                    this.cloudState[i][0] = 0;
                }
            }
            if ((this.cloudState[i][0] == 0) && (this.cloudSpawnTimer == 0)) {
                this.cloudState[i][0] = RandomUtil.nextInRange(1, 3);
                this.cloudState[i][1] = 0;
                this.cloudState[i][2] = RandomUtil.nextInRange(20, ScreenLayout.layoutHeight - 40);
                this.cloudSpawnTimer = RandomUtil.nextInRange(8, 20);
            }
        }
    }

    private void drawClouds(GraphicsContext g) {
        for (int i = 0; i < 10; i++) {
            if (this.cloudState[i][0] != 0) {
                // The animation index is the cloud type minus one, matching `scrollSteps`.
                this.cloudAnim.setAnimation(this.cloudState[i][0] - 1);
                this.cloudAnim.draw(g, this.cloudState[i][1], this.cloudState[i][2]);
            }
        }
    }

    private void resetPlane() {
        // The plane starts 60 pixels beyond the right edge at four fifths of the height.
        this.planeX = ScreenLayout.layoutWidth + 60;
        this.planeY = ScreenLayout.layoutHeight * 4 / 5;
    }

    private void movePlane() {
        this.planeX -= 2;
        if (this.planeX < ScreenLayout.layoutWidth >> 1) {
            this.planeX = ScreenLayout.layoutWidth >> 1;
        }
    }

    private void drawPlane(GraphicsContext g) {
        this.planeAnim.draw(g, this.planeX, this.planeY + computeWave(0));
    }

    /**
     * Far birds 0 to 4 sit 50 down to 10 pixels right of `birdX`, from 80 to 40 pixels above the
     * plane. Near birds 5 to 9 sit 14 to 70 pixels right, from 1 above to 55 below the plane. Each
     * bird gets a random wave phase so they bob out of step.
     */
    private void initBirds() {
        for (int i = 4; i >= 0; i--) {
            this.birdState[i][1] = (this.planeY - 10 * (5 - i) - 30);
            this.birdState[i][0] = (10 * (5 - i));
            this.birdState[i][2] = RandomUtil.nextInt(360);
        }
        for (int i = 5; i < 10; i++) {
            this.birdState[i][1] = (this.planeY - 14 * (4 - i) - 15);
            this.birdState[i][0] = (-14 * (4 - i));
            this.birdState[i][2] = RandomUtil.nextInt(360);
        }
        this.birdX = (ScreenLayout.layoutWidth + 30);
    }

    /**
     * The flock slides left 2 pixels per frame and stops 30 pixels right of centre. From then on
     * it returns true every call.
     */
    private boolean moveBirds() {
        this.birdX -= 2;
        if (this.birdX < (ScreenLayout.layoutWidth >> 1) + 30) {
            this.birdX = ((ScreenLayout.layoutWidth >> 1) + 30);
            return true;
        }
        return false;
    }

    private void drawFarBirds(GraphicsContext g) {
        for (int i = 0; i < 5; i++) {
            this.birdAnims[i].draw(g, this.birdX + this.birdState[i][0], this.birdState[i][1] + computeWave(this.birdState[i][2]));
        }
    }

    private void drawNearBirds(GraphicsContext g) {
        for (int i = 5; i < 10; i++) {
            this.birdAnims[i].draw(g, this.birdX + this.birdState[i][0], this.birdState[i][1] + computeWave(this.birdState[i][2]));
        }
    }

    /**
     * The angle drives the wave for the plane as well as the birds.
     */
    private void updateBirdsPhase() {
        this.skyAngle += 10;
        this.skyAngle %= 360;
    }

    /**
     * Multiplying before dividing keeps integer precision. The result is a tenth of
     * `TrigTable.sin` at `skyAngle` plus the offset.
     */
    private int computeWave(int offset) {
        return 10 * TrigTable.sin(this.skyAngle + offset) / 100;
    }

    /**
     * Credits are wrapped once per run of the program. Each ending starts at entry 0, left of the
     * screen, with a random colour index.
     */
    private void initCredits() {
        if (wrappedCredits == null) {
            wrappedCredits = new String[TitleScreen3.creditLines.length][];
            for (int i = 0; i < TitleScreen3.creditLines.length; i++) {
                wrappedCredits[i] = TrigTable.wrapText(TitleScreen3.creditLines[i], ScreenLayout.layoutWidth - 20);
            }
        }
        this.creditColorIndex = RandomUtil.nextInt(TitleScreen3.creditColors.length);
        this.creditIndex = 0;
        this.creditScrollX = -ScreenLayout.layoutWidth >> 1;
        this.creditEntering = false;
    }

    /**
     * Any key pressed during the centre pause ends it early. Once the last entry is shown,
     * `creditHolding` is no longer set, so that entry stays centred.
     */
    private void updateCredits() {
        if (this.creditPause > 0) {
            this.creditPause--;
        }
        if ((this.creditPause > 0) && (InputMask.isAnyPressed())) {
            this.creditPause = 0;
        }
        if ((this.creditPause == 0) && (this.creditIndex < TitleScreen3.creditLines.length - 1)) {
            this.creditHolding = true;
        }
        if (this.creditHolding) {
            if (this.creditEntering) {
                this.creditScrollX = TrigTable.easeOut(this.creditScrollX, ScreenLayout.layoutWidth >> 1, ScreenLayout.layoutWidth * 3 >> 1, 1, 3);
                if (this.creditScrollX == ScreenLayout.layoutWidth * 3 >> 1) {
                    this.creditEntering = false;
                    this.creditScrollX = (-ScreenLayout.layoutWidth >> 1);
                    this.creditIndex += 1;
                    // Adding between 1 and length - 1 before the modulo makes the new colour index
                    // differ from the previous one.
                    this.creditColorIndex += RandomUtil.nextInRange(1, TitleScreen3.creditColors.length - 1);
                    this.creditColorIndex %= TitleScreen3.creditColors.length;
                }
            } else {
                this.creditScrollX = TrigTable.approach(this.creditScrollX, ScreenLayout.layoutWidth >> 1, 1, 3);
                if (this.creditScrollX == ScreenLayout.layoutWidth >> 1) {
                    this.creditHolding = false;
                    this.creditEntering = true;
                    this.creditPause = 45;
                }
            }
        }
    }

    /**
     * Centres the wrapped lines on `creditTopY`, with the top clamped at 10. For example, 4 lines
     * of 16 pixels start at 91 - 32 = 59, and 12 lines would start at -5, so they start at 10.
     */
    private void drawCredits(GraphicsContext g) {
        int y = creditTopY - ((wrappedCredits[this.creditIndex].length * ScreenLayout.lineHeight) >> 1);
        if (y < 10) {
            y = 10;
        }
        for (int i = 0; i < wrappedCredits[this.creditIndex].length; i++) {
            TrigTable.drawText(g, wrappedCredits[this.creditIndex][i], this.creditScrollX, y + i * ScreenLayout.lineHeight, 0x11, 0xFFFFFF, 0);
        }
    }
}
