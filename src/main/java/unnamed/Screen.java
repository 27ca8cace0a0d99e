/*
 * Base class for menu screens, plus a static scene switcher and a shared drawing kit. setScene
 * calls onLeave on the old screen, builds the screen for the given id and calls onEnter. Each
 * frame, updateCurrent and renderCurrent drive that screen, printing and dropping its exceptions,
 * and a fade overlay is drawn while overlayVisible or transitioning is set. Cursor arrows, the
 * icon sprite, the fade tile and the text pages are static and shared by all screens, while
 * selection, scroll and box fields belong to each instance. updateCursor advances the arrows that
 * initResources creates through loadCursor.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public abstract class Screen implements Constants {

    private static Screen current;
    private static int currentId = -1;

    public static boolean lifeLost;
    public static boolean endingReached;
    public static boolean gameOver;
    public static boolean transitioning;
    public static boolean overlayVisible;

    public static Image volumeImage;
    public static Image skipImage;

    public static final int volumeSegmentWidth = TrigTable.scaleSize(8);
    public static final int volumeCapWidth = TrigTable.scaleSize(10);
    /**
     * This centres a bar of 10 segments that overlap by one pixel, so its width is (segment - 1) *
     * 10 + 1. A segment of 8 gives 71, and a layout width of 240 then gives (240 - 71) >> 1 = 84.
     */
    public static int volumeX = (ScreenLayout.layoutWidth - ((volumeSegmentWidth - 1) * 10 + 1)) >> 1;

    public static SpriteAnimator arrowLeft;
    public static SpriteAnimator arrowRight;
    public static SpriteAnimator arrowUp;
    public static SpriteAnimator arrowDown;
    public static AnimationLoader cursorAnimation;

    private static int fadeStartAlpha;
    private static int fadeTarget;
    private static int fadeAlpha = 0x28;
    private static int lastFadeAlpha;
    /**
     * Holds 40*40 ARGB pixels, a single tile that fadeScreen stamps across the whole screen.
     */
    private static int[] fadeBuffer = new int[1600];

    public static SpriteAnimator iconSprite;

    private final static int[] tileIds = {
        0x67, 0x66, 0x76};
    /**
     * Font height with a floor of 0x12, plus 2.
     */
    public static final int rowHeight = 2 + (ScreenLayout.fontHeight > 0x12 ? ScreenLayout.fontHeight : 0x12);
    public static final int centerX = ScreenLayout.layoutWidth >> 1;
    public static final int centerY = ScreenLayout.layoutHeight >> 1;
    private static final int menuHeight = 20 + (Constants.ITEM_HEIGHT > 32 ? Constants.ITEM_HEIGHT : 32);
    public int selectedIndex;
    public int bgOffsetX;
    public int bgOffsetY;
    private static final int bgScrollStep = TrigTable.scaleSize(1);
    public static Image bgImage;
    public int scrollOffset = 0;
    public static final int defaultRowSpacing = 80;
    /**
     * Both spacings are the larger of 80 and a fixed floor, so listSpacing is 120 and itemSpacing
     * is 80.
     */
    public static final int listSpacing = defaultRowSpacing > 120 ? defaultRowSpacing : 120;
    public static final int itemSpacing = defaultRowSpacing > 80 ? defaultRowSpacing : 80;
    public static final int columnCount = ((ScreenLayout.layoutWidth + 2 * listSpacing) / listSpacing);
    /**
     * Ceiling of layoutWidth / 80, the number of 80-pixel tiles drawTileRow needs to span the
     * width.
     */
    public static final int rowCount = ((ScreenLayout.layoutWidth + 80 - 1) / 80);
    /**
     * A ceiling of width over spacing, plus 2, so the sliding row still covers the screen partway
     * through a step: a width of 240 gives 3 + 2 = 5.
     */
    public static final int visibleCount = ((ScreenLayout.layoutWidth + itemSpacing - 1) / itemSpacing) + 2;
    public static final int listX = ScreenLayout.isLandscape
            ? 10 : ScreenLayout.layoutHeight < 220 ? 10 : 30;
    private int textPage;
    public static String[] textLines;
    private static String textLine;
    public static String[] pages;
    public static String[] helpTexts;
    /**
     * Shift binds more loosely than minus, so this is (layoutWidth - barWidth) >> 1, which centres
     * the bar.
     */
    public static final int panelX = ScreenLayout.layoutWidth - ScreenLayout.barWidth >> 1;
    public static final int panelWidth = ScreenLayout.barWidth;
    /**
     * Leaves the 54-pixel header above the panel and 30 pixels below it, where the scroll arrows
     * go.
     */
    public static final int panelHeight = ScreenLayout.layoutHeight - 54 - 30;
    // height of the scrolling header band above the text panels
    public static final int headerHeight = 54;
    public int boxWidth = panelWidth;
    public int boxHeight = 4 * Constants.ITEM_HEIGHT + 20;
    public int boxX = panelX;
    /**
     * Parsed as (layoutHeight - boxHeight) >> 1, which centres the box vertically.
     */
    public int boxY = ScreenLayout.layoutHeight - boxHeight >> 1;
    public int[] currentItems;
    public boolean menuAnimating = true;
    public int itemCount;
    public int chosenItem = 0;
    public static final int menuOffsetX
            = ScreenLayout.layoutWidth > ScreenLayout.layoutHeight ? 50 : 26;
    public static final int screenBottom = ScreenLayout.layoutHeight + 40;
    public static int slidingPanelY = screenBottom;
    public static final int menuWidth = ScreenLayout.layoutWidth - 2 * menuOffsetX;
    public static final int warningWidth = ScreenLayout.layoutWidth - 2 * (5 + menuOffsetX);
    /**
     * Wrapped once when the class loads; warningHeight adds 20 pixels of padding to the line
     * heights, and warningY pins the block to the bottom.
     */
    public static final String[] warningLines = TrigTable.wrapText("警告：开始新游戏将覆盖您当前的游戏进度", warningWidth);
    public static final int warningHeight = 20 + warningLines.length * ScreenLayout.lineHeight;
    public static final int warningY = ScreenLayout.layoutHeight - warningHeight;
    public static final String[] recordLines = TrigTable.wrapText("记录已重置！", warningWidth);
    public static final int recordHeight = 20 + recordLines.length * ScreenLayout.lineHeight;
    public static final int recordY = ScreenLayout.layoutHeight - recordHeight;
    public static String[] optionsTexts;
    public static Image volumeBg = null;
    public static int textWidth = 0;
    public static int textHeight = 0;
    public static boolean keyHold = false;
    public static int cursorIndex = screenBottom;
    public static String[] languageTexts;
    public static int itemIconWidth;
    public static int itemIconHeight;
    public static Image itemIconSheet;
    public static Image fillImage;
    public static int fillWidth;
    public static int fillHeight;
    public static int frameHeight;
    public static int unusedF;
    public static byte[] buffer = new byte[4];

    public abstract void update();

    public abstract void render(GraphicsContext g);

    public abstract void onLeave();

    public abstract void onEnter();

    public abstract void onRelease();

    /**
     * Asking for the current id again returns early, so the live screen keeps its state. Only ids
     * 0 to 5 build a screen; any other id leaves current null, and the onEnter call at the end
     * then throws.
     */
    public static void setScene(int id) {
        if (currentId == id) {
            return;
        }

        if (current != null) {
            current.onLeave();
            // Dropping the reference before System.gc() lets the old screen be collected before
            // the next one allocates.
            current = null;
            System.gc();
        }

        currentId = id;
        switch (currentId) {
            case 0:
                current = new TitleScreen();
                break;

            case 1:
                current = new TitleScreen3();
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                current = new TitleScreen(currentId);
                break;
        }
        current.onEnter();
    }

    public static void updateCurrent() {
        // Sound keeps updating even when no screen is set.
        SoundManager.getInstance().update();

        if (current == null) {
            return;
        }

        // An exception from a screen is printed and dropped, so the loop still runs on the next
        // frame.
        try {
            updateCursor();
            current.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void renderCurrent(GraphicsContext g) {
        if (current == null) {
            return;
        }

        try {
            current.render(g);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drawn after render so the fade covers the screen's own drawing.
        if (overlayVisible || transitioning) {
            current.renderFadeIn(g);
        }
    }

    /**
     * statusAnimation must exist before the icon sprite is built from it, and loadCursor must run
     * before updateCursor's first call.
     */
    public static void initResources() {
        InputMask.useMaskSetA();
        SaveRecord.statusAnimation = new AnimationLoader("/animation/all_status");
        volumeImage = Image.load("/title/volume_pane.png");
        loadCursor();
        StageManager.loadRecord();
        SaveRecord.load();
    }

    /**
     * Unlike releaseCurrent, this leaves and drops the screen and then asks the engine to exit.
     * releaseCurrent keeps the screen, calls only onRelease and stops the sound.
     */
    public static void disposeCurrent() {
        if (current != null) {
            current.onLeave();
            current = null;
        }
        GameEngine.requestExit();
    }

    public static void releaseCurrent() {
        if (current != null) {
            current.onRelease();
        }

        SoundManager.getInstance().stop();
    }

    public static void stopMusicIfPlaying() {
        if (SoundManager.getInstance().isPlaying()) {
            SoundManager.getInstance().stop();
        }
    }

    private static void loadCursor() {
        if (cursorAnimation == null) {
            cursorAnimation = new AnimationLoader("/animation/cursor_jia");
        }

        arrowLeft = cursorAnimation.createAnimator(0, true, Sprite.TRANS_NONE);
        arrowRight = cursorAnimation.createAnimator(1, true, Sprite.TRANS_NONE);
        arrowUp = cursorAnimation.createAnimator(2, true, Sprite.TRANS_NONE);
        // Up and down share animation 2; down is drawn with TRANS_MIRROR.
        arrowDown = cursorAnimation.createAnimator(2, true, Sprite.TRANS_MIRROR);

        // With manualAdvance set, frames step only through updateCursor, which runs once per
        // updateCurrent.
        arrowLeft.manualAdvance = true;
        arrowRight.manualAdvance = true;
        arrowUp.manualAdvance = true;
        arrowDown.manualAdvance = true;
    }

    public static void updateCursor() {
        arrowLeft.advance();
        arrowRight.advance();
        arrowUp.advance();
        arrowDown.advance();
    }

    public static void setFadeTarget(int startAlpha, int target) {
        fadeStartAlpha = startAlpha;
        fadeTarget = target;
        fadeAlpha = fadeStartAlpha;
        // -1 never equals a real alpha, so the next fadeScreen call rebuilds the tile.
        lastFadeAlpha = -1;
    }

    public static void fadeScreen(GraphicsContext g, int speed) {
        final int FADE_BUFFER_SIZE = 40;
        // TrigTable.approach, given the speed, steps fadeAlpha toward fadeTarget, so the fade
        // advances once per render call.
        fadeAlpha = TrigTable.approach(fadeAlpha, fadeTarget, 1, speed, 3);

        if (fadeAlpha == 0) {
            return;
        }

        // The tile is rebuilt only when alpha changes. Each pixel keeps its low 24 RGB bits and
        // takes fadeAlpha in its top byte, so alpha 0x80 on black becomes 0x80000000.
        if (lastFadeAlpha != fadeAlpha) {
            for (int x = 0; x < FADE_BUFFER_SIZE; x++) {
                for (int y = 0; y < FADE_BUFFER_SIZE; y++) {
                    fadeBuffer[x + y * FADE_BUFFER_SIZE] = (fadeAlpha
                            << 24 & 0xff000000) | (fadeBuffer[x + y * FADE_BUFFER_SIZE]
                            & 16777215);
                }
            }
            lastFadeAlpha = fadeAlpha;
        }

        // Stamps the same 40x40 tile in a grid until it covers the scaled width and height, so the
        // last row and column can run past the edge.
        for (int blockX = 0; blockX < TrigTable.scaleSize(ScreenLayout.layoutWidth); blockX += FADE_BUFFER_SIZE) {
            for (int blockY = 0; blockY < TrigTable.scaleSize(ScreenLayout.layoutHeight); blockY += FADE_BUFFER_SIZE) {
                g.drawRGBPixels(fadeBuffer,
                        0,
                        FADE_BUFFER_SIZE,
                        blockX,
                        blockY,
                        FADE_BUFFER_SIZE,
                        FADE_BUFFER_SIZE,
                        true);
            }
        }
    }

    public final void renderFadeIn(GraphicsContext g) {
        // Fading in uses speed 3, while renderFadeOut uses 6.
        fadeScreen(g, 3);
    }

    public final void renderFadeOut(GraphicsContext g) {
        fadeScreen(g, 6);
    }

    public static boolean isFadeComplete() {
        // Until setFadeTarget runs, fadeAlpha starts at 0x28 and fadeTarget at 0, so this stays
        // false until fadeScreen brings the alpha down.
        return fadeAlpha == fadeTarget;
    }

    public static void renderOverlays(GraphicsContext g, boolean leftSoftkey, boolean rightSoftkey) {
        if (leftSoftkey) {
            renderLeftSoftkey(g);
        }
        if (rightSoftkey) {
            renderRightSoftkey(g);
        }
    }

    private static void renderLeftSoftkey(GraphicsContext g) {
        // The left softkey icon is anchored at the bottom-left corner, and the right and pause
        // icons at the bottom-right.
        drawIcon(g, 92, 0, ScreenLayout.layoutHeight);
    }

    private static void renderRightSoftkey(GraphicsContext g) {
        drawIcon(g, 93, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);
    }

    public static void renderPauseSoftkey(GraphicsContext g) {
        drawIcon(g, 94, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);
    }

    public static void renderSkipKey(GraphicsContext g) {
        if (skipImage == null) {
            skipImage = Image.load("/title/softkey_skip.png");
        }
        TrigTable.drawImage(g, skipImage, 2, ScreenLayout.layoutHeight - 2, 36);
    }

    public static void loadIconSprite() {
        if (iconSprite == null) {
            iconSprite = SaveRecord.statusAnimation.createAnimator();
            iconSprite.loop = true;
        }
    }

    public static void drawIcon(GraphicsContext g, int id, int x, int y) {
        drawIconFlipped(g, id, x, y, Sprite.TRANS_NONE);
    }

    /**
     * Ids 152 and 153 skip the sprite and draw the upper and lower textWidth x textHeight halves
     * of volumeBg. Other ids set the sprite's animation and transform, and the transform is reset
     * afterwards so the next call starts unflipped.
     */
    public static void drawIconFlipped(GraphicsContext g, int id, int x, int y, int transform) {
        if (iconSprite == null) {
            loadIconSprite();
        }

        if (id == 152) {
            TrigTable.drawRegion(g, volumeBg, 0, 0, textWidth, textHeight, Sprite.TRANS_NONE, x, y, 3);
            return;
        }
        if (id == 153) {
            TrigTable.drawRegion(g, volumeBg, 0, textHeight, textWidth, textHeight, Sprite.TRANS_NONE, x, y, 3);
            return;
        }
        iconSprite.setAnimation(id);
        iconSprite.setTransform(transform);
        iconSprite.draw(g, x, y);
        iconSprite.setTransform(Sprite.TRANS_NONE);
    }

    /**
     * tileIndex picks one of the three ids in tileIds, so it must be 0 to 2.
     */
    public static void drawTileRow(GraphicsContext g, int tileIndex, int x, int y) {
        for (int i = 0; i < rowCount; i++) {
            drawIcon(g, tileIds[tileIndex], x + 80 * i, y);
        }
    }

    public static void drawTile(GraphicsContext g, int tileIndex, int y) {
        drawTileRow(g, tileIndex, 0, y);
    }

    /**
     * Pieces 115 form the top corners and 117 the bottom corners, and 116 repeats every 24 pixels
     * down both sides, with the right side mirrored. The clip keeps the side pieces within the
     * middle band: at height 100 the band is 52 tall, and the piece at y + 72 is cut off at y +
     * 76. The clip is restored to the full layout before the top corners are drawn.
     */
    public static void drawFrame(GraphicsContext g, int x, int y, int width, int height) {
        drawIcon(g, 117, x, y + height);
        drawIconFlipped(g, 117, x + width, y + height, Sprite.TRANS_MIRROR);
        if (height - 48 > 0) {
            TrigTable.setClip(g, x, y + 24, width, height - 48);
            for (int i = 0; i < height - 48; i += 24) {
                drawIcon(g, 116, x, y + 24 + i);
                drawIconFlipped(g, 116, x + width, y + 24 + i, Sprite.TRANS_MIRROR);
            }
        }
        TrigTable.setClip(g, 0, 0, ScreenLayout.layoutWidth, ScreenLayout.layoutHeight);
        drawIcon(g, 115, x, y);
        drawIconFlipped(g, 115, x + width, y, Sprite.TRANS_MIRROR);
    }

    public final int pollSelection() {
        // Fire or left softkey returns the current index, mask 2 returns 400, and left or right
        // toggles the index between 0 and 1; otherwise the result is -1.
        if (InputMask.isPressed(InputMask.fireMask | InputMask.keySoftLeft)) {
            return selectedIndex;
        }
        if (InputMask.isPressed(2)) {
            return 400;
        }
        if (InputMask.isPressed(0x80000)) {
        }

        if (InputMask.isPressed(InputMask.leftMask)) {
            selectedIndex--;
            // Adding 2 before % 2 keeps the index in 0..1: from 0, left gives -1 + 2 = 1, and 1 %
            // 2 = 1.
            selectedIndex += 2;
            selectedIndex %= 2;
        } else if (InputMask.isPressed(InputMask.rightMask)) {
            selectedIndex++;
            selectedIndex += 2;
            selectedIndex %= 2;
        }

        return -1;
    }

    public final void renderMenu(GraphicsContext g, int iconId) {
        drawIcon(g, 100, centerX, centerY);
        drawIcon(g, iconId, centerX, centerY - (Constants.ITEM_HEIGHT >> 1));
        // Markers sit 40 pixels apart: index 0 is drawn at centerX - 20 and index 1 at centerX +
        // 20.
        drawIcon(g, 101, 40 * selectedIndex + centerX - 20, centerY + (Constants.ITEM_HEIGHT >> 1));
        drawIcon(g, 10, centerX, centerY + (Constants.ITEM_HEIGHT >> 1));
    }

    public final void renderMessage(GraphicsContext g, String text) {
        drawIcon(g, 100, centerX, centerY);
        TrigTable.drawText(g, text, centerX, centerY - menuHeight + 10 + ScreenLayout.lineHeight, 17, 16777215, 4656650);
        drawIcon(g, 101, 40 * selectedIndex + centerX - 20, centerY + (Constants.ITEM_HEIGHT >> 1));
        drawIcon(g, 10, centerX, centerY + (Constants.ITEM_HEIGHT >> 1));
    }

    public final void renderBackground(GraphicsContext g) {
        if (bgImage == null) {
            bgImage = Image.load("/title/menu_bg.png");
        }

        bgOffsetX += bgScrollStep;
        bgOffsetY += bgScrollStep;
        // The offsets wrap at 24 and tiles repeat every 48 from -24, so the pattern drifts right
        // and up with no gap.
        bgOffsetX %= 24;
        bgOffsetY %= 24;
        for (int x = -24 + bgOffsetX; x < ScreenLayout.layoutWidth; x += 48) {
            for (int y = -24 - bgOffsetY; y < ScreenLayout.layoutHeight; y += 48) {
                TrigTable.drawImage(g, bgImage, x, y, 20);
            }
        }
    }

    public final void renderList(GraphicsContext g, int iconId) {
        renderScrollingRow(g, iconId, listX, itemSpacing);
    }

    public final void renderListScrolled(GraphicsContext g, int iconId, int rowSpacing) {
        int spacing = rowSpacing > 0 ? rowSpacing : itemSpacing;
        renderScrollingRow(g, iconId, listX, spacing);
    }

    /**
     * scrollOffset grows by 3 each call and wraps at spacing. Icons are drawn at i * spacing -
     * scrollOffset, so the row slides left and starts over after one spacing.
     */
    public final void renderScrollingRow(GraphicsContext g, int iconId, int y, int spacing) {
        drawTile(g, 0, y);
        scrollOffset += 3;
        scrollOffset %= spacing;

        int startX;
        for (startX = 0; startX - scrollOffset > 0; startX -= spacing) {
            ;
        }

        for (int i = 0; i < visibleCount; i++) {
            int x = startX + i * spacing - scrollOffset;
            drawIcon(g, iconId, x, y);
        }
    }

    /**
     * Starts at the first page, wraps it to barWidth - 20 and takes the title from its first line.
     */
    public final void loadText() {
        textPage = 0;
        TrigTable.resetScroll();
        textLines = TrigTable.wrapText(pages[textPage], ScreenLayout.barWidth - 20);
        textLine = TrigTable.extractTitle(textLines[0]);
    }

    public final void updateText() {
        int prevPage = textPage;

        boolean down = InputMask.isHeld(InputMask.downMask);
        // Held jump scrolls the text up and held down scrolls it down; left and right pressed
        // change the page.
        boolean up = InputMask.isHeld(InputMask.jumpMask);

        if (InputMask.isPressed(InputMask.leftMask)) {
            textPage--;
        } else if (InputMask.isPressed(InputMask.rightMask)) {
            textPage++;
        }

        TrigTable.scrollText(down, up);
        // pages must not be empty. Adding the length before the modulo wraps backwards: with 3
        // pages, left from page 0 gives -1 + 3 = 2.
        textPage += pages.length;
        textPage %= pages.length;

        // Only a page change rewraps the text and resets the scroll, which scrollText has already
        // moved this frame.
        if (textPage != prevPage) {
            TrigTable.resetScroll();
            textLines = TrigTable.wrapText(pages[textPage], ScreenLayout.barWidth - 20);
            textLine = TrigTable.extractTitle(textLines[0]);
        }
    }

    public final void renderTitle(GraphicsContext g) {
        renderBackground(g);
        renderList(g, 6);
        drawFrame(g, panelX, 54, panelWidth, panelHeight);
        TrigTable.drawText(g, textLine, ScreenLayout.layoutWidth >> 1, 62, 17, 16777215, 4656650);
        arrowUp.draw(g, panelX + 17, 62 + ScreenLayout.halfLineHeight);
        arrowDown.draw(g, ScreenLayout.layoutWidth - (panelX + 17), 62 + ScreenLayout.halfLineHeight);
        g.setColor(0);
        TrigTable.drawTextBlock(g,
                textLines,
                panelX + 10,
                62 + ScreenLayout.lineHeight,
                ScreenLayout.barWidth - 20,
                panelHeight - 16 - ScreenLayout.lineHeight,
                1,
                16777215,
                4656650,
                0);

        // The left and right arrows appear only when TrigTable reports that the text block can
        // scroll that way.
        if (TrigTable.canScrollUp) {
            arrowLeft.draw(g, (ScreenLayout.layoutWidth >> 1) - 22, ScreenLayout.layoutHeight - 30);
        }
        if (TrigTable.canScrollDown) {
            arrowRight.draw(g, (ScreenLayout.layoutWidth >> 1) + 22, ScreenLayout.layoutHeight - 30);
        }
    }

    public final void renderExitConfirm(GraphicsContext g) {
        renderBackground(g);
        renderList(g, 3);
        drawFrame(g, boxX, boxY, boxWidth, boxHeight);
        TrigTable.drawText(g, "是否退出游戏", ScreenLayout.layoutWidth >> 1, boxY + 10, 17, 16777215, 0);
        TrigTable.drawText(g, "并连接网络", ScreenLayout.layoutWidth >> 1, boxY + 10 + Constants.ITEM_HEIGHT, 17, 16777215, 0);
        drawIcon(g,
                101,
                40 * selectedIndex + centerX - 20,
                boxY + 10 + Constants.ITEM_HEIGHT * 3 + ScreenLayout.halfLineHeight);
        drawIcon(g, 10, centerX, boxY + 10 + Constants.ITEM_HEIGHT * 3 + ScreenLayout.halfLineHeight);
    }

    public final void setItems(int[] items) {
        this.currentItems = items;
        // The final index is chosenItem, not 0. menuAnimating set to true makes pollMenuInput
        // return -1 until something clears it.
        selectedIndex = 0;
        menuAnimating = true;
        itemCount = this.currentItems.length;
        scrollOffset = 0;
        selectedIndex = chosenItem;
    }

    public final void setItemCount(int count) {
        selectedIndex = 0;
        menuAnimating = false;
        // Unlike setItems, this leaves currentItems alone and enables input at once.
        itemCount = count;
        scrollOffset = 0;
        selectedIndex = chosenItem;
    }

    public final void setItemCountAndIndex(int count, int index) {
        setItemCount(count);
        selectedIndex = index;
    }

    /**
     * Centres a column of items: with a layout height of 320, ITEM_HEIGHT 30 and 3 items, the
     * total is 60 and the start is 130, so index 2 lands at 190.
     */
    public static int getItemY(int index, int itemCount) {
        final int totalHeight = (itemCount - 1) * ITEM_HEIGHT;
        final int startY = (ScreenLayout.layoutHeight - totalHeight) >> 1;
        return startY + index * ITEM_HEIGHT;
    }

    public final int pollMenuInput() {
        if (menuAnimating) {
            return -1;
        }

        if (InputMask.isPressed(InputMask.jumpMask)) {
            selectedIndex--;
            // itemCount must be above 0. The wrap sends index 0 to itemCount - 1, and onPrev or
            // onNext runs after the index moves.
            selectedIndex = (selectedIndex + itemCount) % itemCount;
            scrollOffset = 0;
            onPrev();
        } else if (InputMask.isPressed(InputMask.downMask)) {
            selectedIndex++;
            selectedIndex = (selectedIndex + itemCount) % itemCount;
            scrollOffset = 0;
            onNext();
        } else if (InputMask.isPressed(InputMask.fireMask | InputMask.keySoftLeft)) {
            selectedIndex = (selectedIndex + itemCount) % itemCount;
            return selectedIndex;
        } else if (InputMask.isPressed(2)) {
            // Mask 2 returns 400, the same value as in pollSelection.
            return 400;
        } else if (InputMask.isPressed(0x80000)) {
        }

        return -1;
    }

    /**
     * These hooks do nothing by default; subclasses can override them to react to a selection
     * change.
     */
    public void onPrev() {
    }

    public void onNext() {
    }

    public static boolean isSkipping() {
        return false;
    }

    public static void reloadScenes() {
        TitleScreen.chooseMenus();
        TitleScreen3.chooseMenuOrder();
    }

    public final void loadOptionText(int index, int extra) {
        TrigTable.resetScroll();
        // Only the body lines are rewrapped; textLine, which holds the title, keeps its previous
        // value.
        textLines = TrigTable.wrapText(optionsTexts[index], ScreenLayout.barWidth - 20);
    }

    static {
        int[] colors = {255, 0, 16777215};
        Math.max(6 * ScreenLayout.margin, 72);
        int[] iconIds = {55, 58, 57, 56};
    }

}
