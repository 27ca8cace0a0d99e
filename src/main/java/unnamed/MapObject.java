/*
 * Builds stage objects from numeric type codes and handles the simple trigger types itself.
 * create() turns pixel coordinates into fixed point (64 units per pixel) and picks a subclass; any
 * type with no subclass becomes a plain MapObject. For a few subclasses whose animations are
 * shared, create() also sets a static presence flag. updateShared() then advances just those
 * shared animations once per call, and resetFlags() clears the flags. For plain objects,
 * onPlayerTouch and onHit switch on type to change the player. Several types use the triggered
 * latch so they act once per entry, and onReset rearms those latches.
 */
package unnamed;

/**
 * Generic map object.
 * Factory and base class for stage gimmicks. Tracks which gimmick types
 * with shared animations are present so those animations can be advanced.
 * onPlayerTouch() dispatches to type-specific behaviour.
 */
public class MapObject extends GameObject {

    /**
     * Type code from the map. It picks both the subclass in create() and the branch taken in
     * onPlayerTouch, onHit, updateBounds and onReset.
     */
    public int type;
    /**
     * Holds the raw cols value from the map. Some types read it as a parameter, for example type
     * 70 for facing and type 71 for launch direction.
     */
    public int width;
    public int height;
    /**
     * Once-per-entry latch. Types 17, 18, 34 and 35 clear it when the player's point leaves
     * bounds. Types 65 and 70 clear it only in onReset.
     */
    public boolean triggered;

    public static AnimationLoader spriteSheet = null;
    public static Image shipRingImage, platformImage = null, hookImage;

    private static boolean hasHook2 = false;
    private static boolean hasIronBall = false;
    private static boolean hasTorch = false;
    private static boolean hasRotatingPlatform = false;
    private static boolean hasSteamGimmick = false;
    private static boolean hasFallingSurface = false;
    private static boolean hasSandWaterFall = false;
    private static boolean hasOrbitObject = false;
    private static boolean hasMagmaBackground = false;

    /**
     * Velocity floor for type 90. Because the constants are built from gravity, they follow any
     * change to it.
     */
    private static final int MIN_VSPEED = -300 - gravity;
    private static final int BOUNCE_SPEED = -gravity * 2;

    public static GameObject create(int type, int pixelX, int pixelY, int cols, int rows,
                                    int aw, int ah) {
        GameObject obj = null;
        // Pixel to fixed point, for example pixelX 10 becomes 640.
        int px = pixelX << 6, py = pixelY << 6;
        switch (type) {
            case 0: obj = new Terminal(type, px, py, cols, rows, aw, ah); break;
            case 1: case 2: case 3: case 4: case 5: case 6:
                obj = new Needle(type, px, py, cols, rows, aw, ah); break;
            case 7: obj = new Checkpoint(type, px, py, cols, rows, aw, ah); break;
            case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15:
                obj = new SoundBank(type, px, py, cols, rows, aw, ah); break;
            case 16: obj = new Stone(type, px, py, cols, rows, aw, ah); break;
            case 21: obj = new MovingPlatform(type, px, py, cols, rows, aw, ah); break;
            case 22: obj = new FallingBlock(type, px, py, cols, rows, aw, ah); break;
            case 23: obj = new Spring(type, px, py, cols, rows, aw, ah); break;
            case 24: obj = new MapObject(type, px, py, cols, rows, aw, ah); break;
            case 25: obj = new CaperBlock(type, px, py, cols, rows, aw, ah); break;
            case 31: case 32: case 33: case 100:
                obj = new Accelerator(type, px, py, cols, rows, aw, ah); break;
            case 42: case 44: case 45:
                obj = new PoalHazard(type, px, py, cols, rows, aw, ah); break;
            case 69: obj = new Conveyor(type, px, py, cols, rows, aw, ah); break;
            case 75: obj = new Hook(type, px, py, cols, rows, aw, ah); break;
            case 76: obj = new Hook2(type, px, py, cols, rows, aw, ah); hasHook2 = true; break;
            case 77: obj = new ShatterPlatform(type, px, py, cols, rows, aw, ah); break;
            case 78: obj = new Pusher(type, px, py, cols, rows, aw, ah); break;
            case 80: obj = new ArmGimmick(type, px, py, cols, rows, aw, ah); break;
            // Item boxes are built from pixel coordinates placed 8 pixels higher. The cols, rows
            // and size arguments are not used here.
            case 102: obj = ItemBox.create(0, px >> 6, (py >> 6) - 8); break;
            case 105: obj = new MagmaBackground(type, px, py, cols, rows, aw, ah); hasMagmaBackground = true; break;
            case 106: obj = new Pickup(type, px, py, cols, rows, aw, ah); break;
            case 110: obj = new PipeEntrance(type, px, py, cols, rows, aw, ah); break;
            case 111: obj = new CaveGimmick(type, px, py, cols, rows, aw, ah); break;
            case 116: obj = new MapObject(type, px, py, cols, rows, aw, ah); break;
            case 117: obj = new StageTransition(type, px, py, cols, rows, aw, ah); break;
            case 118: obj = new MapObject(type, px, py, cols, rows, aw, ah); break;
            case 120: obj = new TutorialIcon(type, px, py, cols, rows, aw, ah); break;
            default:
                switch (type) {
                    case 27: obj = new FallingSurface(type, px, py, cols, rows, aw, ah); hasFallingSurface = true; break;
                    case 28: case 29: obj = new SpeedBoost(type, px, py, cols, rows, aw, ah); break;
                    case 40: obj = new Spring2(type, px, py, cols, rows, aw, ah); break;
                    case 43: obj = new MapObject(type, px, py, cols, rows, aw, ah); break;
                    case 46: obj = new SandWaterFall(type, px, py, cols, rows, aw, ah); hasSandWaterFall = true; break;
                    case 48: obj = new MapObject(type, px, py, cols, rows, aw, ah); break;
                    case 49: obj = new BallHobin(type, px, py, cols, rows, aw, ah); break;
                    case 50: obj = new OrbitObject(type, px, py, cols, rows, aw, ah); hasOrbitObject = true; break;
                    case 51: obj = new BarGimmick(type, px, py, cols, rows, aw, ah); break;
                    case 52: obj = new SwingBar(type, px, py, cols, rows, aw, ah); break;
                    case 53: obj = new BarCorner(type, px, py, cols, rows, aw, ah); break;
                    case 54: obj = new FlipGimmick(type, px, py, cols, rows, aw, ah); break;
                    case 56: obj = new FlipObject(type, px, py, cols, rows, aw, ah); break;
                    case 57: obj = new SpringPlatform(type, px, py, cols, rows, aw, ah); break;
                    case 58: obj = new MapObject(type, px, py, cols, rows, aw, ah); break;
                    case 59: obj = new Balloon(type, px, py, cols, rows, aw, ah); break;
                    case 60: obj = new ShipRing(type, px, py, cols, rows, aw, ah); break;
                    case 62: obj = new MapObject(type, px, py, cols, rows, aw, ah); break;
                    case 63: case 64: obj = new Door(type, px, py, cols, rows, aw, ah); break;
                    case 67: obj = new Gate(type, px, py, cols, rows, aw, ah); break;
                    case 68: obj = new ClearTrigger(type, px, py, cols, rows, aw, ah); break;
                    case 72: obj = new OrbitGimmick(type, px, py, cols, rows, aw, ah); break;
                    case 73: obj = new RailFlipper(type, px, py, cols, rows, aw, ah); break;
                    case 74: obj = new FreefallState(type, px, py, cols, rows, aw, ah); break;
                    case 79: obj = new SteamGimmick(type, px, py, cols, rows, aw, ah); hasSteamGimmick = true; break;
                    case 82: obj = new IronBall(type, px, py, cols, rows, aw, ah); hasIronBall = true; break;
                    case 83: obj = new ScrollPlatform(type, px, py, cols, rows, aw, ah); break;
                    case 87: obj = new Torch(type, px, py, cols, rows, aw, ah); hasTorch = true; break;
                    case 91: obj = new RotatingPlatform(type, px, py, cols, rows, aw, ah); hasRotatingPlatform = true; break;
                    case 107: obj = new MapObject(type, px, py, cols, rows, aw, ah); break;
                    case 114: obj = new BreakWall(type, px, py, cols, rows, aw, ah); break;
                    default: break;
                }
                switch (type) {
                    case 55: obj = new DekaPlatform(type, px, py, cols, rows, aw, ah); break;
                    case 61: obj = new SpikeIsland(type, px, py, cols, rows, aw, ah); break;
                    case 81: obj = new SpringIsland(type, px, py, cols, rows, aw, ah); break;
                    case 84: obj = new SubeyukaPlatform(type, px, py, cols, rows, aw, ah); break;
                    case 85: obj = new DownIsland(type, px, py, cols, rows, aw, ah); break;
                    case 86: obj = new RollIsland(type, px, py, cols, rows, aw, ah); break;
                    case 88: obj = new UpArmGimmick(type, px, py, cols, rows, aw, ah); break;
                    case 92: obj = new StoneBall(type, px, py, cols, rows, aw, ah); break;
                    case 97: obj = new TeacupGimmick(type, px, py, cols, rows, aw, ah); break;
                    case 108: obj = new BaneHazard(type, px, py, cols, rows, aw, ah); break;
                    default: break;
                }
                if (obj == null) obj = new MapObject(type, px, py, cols, rows, aw, ah);
                break;
        }
        // Bounds are synced once after construction. This is skipped only if obj is null, which
        // here could come from ItemBox.create().
        if (obj != null) obj.syncBounds();
        return obj;
    }

    /**
     * The flags are set only in create() and stay set until this runs. Running it before a stage's
     * objects are created keeps updateShared() from ticking animations of types that are no longer
     * present.
     */
    public static void resetFlags() {
        hasHook2 = false;
        hasIronBall = false;
        hasTorch = false;
        hasRotatingPlatform = false;
        hasSteamGimmick = false;
        hasFallingSurface = false;
        hasSandWaterFall = false;
        hasOrbitObject = false;
        hasMagmaBackground = false;
    }

    /**
     * Advances each shared animation once per call, however many objects use it. Sway is advanced
     * every time, with no flag.
     */
    public static void updateShared() {
        if (hasHook2) Hook2.updateSwing();
        if (hasMagmaBackground) MagmaBackground.updateAnim();
        Sway.updateSway();
        if (hasFallingSurface) FallingSurface.updateAnims();
        if (hasSandWaterFall) SandWaterFall.updateAnims();
        if (hasTorch) Torch.tickTorchAnim();
        if (hasSteamGimmick) SteamGimmick.tick();
        if (hasOrbitObject) OrbitObject.rotate();
        if (hasRotatingPlatform) RotatingPlatform.advancePhase();
    }

    /**
     * Drops every static image and animation the gimmick classes share, so each class reloads on
     * its next construction. It does not touch the presence flags, which only resetFlags() clears.
     */
    public static void clearStatics() {
        spriteSheet = null;
        shipRingImage = null;
        platformImage = null;
        hookImage = null;
        Needle.releaseAnimSet();
        SoundBank.releaseAssets();
        Stone.releaseImage();
        Checkpoint.unloadAnimation();
        Spring.unloadAnimation();
        CaperBlock.releaseImage();
        Accelerator.clearCache();
        PoalHazard.clearAnimation();
        ShatterPlatform.releaseImage();
        PipeEntrance.releaseAssets();
        Terminal.clearCache();
        Conveyor.clearAnimation();
        MagmaBackground.unloadAnim();
        TutorialIcon.unloadAnimation();
        BoomEffect.releaseAssets();
        SandWaterFall.releaseAll();
        Torch.releaseTorchAnim();
        SteamGimmick.clearCache();
        Camera.releaseImage();
        CageButton.clearCache();
        IronBall.releaseImages();
        RailFlipper.releaseAnimation();
        BallHobin.clearImage();
        OrbitObject.clearImage();
        BarCorner.releaseAssets();
        SwingBar.releaseImage();
        BarGimmick.releaseImage();
        Balloon.releaseShared();
        ShipGimmick.unloadImage();
        ShipBase.releaseImage();
        FlipGimmick.clearCache();
        FlipObject.unloadAnimation();
        FreefallBar.clearImage();
        FreefallPlatform.unloadImage();
        BreakWall.clearImage();
        SpringPlatform.releaseImage();
        DekaPlatform.releaseAssets();
        SubeyukaPlatform.unloadImage();
        SpikeIsland.releaseAssets();
        SpringIsland.releaseShared();
        TeacupGimmick.releaseAssets();
        StoneBall.releaseTexture();
        DownIsland.unloadImage();
        RollIsland.releaseAssets();
    }

    /**
     * cols and rows are stored as width and height, while aw and ah are map cells of 512 units (8
     * pixels). For example, aw 2 gives sizeHint 1024. Those sizes give the initial bounds.
     */
    public MapObject(int type, int x, int y, int cols, int rows, int aw, int ah) {
        this.type = type;
        posX = x;
        posY = y;
        width = cols;
        height = rows;
        sizeHint = aw * 512;
        extentHint = ah * 512;
        bounds.setAround(posX, posY, sizeHint, extentHint);
    }

    public void draw(GraphicsContext g) { drawBounds(g); }

    public void update() {}

    /**
     * Handles player contact.
     * Dispatches to type-specific behaviour:
     *
     * - Types 17/18: Set the player's mode to 0/1 once per entry.
     * - Type 19: Begin release when speed, state and height conditions hold.
     * - Type 20: Finish release.
     * - Type 26: Fast bounce.
     * - Types 34/35: Control lock/unlock once per entry.
     * - Types 36/37: Set horizontal speed.
     * - Type 65: Platform check.
     * - Type 66: Move the player's x position.
     * - Type 70: Set the player's facing once.
     * - Type 71: Force launch.
     * - Type 90: Upward push.
     * - Type 96: Set the player's animation state.
     */
    public void onPlayerTouch(Sonic other, int side) {
        // Only the main player is handled; contact from any other Sonic is ignored.
        if (other != sonic) return;
        switch (this.type) {
            case 17:
                // Latch pattern: act on the first call with the player's point inside bounds, and
                // rearm once a call finds it outside.
                if (bounds.containsPoint(sonic.getPosX(), sonic.getPosY())) {
                    if (!triggered) {
                        sonic.setMode(0);
                        triggered = true;
                    }
                } else {
                    triggered = false;
                }
                break;
            case 18:
                if (bounds.containsPoint(sonic.getPosX(), sonic.getPosY())) {
                    if (!triggered) {
                        sonic.setMode(1);
                        triggered = true;
                    }
                } else {
                    triggered = false;
                }
                break;
            case 19:
                // Release starts only with both speeds above 128, the player in state 1, and posY
                // less than 1536 units (24 pixels) below this object's posY.
                if (sonic.getSpeedX() > 128 && sonic.getSpeedY() > 128 && sonic.state == 1 && sonic.posY < posY + 1536) {
                    sonic.beginRelease();
                }
                break;
            case 20:
                sonic.finishRelease();
                break;
            case 26:
                // Acts only when wasApart is set, not on every call during contact. Type 66 below
                // uses the same test.
                if (wasApart) sonic.tryFastBounce();
                break;
            case 34:
                if (bounds.containsPoint(sonic.getPosX(), sonic.getPosY())) {
                    if (!triggered) {
                        sonic.setControllable(false);
                        SoundManager.getInstance().play(0);
                        triggered = true;
                    }
                } else {
                    triggered = false;
                }
                break;
            case 35:
                if (bounds.containsPoint(sonic.getPosX(), sonic.getPosY())) {
                    if (!triggered) {
                        sonic.setControllable(true);
                        triggered = true;
                    }
                } else {
                    triggered = false;
                }
                break;
            case 36:
                // Type 36 needs the player's point inside bounds, but type 37 only needs the
                // player on the ground.
                if (sonic.isOnGround() && bounds.containsPoint(sonic.getPosX(), sonic.getPosY())) {
                    sonic.setVelocityX(2000);
                }
                break;
            case 37:
                if (sonic.isOnGround()) sonic.setVelocityX(-2000);
                break;
            case 38: break;
            case 65:
                // The platform line runs from the object's position to a point offset by the raw
                // width and height values. The latch stays set until onReset.
                if (!triggered && sonic.checkPlatform(new Line(posX, posY, posX + width, posY + height), width, height, this))
                    triggered = true;
                break;
            case 66:
                if (wasApart) sonic.setPosX(posX - 256);
                break;
            case 70:
                if (!triggered && bounds.containsPoint(sonic.getPosX(), sonic.getPosY())) {
                    // width 0 faces the player right, and any other width faces left.
                    sonic.setFacingRight(width == 0);
                    triggered = true;
                }
                break;
            case 71:
                sonic.state = 1;
                // width picks one of four directions: 1 gives (+800, -1400), 2 gives (-800,
                // -1400), 3 gives (+800, +1400), 4 gives (-800, +1400). Any other width gives
                // (+800, +1400).
                sonic.setVelocityX(width == 2 || width == 4 ? -800 : 800);
                sonic.setVelocityY(width == 1 || width == 2 ? -1400 : 1400);
                // An axis whose launch value has the opposite sign to the player's reported speed
                // is zeroed. For the vertical axis, the player is also moved to the vertical
                // middle of the bounds.
                if (sonic.velocityX * sonic.getSpeedX() < 0) sonic.velocityX = 0;
                if (sonic.velocityY * sonic.getSpeedY() < 0) {
                    sonic.velocityY = 0;
                    sonic.setPosY(bounds.minY + (bounds.height() >> 1));
                }
                break;
            case 90:
                if (bounds.containsPoint(sonic.getPosX(), sonic.getPosY()) && sonic.state == 1) {
                    sonic.state = 1;
                    // Above the floor, BOUNCE_SPEED is added to the current vertical speed. At or
                    // below the floor, the speed is set to MIN_VSPEED.
                    if (sonic.getSpeedY() > MIN_VSPEED) sonic.setVelocityY(sonic.getSpeedY() + BOUNCE_SPEED);
                    else sonic.setVelocityY(MIN_VSPEED);
                    sonic.animState = 29;
                }
                break;
            case 96: sonic.animState = 4; break;
            default: break;
        }
    }

    /**
     * Only types 20, 66, 70 and 73 reshape their bounds here; all others keep the box set in the
     * constructor.
     */
    public void updateBounds(int px, int py) {
        switch (type) {
            case 20:
                // A 1280-wide strip set 640 left of the object's horizontal middle, keeping the
                // full extentHint height.
                bounds.setAround(px + (sizeHint >> 1) - 640, py, 1280, extentHint);
                break;
            case 66:
                // 1536 units wide and only 64 (one pixel) high, starting 1024 left of px.
                bounds.setAround(px - 1024, py, 1536, 64);
                break;
            case 70:
                bounds.setAround(px, py, sizeHint, extentHint);
                break;
            case 73:
                // Uses posX and posY instead of the arguments, giving a 512-by-512 box just above
                // the object.
                bounds.setAround(posX, posY - 512, 512, 512);
                break;
            default: break;
        }
    }

    public void onHit(Sonic other, int side) {
        switch (this.type) {
            case 65:
                // Same as the touch version, except a height of -1, 0 or 1 gives a flat line at
                // posY. For example, height 1 ends the line at posY, not posY + 1. checkPlatform
                // still gets the raw height.
                if (!triggered && sonic.checkPlatform(new Line(posX, posY, posX + width, posY + (Math.abs(height) <= 1 ? 0 : height)), width, height, this))
                    triggered = true;
                break;
            case 66:
                if (wasApart) sonic.setPosX(posX - 256);
                break;
            case 70:
                if (!triggered && bounds.containsPoint(sonic.getPosX(), sonic.getPosY())) {
                    sonic.setFacingRight(width == 0);
                    triggered = true;
                }
                break;
            case 73:
                if (wasApart) sonic.launchFall();
                break;
            default: break;
        }
    }

    /**
     * Rearms every latched type, including 65 and 70, whose latch is cleared nowhere else.
     */
    public void onReset() {
        switch (type) {
            case 17: case 18: case 34: case 35: case 65: case 70: triggered = false; break;
            default: break;
        }
    }

    public void release() {}
}
