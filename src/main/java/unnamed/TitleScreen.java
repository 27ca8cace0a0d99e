/*
 * Runs the title sequence and the front-end menus as one integer state machine: update() moves the
 * state along from input and timers, and render() draws whatever the current state shows. The
 * intro (initTitleAnimation, updateIntro, drawTitleScene) plays in phases and ends on the
 * press-start screen, from which a curved menu opens; its actions lead to level select, options,
 * text pages, high scores and confirmation dialogs. Faded changes go through requestState, which
 * records nextState and statePending, and updateFade switches state only once the shared Screen
 * fade finishes. chooseMenus must run before any menu opens, since every return-to-menu path
 * passes menuItems to setItems and indexes menuActions with the chosen item.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Inherited menu state (selectedIndex, itemCount, currentItems, menuAnimating, chosenItem,
 * scrollOffset) is read and written directly here, so pollSelection, pollMenuInput and setItems in
 * the superclass see the same values.
 */
public final class TitleScreen
        extends Screen {
    /**
     * Tiled every 62 pixels by drawTiledBackground and drawTitleScene; onLeave drops it.
     */
    private Image backgroundImage;
    /**
     * Drawn behind the arc menu; animation 1 is restarted on menu entry and forward scrolls,
     * animation 2 on backward scrolls.
     */
    private SpriteAnimator menuAnimation;
    /**
     * Selects the branch taken by both update() and render(); the two switches must agree on every
     * value.
     */
    private int state;
    /**
     * Equal to state when no change is pending; updateFade only clears Screen.transitioning once
     * the two match and the fade is done.
     */
    private int nextState;
    /**
     * The item list used when Screen.keyHold is false; each position lines up with the same
     * position in menuActionsDefault.
     */
    private static final int[] defaultMenuItems = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * The ten-entry list used when Screen.keyHold is true; positions line up with menuActionsAlt,
     * so both tables must keep the same length and order.
     */
    private static final int[] altMenuItems = {1, 2, 152, 153, 5, 3, 4, 6, 7, 8};
    /**
     * Null until chooseMenus runs.
     */
    private static int[] menuItems;
    private static final int[] menuActionsAlt;
    private static final int[] menuActionsDefault;
    private static int[] menuActions;
    /**
     * Two-entry list for state 4: pollMenuInput returning 0 starts level select, 1 calls
     * Screen.setScene(1).
     */
    private static final int[] newOrContinueItems;
    /**
     * Number of stage rows; sizes slotOffsets and slotSpeeds and is the item count in level
     * select.
     */
    private int maxSlots = 8;
    /**
     * Set to 50 by onEnter and counted down by one per update, stopping at zero.
     */
    private int fadeTimer = 0;
    /**
     * Five sixths of the layout width, e.g. 240 gives 200; the x of every row in renderItemList.
     */
    public static final int menuX;
    private static int listItemSpacing;
    /**
     * True while the arc menu is sweeping out after a back press; renderMenuArc then eases with
     * easeOut and hides menuAnimation.
     */
    private boolean scrolling = false;
    /**
     * Degrees added to every arc item's angle; renderMenuArc moves it toward arcTarget each frame
     * and menuAnimating ends when they meet.
     */
    private int arcOffset;
    private int arcTarget;
    private static final int baseZero;
    /**
     * When set, the next completed transition fades back in only to 102 rather than 0, after which
     * updateFade clears it.
     */
    public boolean useRedFlash;
    /**
     * Set by requestState and cleared when updateFade or onRelease applies nextState.
     */
    private boolean statePending;
    /**
     * Shared by two screens: the options row (0 to menuCount - 1) and the level-select stage (0 to
     * StageManager.getMaxUnlockedStage()). Each screen's init sets it to 0.
     */
    private int selectedSlot;
    /**
     * While above zero the record panel slides in on the options screen; set to waitFrames after
     * the state 17 reset is confirmed.
     */
    private int waitTimer = 0;
    private int waitFrames = 30;
    private static final int[] menuLabelIds;
    private static final int menuCount;
    /**
     * Current index into each optionValues row, copied from SaveRecord by enterOptions; the fifth
     * entry has no optionValues row and is never drawn as a value.
     */
    private int[] slotValues = new int[TitleScreen.menuCount];
    private static final int[] difficultyValues;
    private static final int[] volumeValues;
    private static final int[] soundEffectValues;
    private static final int[] vibrationValues;
    /**
     * Rows parallel to the first four entries of menuLabelIds; a row's length is the bound used
     * for clamping and wrapping slotValues.
     */
    private static final int[][] optionValues;
    /**
     * Pixel shift applied to every options row after index 1, opening a gap for the volume bar; it
     * reaches ITEM_HEIGHT only while the row labelled 54 is selected, and left/right act only at
     * that point.
     */
    private int optionsOffset = 0;
    /**
     * Auto-repeat for held left/right. Holding left: frame 1 sees 5 and changes the value, frames
     * 2 to 5 count 4 down to 1 without change, and from frame 6 it sits at 0 and changes every
     * frame; releasing resets it to 5.
     */
    private byte repeatDelay = 5;
    /**
     * Counts frames spent in state 15.
     */
    private int finalScoresTimer = 0;
    private static SpriteAnimator topCursorAnim;
    private static SpriteAnimator bottomCursorAnim;
    /**
     * Per-row vertical offset for the level-select slide-in; with slotSpeeds doubling per row, all
     * rows land on the same frame.
     */
    private int[] slotOffsets;
    private int[] slotSpeeds;
    /**
     * Rows that fit in the list area, always even unless set to StageManager.stageCount by
     * computeVisibleRows.
     */
    private int visibleRows;
    /**
     * Index of the top visible row, kept even by updateLevelSelect so pairs of rows scroll
     * together.
     */
    private int firstVisibleRow;
    private int listTop;
    private int listBottom;
    /**
     * Current vertical scroll of the stage list in pixels; eases toward -firstVisibleRow *
     * stageRowHeight.
     */
    private int listScroll;
    /**
     * 0 while rows slide in and input only skips the slide, 1 once stages can be chosen.
     */
    private int levelSelectPhase;
    private static final int stageRowHeight;
    private int topCursorX;
    private int topCursorY;
    private int bottomCursorX;
    private int bottomCursorY;
    /**
     * Horizontal scroll of the best-time strip, kept in the range 0 to spacing - 1.
     */
    private int tileScroll;
    /**
     * State saved by onRelease before pausing, restored by updatePanel.
     */
    public int lastState;
    private Image logoImage;
    private Image sonicImage;
    private Image sonicPatchImage;
    private Image frameImage;
    private Image copyrightImage;
    /**
     * x of the logo; during the intro it is a world coordinate drawn minus backgroundScroll.
     */
    private int introX = TitleScreen.restX;
    private int introY;
    private int introSpeedX;
    /**
     * Vertical speed of the logo, raised by gravity each frame while falling.
     */
    private int introVelocity;
    private int gravity = 12;
    /**
     * 44/320 of the layout height, e.g. 33 for a 240-high layout; the y of the top frame strip and
     * the distance of the bottom strip from the bottom edge.
     */
    private static final int topBandHeight;
    private static final int halfScreenHeight;
    private int sonicImageX;
    private SpriteAnimator sonicAnim;
    /**
     * World x of sonicAnim during the intro; it is drawn at sonicScrollX - backgroundScroll.
     */
    private int sonicScrollX;
    private int sonicBaseY;
    private int sonicScrollSpeed;
    /**
     * Camera offset of the intro, subtracted from sprite positions and used to align the tiled
     * background.
     */
    private int backgroundScroll;
    private int introTimer;
    private int copyrightOffset = 0;
    /**
     * Intro phase 0 to 8 as driven by updateIntro, or 9 once the player skips it.
     */
    private byte introPhase;
    /**
     * 152/240 of the layout width, e.g. 152 on a 240-wide layout; the resting x of the logo.
     */
    private static final int restX;
    private static final int pressX;
    private static final int restY;
    /**
     * 61/320 of the layout height; the logo's y when it re-enters for the menu.
     */
    private static final int menuY;
    private static final int sonicY;
    private static final int pressY;
    /**
     * Frames of background shake left at the start of intro phase 7; the logo waits until it
     * reaches zero.
     */
    private int flashTimer = 0;
    /**
     * Index into bounceTable; advances one step per frame while the logo rests at restX, so its y
     * cycles 0, -1, -1, 0, 1, 1.
     */
    private int bounceIndex;
    private static final int[] bounceTable;

    static {
        // Unused variants of the item, action and value tables
        int[] itemsWithoutEntry3 = {1, 2, 4, 5, 6, 7, 8};
        int[] itemsWithoutEntry2 = {1, 3, 4, 5, 6, 7, 8};
        int[] altItemsWithoutEntry2 = {1, 152, 153, 5, 3, 4, 6, 7, 8};
        // Same length (ten) and order as altMenuItems, so menuActionsAlt[i] is the action for
        // altMenuItems[i].
        menuActionsAlt = new int[]{4, 6, 23, 24, 9, 7, 8, 10, 11, 12};
        // Eight actions matching defaultMenuItems position by position.
        menuActionsDefault = new int[]{4, 6, 7, 8, 9, 10, 11, 12};
        int[] actionsWithoutEntry7 = {4, 6, 8, 9, 10, 11, 12};
        int[] actionsWithoutEntry6 = {4, 7, 8, 9, 10, 11, 12};
        int[] altActionsWithoutEntry6 = {4, 23, 24, 9, 7, 8, 10, 11, 12};
        newOrContinueItems = new int[]{145, 12};
        menuX = ScreenLayout.layoutWidth * 5 / 6;
        listItemSpacing = Constants.ITEM_HEIGHT;
        baseZero = 0;
        // Option row labels; updateOptions treats 54 as the volume row, 50 as difficulty, 143 as
        // sound effects, 59 as vibration and 146 as the reset prompt.
        menuLabelIds = new int[]{50, 54, 143, 59, 146};
        int[] labelsWithoutSoundEffects = {50, 54, 59, 146};
        menuCount = menuLabelIds.length;
        difficultyValues = new int[]{51, 53};
        // Indexed by SaveRecord.volume; eleven entries let the volume run from 0 to 10, matching
        // the ten-segment bar in drawOptions.
        volumeValues = new int[]{55, 58, 58, 58, 57, 57, 57, 57, 56, 56, 56};
        int[] shortVolumeValues = {55, 144};
        soundEffectValues = new int[]{55, 144};
        vibrationValues = new int[]{60, 61};
        optionValues = new int[][]{difficultyValues, volumeValues, soundEffectValues, vibrationValues};
        int[][] tableWithoutSoundEffects = {difficultyValues, volumeValues, vibrationValues};
        stageRowHeight = 24;
        // Integer division truncates: 44 * 240 / 320 = 33.
        topBandHeight = 44 * ScreenLayout.layoutHeight / 320;
        halfScreenHeight = ScreenLayout.layoutHeight >> 1;
        // Scaled from a 240-wide design: 152 * 176 / 240 = 111 on a 176-wide layout.
        restX = 152 * ScreenLayout.layoutWidth / 240;
        pressX = restX + 0;
        restY = 168 * ScreenLayout.layoutHeight / 320;
        menuY = 61 * ScreenLayout.layoutHeight / 320;
        sonicY = 28 * ScreenLayout.layoutHeight / 320;
        pressY = 236 * ScreenLayout.layoutHeight / 320;
        bounceTable = new int[]{0, -1, -1, 0, 1, 1};
    }

    /**
     * Both tables are picked from the same Screen.keyHold value so items and actions stay aligned;
     * call it before any menu is opened.
     */
    public static void chooseMenus() {
        menuItems = Screen.keyHold ? altMenuItems : defaultMenuItems;
        menuActions = Screen.keyHold ? menuActionsAlt : menuActionsDefault;
    }

    /**
     * state keeps its default 0, so update() starts by driving TitleScreen2, and onEnter builds
     * the intro animation because the state is 0.
     */
    public TitleScreen() {
        this.introX = restX;
        this.introY = restY;
        this.sonicImageX = 0;
    }

    /**
     * Picks the starting screen from n: 2 goes to press start, 5 to level select in mode 0, 3 to
     * level select in mode 1, 4 to the final scores, anything else to state 0. The logo starts at
     * menuY except for n = 2.
     */
    public TitleScreen(int n) {
        this.introX = restX;
        this.introY = menuY;
        this.sonicImageX = 0;
        switch (n) {
            case 2: {
                this.state = 1;
                this.nextState = 1;
                this.introY = restY;
                break;
            }
            case 5: {
                this.state = 14;
                this.nextState = 14;
                // gameMode 0 here matches updateLevelSelect(0), which state 14 calls.
                this.setItemCount(this.maxSlots);
                this.initGameSelect();
                GameObject.gameMode = 0;
                break;
            }
            case 4: {
                // Run before the scores panel so StageManager starts its display again.
                StageManager.resetRevealed();
                this.state = 15;
                this.nextState = 15;
                break;
            }
            case 3: {
                this.state = 6;
                this.nextState = 6;
                // Same setup as the menu's action 6 but without StageManager.enterTimeAttack;
                // gameMode 1 matches state 6.
                this.setItemCount(this.maxSlots);
                this.initGameSelect();
                GameObject.gameMode = 1;
                break;
            }
            default: {
                break;
            }
        }
        // Every entry path starts the title music, including the ones that skip the intro.
        SoundManager.getInstance().playBgm(4);
    }

    /**
     * Drops the image references and the intro animator; state 12 calls this before System.gc()
     * when moving to the splash state. onEnter must run again before the title scene is drawn.
     */
    @Override
    public final void onLeave() {
        this.backgroundImage = null;
        this.sonicAnim = null;
        this.logoImage = null;
        this.sonicImage = null;
        this.frameImage = null;
        this.copyrightImage = null;
    }

    /**
     * Each branch draws a whole frame for its state. States 18 to 21 share the press-start drawing
     * used by state 1, with the arc menu shown only while scrolling is set.
     */
    @Override
    public final void render(GraphicsContext graphics) {
        switch (this.state) {
            case 12: {
                this.drawTiledBackground(graphics);
                this.drawTitleFrame(graphics);
                this.drawTitleSprites(graphics);
                this.renderFadeIn(graphics);
                // Icon 9 is the prompt shown over the dimmed title; pollSelection in state 12
                // answers it.
                this.renderMenu(graphics, 9);
                Screen.renderOverlays(graphics, true, true);
                break;
            }
            case 16: {
                this.drawPausePanel(graphics);
                Screen.renderOverlays(graphics, false, true);
                break;
            }
            case 13: {
                TitleScreen2.renderSplash(graphics, TrigTable.scaleSize(ScreenLayout.layoutWidth),
                                          TrigTable.scaleSize(ScreenLayout.layoutHeight));
                break;
            }
            case 0: {
                TitleScreen2.render(graphics, TrigTable.scaleSize(ScreenLayout.layoutWidth),
                                    TrigTable.scaleSize(ScreenLayout.layoutHeight));
                break;
            }
            case 17: {
                this.renderBackground(graphics);
                this.drawOptions(graphics);
                this.renderFadeIn(graphics);
                this.renderMenu(graphics, 147);
                Screen.renderOverlays(graphics, true, true);
                break;
            }
            case 10: {
                this.renderTitle(graphics);
                Screen.renderOverlays(graphics, false, true);
                break;
            }
            case 2: {
                this.drawTiledBackground(graphics);
                this.drawTitleFrame(graphics);
                this.renderMenuArc(graphics);
                this.drawTitleSprites(graphics);
                Screen.renderOverlays(graphics, true, true);
                break;
            }
            case 9: {
                this.renderBackground(graphics);
                this.drawOptions(graphics);
                Screen.renderOverlays(graphics, false, true);
                break;
            }
            case 11: {
                this.drawAbout(graphics);
                Screen.renderOverlays(graphics, false, true);
                break;
            }
            case 3: {
                this.drawTitleScene(graphics);
                break;
            }
            case 14: {
                this.drawLevelSelect(graphics, 0);
                Screen.renderOverlays(graphics, true, true);
                break;
            }
            case 6: {
                this.drawLevelSelect(graphics, 1);
                Screen.renderOverlays(graphics, true, true);
                break;
            }
            case 15: {
                this.drawPanel(graphics);
                Screen.renderOverlays(graphics, false, true);
                break;
            }
            case 7: {
                this.renderExitConfirm(graphics);
                Screen.renderOverlays(graphics, true, true);
                break;
            }
            case 18:
            case 19:
            case 20:
            case 21:
            case 1: {
                this.drawTiledBackground(graphics);
                this.drawTitleFrame(graphics);
                // Blinks the press prompt: currentTimeMillis()/500 is even for half a second, then
                // odd, so the icon shows for 500 ms and hides for 500 ms.
                if (this.state == 1 && System.currentTimeMillis() / 500L % 2L == 0L) {
                    Screen.drawIcon(graphics, 0, pressX, pressY);
                }
                if (this.scrolling) {
                    this.renderMenuArc(graphics);
                }
                this.drawTitleSprites(graphics);
                break;
            }
            // New-or-continue dialog: the item list sits over the dimmed title and the warning
            // panel moves only once the fade has finished.
            case 4: {
                this.drawTiledBackground(graphics);
                this.drawTitleFrame(graphics);
                this.drawTitleSprites(graphics);
                this.renderFadeIn(graphics);
                this.renderItemList(graphics);
                if (Screen.isFadeComplete()) {
                    // With the first item selected the panel approaches warningY; otherwise
                    // easeOut moves it back toward screenBottom.
                    if (selectedIndex == 0) {
                        Screen.slidingPanelY = TrigTable.approach(Screen.slidingPanelY, Screen.warningY, 1, 3);
                    } else {
                        Screen.slidingPanelY = TrigTable.easeOut(Screen.slidingPanelY, Screen.warningY, Screen.screenBottom, 1, 3);
                    }
                }
                Screen.drawFrame(graphics, Screen.panelX, Screen.slidingPanelY, Screen.panelWidth, Screen.warningHeight);
                for (int i = 0; i < Screen.warningLines.length; ++i) {
                    // Lines are centred on the screen and placed lineHeight apart, starting 10
                    // pixels below the panel's top.
                    TrigTable.drawText(graphics, Screen.warningLines[i], ScreenLayout.layoutWidth >> 1,
                                Screen.slidingPanelY + 10 + i * ScreenLayout.lineHeight + 0, 17, 0xFFFFFF, 0x470E0A);
                }
                Screen.renderOverlays(graphics, true, true);
                break;
            }
            case 8: {
                this.drawPanel(graphics);
                Screen.renderOverlays(graphics, false, true);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Runs one frame. updateFade goes first, so a fade that finishes this frame changes state
     * before the switch below reads it.
     */
    @Override
    public final void update() {
        if (this.fadeTimer > 0) {
            --this.fadeTimer;
        }
        this.updateFade();
        switch (this.state) {
            case 0: {
                if (InputMask.isPressed(InputMask.keySoftLeft | InputMask.fireMask)) {
                    TitleScreen2.requestStart();
                } else if (InputMask.isPressed(2)) {
                    TitleScreen2.requestBack();
                }
                // TitleScreen2.update() returns 1 to turn sound on (volume 0 becomes 5), 2 to turn
                // all sound off, and 3 to start the intro with the title music and reloaded
                // scenes.
                switch (TitleScreen2.update()) {
                    case 1: {
                        if (SaveRecord.volume == 0) {
                            SaveRecord.volume = 5;
                        }
                        SoundManager.getInstance().setLevel(SaveRecord.volume);
                        SoundManager.getInstance().setSoundEffects(SaveRecord.soundEffects);
                        break;
                    }
                    case 2: {
                        SaveRecord.volume = 0;
                        SaveRecord.soundEffects = 0;
                        SoundManager.getInstance().setLevel(SaveRecord.volume);
                        SoundManager.getInstance().setSoundEffects(SaveRecord.soundEffects);
                        break;
                    }
                    case 3: {
                        this.state = 3;
                        SoundManager.getInstance().playBgm(4);
                        Screen.reloadScenes();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 3: {
                // updateIntro returns true only after phase 8 has settled the logo and the big
                // image.
                if (this.updateIntro()) {
                    this.state = 1;
                }
                break;
            }
            case 12: {
                // pollSelection returns 1 or 400 to go back to the menu and 0 to accept; accepting
                // releases the images, stops the sound and moves to the splash state 13.
                switch (this.pollSelection()) {
                    case 1:
                    case 400: {
                        this.state = 2;
                        this.setItems(menuItems);
                        this.enterMenu();
                        break;
                    }
                    case 0: {
                        this.onLeave();
                        System.gc();
                        this.state = 13;
                        SoundManager.getInstance().stop();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 2: {
                SoundManager.getInstance();
                if (!SoundManager.isPlaying()) {
                    SoundManager.getInstance().playBgm(4);
                }
                // Slides the logo back to restX after states 18 or 19 leave it elsewhere.
                this.introX = TrigTable.approach(this.introX, restX, 1, 2);
                int choice = -1;
                // Input is read only between arc animations, so each press moves exactly one item
                // and starts an 18-degree sweep.
                if (!menuAnimating) {
                    if (InputMask.isHeld(InputMask.jumpMask)) {
                        --selectedIndex;
                        // Wraps the index: with 8 items, 0 - 1 becomes (-1 + 8) % 8 = 7.
                        selectedIndex = (selectedIndex + itemCount) % itemCount;
                        // Restarts the horizontal scroll of the selected-row icons.
                        super.scrollOffset = 0;
                        this.scrollMenuBack();
                    } else if (InputMask.isHeld(InputMask.downMask)) {
                        ++selectedIndex;
                        selectedIndex = (selectedIndex + itemCount) % itemCount;
                        super.scrollOffset = 0;
                        this.scrollMenuForward();
                    } else if (InputMask.isPressed(InputMask.fireMask | InputMask.keySoftLeft)) {
                        selectedIndex = (selectedIndex + itemCount) % itemCount;
                        choice = selectedIndex;
                    } else if (InputMask.isPressed(2)) {
                        choice = 400;
                    } else if (InputMask.isPressed(524288)) {
                    }
                }
                // Once a scroll-out has finished animating, control passes to state 20, which
                // moves the logo off screen.
                if (this.scrolling && !menuAnimating) {
                    this.scrolling = false;
                    this.state = 20;
                    this.nextState = 20;
                }
                // Every branch of this switch returns, so control never falls into case 1 below.
                switch (choice) {
                    case -1: {
                        return;
                    }
                    case 400: {
                        // Sweeps the arc out and hands over to state 20 at once; render keeps
                        // drawing the arc there while scrolling is set.
                        this.startMenuScroll();
                        this.state = 20;
                        this.nextState = 20;
                        return;
                    }
                    default: {
                        chosenItem = choice;
                        // The chosen index looks up its action: 12 and 7 open prompts handled in
                        // states 12 and 7, 4 starts a game, 6 opens time-attack level select, 8
                        // the high scores, 9 the options, 10 the pages loaded by loadText and 11
                        // the about text.
                        switch (menuActions[choice]) {
                            case 12: {
                                this.state = 12;
                                // State 12 shows its prompt over the title, dimmed to 102 instead
                                // of fading out.
                                this.setItemCountAndIndex(0, 1);
                                Screen.setFadeTarget(0, 102);
                                break;
                            }
                            case 7: {
                                this.state = 7;
                                this.setItemCountAndIndex(0, 1);
                                break;
                            }
                            case 4: {
                                GameObject.gameMode = 0;
                                if (isDisabled()) break;
                                // openSaveOrNew picks between level select and the new-or-continue
                                // dialog.
                                this.openSaveOrNew();
                                break;
                            }
                            case 6: {
                                this.requestState(6);
                                // StageManager.enterTimeAttack runs before the list is built, so
                                // computeVisibleRows and getMaxUnlockedStage see the time-attack
                                // stage data.
                                StageManager.enterTimeAttack();
                                this.setItemCount(this.maxSlots);
                                this.initGameSelect();
                                GameObject.gameMode = 1;
                                break;
                            }
                            case 8: {
                                StageManager.resetRevealed();
                                this.requestState(8);
                                break;
                            }
                            case 9: {
                                this.enterOptions();
                                this.requestState(9);
                                break;
                            }
                            case 10: {
                                this.loadText();
                                this.requestState(10);
                                break;
                            }
                            case 11: {
                                TitleScreen.loadAboutText();
                                this.requestState(11);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        return;
                    }
                }
            }
            case 1: {
                SoundManager.getInstance();
                if (!SoundManager.isPlaying()) {
                    SoundManager.getInstance().playBgm(4);
                }
                // Fire or the left soft key opens the menu with no fade; openMainMenu sends the
                // logo through state 18.
                if (InputMask.isPressed(InputMask.keySoftLeft | InputMask.fireMask)) {
                    this.openMainMenu();
                    return;
                }
                if (InputMask.isPressed(InputMask.keyFire)) {
                    return;
                }
                break;
            }
            case 4: {
                // pollMenuInput returns 400 for back, 0 for the first item and 1 for the second.
                switch (this.pollMenuInput()) {
                    case 400: {
                        // chosenItem is 0 when the dialog was opened from the menu by
                        // openSaveOrNew, so the return is instant; any other value goes through a
                        // fade.
                        if (chosenItem == 0) {
                            this.state = 2;
                        } else {
                            this.requestState(2);
                        }
                        this.setItems(menuItems);
                        this.enterMenu();
                        break;
                    }
                    case 0: {
                        this.requestState(14);
                        this.setItemCount(this.maxSlots);
                        this.initGameSelect();
                        GameObject.gameMode = 0;
                        break;
                    }
                    case 1: {
                        Screen.setScene(1);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 5: {
                Screen.setScene(1);
                break;
            }
            case 6: {
                this.updateLevelSelect(1);
                break;
            }
            case 7: {
                // 1 or 400 returns to the menu; 0 stops sound, calls TitleScreen2.openSite() and
                // disposes the screen.
                switch (this.pollSelection()) {
                    case 400:
                    case 1: {
                        this.state = 2;
                        this.setItems(menuItems);
                        this.enterMenu();
                        break;
                    }
                    case 0: {
                        SoundManager.getInstance().stop();
                        TitleScreen2.openSite();
                        Screen.disposeCurrent();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 8: {
                this.updateScores();
                break;
            }
            case 16: {
                this.updatePanel();
                break;
            }
            case 9: {
                this.updateOptions();
                break;
            }
            case 10: {
                this.updateText();
                if (InputMask.isPressed(2)) {
                    this.requestState(2);
                    this.setItems(menuItems);
                    this.enterMenu();
                    return;
                }
                if (InputMask.isPressed(524288)) {
                    return;
                }
                break;
            }
            case 11: {
                this.updateAbout();
                break;
            }
            case 13: {
                if (InputMask.isPressed(InputMask.keySoftLeft | InputMask.fireMask)) {
                    TitleScreen2.requestStart();
                } else if (InputMask.isPressed(2)) {
                    TitleScreen2.requestBack();
                }
                // updateSplash(true) returns 0 when the splash is finished; the screen is then
                // disposed.
                switch (TitleScreen2.updateSplash(true)) {
                    case 0: {
                        Screen.disposeCurrent();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 14: {
                this.updateLevelSelect(0);
                break;
            }
            case 15: {
                this.updateFinalScores();
                break;
            }
            // Back from the menu: the logo eases right toward 1.5 screen widths (360 on a 240-wide
            // layout), then reappears half a width off the left edge and state 21 brings it back
            // to restY.
            case 20: {
                this.introX = TrigTable.easeOut(this.introX, restX,
                        ScreenLayout.layoutWidth + (ScreenLayout.layoutWidth >> 1), 1, 2);
                if (this.introX == ScreenLayout.layoutWidth + (ScreenLayout.layoutWidth >> 1)) {
                    this.introX = -(ScreenLayout.layoutWidth >> 1);
                    this.state = 21;
                    this.nextState = 21;
                    this.introY = restY;
                }
                // The arc's scroll-out can still be running here; scrolling is cleared once it
                // stops animating.
                if (this.scrolling && !menuAnimating) {
                    this.scrolling = false;
                    return;
                }
                break;
            }
            // Like state 20, but after leaving the screen the logo re-enters at menuY and state 2
            // pulls it back to restX.
            case 18: {
                this.introX = TrigTable.easeOut(this.introX, restX,
                        ScreenLayout.layoutWidth + (ScreenLayout.layoutWidth >> 1), 1, 2);
                if (this.introX == ScreenLayout.layoutWidth + (ScreenLayout.layoutWidth >> 1)) {
                    this.introX = -(ScreenLayout.layoutWidth >> 1);
                    this.state = 2;
                    this.nextState = 2;
                    this.introY = menuY;
                    return;
                }
                break;
            }
            case 19: {
                this.introX = TrigTable.approach(this.introX, restX, 1, 2);
                if (this.introX == restX) {
                    this.state = 2;
                    this.nextState = 2;
                    return;
                }
                break;
            }
            // Slides the logo from the left to restX and then returns to the press-start screen.
            case 21: {
                this.introX = TrigTable.approach(this.introX, restX, 1, 2);
                if (this.introX == restX) {
                    this.state = 1;
                    this.nextState = 1;
                }
                if (this.scrolling && !menuAnimating) {
                    this.scrolling = false;
                    return;
                }
                break;
            }
            case 17: {
                switch (this.pollSelection()) {
                    // Confirming the reset clears all progress and starts the record panel slide
                    // for waitFrames frames.
                    case 0: {
                        StageManager.resetAll();
                        this.waitTimer = this.waitFrames;
                        // falls through: return to the options screen
                    }
                    case 400:
                    case 1: {
                        this.state = 9;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Loads every title image and the /help and /about text before the first frame is drawn. The
     * intro animation is set up only when starting in state 0; other entry states keep the
     * positions set by the constructor.
     */
    @Override
    public final void onEnter() {
        try {
            this.logoImage = Image.load("/title/title_logo.png");
            this.copyrightImage = Image.load("/title/title_copyright.png");
            this.sonicImage = Image.load("/title/title_sonic_big.png");
            this.sonicPatchImage = Image.load("/title/title_sonic_patch.png");
            this.frameImage = Image.load("/title/title_frame.png");
            this.backgroundImage = Image.load("/title/title_bg.png");
            Screen.pages = TrigTable.readLines("/help");
            Screen.optionsTexts = TrigTable.readLines("/about");
        }
        catch (Exception exception) {
        }
        // Built on every entry because enterMenu, scrollMenuBack and scrollMenuForward all use it.
        this.menuAnimation = new AnimationLoader("/animation/menu_bg_act").createAnimator(0, false, Sprite.TRANS_NONE);
        this.fadeTimer = 50;
        Screen.loadIconSprite();
        if (this.state == 0) {
            this.initTitleAnimation();
        }
    }

    /**
     * Clears menuAnimating because this plain list has no sweep to wait for.
     */
    private void renderItemList(GraphicsContext graphics) {
        menuAnimating = false;
        if (currentItems != null) {
            // Centres the list vertically: the subtraction happens before the shift, so with a
            // height of 320, 3 items and a spacing of 30, top = (320 - 60) >> 1 = 130 and rows sit
            // at 130, 160 and 190.
            int top = ScreenLayout.layoutHeight - (currentItems.length - 1) * listItemSpacing >> 1;
            for (int i = 0; i < currentItems.length; ++i) {
                if (selectedIndex == i) {
                    this.drawSelectedItem(graphics, currentItems[i], menuX, top + i * listItemSpacing);
                } else {
                    Screen.drawIcon(graphics, currentItems[i], menuX, top + i * listItemSpacing);
                }
            }
        }
    }

    /**
     * Sweeps the items into place: arcOffset starts at 18 degrees per item beyond the first (126
     * for 8 items) and renderMenuArc moves it toward 0. currentItems must already be set by
     * setItems.
     */
    private void enterMenu() {
        menuAnimating = true;
        this.arcOffset = 18 * (currentItems.length - 1);
        this.arcTarget = 0;
        this.menuAnimation.setAnimation(1);
        this.menuAnimation.reset();
    }

    /**
     * The reverse of enterMenu: moves from 0 toward 18 * (items - 1) using easeOut, with scrolling
     * set so the background animation is hidden.
     */
    private void startMenuScroll() {
        menuAnimating = true;
        this.scrolling = true;
        this.arcOffset = 0;
        this.arcTarget = 18 * (currentItems.length - 1);
    }

    /**
     * Advances the arc animation as part of drawing, so the sweep moves only while this state is
     * rendered, and ends menuAnimating when the offset reaches its target.
     */
    private void renderMenuArc(GraphicsContext graphics) {
        if (this.scrolling) {
            this.arcOffset = TrigTable.easeOut(this.arcOffset, 0, this.arcTarget, 1, 3);
        } else {
            this.arcOffset = TrigTable.approach(this.arcOffset, this.arcTarget, 1, 3);
        }
        if (this.arcOffset == this.arcTarget) {
            menuAnimating = false;
        }
        if (currentItems == null) {
            return;
        }
        // Starts two items before the selection, wrapped, so the selected item is slot i = 2 of
        // the six drawn.
        int first = (selectedIndex - 1 - 1 + currentItems.length) % currentItems.length;
        if (!this.scrolling) {
            this.menuAnimation.draw(graphics, 188, 159);
        }
        // Items are laid out along an arc; the angle follows the scroll offset
        for (int i = 0; i < 6; ++i) {
            int index = (first + i) % currentItems.length;
            // angle = arcOffset + 18 * i - 36. At rest (offset 0) this gives -36, -18, 0, 18, 36
            // and 54; -36 falls outside the -27 to 63 window, so five items show and the selected
            // one sits at angle 0.
            int angle = this.arcOffset - 18 + 18 * (i - 1);
            if (angle >= -27 && angle <= 63) {
                // Places the item at 51 plus cos * 137 / 100 and 159 plus sin * 137 / 100, i.e. on
                // a circle around (51, 159) whose radius scales with what TrigTable.cos and sin
                // return.
                int x = (5100 + TrigTable.cos(angle) * 137) / 100;
                int y = (15900 + TrigTable.sin(angle) * 137) / 100;
                Screen.drawIcon(graphics, currentItems[index], x, y);
            }
        }
    }

    /**
     * Called just after selectedIndex is decremented: an offset of -18 draws the items where they
     * were before the change, and renderMenuArc then moves them back to 0.
     */
    public final void scrollMenuBack() {
        this.arcOffset = -18;
        menuAnimating = true;
        this.menuAnimation.setAnimation(2);
        this.menuAnimation.reset();
    }

    /**
     * Called after selectedIndex is incremented; starting at +18 shows the old layout first, then
     * the items turn into place.
     */
    public final void scrollMenuForward() {
        this.arcOffset = 18;
        menuAnimating = true;
        this.menuAnimation.setAnimation(1);
        this.menuAnimation.reset();
    }

    /**
     * Each frame moves the tiles one pixel right and one up; the offsets cycle through 0 to 30,
     * and starting at -31 with a 62-pixel step keeps the whole layout covered.
     */
    private void drawTiledBackground(GraphicsContext graphics) {
        bgOffsetX++;
        bgOffsetY++;
        bgOffsetX %= 31;
        bgOffsetY %= 31;
        for (int x = -31 + bgOffsetX; x < ScreenLayout.layoutWidth; x += 62) {
            for (int y = -31 - bgOffsetY; y < ScreenLayout.layoutHeight; y += 62) {
                TrigTable.drawImage(graphics, this.backgroundImage, x, y, 20);
            }
        }
    }

    /**
     * Draws the highlight row, then repeats the icon across it, scrolling 3 pixels per frame
     * within one itemSpacing.
     */
    private void drawSelectedItem(GraphicsContext graphics, int icon, int x, int y) {
        Screen.drawTileRow(graphics, 1, 0, y);
        super.scrollOffset += 3;
        super.scrollOffset %= Screen.itemSpacing;
        // Steps x left by whole spacings until x - scrollOffset is at or left of the edge, so the
        // first copy starts off screen and no gap shows on the left.
        for (; x - super.scrollOffset > 0; x -= Screen.itemSpacing) {
        }
        for (int i = 0; i < Screen.visibleCount + 0; ++i) {
            Screen.drawIcon(graphics, icon, x + i * Screen.itemSpacing - super.scrollOffset, y);
        }
    }

    /**
     * Ignored while a transition is running, so the first request wins. The screen fades to 255
     * and updateFade switches the state once that fade completes.
     */
    private void requestState(int target) {
        if (!Screen.transitioning) {
            Screen.transitioning = true;
            Screen.setFadeTarget(0, 255);
            this.nextState = target;
            this.statePending = true;
        }
    }

    /**
     * Two steps: when a requested fade-out has finished, it applies nextState and starts the fade
     * back in (to 102 if useRedFlash is set, else to 0); when the state is settled and that fade
     * has also finished, the transition flags are cleared.
     */
    private void updateFade() {
        if (Screen.transitioning && this.statePending && Screen.isFadeComplete() &&
            this.state != this.nextState) {
            this.state = this.nextState;
            this.statePending = false;
            if (this.useRedFlash) {
                Screen.setFadeTarget(255, 102);
                this.useRedFlash = false;
            } else {
                Screen.setFadeTarget(255, 0);
            }
        }
        if (this.state == this.nextState && Screen.isFadeComplete()) {
            Screen.transitioning = false;
            // the fade-in after a scene change of the game screen is over too
            Screen.overlayVisible = false;
        }
    }

    /**
     * Copies the saved settings into slotValues in the same order as optionValues, so rows 0 to 3
     * show difficulty, volume, sound effects and vibration. The record panel starts at
     * screenBottom, hidden until a reset.
     */
    private void enterOptions() {
        this.selectedSlot = 0;
        this.setItemCount(menuCount);
        this.slotValues[0] = SaveRecord.hardMode;
        this.slotValues[1] = SaveRecord.volume;
        this.slotValues[2] = SaveRecord.soundEffects;
        this.slotValues[3] = SaveRecord.vibration;
        this.waitTimer = 0;
        Screen.slidingPanelY = Screen.screenBottom;
        this.optionsOffset = 0;
    }

    /**
     * Up and down act on a fresh press, left and right while held. Only one direction counts per
     * frame, in that order of priority.
     */
    private void updateOptions() {
        int moveUp = 0;
        int moveDown = 0;
        int decrease = 0;
        int increase = 0;
        if (InputMask.isPressed(InputMask.jumpMask)) {
            moveUp = 1;
            moveDown = 0;
            decrease = 0;
            increase = 0;
        } else if (InputMask.isPressed(InputMask.downMask)) {
            moveUp = 0;
            moveDown = 1;
            decrease = 0;
            increase = 0;
        } else if (InputMask.isHeld(InputMask.leftMask)) {
            moveUp = 0;
            moveDown = 0;
            decrease = 1;
            increase = 0;
        } else if (InputMask.isHeld(InputMask.rightMask)) {
            moveUp = 0;
            moveDown = 0;
            decrease = 0;
            increase = 1;
        }
        if (this.waitTimer > 0) {
            --this.waitTimer;
        }
        // Back saves the settings and returns to the menu through a fade; the up/down handling
        // below is skipped that frame.
        if (InputMask.isPressed(2)) {
            this.requestState(2);
            this.setItems(menuItems);
            this.enterMenu();
            SaveRecord.save();
        } else {
            if (InputMask.isPressed(524288)) {
            }
            if (moveUp != 0) {
                --this.selectedSlot;
                // Adding menuCount before the modulo keeps the result non-negative: row 0 minus 1
                // becomes (−1 + 5) % 5 = 4.
                this.selectedSlot += menuCount;
                this.selectedSlot %= menuCount;
            } else if (moveDown != 0) {
                ++this.selectedSlot;
                this.selectedSlot += menuCount;
                this.selectedSlot %= menuCount;
            }
        }
        // Left and right only act once the volume gap is fully open, so in practice they change
        // only the volume row.
        if (this.optionsOffset == Constants.ITEM_HEIGHT && (decrease | increase) != 0) {
            if (decrease != 0) {
                if (this.repeatDelay == 5 || this.repeatDelay == 0) {
                    --this.slotValues[this.selectedSlot];
                    if (this.slotValues[this.selectedSlot] < 0) {
                        this.slotValues[this.selectedSlot] = 0;
                    }
                }
            } else if (increase != 0 && (this.repeatDelay == 5 || this.repeatDelay == 0)) {
                ++this.slotValues[this.selectedSlot];
                // Clamps to the last index of the row, so volume stops at 10 with its eleven-entry
                // row.
                if (this.slotValues[this.selectedSlot] >= optionValues[this.selectedSlot].length) {
                    this.slotValues[this.selectedSlot] = optionValues[this.selectedSlot].length - 1;
                }
            }
            // Applies volume changes live. Raising it from 0 restarts the music; lowering it to 0
            // also turns sound effects off and clears the sound effects row (slot 2) to match.
            if (menuLabelIds[this.selectedSlot] == 54) {
                if (SaveRecord.volume == 0 && this.slotValues[this.selectedSlot] != 0) {
                    SoundManager.getInstance().setLevel(this.slotValues[this.selectedSlot]);
                    SoundManager.getInstance().setSoundEffects(SaveRecord.soundEffects);
                    SoundManager.getInstance().playBgm(4);
                }
                SaveRecord.volume = this.slotValues[this.selectedSlot];
                if (SaveRecord.volume == 0) {
                    SaveRecord.soundEffects = 0;
                    SoundManager.getInstance().stop();
                    this.slotValues[2] = 0;
                }
                SoundManager.getInstance().setLevel(SaveRecord.volume);
                SoundManager.getInstance().setSoundEffects(SaveRecord.soundEffects);
            }
            if (this.repeatDelay > 0) {
                --this.repeatDelay;
            }
        } else {
            this.repeatDelay = 5;
        }
        if (InputMask.isPressed(InputMask.fireMask)) {
            // Fire cycles through the values of any row that has one except the volume row, e.g.
            // difficulty goes 0, 1, 0. Row 4 is excluded by the length check because it has no
            // values.
            if (menuLabelIds[this.selectedSlot] != 54 && this.selectedSlot < optionValues.length) {
                ++this.slotValues[this.selectedSlot];
                this.slotValues[this.selectedSlot] %= optionValues[this.selectedSlot].length;
            }
            switch (menuLabelIds[this.selectedSlot]) {
                case 50: {
                    SaveRecord.hardMode = this.slotValues[this.selectedSlot];
                    return;
                }
                case 54: {
                    return;
                }
                case 59: {
                    SaveRecord.vibration = this.slotValues[this.selectedSlot];
                    return;
                }
                // Sound effects stay off while the volume is 0, whatever the row shows.
                case 143: {
                    if (SaveRecord.volume == 0) {
                        this.slotValues[this.selectedSlot] = 0;
                    }
                    SaveRecord.soundEffects = this.slotValues[this.selectedSlot];
                    SoundManager.getInstance().setSoundEffects(SaveRecord.soundEffects);
                    return;
                }
                // The reset prompt opens state 17 with the second item (index 1) selected and the
                // options screen dimmed behind it.
                case 146: {
                    this.state = 17;
                    this.waitTimer = 0;
                    selectedIndex = 1;
                    Screen.setFadeTarget(0, 102);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Draws the option rows, the value of each row, a marker on the selected row and, when the gap
     * is open, the volume bar. It also moves optionsOffset and the record panel, so these animate
     * only while this screen is drawn.
     */
    private void drawOptions(GraphicsContext graphics) {
        this.renderList(graphics, 5);
        for (int i = 0; i < menuCount; ++i) {
            int labelX = (ScreenLayout.layoutWidth >> 1) - 32;
            Screen.drawIcon(graphics, menuLabelIds[i], labelX,
                            Screen.getItemY(i, menuCount) + (i > 1 ? this.optionsOffset : 0));
            if (i < optionValues.length) {
                Screen.drawIcon(graphics, optionValues[i][this.slotValues[i]],
                                (ScreenLayout.layoutWidth >> 1) + 32,
                                Screen.getItemY(i, menuCount) + (i > 1 ? this.optionsOffset : 0));
            }
            if (i == this.selectedSlot) {
                Screen.drawIcon(graphics, 113, (ScreenLayout.layoutWidth >> 1) - 72,
                                Screen.getItemY(i, menuCount) + (i > 1 ? this.optionsOffset : 0));
            }
        }
        if (menuLabelIds[this.selectedSlot] == 54) {
            // Opens the gap while the volume row is selected and closes it otherwise.
            this.optionsOffset = TrigTable.approach(this.optionsOffset, Constants.ITEM_HEIGHT, 1, 3, 2);
        } else {
            this.optionsOffset = TrigTable.approach(this.optionsOffset, 0, 1, 3, 2);
        }
        if (this.optionsOffset != 0) {
            graphics.setColor(0);
            // The bar is drawn only when the gap is fully open, so it never overlaps a shifting
            // row.
            if (this.optionsOffset == Constants.ITEM_HEIGHT) {
                // Volume bar: ten segments, lit up to the current volume
                int volume = SaveRecord.volume;
                for (int i = 0; i < 10; ++i) {
                    // Lit segments take the image region starting at 0 and unlit ones the region
                    // starting at volumeSegmentWidth. Neighbouring segments overlap by one scaled
                    // pixel; with volume 5, segments 0 to 4 are lit.
                    TrigTable.drawRegion(graphics, Screen.volumeImage, i < volume ? 0 : Screen.volumeSegmentWidth, 0,
                                Screen.volumeSegmentWidth,
                                TrigTable.scaleSize(Screen.volumeImage.getHeight(), true), Sprite.TRANS_NONE,
                                Screen.volumeX + (Screen.volumeSegmentWidth - TrigTable.scaleSize(1)) * i,
                                Screen.getItemY(2, menuCount), 6);
                }
                // End caps are cut from the image after the two segment cells: the left one from 2
                // * width + capWidth, the right one from 2 * width.
                TrigTable.drawRegion(graphics, Screen.volumeImage, Screen.volumeSegmentWidth * 2 + Screen.volumeCapWidth, 0,
                            Screen.volumeCapWidth, TrigTable.scaleSize(Screen.volumeImage.getHeight(), true), Sprite.TRANS_NONE,
                            Screen.volumeX - 4, Screen.getItemY(2, menuCount), 10);
                TrigTable.drawRegion(graphics, Screen.volumeImage, Screen.volumeSegmentWidth * 2, 0,
                            Screen.volumeCapWidth, TrigTable.scaleSize(Screen.volumeImage.getHeight(), true), Sprite.TRANS_NONE,
                            Screen.volumeX + 10 * (Screen.volumeSegmentWidth - TrigTable.scaleSize(1)) + 1 + 4,
                            Screen.getItemY(2, menuCount), 6);
            }
        }
        // The record panel slides in only while waitTimer is counting after a reset, then slides
        // back to screenBottom.
        if (this.waitTimer > 0) {
            Screen.slidingPanelY = TrigTable.approach(Screen.slidingPanelY, Screen.recordY, 1, 3);
        } else {
            Screen.slidingPanelY = TrigTable.easeOut(Screen.slidingPanelY, Screen.recordY, Screen.screenBottom, 1, 3);
        }
        Screen.drawFrame(graphics, Screen.panelX, Screen.slidingPanelY, Screen.panelWidth, Screen.recordHeight);
        for (int i = 0; i < Screen.recordLines.length; ++i) {
            TrigTable.drawText(graphics, Screen.recordLines[i], ScreenLayout.layoutWidth >> 1,
                        Screen.slidingPanelY + 10 + i * ScreenLayout.lineHeight, 17, 0xFFFFFF, 0x470E0A);
        }
    }

    /**
     * Resets the scroll position and wraps the first about text to the bar width minus 20 pixels
     * of padding.
     */
    private static void loadAboutText() {
        TrigTable.resetScroll();
        Screen.textLines = TrigTable.wrapText(Screen.optionsTexts[0], ScreenLayout.barWidth - 20);
    }

    private void drawAbout(GraphicsContext graphics) {
        this.renderBackground(graphics);
        this.renderList(graphics, 7);
        Screen.drawFrame(graphics, Screen.panelX, 54, Screen.panelWidth, Screen.panelHeight);
        graphics.setColor(0);
        TrigTable.drawTextBlock(graphics, Screen.textLines, Screen.panelX + 10, 62, ScreenLayout.barWidth - 20,
                    Screen.panelHeight - 16, 0xFFFFFF, 0x470E0A, 0);
        // The up and down arrows show only when TrigTable reports that more text lies in that
        // direction.
        if (TrigTable.canScrollUp) {
            Screen.arrowUp.draw(graphics, (ScreenLayout.layoutWidth >> 1) - 22, ScreenLayout.layoutHeight - 30);
        }
        if (TrigTable.canScrollDown) {
            Screen.arrowDown.draw(graphics, (ScreenLayout.layoutWidth >> 1) + 22, ScreenLayout.layoutHeight - 30);
        }
    }

    private void updateAbout() {
        boolean down = InputMask.isHeld(InputMask.downMask);
        boolean up = InputMask.isHeld(InputMask.jumpMask);
        // Held keys let the text scroll continuously.
        TrigTable.scrollText(down, up);
        if (InputMask.isPressed(2)) {
            this.requestState(2);
            this.setItems(menuItems);
            this.enterMenu();
        } else if (InputMask.isPressed(524288)) {
            return;
        }
    }

    private void drawPausePanel(GraphicsContext graphics) {
        this.renderBackground(graphics);
        Screen.drawFrame(graphics, Screen.panelX, (ScreenLayout.layoutHeight >> 1) - Constants.ITEM_HEIGHT,
                         Screen.panelWidth, Constants.ITEM_HEIGHT << 1);
        Screen.drawIcon(graphics, 80, ScreenLayout.layoutWidth >> 1, ScreenLayout.layoutHeight >> 1);
        Screen.renderOverlays(graphics, false, true);
    }

    /**
     * Icons 111 and 112 are drawn every 32 pixels along the top and bottom edges; width / 32 + 1
     * copies reach past the right edge, e.g. 8 copies for 240 pixels.
     */
    private void drawPanel(GraphicsContext graphics) {
        this.renderBackground(graphics);
        for (int i = 0; i < ScreenLayout.layoutWidth / 32 + 1; ++i) {
            Screen.drawIcon(graphics, 111, 32 * i, 0);
            Screen.drawIcon(graphics, 112, 32 * i - 1, ScreenLayout.layoutHeight);
        }
        this.renderList(graphics, 4);
        StageManager.drawHighScores(graphics);
    }

    private void updateScores() {
        // Cleared here and set in updateFinalScores; this flag tells the two score screens apart.
        Screen.lifeLost = false;
        switch (this.pollSelection()) {
            case 400: {
                this.requestState(2);
                this.setItems(menuItems);
                this.enterMenu();
                // Leaving the scores clears the new-record mark.
                StageManager.clearNewRecord();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void updateFinalScores() {
        ++this.finalScoresTimer;
        Screen.lifeLost = true;
        switch (this.pollSelection()) {
            case 0: {
                return;
            }
            case 400: {
                this.requestState(2);
                this.setItems(menuItems);
                this.enterMenu();
                // chosenItem 0 means a later return from the new-or-continue dialog (state 4)
                // switches directly without a fade.
                chosenItem = 0;
                StageManager.clearNewRecord();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Prepares the stage list. computeVisibleRows must run before listBottom is computed because
     * it sets listTop. Row offsets start at H/2 - 72 and double per row, with speeds starting at 4
     * and also doubling, e.g. on a 320-high layout 88, 176, 352 with speeds 4, 8, 16, so every row
     * takes 22 frames and all land together.
     */
    private void initGameSelect() {
        topCursorAnim = new AnimationLoader("/animation/all_status").createAnimator(123, true, Sprite.TRANS_NONE);
        bottomCursorAnim = new AnimationLoader("/animation/all_status").createAnimator(124, true, Sprite.TRANS_NONE);
        this.visibleRows = this.computeVisibleRows();
        this.listBottom = this.listTop + this.visibleRows * stageRowHeight - (stageRowHeight >> 1);
        this.firstVisibleRow = 0;
        this.listScroll = 0;
        this.slotOffsets = new int[this.maxSlots];
        this.slotSpeeds = new int[this.maxSlots];
        this.slotOffsets[0] = (ScreenLayout.layoutHeight >> 1) - 72;
        this.slotSpeeds[0] = 4;
        for (int i = 1; i < this.maxSlots; ++i) {
            this.slotOffsets[i] = this.slotOffsets[i - 1] * 2;
            this.slotSpeeds[i] = this.slotSpeeds[i - 1] * 2;
        }
        this.levelSelectPhase = 0;
        this.selectedSlot = 0;
    }

    /**
     * mode 0 is the normal game and mode 1 time attack; both share the list drawing, and only the
     * start and back actions differ.
     */
    private void updateLevelSelect(int mode) {
        if (this.levelSelectPhase == 0) {
            // A skip key zeroes every offset; the check below then ends the slide in the same
            // frame.
            if (InputMask.isPressed(InputMask.keySoftLeft | InputMask.keyFire | InputMask.keyNum5)) {
                for (int i = 0; i < this.maxSlots; ++i) {
                    this.slotOffsets[i] = 0;
                }
            }
            // Ends the slide once row 0 would reach or pass zero; every row is snapped to 0
            // because the rows reach zero together.
            if (this.slotOffsets[0] - this.slotSpeeds[0] <= 0) {
                for (int i = 0; i < this.maxSlots; ++i) {
                    this.slotOffsets[i] = 0;
                }
                this.levelSelectPhase = 1;
            } else {
                for (int i = 0; i < this.maxSlots; ++i) {
                    this.slotOffsets[i] -= this.slotSpeeds[i];
                }
            }
        } else if (this.levelSelectPhase == 1) {
            boolean moveUp = InputMask.isPressed(InputMask.jumpMask);
            boolean moveDown = InputMask.isPressed(InputMask.downMask);
            if (moveUp) {
                --this.selectedSlot;
                // Wraps among the unlocked stages only: with getMaxUnlockedStage() of 3, moving up
                // from 0 gives 3.
                this.selectedSlot += StageManager.getMaxUnlockedStage() + 1;
                this.selectedSlot %= StageManager.getMaxUnlockedStage() + 1;
            } else if (moveDown) {
                ++this.selectedSlot;
                this.selectedSlot %= StageManager.getMaxUnlockedStage() + 1;
            }
            // Scrolls by pairs of rows. With 4 visible rows, selecting 5 gives (5 - 3 + 1) / 2 * 2
            // = 2, so rows 2 to 5 show; selecting 1 from there gives 1 / 2 * 2 = 0.
            if (this.selectedSlot < this.firstVisibleRow) {
                this.firstVisibleRow = this.selectedSlot / 2 * 2;
            }
            if (this.selectedSlot > this.firstVisibleRow + (this.visibleRows - 1)) {
                this.firstVisibleRow = (this.selectedSlot - (this.visibleRows - 1) + 1) / 2 * 2;
            }
            if (InputMask.isPressed(InputMask.fireMask | InputMask.keySoftLeft) &&
                this.selectedSlot <= StageManager.getMaxUnlockedStage()) {
                StageManager.setStageIndex(this.selectedSlot);
                Screen.setScene(1);
                // A new game (mode 0) resets the score and the checkpoint before the stage starts;
                // time attack keeps them.
                if (mode == 0) {
                    Sonic.resetScore();
                    StageManager.clearCheckpoint();
                }
            }
        }
        if (InputMask.isPressed(2)) {
            // Leaving time attack undoes StageManager.enterTimeAttack from the menu's action 6.
            if (mode == 1) {
                StageManager.leaveTimeAttack();
            }
            this.requestState(2);
            this.setItems(menuItems);
            this.enterMenu();
        } else if (InputMask.isPressed(524288)) {
            return;
        }
    }

    /**
     * Returns how many stage rows fit between the header and the bottom margin, rounded to an even
     * count (odd counts of 3 or more round down, 1 rounds up to 2), and sets listTop. If all
     * stages fit, the count becomes stageCount and the list is centred, or starts at y 72 when
     * there are 8 or more stages.
     */
    private int computeVisibleRows() {
        int rows = (ScreenLayout.layoutHeight - Constants.ITEM_HEIGHT - Screen.headerHeight - (Constants.ITEM_HEIGHT >> 1)) / stageRowHeight;
        if (rows % 2 != 0) {
            if (rows < 2) {
                ++rows;
            } else {
                --rows;
            }
        }
        if (rows > StageManager.stageCount) {
            if (StageManager.stageCount < 8) {
                // Centres the rows: the free height minus stageCount * 24 is halved (the shift
                // applies after the subtraction) and added below the header.
                this.listTop = Screen.headerHeight + (Constants.ITEM_HEIGHT >> 1) + (ScreenLayout.layoutHeight -
                                                                 Constants.ITEM_HEIGHT - Screen.headerHeight -
                                                                 (Constants.ITEM_HEIGHT >> 1) -
                                                                 StageManager.stageCount *
                                                                 stageRowHeight >> 1);
            } else {
                this.listTop = 72;
            }
            rows = StageManager.stageCount;
        } else {
            this.listTop = Screen.headerHeight + (Constants.ITEM_HEIGHT >> 1) + (stageRowHeight >> 1);
        }
        return rows;
    }

    /**
     * Draws the stage rows, their labels, the side strip, the header list and the two cursors.
     * listScroll is eased here, so the list scrolls only while it is drawn.
     */
    private void drawLevelSelect(GraphicsContext graphics, int mode) {
        this.renderBackground(graphics);
        this.listScroll = TrigTable.approach(this.listScroll, -this.firstVisibleRow * stageRowHeight, 1, 2);
        // Rows are clipped to the visible band only when not all stages fit; the clip is reset to
        // the full screen further down.
        if (this.visibleRows != StageManager.stageCount) {
            TrigTable.setClip(graphics, 0, this.listTop - (stageRowHeight >> 1), ScreenLayout.layoutWidth,
                        this.visibleRows * stageRowHeight);
        }
        // Draws rows up to the bottom of the visible window; rows above it are drawn too and then
        // clipped away.
        for (int i = 0; i < this.maxSlots && this.firstVisibleRow + this.visibleRows > i; ++i) {
            // Icon base 19 marks the selected stage, 137 a locked stage and 13 any other stage.
            if (i == this.selectedSlot && this.levelSelectPhase == 1) {
                this.drawSlotIcons(graphics, i, 19, 0, this.listScroll);
            } else if (i > StageManager.getMaxUnlockedStage()) {
                this.drawSlotIcons(graphics, i, 137, 0, this.listScroll);
            } else {
                this.drawSlotIcons(graphics, i, 13, 0, this.listScroll);
            }
        }
        // One label icon (105 + i) per pair of rows, drawn only when the pair's first stage is
        // unlocked. It follows slotOffsets of the pair's second row, so it slides in with that
        // row.
        for (int i = 0; i < 4 && i * 2 <= StageManager.getMaxUnlockedStage(); ++i) {
            Screen.drawIcon(graphics, 105 + i, 92 + Screen.listX + 0, 12 + this.listTop +
                                                                 this.slotOffsets[i * 2 + 1] +
                                                                 (stageRowHeight << 1) * i +
                                                                 this.listScroll);
        }
        TrigTable.setClip(graphics, 0, 0, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);
        if (mode == 0) {
            for (int i = 0; i < ScreenLayout.layoutHeight / 96 + 1; ++i) {
                Screen.drawIcon(graphics, 104, 0, 96 * i);
            }
            this.renderListScrolled(graphics, 1, 0);
        } else if (mode == 1) {
            for (int i = 0; i < ScreenLayout.layoutHeight / 96 + 2; ++i) {
                Screen.drawIcon(graphics, 110, 0, 96 * i);
            }
            this.renderListScrolled(graphics, 2, 0);
            if (this.levelSelectPhase == 1) {
                // The best-time strip for the selected stage sits half an ITEM_HEIGHT above the
                // bottom, and a full ITEM_HEIGHT higher on layouts that are not 240 pixels high.
                this.drawScrollingTiles(graphics, 25,
                                        ScreenLayout.layoutHeight - (Constants.ITEM_HEIGHT >> 1) -
                                        (ScreenLayout.layoutHeight == 240 ? 0 : Constants.ITEM_HEIGHT),
                                        StageManager.getBestTime(this.selectedSlot), 2, Screen.listX + 0 + 0);
            }
        }
        this.topCursorX = 48;
        this.topCursorY = this.listTop;
        this.bottomCursorX = 48;
        this.bottomCursorY = this.listBottom - (stageRowHeight >> 1);
        topCursorAnim.draw(graphics, this.topCursorX, this.topCursorY);
        bottomCursorAnim.draw(graphics, this.bottomCursorX, this.bottomCursorY);
    }

    /**
     * Draws the five icons of one stage row at the same y: listTop + 24 * row + the row's slide
     * offset + scroll. Row 3 with listTop 60, no slide and scroll -48 lands at 60 + 72 - 48 = 84.
     */
    private void drawSlotIcons(GraphicsContext graphics, int row, int iconBase, int offsetX, int scroll) {
        Screen.drawIcon(graphics, 109, Screen.listX,
                        this.listTop + stageRowHeight * row + this.slotOffsets[row] + scroll);
        Screen.drawIcon(graphics, iconBase + 2 + row % 2, 49 + Screen.listX + offsetX,
                        this.listTop + stageRowHeight * row + this.slotOffsets[row] + scroll);
        Screen.drawIcon(graphics, iconBase + 1, 26 + Screen.listX + offsetX,
                        this.listTop + stageRowHeight * row + this.slotOffsets[row] + scroll);
        Screen.drawIcon(graphics, (row >> 1) + iconBase + 2, 1 + Screen.listX + offsetX,
                        this.listTop + stageRowHeight * row + this.slotOffsets[row] + scroll);
        Screen.drawIcon(graphics, iconBase, -22 + Screen.listX + offsetX,
                        this.listTop + stageRowHeight * row + this.slotOffsets[row] + scroll);
    }

    /**
     * Scrolls copies of the icon and the time leftward by speed pixels per frame. (width + spacing
     * - 1) / spacing + 2 copies cover the screen, e.g. 5 copies for width 240 and spacing 80.
     */
    private void drawScrollingTiles(GraphicsContext graphics, int icon, int y, int time, int speed, int spacing) {
        Screen.drawTile(graphics, 0, y);
        this.tileScroll += speed;
        this.tileScroll %= spacing;
        int start;
        for (start = 0; start - this.tileScroll > 0; start -= spacing) {
        }
        int count = (ScreenLayout.layoutWidth + spacing - 1) / spacing + 2;
        for (int i = 0; i < count; ++i) {
            int x = start + i * spacing;
            Screen.drawIcon(graphics, icon, x - this.tileScroll, y);
            Sonic.drawTime(graphics, time, x - this.tileScroll + ScreenLayout.margin, y);
        }
    }

    /**
     * Pauses into state 16. A transition still pending is applied first, so lastState holds its
     * destination; pausing again while already paused changes nothing.
     */
    public final void onRelease() {
        if (this.state == 16) {
            this.state = 16;
            this.nextState = 16;
            return;
        }
        if (this.statePending && this.nextState != this.state) {
            this.state = this.nextState;
            this.statePending = false;
        }
        this.lastState = this.state;
        this.state = 16;
        this.nextState = 16;
        TitleScreen2.pauseAndRelease();
    }

    /**
     * On back, TitleScreen2 timing resumes and the saved state returns: states 0, 1 and 4
     * directly, others through a fade.
     */
    private void updatePanel() {
        if (InputMask.isPressed(2)) {
            TitleScreen2.resumeTiming();
            if (this.lastState != 0 && this.lastState != 1 && this.lastState != 4) {
                this.requestState(this.lastState);
            } else {
                this.state = this.lastState;
            }
            // Music restarts except for states 0 and 13, and for the intro (3) only once it has
            // reached phase 8.
            switch (this.lastState) {
                case 0:
                case 13: {
                    break;
                }
                case 3: {
                    if (this.introPhase != 8) break;
                    // falls through once the intro has reached its final phase
                }
                default: {
                    SoundManager.getInstance().playBgm(4);
                    break;
                }
            }
            InputMask.releaseInput();
        } else if (InputMask.isPressed(524288)) {
            return;
        }
    }

    private void initTitleAnimation() {
        this.introPhase = 0;
        this.introTimer = 10;
        this.sonicImageX = ScreenLayout.layoutWidth << 1;
        this.sonicAnim = new AnimationLoader("/title/title_sonic").createAnimator(0, true, Sprite.TRANS_MIRROR);
        this.sonicScrollX = ScreenLayout.layoutWidth << 1;
        this.sonicBaseY = ScreenLayout.layoutHeight - topBandHeight - 26;
        this.sonicScrollSpeed = -70;
        this.introX = ScreenLayout.layoutWidth >> 1;
        this.introY = 480;
        this.copyrightOffset = -ScreenLayout.layoutWidth;
    }

    /**
     * Advances the intro one frame and returns true once phase 8 has settled. The logo bounces up
     * (1), the running sprite crosses the screen (2), the logo flies off left (3), the camera
     * follows the sprite and snaps to the tile grid (4 to 6), then the logo drops in (7) and
     * slides to its rest position (8).
     */
    private boolean updateIntro() {
        if (this.introTimer > 0) {
            --this.introTimer;
        }
        switch (this.introPhase) {
            case 0: {
                if (this.introTimer == 0) {
                    // Launches the logo upward at 100 pixels per frame; gravity 12 slows it each
                    // frame.
                    this.introVelocity = -100;
                    this.introPhase = 1;
                }
                break;
            }
            case 1: {
                this.introVelocity += this.gravity;
                this.introY += this.introVelocity;
                // Bounces at mid-height, keeping 4/5 of the speed: hitting at 60 sends it back up
                // at 48.
                if (this.introVelocity > 0 && this.introY >= ScreenLayout.layoutHeight >> 1) {
                    this.introY = ScreenLayout.layoutHeight >> 1;
                    this.introVelocity = -this.introVelocity * 4 / 5;
                }
                // Stops bouncing once a rebound is slower than one frame of gravity, e.g. a hit at
                // 10 rebounds at -8, which is above -12.
                if (this.introVelocity > -this.gravity && this.introY == ScreenLayout.layoutHeight >> 1) {
                    this.introPhase = 2;
                    this.introVelocity = 0;
                }
                break;
            }
            case 2: {
                this.sonicScrollX += this.sonicScrollSpeed;
                // Unary minus binds before the shift, so the limit is (-width) >> 1, e.g. -120 for
                // a 240-wide layout.
                if (this.sonicScrollX < -ScreenLayout.layoutWidth >> 1) {
                    this.introPhase = 3;
                    this.introSpeedX = 70;
                }
                break;
            }
            case 3: {
                // The logo moves at 70, then 40, 10 and -20 per frame, then speeds up leftward by
                // 60 a frame while sinking slowly; the phase ends past (-width) << 1, e.g. -480.
                if (this.introSpeedX > 0) {
                    this.introSpeedX -= 30;
                } else {
                    this.introSpeedX -= 60;
                    this.introVelocity += 3;
                }
                this.introX += this.introSpeedX;
                this.introY += this.introVelocity;
                if (this.introX < -ScreenLayout.layoutWidth << 1) {
                    this.introPhase = 4;
                    this.sonicScrollX = -580;
                    this.introX = -460;
                    this.introY = ScreenLayout.layoutHeight - 20 - 44 - 50 - 46 +
                                  (ScreenLayout.layoutHeight == 240 ? 16 : 0);
                    this.sonicScrollSpeed = -160;
                    this.introSpeedX = -160;
                }
                break;
            }
            case 4: {
                this.sonicScrollX += this.sonicScrollSpeed;
                this.introX += this.introSpeedX;
                // The camera moves twice as fast as the sprite until it catches up to 60 pixels
                // beyond half a screen behind it, then clamps there.
                this.backgroundScroll += this.sonicScrollSpeed << 1;
                if (this.backgroundScroll < this.sonicScrollX + 60 - (ScreenLayout.layoutWidth >> 1)) {
                    this.backgroundScroll = this.sonicScrollX + 60 - (ScreenLayout.layoutWidth >> 1);
                    this.introPhase = 5;
                    this.introTimer = 20;
                }
                break;
            }
            case 5: {
                this.sonicScrollX += this.sonicScrollSpeed;
                this.introX += this.introSpeedX - 1;
                this.backgroundScroll += this.sonicScrollSpeed;
                if (this.introTimer == 0) {
                    int wrapped;
                    // Adds 620 (20 tiles of 31) until the value is non-negative so the modulo
                    // works; then the scroll is snapped to a multiple of 31. For -1000 this gives
                    // 240, 240 % 31 = 23, and the scroll becomes -1023, i.e. -33 * 31.
                    for (wrapped = this.backgroundScroll; wrapped < 0; wrapped += 620) {
                    }
                    // Align the background scroll to the tile grid
                    this.backgroundScroll -= wrapped % 31;
                    this.introPhase = 6;
                }
                break;
            }
            case 6: {
                this.sonicScrollX += this.sonicScrollSpeed;
                this.introX += this.introSpeedX;
                // Once the logo has left the camera view, everything resets for the drop-in: the
                // shake starts, the camera returns to 0 and the logo sits 240 pixels above
                // mid-screen.
                if (this.introX < this.backgroundScroll - (ScreenLayout.layoutWidth >> 1)) {
                    this.introPhase = 7;
                    this.flashTimer = 10;
                    this.introX = -120;
                    this.introY = (ScreenLayout.layoutHeight >> 1) - 240;
                    this.introSpeedX = 13;
                    this.introVelocity = 0;
                    this.backgroundScroll = 0;
                    this.sonicImageX = -ScreenLayout.layoutWidth;
                }
                break;
            }
            case 7: {
                if (this.flashTimer == 0) {
                    this.introVelocity += this.gravity;
                    this.introX += this.introSpeedX;
                    this.introY += this.introVelocity;
                    // Bounces at restY, keeping 3/5 of the speed.
                    if (this.introY > restY) {
                        this.introY = restY;
                        this.introVelocity = -this.introVelocity * 3 / 5;
                    }
                    if (this.introX > ScreenLayout.layoutWidth >> 1) {
                        this.introX = ScreenLayout.layoutWidth >> 1;
                    }
                    // The intro settles on a frame where the logo has reached centre x and a floor
                    // hit clamped it to restY; the title music starts then.
                    if (this.introX == ScreenLayout.layoutWidth >> 1 && this.introY == restY) {
                        this.introPhase = 8;
                        SoundManager.getInstance().playBgm(4);
                    }
                }
                break;
            }
            case 8: {
                this.introX = TrigTable.approach(this.introX, restX, 1, 2);
                this.sonicImageX = TrigTable.approach(this.sonicImageX, 0, 1, 2);
                if (this.introX == restX && this.sonicImageX == 0) {
                    return true;
                }
                break;
            }
            default: {
                break;
            }
        }
        // The left soft key skips straight to the final layout and fades to the press-start state;
        // phases 8 and 9 ignore it.
        if (this.introPhase != 9 && this.introPhase != 8 &&
            InputMask.isPressed(InputMask.keySoftLeft)) {
            this.introPhase = 9;
            this.requestState(1);
            this.introX = restX;
            this.introY = restY;
            this.sonicImageX = 0;
            this.backgroundScroll = 0;
            SoundManager.getInstance().playBgm(4);
        }
        return false;
    }

    /**
     * Draws the intro. The shake, the logo and the running sprite follow backgroundScroll; in
     * phase 8 the logo is drawn in screen coordinates over the big image.
     */
    private void drawTitleScene(GraphicsContext graphics) {
        int scroll = this.backgroundScroll;
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        // While flashTimer is above zero the tiles shift vertically by a random amount from
        // RandomUtil.nextInt(10), changing sign each frame.
        int shake = this.flashTimer == 0 ? 0 :
                     (this.flashTimer % 2 == 1 ? 1 : -1) * RandomUtil.nextInt(10);
        // Same wrap by 620 as in phase 5, so the remainder modulo 31 is never negative.
        for (; scroll < 0; scroll += 620) {
        }
        int offset = scroll % 31;
        for (int x = offset - 31; x < ScreenLayout.layoutWidth; x += 62) {
            for (int y = -31 + shake; y < ScreenLayout.layoutHeight; y += 62) {
                TrigTable.drawImage(graphics, this.backgroundImage, x, y, 20);
            }
        }
        for (int x = 0; x <= ScreenLayout.layoutWidth; x += TrigTable.scaleSize(this.frameImage.getWidth(), true)) {
            TrigTable.drawImage(graphics, this.frameImage, x, topBandHeight, 36);
        }
        if (this.introPhase != 9) {
            this.sonicAnim.draw(graphics, this.sonicScrollX - this.backgroundScroll, this.sonicBaseY);
            if (this.introPhase != 8) {
                TrigTable.drawImage(graphics, this.logoImage, this.introX - this.backgroundScroll,
                            this.introY, 3);
            }
        }
        for (int x = 0; x <= ScreenLayout.layoutWidth; x += TrigTable.scaleSize(this.frameImage.getWidth(), true)) {
            TrigTable.drawImage(graphics, this.frameImage, x, ScreenLayout.layoutHeight - topBandHeight, 20);
        }
        if (this.introPhase == 8) {
            TrigTable.drawImage(graphics, this.sonicImage, this.sonicImageX - this.backgroundScroll, sonicY, 20);
            TrigTable.drawImage(graphics, this.logoImage, this.introX, this.introY, 3);
        }
        // The fade-out overlay covers the intro until phase 8, and is not drawn once the intro has
        // been skipped.
        if (this.introPhase != 9 && this.introPhase != 8) {
            renderFadeOut(graphics);
        }
    }

    private void drawTitleFrame(GraphicsContext graphics) {
        for (int x = 0; x <= ScreenLayout.layoutWidth; x += TrigTable.scaleSize(this.frameImage.getWidth(), true)) {
            TrigTable.drawImage(graphics, this.frameImage, x, topBandHeight, 36);
            TrigTable.drawImage(graphics, this.frameImage, x, ScreenLayout.layoutHeight - topBandHeight, 20);
        }
        this.copyrightOffset = TrigTable.approach(this.copyrightOffset, 0, 1, 2);
        TrigTable.drawImage(graphics, this.copyrightImage, ScreenLayout.layoutWidth - 2 + this.copyrightOffset,
                    ScreenLayout.layoutHeight - topBandHeight + 4, 24);
        TrigTable.drawImage(graphics, this.sonicImage, this.sonicImageX - this.backgroundScroll, sonicY, 20);
    }

    private void drawTitleSprites(GraphicsContext graphics) {
        TrigTable.drawImage(graphics, this.sonicPatchImage,
                    this.sonicImageX - this.backgroundScroll + 66, sonicY + 224, 20);
        // The logo bobs only while it rests at restX.
        if (this.introX == restX) {
            this.advanceFrame();
        }
        TrigTable.drawImage(graphics, this.logoImage, this.introX, this.introY + this.getBounceOffset(), 3);
    }

    private void advanceFrame() {
        ++this.bounceIndex;
        this.bounceIndex %= bounceTable.length;
    }

    private int getBounceOffset() {
        return bounceTable[this.bounceIndex];
    }

    /**
     * State 18 first moves the logo off screen and then brings it back at menuY; the arc sweeps in
     * from enterMenu, starting at the first item.
     */
    private void openMainMenu() {
        this.state = 18;
        this.nextState = 18;
        this.setItems(menuItems);
        this.enterMenu();
        selectedIndex = 0;
        InputMask.releaseInput();
    }

    /**
     * With stage index 0, the level list opens directly. Otherwise the new-or-continue dialog
     * opens with its second item selected and the title dimmed behind it.
     */
    private void openSaveOrNew() {
        if (StageManager.getStageIndex() == 0) {
            this.requestState(14);
            this.setItemCount(this.maxSlots);
            this.initGameSelect();
            return;
        }
        this.state = 4;
        Screen.slidingPanelY = Screen.screenBottom;
        this.setItems(newOrContinueItems);
        selectedIndex = 1;
        Screen.setFadeTarget(0, 102);
        chosenItem = 0;
    }

    private static boolean isDisabled() {
        return false;
    }
}
