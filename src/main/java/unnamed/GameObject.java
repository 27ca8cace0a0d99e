/*
 * Manages level objects: it is the abstract base for every object, and static code loads objects
 * from resource records into a grid of 256-pixel cells, then updates, collides, draws and tears
 * them down. Positions and bounds are fixed point with 64 units per pixel, so >> 6 gives pixels
 * and 512 units span one 8-pixel tile. Each updateAll step updates the player and collides it with
 * objects in the 3×3 cells around the camera centre. It then refiles objects whose cell changed,
 * updates those objects and sorts the visible ones into four draw lists that the render methods
 * draw. loadLevel must run before loadStep and updateAll, because they use the grid and player it
 * builds. Callers poll loadStep and releaseStep until they return true, and each call does a slice
 * of the work.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Subclasses supply update, draw, onPlayerTouch, updateBounds and release; updateBounds must fill
 * bounds for a given position, since grid filing, collision and culling all read bounds rather
 * than posX and posY.
 */
public abstract class GameObject implements Constants {

    /**
     * World position in fixed point, 64 units per pixel; the grid cell is (posX >> 6) / 256.
     */
    public int posX;
    public int posY;
    public int sizeHint;
    public int extentHint;
    public int collisionPlane;
    /**
     * collideWithPlayer clears this while the player's probes overlap the object and sets it
     * again, after calling onReset, on each step they do not.
     */
    public boolean wasApart = true;

    /**
     * The single player, rebuilt by every loadLevel.
     */
    public static Sonic                  sonic;
    /**
     * One object kept outside the grid; updateAll and collideWithPlayer handle it separately, and
     * readEnemy will not file it in a cell.
     */
    public static GameObject             focus;
    public static SpriteAnimator         ringSprite;
    /**
     * Object lists indexed [column][row], one per 256×256-pixel cell; null before loadLevel and
     * after a release.
     */
    public static Vector[][]             cellBuckets;
    /**
     * Scratch list reused by updateAll and collideWithPlayer; it holds the bucket Vectors
     * themselves, so removals made through it change the grid.
     */
    public static Vector                 objectLists = new Vector();

    /**
     * bounds is the box at the current position and lastBounds the box at the last contact check;
     * resolvePlayerContact derives this object's motion from their difference.
     */
    public Rect bounds     = new Rect();
    public Rect lastBounds = new Rect();

    /**
     * Objects to draw this step, indexed by getLayer value 0 to 3; updateAll refills them and the
     * render methods drain them.
     */
    public static Vector[] drawLists = new Vector[4];
    private static int gridCols;
    private static int gridRows;
    public GridPoint stateHolder = new GridPoint();
    public static int gravity = 172;
    public static AnimationLoader destroyAnimation = null;
    /**
     * Counts unfrozen updateAll calls and restarts at 0 after Long.MAX_VALUE.
     */
    public static long frameCount;
    public static AnimationLoader debrisAnimation;
    public static SoundManager soundManager = null;
    public static int gameMode;
    public static boolean bossBattle = false;
    /**
     * While true, updateAll returns at once; loadLevel clears it.
     */
    public static boolean frozen;
    /**
     * Camera position in pixels, refreshed by each render method before drawing; the draw helpers
     * subtract it to get screen coordinates.
     */
    public static GridPoint viewOrigin;
    /**
     * State of loadStep: current phase, total records, records read so far and the open stream.
     */
    public static int loadPhase = 0;
    public static int recordCount;
    public static int recordIndex;
    public static DataInputStream loadStream = null;
    /**
     * Phase of releaseStep; cullCol and cullRow are the next cell it will empty.
     */
    private static int stepState = 0;
    private static int cullCol;
    private static int cullRow;
    /**
     * Camera-centre cell seen by the last updateCellBuckets; -1 in both means none yet, which
     * loadLevel restores.
     */
    private static int lastCellX = -1;
    private static int lastCellY = -1;
    /**
     * Shared scratch rectangles; each probe method overwrites them, so their contents hold only
     * until the next such call.
     */
    public static Rect viewArea = new Rect();
    public static Rect sideProbe = new Rect();
    public static Rect verticalProbe = new Rect();
    private static TileShape tileScratch = new TileShape();
    private static Rect activeArea = new Rect();
    /**
     * Set once checkExpired sees the object inside the active square around the camera.
     */
    private boolean wasActive;

    static {
        // The four draw lists exist from class load, so the render methods work even before a
        // level is loaded.
        for (int i = 0; i < 4; ++i)
            drawLists[i] = new Vector();
    }

    /* ----- public static fixtures ----- */
    public static void loadLevel(int pixelWidth, int pixelHeight, boolean keepImages) {
        // Any previous level is torn down first; keepImages passes through to decide whether
        // gimmick and map-object statics are reset.
        unloadLevel(keepImages);
        sonic = new Sonic();
        focus = null;
        cellBuckets = null;

        // Rounds up to whole 256-pixel cells: a map 1000 pixels wide gives (1000 + 255) / 256 = 4
        // columns.
        gridCols = (pixelWidth + 256 - 1) / 256;
        gridRows = (pixelHeight + 256 - 1) / 256;
        cellBuckets = new Vector[gridCols][gridRows];

        for (int x = 0; x < gridCols; ++x)
            for (int y = 0; y < gridRows; ++y)
                cellBuckets[x][y] = new Vector();

        // The effect animations are loaded once and kept across levels.
        if (destroyAnimation == null)
            destroyAnimation = new AnimationLoader("/animation/destroy_effect");

        if (debrisAnimation == null)
            debrisAnimation = new AnimationLoader("/animation/iwa_patch");

        // Resetting both makes the next updateCellBuckets treat the camera cell as freshly
        // entered.
        lastCellY = lastCellX = -1;
        frozen = false;

        if (soundManager == null)
            soundManager = SoundManager.getInstance();

        Ring.clearRings();
        MapObject.resetFlags();
        GimmickBase.clearFlag();
        bossBattle = false;
    }

    public static void clearFocus() {
        MapObject.resetFlags();
        focus = null;
    }

    /**
     * Runs one game step; the player is collided before grid objects update, and the camera
     * normally moves before them too, but while sonic.rideFlag is set the camera update waits
     * until after objects have moved.
     */
    public static void updateAll() {
        if (frozen) return;

        // Wraps to 0 rather than overflowing into negative counts.
        if (frameCount < Long.MAX_VALUE)
            ++frameCount;
        else
            frameCount = 0;

        // Draw lists are rebuilt from scratch on every step.
        for (int i = 0; i < 4; ++i)
            drawLists[i].removeAllElements();

        MapObject.updateShared();

        GimmickBase.updateShared();

        Ring.updateRings();

        sonic.update();
        // Collision here sees the grid and camera as they were before this step's camera update
        // and refiling.
        collideWithPlayer(sonic);

        if (sonic.rideFlag == false)
            MapCamera.updateCamera();

        // Objects are refiled before the 3×3 block to update is collected, so they are picked up
        // under their current cell.
        updateCellBuckets();

        int elementIndex = 0;
        int listIndex = 0;

        collectNearbyBuckets(objectLists);

        // Walks every element of every collected bucket as one flat sequence: elementIndex runs
        // through the current list, and listIndex moves on once it passes the end.
        while (listIndex < objectLists.size()) {
            Vector list = (Vector)objectLists.elementAt(listIndex);

            if (elementIndex >= list.size()) {
                elementIndex = 0;
                ++listIndex;
                continue;
            }

            GameObject obj = (GameObject)list.elementAt(elementIndex);

            // Objects the player rides on are not updated here but are still considered for
            // drawing below.
            if (!sonic.isRidingOn(obj)) {
                obj.update();
                // Dead objects are released and dropped; decrementing elementIndex offsets the
                // increment below so the element that slides into this slot is not skipped.
                if (obj.isDead()) {
                    obj.release();
                    list.removeElementAt(elementIndex);
                    --elementIndex;
                }
                else if (obj.checkExpired()) {
                    list.removeElementAt(elementIndex);
                    --elementIndex;
                }
            }

            // Objects removed above are still drawn this step if they are within 40 pixels of the
            // view.
            if (obj.isOnScreen())
                drawLists[obj.getLayer()].addElement(obj);

            ++elementIndex;
        }

        // focus uses the wider 256-pixel margin, so it stays in the draw list longer than grid
        // objects.
        if (focus != null) {
            focus.update();
            if (!focus.isOffScreen())
                drawLists[focus.getLayer()].addElement(focus);
        }

        StageObject.stepAll();
        GameScreen.updateScreen();

        // While riding, the camera follows positions produced by this step's object updates.
        if (sonic.rideFlag)
            MapCamera.updateCamera();
    }

    /**
     * Does nothing when no level has been loaded.
     */
    public static void holdPlayer() {
        if (sonic != null)
            sonic.skipNextMove();
    }

    public static void renderPlayer(GraphicsContext gfx) {
        viewOrigin = MapCamera.getPosition();
        sonic.draw(gfx);
    }

    /**
     * Layer 3 is drawn before layer 0, so layer 0 objects cover layer 3 ones.
     */
    public static void renderBackground(GraphicsContext gfx) {

        viewOrigin = MapCamera.getPosition();

        for (int i = 0; i < drawLists[3].size(); ++i)
            ((GameObject)drawLists[3].elementAt(i)).draw(gfx);

        for (int i = 0; i < drawLists[0].size(); ++i)
            ((GameObject)drawLists[0].elementAt(i)).draw(gfx);
    }

    /**
     * Layer 2 objects first, then rings on top of them.
     */
    public static void renderForeground(GraphicsContext gfx) {

        viewOrigin = MapCamera.getPosition();

        for (int i = 0; i < drawLists[2].size(); ++i)
            ((GameObject)drawLists[2].elementAt(i)).draw(gfx);

        Ring.drawRings(gfx);
    }

    public static void renderOverlay(GraphicsContext gfx) {
        // The ring sprite animation advances once per overlay render.
        ringSprite.advance();

        viewOrigin = MapCamera.getPosition();

        for (int i = 0; i < drawLists[1].size(); ++i)
            ((GameObject)drawLists[1].elementAt(i)).draw(gfx);

        GameScreen.drawScreen(gfx);
    }

    /**
     * Loads one resource of fixed-size records in slices. mode picks the reader: 0 readEntity, 1
     * readRing, 2 readEnemy, 3 readPickup; any other value reads nothing but still counts records.
     * With 45 records the calls are: open, 20, 20, 5 (phase done), close, so the fifth call
     * returns true.
     */
    public static boolean loadStep(final String filename, final int mode) {
        boolean phaseDone = true;

        switch (loadPhase) {
        case 0:
            try {
                loadStream = new DataInputStream(GameEngine.openResource(filename));
                recordCount = loadStream.readShort();
                recordIndex = 0;
            }
            catch (Exception e) {
                loadStream = null;
            }
            break;

        case 1:
            try {
                if (loadStream != null) {
                    int count = 0;
                    // At most 20 records are read per call, so a large resource takes several
                    // calls.
                    while (count < 20 && recordIndex < recordCount) {
                        switch (mode) {
                        case 0: readEntity(loadStream); break;
                        case 1: readRing(loadStream); break;
                        case 2: readEnemy(loadStream); break;
                        case 3: readPickup(loadStream); break;
                        }
                        ++count;
                        ++recordIndex;
                    }
                    phaseDone = (recordIndex >= recordCount);
                }
            }
            catch (Exception e) {}
            break;

        case 2:
            try {
                if (loadStream != null)
                    loadStream.close();

                // Resetting the phase lets the next resource start from phase 0.
                loadPhase = 0;
            }
            catch (Exception e) {}
            return true;
        }

        if (phaseDone)
            ++loadPhase;

        return false;
    }

    /**
     * Reads one 9-byte record: x and y as shorts, then type, two parameter bytes, data and flag.
     * Negative values get 256 added, so the parameter bytes come out unsigned; for example, byte
     * -1 becomes 255.
     */
    public static void readEntity(DataInputStream stream) {
        try {
            int posX = stream.readShort();
            int posY = stream.readShort();
            final byte type = stream.readByte();
            int param1 = stream.readByte();
            int param2 = stream.readByte();
            final byte data = stream.readByte();
            final byte flag = stream.readByte();

            posX += ((posX < 0) ? 256 : 0);
            posY += ((posY < 0) ? 256 : 0);
            param1 += ((param1 < 0) ? 256 : 0);
            param2 += ((param2 < 0) ? 256 : 0);

            GameObject obj = null;

            // A null from MapObject.create means nothing is filed for this record.
            if ((obj = MapObject.create(type, posX, posY, data, flag, param1, param2)) != null)
                addToGrid(obj);
        }
        catch (Exception e) {}
    }

    /**
     * A ring record is just two shorts, 4 bytes.
     */
    public static void readRing(DataInputStream stream) {
        try {
            final short posX = stream.readShort();
            final short posY = stream.readShort();

            addToGrid(Ring.create(posX, posY));
        }
        catch (Exception e) {}
    }

    /**
     * Same 9-byte layout and sign handling as readEntity, built through GimmickBase.create.
     */
    public static void readEnemy(DataInputStream stream) {
        try {
            int posX = stream.readShort();
            int posY = stream.readShort();
            final byte type = stream.readByte();
            int param1 = stream.readByte();
            int param2 = stream.readByte();
            final byte data = stream.readByte();
            final byte flag = stream.readByte();

            posX += ((posX < 0) ? 256 : 0);
            posY += ((posY < 0) ? 256 : 0);
            param1 += ((param1 < 0) ? 256 : 0);
            param2 += ((param2 < 0) ? 256 : 0);

            GimmickBase gimmick = null;

            // Skipping focus keeps it out of the grid, since updateAll and collideWithPlayer
            // already handle it once per step on their own.
            if ((gimmick = GimmickBase.create(type, posX, posY, data, flag, param1, param2)) != null && gimmick != focus)
                addToGrid(gimmick);
        }
        catch (Exception e) {}
    }

    /**
     * An item record is two shorts and a type byte, 5 bytes; a null from ItemBox.create is ignored
     * by addToGrid.
     */
    public static void readPickup(DataInputStream stream) {
        try {
            short posX = stream.readShort();
            short posY = stream.readShort();
            final byte type = stream.readByte();

            addToGrid(ItemBox.create(type, posX, posY));
        }
        catch (Exception e) {}
    }

    /**
     * cellX and cellY are fixed-point world coordinates divided down to a cell index here; unlike
     * addToGrid there is no clamping, so they must lie inside the grid.
     */
    public static void addToBucket(GameObject obj, int cellX, int cellY) {
        cellX = (cellX >> 6) / 256;
        cellY = (cellY >> 6) / 256;
        cellBuckets[cellX][cellY].addElement(obj);
        obj.updateBounds(obj.posX, obj.posY);
    }

    /**
     * Files an object under the cell of its position and refreshes its bounds; null is ignored.
     * Indices past the last column or row are clamped, so x = 70000 (1093 px, cell 4) lands in
     * column 3 of a 4-column grid.
     */
    public static void addToGrid(GameObject obj) {
        if (obj == null)
            return;

        int cellX = (obj.posX >> 6) / 256;
        int cellY = (obj.posY >> 6) / 256;

        if (cellX >= gridCols)
            cellX = gridCols - 1;
        if (cellY >= gridRows)
            cellY = gridRows - 1;

        cellBuckets[cellX][cellY].addElement(obj);
        obj.updateBounds(obj.posX, obj.posY);
    }

    /**
     * Tests the player against objects in the 3×3 cells around the camera centre, then against
     * focus, then lets stage objects interact.
     */
    public static void collideWithPlayer(Sonic player) {
        boolean attacking = false;

        if (player.attackRects.size() > 0)
            attacking = true;

        int elementIndex = 0;
        int listIndex = 0;

        collectNearbyBuckets(objectLists);

        while (listIndex < objectLists.size()) {
            Vector list = (Vector)objectLists.elementAt(listIndex);

            if (elementIndex >= list.size()) {
                elementIndex = 0;
                ++listIndex;
                continue;
            }

            GameObject obj = (GameObject)list.elementAt(elementIndex);

            // Each attack rectangle that touches the object calls onPlayerTouch with side 4
            // separately, so an object under two rectangles is touched twice.
            if (attacking) {
                for (int s = 0; s < player.attackRects.size(); ) {
                    Rect attackRect = (Rect)player.attackRects.elementAt(s);

                    if (attackRect.intersects(obj.getBounds()))
                        obj.onPlayerTouch(player, 4);

                    ++s;
                }
            }

            // While the player attracts, rings inside attractRect are activated whether or not
            // they touch the player.
            if (Sonic.isAttracting() && obj instanceof Ring) {
                Ring ring = (Ring)obj;
                if (player.attractRect.intersects(ring.getBounds()))
                    ring.activate();
            }

            // Touching objects get a side resolved from the player's motion; the rest get onReset
            // on every step they are apart.
            if (obj.overlapsProbes(player)) {
                obj.resolveCollision(player);
                obj.wasApart = false;
            }
            else {
                obj.onReset();
                obj.wasApart = true;
            }

            ++elementIndex;
        }

        // focus gets the same four checks as grid objects.
        if (GameObject.focus != null) {
            if (attacking) {
                for (int s = 0; s < player.attackRects.size(); s++) {
                    Rect attackRect = (Rect)player.attackRects.elementAt(s);
                    if (attackRect.intersects(GameObject.focus.getBounds()))
                        GameObject.focus.onPlayerTouch(player, 4);
                }
            }

            if (Sonic.isAttracting() && GameObject.focus instanceof Ring) {
                Ring ring = (Ring)GameObject.focus;

                if (player.attractRect.intersects(ring.getBounds()))
                    ring.activate();
            }

            if (GameObject.focus.overlapsProbes(player)) {
                GameObject.focus.resolveCollision(player);
                GameObject.focus.wasApart = false;
            }
            else {
                GameObject.focus.onReset();
                GameObject.focus.wasApart = true;
            }
        }

        StageObject.interactAll(player);
    }

    /**
     * Releases the player and every object in every cell in one call, then drops the grid;
     * releaseStep does the same work spread over several calls.
     */
    public static void releaseWorld() {
        if (sonic != null)
            sonic.release();

        if (cellBuckets != null) {
            for (int x = 0; x < gridCols; ++x) {
                for (int y = 0; y < gridRows; ++y) {
                    for (int idx = 0; idx < cellBuckets[x][y].size(); ++idx) {
                        GameObject obj = (GameObject)cellBuckets[x][y].elementAt(idx);
                        obj.release();
                    }

                    cellBuckets[x][y].removeAllElements();
                }
            }

            cellBuckets = null;
        }

        for (int i = 0; i < 4; ++i)
            drawLists[i].removeAllElements();

        GameScreen.clear();
        StageObject.clearAll();

        System.gc();
    }

    /**
     * With keepImages false, gimmick and map-object statics are also reset.
     */
    public static void unloadLevel(boolean keepImages) {
        releaseWorld();

        if (!keepImages) {
            GimmickBase.resetAll();
            MapObject.clearStatics();
        }

        System.gc();
    }

    /**
     * Incremental form of unloadLevel, polled until it returns true. Phase 0 releases the player;
     * 1 empties up to 10 cells per call; 2 clears draw lists; 3 clears screen and stage objects; 4
     * resets statics unless keepImages; 5 collects garbage; 6 resets the phase. A 4×3 grid needs
     * two phase-1 calls (10 cells, then 2), eight calls in all.
     */
    public static boolean releaseStep(boolean keepImages) {
        boolean phaseDone = true;

        switch (stepState) {
        case 0:
            if (sonic != null)
                sonic.release();

            cullCol = 0;
            cullRow = 0;
            break;

        case 1:
            // releases at most 10 cells per call
            if (cellBuckets != null) {
                // The phase repeats until the cursor passes the last column; with no grid
                // phaseDone stays true and the phase is skipped.
                phaseDone = false;

                for (int step = 0; step < 10; ++step) {
                    for (int idx = 0; idx < cellBuckets[cullCol][cullRow].size(); ++idx) {
                        GameObject obj = (GameObject)cellBuckets[cullCol][cullRow].elementAt(idx);
                        obj.release();
                    }

                    cellBuckets[cullCol][cullRow].removeAllElements();

                    // Cells are emptied row by row down a column before the column advances.
                    ++cullRow;
                    if (cullRow >= gridRows) {
                        cullRow = 0;
                        ++cullCol;

                        if (cullCol >= gridCols) {
                            phaseDone = true;
                            cellBuckets = null;
                            break;
                        }
                    }
                }
            }
            break;

        case 2:
            for (int i = 0; i < 4; ++i)
                drawLists[i].removeAllElements();

            break;

        case 3:
            GameScreen.clear();
            StageObject.clearAll();
            break;

        case 4:
            if (!keepImages) {
                GimmickBase.resetAll();
                MapObject.clearStatics();
            }
            break;

        case 5:
            System.gc();
            break;

        case 6:
            stepState = 0;
            return true;
        }

        if (phaseDone)
            ++stepState;

        return false;
    }

    /**
     * Full teardown that also releases item box, screen and player images.
     */
    public static void unloadAll() {
        unloadLevel(false);
        ItemBox.releaseImages();
        GameScreen.releaseResources();
        Sonic.clearImages();
        System.gc();
    }

    /**
     * Converts pixels to fixed point; the player's bounds are not refreshed here.
     */
    public static void setPlayerPosition(int pixelX, int pixelY) {
        if (sonic != null) {
            sonic.posX = (pixelX << 6);
            sonic.posY = (pixelY << 6);
        }
    }

    /**
     * Keeps objects filed under the cell of their current position, checking only the cells the
     * camera centre just moved past or towards. When the centre moves right from column 3 to 4,
     * column 2 is rescanned for rows curRow-2 to curRow+2 and column 5 for rows curRow-1 to
     * curRow+1; vertical moves do the same with rows and columns swapped.
     */
    public static void updateCellBuckets() {
        int curCol = (MapCamera.getPosition().x + (MapCamera.VIEW_WIDTH >> 1)) / 256;
        int curRow = (MapCamera.getPosition().y + (MapCamera.VIEW_HEIGHT >> 1)) / 256;

        // First call after loadLevel: nothing is refiled; every object in the 3×3 block around the
        // centre is told it entered, which by default restarts it.
        if (lastCellX == -1 && lastCellY == -1) {
            for (int col = curCol - 1; col <= curCol + 1; ++col) {
                if (col < 0 || col >= gridCols)
                    continue;

                for (int row = curRow - 1; row <= curRow + 1; ++row) {
                    if (row < 0 || row >= gridRows)
                        continue;

                    for (int k = 0; k < cellBuckets[col][row].size(); ++k) {
                        GameObject obj = (GameObject)cellBuckets[col][row].elementAt(k);
                        obj.onFocusChanged(true);
                    }
                }
            }

            lastCellX = curCol;
            lastCellY = curRow;
            return;
        }

        // A jump of more than one cell still scans only the columns and rows next to the new
        // centre.
        if (lastCellX != curCol || lastCellY != curRow) {
            int colDelta = curCol - lastCellX;
            int rowDelta = curRow - lastCellY;

            if (colDelta != 0) {
                // The column two behind the new centre has just left the 3×3 update block, so
                // objects that moved while active there are refiled.
                int farCol = curCol + (colDelta > 0 ? -2 : 2);
                if (farCol >= 0 && farCol < gridCols) {
                    for (int offset = -2; offset <= 2; ++offset) {
                        if (curRow + offset >= 0 && curRow + offset < gridRows) {
                            for (int idx = 0; idx < cellBuckets[farCol][curRow + offset].size(); ++idx) {
                                GameObject obj = (GameObject)cellBuckets[farCol][curRow + offset].elementAt(idx);
                                int newCol = (obj.getPosX() >> 6) / 256;
                                int newRow = (obj.getPosY() >> 6) / 256;

                                // Only objects whose position maps to another in-range cell move;
                                // an out-of-range position keeps its cell. The --idx keeps the
                                // scan on the element that shifts into this slot.
                                if (newCol >= 0 && newCol < gridCols && newRow >= 0 && newRow < gridRows
                                    && (newCol != farCol || newRow != curRow + offset)) {

                                    cellBuckets[farCol][curRow + offset].removeElementAt(idx);
                                    --idx;
                                    cellBuckets[newCol][newRow].addElement(obj);
                                }
                            }
                        }
                    }
                }

                // The column just ahead of the centre has entered the block; refiling it puts
                // those objects under their true cells before they are collected.
                int nearCol = curCol + (colDelta > 0 ? 1 : -1);
                if (nearCol >= 0 && nearCol < gridCols) {
                    for (int row = curRow - 1; row <= curRow + 1; ++row) {
                        if (row < 0 || row >= gridRows)
                            continue;

                        for (int idx = 0; idx < cellBuckets[nearCol][row].size(); ++idx) {
                            GameObject obj = (GameObject)cellBuckets[nearCol][row].elementAt(idx);
                            int newCol = (obj.getPosX() >> 6) / 256;
                            int newRow = (obj.getPosY() >> 6) / 256;

                            if (newCol >= 0 && newCol < gridCols && newRow >= 0 && newRow < gridRows
                                && (newCol != nearCol || newRow != row)) {

                                cellBuckets[nearCol][row].removeElementAt(idx);
                                --idx;
                                cellBuckets[newCol][newRow].addElement(obj);
                            }
                        }
                    }
                }
            }

            if (rowDelta != 0) {
                int farRow = curRow + (rowDelta > 0 ? -2 : 2);
                if (farRow >= 0 && farRow < gridRows) {
                    for (int offset = -2; offset <= 2; ++offset) {
                        if (curCol + offset >= 0 && curCol + offset < gridCols) {
                            for (int idx = 0; idx < cellBuckets[curCol + offset][farRow].size(); ++idx) {
                                GameObject obj = (GameObject)cellBuckets[curCol + offset][farRow].elementAt(idx);
                                int newCol = (obj.getPosX() >> 6) / 256;
                                int newRow = (obj.getPosY() >> 6) / 256;

                                if (newCol >= 0 && newCol < gridCols && newRow >= 0 && newRow < gridRows
                                    && (newCol != curCol + offset || newRow != farRow)) {

                                    cellBuckets[curCol + offset][farRow].removeElementAt(idx);
                                    --idx;
                                    cellBuckets[newCol][newRow].addElement(obj);
                                }
                            }
                        }
                    }
                }

                int nearRow = curRow + (rowDelta > 0 ? 1 : -1);
                if (nearRow >= 0 && nearRow < gridRows) {
                    for (int col = curCol - 1; col <= curCol + 1; ++col) {
                        if (col < 0 || col >= gridCols)
                            continue;

                        for (int idx = 0; idx < cellBuckets[col][nearRow].size(); ++idx) {
                            GameObject obj = (GameObject)cellBuckets[col][nearRow].elementAt(idx);
                            int newCol = (obj.getPosX() >> 6) / 256;
                            int newRow = (obj.getPosY() >> 6) / 256;

                            if (newCol >= 0 && newCol < gridCols && newRow >= 0 && newRow < gridRows
                                && (newCol != col || newRow != nearRow)) {

                                cellBuckets[col][nearRow].removeElementAt(idx);
                                --idx;
                                cellBuckets[newCol][newRow].addElement(obj);
                            }
                        }
                    }
                }
            }

            lastCellX = curCol;
            lastCellY = curRow;
        }
    }

    /**
     * Fills the vector with the bucket lists of up to 3×3 cells around the camera centre, column
     * by column, clamped at grid edges; it stays empty when the centre lies outside the grid or no
     * grid exists.
     */
    private static void collectNearbyBuckets(Vector vector) {
        vector.removeAllElements();
        int curCol = (MapCamera.getPosition().x + (MapCamera.VIEW_WIDTH >> 1)) / 256;
        int curRow = (MapCamera.getPosition().y + (MapCamera.VIEW_HEIGHT >> 1)) / 256;

        if (curCol < 0 || curCol >= gridCols || curRow < 0 || curRow >= gridRows)
            return;

        int minCol = curCol - 1;
        int minRow = curRow - 1;
        int maxCol = curCol + 1;
        int maxRow = curRow + 1;
        if (minCol < 0) minCol = 0;
        if (minRow < 0) minRow = 0;
        if (maxCol >= gridCols) maxCol = gridCols - 1;
        if (maxRow >= gridRows) maxRow = gridRows - 1;
        if (cellBuckets == null) return;

        for (int col = minCol; col <= maxCol; ++col)
            for (int row = minRow; row <= maxRow; ++row)
                vector.addElement(cellBuckets[col][row]);
    }

    /**
     * Builds a plus shape from the player's bounds: sideProbe trims 192 units (3 px) from top and
     * bottom, and verticalProbe trims 3 px from left and right. An object touching only a
     * 3×3-pixel corner of the player's box does not count.
     */
    public boolean overlapsProbes(Sonic player) {
        final Rect playerBounds = player.getBounds();
        final Rect own = getBounds();

        sideProbe.setAround(
            playerBounds.minX,
            playerBounds.minY + 192,
            playerBounds.width(),
            playerBounds.height() - 384);

        verticalProbe.setAround(
            playerBounds.minX + 192,
            playerBounds.minY,
            playerBounds.width() - 384,
            playerBounds.height());

        return own.intersects(sideProbe) || own.intersects(verticalProbe);
    }

    /**
     * Uses the same probes, but only the vertical one decides; sideProbe is still overwritten.
     */
    public final boolean overlapsVerticalProbe(Sonic player) {
        final Rect playerBounds = player.getBounds();
        final Rect own = getBounds();

        sideProbe.setAround(
            playerBounds.minX,
            playerBounds.minY + 192,
            playerBounds.width(),
            playerBounds.height() - 384);

        verticalProbe.setAround(
            playerBounds.minX + 192,
            playerBounds.minY,
            playerBounds.width() - 384,
            playerBounds.height());

        return own.intersects(verticalProbe);
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    /**
     * Works out which side of this object the player hit by comparing the player's bounds now with
     * those at its last check, then passes it to onHit while the player is launching, else to
     * onPlayerTouch. Sides are 0 player below, 1 above, 2 right, 3 left.
     */
    public final void resolveCollision(Sonic player) {
        // 4 means no side was found
        int side = 4;

        final Rect cur = player.getBounds();
        final Rect prev = player.lastBounds;
        final int dx = cur.minX - prev.minX;
        final int dy = cur.minY - prev.minY;
        final boolean horizontal = Math.abs(dx) >= Math.abs(dy);

        sideProbe.setAround(
            cur.minX,
            cur.minY + 192,
            cur.width(),
            cur.height() - 384);

        verticalProbe.setAround(
            cur.minX + 192,
            cur.minY,
            cur.width() - 384,
            cur.height());

        // horizontal sides are checked first when the move is mostly horizontal
        if (horizontal && sideProbe.intersects(getBounds())) {
            // Side 3 when the player moved right from a previous box left of the object (192
            // tolerance), or, when only the side probe touches, when its left edge is left of the
            // object's and its x speed is at least -192.
            if ((cur.maxX - prev.maxX > 0 && prev.isLeftOf(bounds, 192))
                || (!verticalProbe.intersects(getBounds())
                    && cur.minX < bounds.minX
                    && player.getSpeedX() >= -192)) {

                side = 3;
            }
            else if ((cur.minX - prev.minX < 0 && prev.isRightOf(bounds, 192))
                || (!verticalProbe.intersects(getBounds())
                    && cur.maxX > bounds.maxX
                    && player.getSpeedX() <= 192)) {

                side = 2;
            }
        }

        // Landing: the player moved down from above the object, with a slightly larger tolerance
        // of 197.
        if (side == 4
            && verticalProbe.intersects(getBounds())
            && cur.maxY - prev.maxY > 0
            && prev.isAbove(bounds, 197)) {

            side = 1;
        }

        // Moving up from below the object gives side 0.
        if (side == 4
            && verticalProbe.intersects(getBounds())
            && cur.minY - prev.minY < 0
            && prev.isBelow(bounds, 192)) {

            side = 0;
        }

        // Horizontal sides are tried again for mostly vertical moves that found neither top nor
        // bottom.
        if (side == 4 && sideProbe.intersects(getBounds())) {
            if ((cur.maxX - prev.maxX > 0 && prev.isLeftOf(bounds, 192))
                || (!verticalProbe.intersects(getBounds())
                    && cur.minX < bounds.minX
                    && player.getSpeedX() >= -192)) {

                side = 3;
            }
            else if ((cur.minX - prev.minX < 0 && prev.isRightOf(bounds, 192))
                || (!verticalProbe.intersects(getBounds())
                    && cur.maxX > bounds.maxX
                    && player.getSpeedX() <= 192)) {

                side = 2;
            }
        }

        // This branch reads the static sonic, not the player argument.
        if (sonic.isLaunching())
            onHit(player, side);
        else
            onPlayerTouch(player, side);
    }

    /**
     * Counterpart of resolveCollision for when this object moves into the player: motion comes
     * from this object's bounds against lastBounds, and the same side numbers say where the player
     * is. It must follow updateBounds for the new position, as moveSegment does.
     */
    public final void resolvePlayerContact() {
        if (sonic == null || sonic.fallingOffScreen)
            return;

        int side = 4;
        final int dx = bounds.minX - lastBounds.minX;
        final int dy = bounds.minY - lastBounds.minY;
        final boolean horizontal = Math.abs(dx) >= Math.abs(dy);

        // The player's bounds are refreshed from its position before the probes are built from
        // them.
        sonic.syncBounds();
        sideProbe.setAround(
            sonic.bounds.minX,
            sonic.bounds.minY + 192,
            sonic.bounds.width(),
            sonic.bounds.height() - 384);

        verticalProbe.setAround(
            sonic.bounds.minX + 192,
            sonic.bounds.minY,
            sonic.bounds.width() - 384,
            sonic.bounds.height());

        if (horizontal && sideProbe.intersects(getBounds())) {
            // Object moving right from the player's left means the player is on its right, side 2;
            // the mirror case gives 3.
            if (bounds.maxX > lastBounds.maxX && lastBounds.isLeftOf(sonic.bounds, 192))
                side = 2;
            else if (bounds.minX < lastBounds.minX && lastBounds.isRightOf(sonic.bounds, 192))
                side = 3;
        }

        // Object moving down from above the player gives side 0 (player below); moving up from
        // below gives 1.
        if (side == 4 && verticalProbe.intersects(getBounds())) {
            if (bounds.maxY > lastBounds.maxY && lastBounds.isAbove(sonic.bounds, 192))
                side = 0;
            else if (bounds.minY < lastBounds.minY && lastBounds.isBelow(sonic.bounds, 192))
                side = 1;
        }

        if (side == 4 && sideProbe.intersects(getBounds())) {
            if (bounds.maxX > lastBounds.maxX && lastBounds.isLeftOf(sonic.bounds, 192))
                side = 2;
            else if (bounds.minX < lastBounds.minX && lastBounds.isRightOf(sonic.bounds, 192))
                side = 3;
        }

        // A ridden object carries the player: x shifts by the object's own dx and y is set to the
        // object's top edge.
        if (!sonic.isRidingOn(this)) {
            if (overlapsProbes(sonic)) {
                if (sonic.launching)
                    onHit(sonic, side);
                else
                    onPlayerTouch(sonic, side);
            }
        }
        else
            sonic.setPosition(sonic.posX + dx, bounds.minY);

        // Recording the bounds here makes the next call measure only motion since this one; the
        // early return above skips this.
        lastBounds.set(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
    }

    /**
     * Returns the fixed-point y of the ground surface in worldX's column, searching up through
     * full tiles and down through empty ones. Tiles are 512 units (8 px); layer 1 is preferred,
     * layer 0 used when only it has ground. Positions outside the map return worldY unchanged.
     * Ground in tile row 10 at height 3 gives tileTop(10) + (3 << 6) = 5120 + 192 = 5312.
     */
    public final int findGroundY(int worldX, int worldY) {
        int tileX = worldX / 512;
        int tileY = worldY / 512;

        if (tileY < 0 || tileY >= MapCamera.getMapRows() * 12)
            return worldY;

        if (tileX < 0 || tileX >= MapCamera.getMapCols() * 12)
            return worldY;

        worldX >>= 6; // highHeight takes a pixel column
        int primaryHeight = -1;
        int layer = 1;
        CollisionMap.readTile(tileX, tileY, 1, tileScratch);
        primaryHeight = tileScratch.highHeight(worldX);

        CollisionMap.readTile(tileX, tileY, 0, tileScratch);
        int heightHigh = tileScratch.highHeight(worldX);

        if (primaryHeight == -1 && heightHigh != -1) {
            layer = 0;
            primaryHeight = heightHigh;
        }

        if (primaryHeight != -1 && heightHigh == -1)
            layer = 1;

        // Height 0 means ground reaches the tile's top, so the surface may continue in the tile
        // above.
        while (primaryHeight == 0 && tileY >= 0) {
            --tileY;
            CollisionMap.readTile(tileX, tileY, layer, tileScratch);
            CollisionMap.readTile(tileX, tileY, 1, tileScratch);
            int nextPrimary = tileScratch.highHeight(worldX);

            CollisionMap.readTile(tileX, tileY, 0, tileScratch);
            int nextHigh = tileScratch.highHeight(worldX);

            if (nextPrimary == -1 && nextHigh != -1)
                layer = 0;

            if (nextPrimary != -1 && nextHigh == -1)
                layer = 1;

            CollisionMap.readTile(tileX, tileY, layer, tileScratch);
            primaryHeight = tileScratch.highHeight(worldX);
        }

        // -1 means no ground in this column; the search walks down until a tile has some, stopping
        // at the map's last row.
        while (primaryHeight == -1 && tileY < MapCamera.getMapRows() * 12) {
            ++tileY;
            CollisionMap.readTile(tileX, tileY, layer, tileScratch);
            CollisionMap.readTile(tileX, tileY, 1, tileScratch);
            int nextPrimary = tileScratch.highHeight(worldX);

            CollisionMap.readTile(tileX, tileY, 0, tileScratch);
            int nextHigh = tileScratch.highHeight(worldX);

            if (nextPrimary == -1 && nextHigh != -1)
                layer = 0;

            if (nextPrimary != -1 && nextHigh == -1)
                layer = 1;

            CollisionMap.readTile(tileX, tileY, layer, tileScratch);
            primaryHeight = tileScratch.highHeight(worldX);
        }

        return tileTop(tileY) + (primaryHeight << 6);
    }

    /**
     * Converts a fixed-point world position to screen pixels through viewOrigin, so it is only
     * meaningful while a render method is drawing.
     */
    public static void drawAnimation(GraphicsContext gfx, SpriteAnimator renderer, int worldX, int worldY) {
        renderer.draw(gfx,
            (worldX >> 6) - viewOrigin.x,
            (worldY >> 6) - viewOrigin.y);
    }

    public final void drawAnimation(GraphicsContext gfx, SpriteAnimator anim) {
        drawAnimation(gfx, anim, posX, posY);
    }

    public static void drawImage(GraphicsContext gfx, Image img, int worldX, int worldY, int flags) {
        TrigTable.drawImage(gfx, img,
            (worldX >> 6) - viewOrigin.x,
            (worldY >> 6) - viewOrigin.y,
            flags);
    }

    public final void drawImage(GraphicsContext gfx, Image img, int flags) {
        drawImage(gfx, img, posX, posY, flags);
    }

    public static void drawImageRegion(GraphicsContext gfx, Image img, int x, int y, int w, int h, int transform, int worldX, int worldY, int flags) {
        TrigTable.drawRegion(gfx, img, x, y, w, h, transform,
            (worldX >> 6) - viewOrigin.x,
            (worldY >> 6) - viewOrigin.y,
            flags);
    }

    public final void drawImageRegion(GraphicsContext gfx, Image img, int x, int y, int w, int h, int transform, int flags) {
        drawImageRegion(gfx, img, x, y, w, h, transform, posX, posY, flags);
    }

    /**
     * Fixed-point y of a tile row's first pixel; row 2 gives 16 << 6 = 1024.
     */
    public static int tileTop(int row) {
        return ((row + 0) * 8) << 6;
    }

    /**
     * Fixed-point y of a tile row's last pixel; row 2 gives 23 << 6 = 1472.
     */
    public static int tileBottom(int row) {
        return ((row + 1) * 8 - 1) << 6;
    }

    /**
     * Column counterpart of tileTop.
     */
    public static int tileLeft(int col) {
        return (col + 0) * 8 << 6;
    }

    /**
     * Column counterpart of tileBottom.
     */
    public static int tileRight(int col) {
        return ((col + 1) * 8 - 1) << 6;
    }

    /**
     * Sweeps the bounds from one position to another in 512-unit (8 px) steps along the longer
     * axis, checking player contact at each sample so contact between the ends is not missed. dx =
     * 1200, dy = 300 samples t = 512, 1024, 1200, at offsets (512,128), (1024,256), (1200,300).
     * The start point is not sampled; a zero move checks once at the target.
     */
    public final void moveSegment(int fromX, int fromY, int toX, int toY) {
        final int dx = toX - fromX;
        final int dy = toY - fromY;

        if (dx == 0 && dy == 0) {
            updateBounds(toX, toY);
            resolvePlayerContact();
            return;
        }

        final boolean horizontal = Math.abs(dx) >= Math.abs(dy);
        final int steps = (horizontal ? Math.abs(dx) : Math.abs(dy));
        final int stepSize = 512;

        for (int t = 0; t <= steps; ) {
            t += stepSize;
            if (t >= steps)
                t = steps;

            // Integer interpolation; the last sample is exactly the target because t is clamped to
            // steps.
            final int sampleX = fromX + (dx * t / steps);
            final int sampleY = fromY + (dy * t / steps);

            updateBounds(sampleX, sampleY);
            resolvePlayerContact();

            if (t >= steps)
                break;
        }
    }

    /**
     * Grid objects are drawn only within 40 pixels of the view.
     */
    public final boolean isOnScreen() {
        return intersectsView(40);
    }

    /**
     * True only once bounds are more than 256 pixels outside the view; updateAll uses it for
     * focus.
     */
    public final boolean isOffScreen() {
        return !intersectsView(256) ? true : false;
    }

    /**
     * Builds the view rectangle in fixed point from the camera position and offsets, widens it by
     * margin pixels on each side (40 px adds 2560 units) and tests it against bounds.
     */
    public final boolean intersectsView(final int margin) {
        final GridPoint origin = MapCamera.getPosition();

        viewArea.setAround(
            (origin.x + MapCamera.offsetX) << 6,
            (origin.y + MapCamera.offsetY) << 6,
            MapCamera.VIEW_WIDTH << 6,
            MapCamera.VIEW_HEIGHT << 6);

        viewArea.minX -= (margin << 6);
        viewArea.maxX += (margin << 6);
        viewArea.minY -= (margin << 6);
        viewArea.maxY += (margin << 6);

        return bounds.intersects(viewArea);
    }

    public abstract void update();

    public abstract void draw(GraphicsContext gfx);

    /**
     * Called by collideWithPlayer on every step the player is not overlapping this object.
     */
    public void onReset() {}

    public boolean isDead() {
        return false;
    }

    public void resetToStart() {}

    /**
     * Called with true for objects around the camera on the first grid update after loading.
     */
    public void onFocusChanged(boolean enteredGrid) {
        resetToStart();
    }

    /**
     * checkExpired sends an object back to its cell only when this returns true.
     */
    public boolean canRemove() {
        return true;
    }

    /**
     * Index into drawLists: 3 and 0 are drawn by renderBackground, 2 by renderForeground, 1 by
     * renderOverlay.
     */
    public int getLayer() {
        return 1;
    }

    public boolean isSolid() {
        return false;
    }

    /**
     * Refreshes bounds from the position and makes lastBounds equal, so the next contact check
     * sees no motion.
     */
    public void syncBounds() {
        updateBounds(posX, posY);
        lastBounds.set(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
    }

    /**
     * Moves without a sweep; lastBounds is matched so the next contact check sees no motion.
     */
    public final void setPosition(int px, int py) {
        this.posX = px;
        this.posY = py;
        updateBounds(this.posX, this.posY);
        lastBounds.set(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
    }

    public abstract void onPlayerTouch(Sonic player, int side);

    public abstract void updateBounds(int px, int py);

    public abstract void release();

    // Once the object has been inside the area around the camera and then leaves it,
    // it is reset and put back into its grid cell.
    public final boolean checkExpired() {
        // The active square is 29440 units (460 px) wide, centred on the camera centre by
        // subtracting half of it, 14720.
        activeArea.setAround(
            ((MapCamera.getPosition().x + (MapCamera.VIEW_WIDTH >> 1)) << 6) - 14720,
            ((MapCamera.getPosition().y + (MapCamera.VIEW_HEIGHT >> 1)) << 6) - 14720,
            29440, 29440);

        if (wasActive) {
            if (!activeArea.intersects(bounds) && canRemove()) {
                // addToGrid then picks the cell from posX and posY as they stand after the reset.
                resetToStart();
                updateBounds(posX, posY);
                addToGrid(this);
                wasActive = false;
                return true;
            }
        }
        else if (activeArea.intersects(bounds))
            wasActive = true;

        return false;
    }

    public void onHit(Sonic player, int side) {}

    /**
     * Moves the object down a path until its bottom edge meets ground, then stands it on that
     * ground; only dy > 0 is handled. Samples fall every 512 units along the axis needing more
     * steps. If none finds ground the position is unchanged, though bounds stay at the last
     * sample. From (0,0) to (1024,2000) there are 2 x-steps and 4 y-steps, so y leads: y = 0, 512,
     * 1024, 1536, then the target.
     */
    public final void moveStepwise(int fromX, int fromY, int toX, int toY) {
        final int originX = fromX;
        final int originY = fromY;
        final int dx = toX - fromX;
        final int dy = toY - fromY;
        final int stepsX = (Math.abs(dx) + 512 - 1) / 512;
        final int stepsY = (Math.abs(dy) + 512 - 1) / 512;
        final boolean horizontal = stepsX > stepsY;

        if (dy > 0) {
            for (int u = 0; u <= (horizontal ? stepsX : stepsY); ++u) {
                int px;
                int py;

                if (horizontal) {
                    px = originX + ((dx >= 0 ? 1 : -1) * 512 * u);
                    py = (originY * stepsX + dy * u) / stepsX;

                    if (dx > 0) {
                        // The last step can overshoot the target by up to 511 units, so it is
                        // clamped to the exact endpoint.
                        if (px > originX + dx) {
                            px = originX + dx;
                            py = originY + dy;
                        }
                    }
                    else if (dx < 0) {
                        if (px < originX + dx) {
                            px = originX + dx;
                            py = originY + dy;
                        }
                    }
                    else {
                        px = originX;
                    }
                }
                else {
                    py = originY + ((dy >= 0 ? 1 : -1) * 512 * u);
                    px = (originX * stepsY + dx * u) / stepsY;

                    if (py > originY + dy) {
                        px = originX + dx;
                        py = originY + dy;
                    }
                }

                int bottomY = bottomAt(px, py);
                // Distance from the position to the bottom edge of bounds, used so the object's
                // bottom, not its anchor, sits on the surface.
                int anchorOffset = bottomY - py;
                final int surfaceY = surfaceYAt(px, bottomY);

                if (surfaceY >= 0) {
                    this.posY = surfaceY - anchorOffset;
                    this.posX = px;
                    return;
                }
            }
        }
    }

    private int bottomAt(final int atX, final int atY) {
        updateBounds(atX, atY);
        return bounds.maxY;
    }

    /**
     * Returns the fixed-point y of the top of the ground stack at atX when atY is at or below the
     * surface in its tile. It returns -1 when there is no ground, solidFromAbove reports true, or
     * atY is still above the surface. Layer 1 is read first, layer 0 when layer 1 has none at this
     * column.
     */
    private int surfaceYAt(final int atX, final int atY) {
        int layer = 1;
        int tileX = cellIndex(atX, 512);
        int tileY = cellIndex(atY, 512);

        CollisionMap.readTile(tileX, tileY, 1, tileScratch);
        int height = tileScratch.highHeight(atX >> 6);
        if (height < 0) {
            layer = 0;
            CollisionMap.readTile(cellIndex(atX, 512), cellIndex(atY, 512), 0, tileScratch);
            height = tileScratch.highHeight(atX >> 6);
        }

        if (height < 0)
            return -1;

        if (tileScratch.solidFromAbove(atX >> 6, tileScratch.resolveAngle(0)))
            return -1;

        int topY = tileTop(cellIndex(atY, 512)) + (height << 6);
        int row = cellIndex(atY, 512);

        if (atY < topY)
            return -1;

        // climb up while the tile above still has ground at this column
        while (height >= 0) {
            topY = tileTop(row) + (height << 6);
            --row;
            CollisionMap.readTile(cellIndex(atX, 512), row, layer, tileScratch);
            height = tileScratch.highHeight(atX >> 6);
        }

        CollisionMap.readTile(cellIndex(atX, 512), cellIndex(topY, 512), layer, tileScratch);
        Math.abs(0 - tileScratch.resolveAngle(0));

        return topY;
    }

    /**
     * Floor division for either sign: 1023 with unit 512 gives 1, -1 gives (-1 - 511) / 512 = -1
     * rather than Java's 0, and 0 gives 0.
     */
    public int cellIndex(int value, final int unit) {
        if (value > 0)
            return (value) / unit;
        else
            return (value - (unit - 1)) / unit;
    }

    /**
     * Debug outline of bounds in screen pixels, drawn twice with the inner rectangle inset one
     * pixel for a 2-pixel border.
     */
    public final void drawBounds(GraphicsContext gfx) {
        if (DebugFlags.enabled) {
            gfx.setColor(0xFF0000);
            gfx.drawRect(
                (bounds.minX >> 6) - viewOrigin.x,
                (bounds.minY >> 6) - viewOrigin.y,
                bounds.width() >> 6,
                bounds.height() >> 6);

            gfx.drawRect(
                (bounds.minX >> 6) - viewOrigin.x + 1,
                (bounds.minY >> 6) - viewOrigin.y + 1,
                (bounds.width() >> 6) - 2,
                (bounds.height() >> 6) - 2);
        }
    }
}
