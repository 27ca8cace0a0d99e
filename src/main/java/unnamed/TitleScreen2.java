/*
 * Drives a loading and animated title sequence, plus a separate closing splash, entirely through
 * static state. update is a per-frame state machine: state 0 loads the first images, and state 1
 * loads one more image per call, then the MIDI player, then waits for 2000 ms. State 2 waits for a
 * start or back request, and state 3 plays a staged animation before freeing everything and
 * returning to state 0. render draws what the current state and subPhase show, then the overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class TitleScreen2 {
    public static String siteUrl = "http://portal.example";
    private static Image overlayImage;
    private static Image lastImage;
    /**
     * offsets[0] and offsets[1] choose which band of the overlay image shows at the bottom left
     * and bottom right; see drawOverlay.
     */
    private static int[] offsets = new int[2];
    private static boolean paused = false;
    /**
     * These are set by requestStart and requestBack, and update clears both at the end of every
     * call, so a request only takes effect in the next update.
     */
    private static boolean startRequested;
    private static boolean backRequested;
    private static Image logoImage;
    private static Image soundIcon;
    private static Image[] frames;
    
    /**
     * render reads these by index, so their order matters. 3 is the backdrop, 4 and 5 slide with 0
     * in subPhase 0, 6 to 8 are the lane frames, and laneOrder maps the three lanes to 2, 0 and 1.
     */
    private static final String[] imagePaths = new String[]{
        "/standard/cmcc.png",
        "/standard/sp.png", "/standard/cp.png", "/standard/bg.png",
        "/standard/des0.png", "/standard/des1.png",
        "/standard/roll0.png", "/standard/roll1.png", "/standard/roll2.png",
    };
    /**
     * Holds milliseconds in state 1 and subPhase 2 but counts calls in subPhase 0, where render
     * slides images 5 pixels per call. It is not reset between subPhase 0 and 2, so those calls
     * count toward the 3000.
     */
    private static int phaseTimer;
    private static int loadIndex;
    private static Player music;
    private static boolean musicRequested;
    private static int subPhase;
    private static int fadeTimer;
    private static boolean blinkToggle = false;
    /**
     * These are per-lane millisecond countdowns for subPhase 1, reloaded to 1500, 1000 and 2000 in
     * state 0; the third is the longest, so it ends subPhase 1.
     */
    private static int[] countdown = new int[3];
    private static int[] laneOrder = new int[]{2, 0, 1};
    private static int state = 0;
    private static long lastFrameTime, nowTime, deltaTime;
    public static int mode = 0;
    
    public static void requestStart() {
        startRequested = true;
    }
    
    public static void requestBack() {
        backRequested = true;
    }
    
    /**
     * Music is closed only in state 3; a player built in state 1 stays open while paused.
     */
    public static void pauseAndRelease() {
        paused = true;
        if (state == 3 && music != null) {
            music.close();
            music = null;
        }
    }
    
    /**
     * Restarting both timestamps makes the first delta after resume count only time since this
     * call, not the pause itself.
     */
    public static void resumeTiming() {
        paused = false;
        nowTime = System.currentTimeMillis();
        lastFrameTime = nowTime;
        deltaTime = 0L;
    }
    
    public static void openSite() {
        GameEngine.openUrl(siteUrl, true);
    }
    
    private static void setOffsets(int leftOffset, int rightOffset) {
        offsets[0] = leftOffset;
        offsets[1] = rightOffset;
    }
    
    /**
     * The clip is the bottom 17 pixels, and each copy is drawn 17 pixels higher per offset step,
     * so a different 17-pixel band falls inside the clip. The full clip is restored afterwards.
     */
    private static void drawOverlay(GraphicsContext g, int width, int height) {
        if (overlayImage != null) {
            g.setClip(0, height - 17, width, 17);
            g.drawImage(overlayImage, 0, height - offsets[0] * 17, 20);
            g.drawImage(overlayImage, width, height - offsets[1] * 17, 24);
            g.setClip(0, 0, width, height);
        }
    }
    
    public static int update() {
        nowTime = System.currentTimeMillis();
        deltaTime = nowTime - lastFrameTime;
        
        // Clamp the frame delta so a stall does not skip whole phases
        if (deltaTime > 100L) {
            deltaTime = 100L;
        }
        
        // update returns 1 after a start request, 2 after a back request, 3 when state 3 finishes,
        // and 0 otherwise.
        int result = 0;
        
        // While paused nothing advances, but the timestamp and request flags below still update,
        // so no large delta or stale request builds up.
        if (!paused) {
            switch (state) {
                case 0:
                    frames = new Image[imagePaths.length];
                    setOffsets(0, 0);
                    
                    try {
                        overlayImage = Image.load("/standard/soft.png");
                        logoImage = Image.load("/standard/gamelogo.png");
                        soundIcon = Image.load("/standard/sound.png");
                        Image.load("/standard/star.png");
                        frames[0] = Image.load(imagePaths[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    fadeTimer = 0;
                    phaseTimer = 0;
                    subPhase = 0;
                    countdown[0] = 1500;
                    countdown[1] = 1000;
                    countdown[2] = 2000;
                    loadIndex = 1;
                    state = 1;
                    break;
                    
                case 1:
                    phaseTimer += deltaTime;
                    
                    // One image per frame, then the music, then wait out the logo time
                    if (loadIndex < imagePaths.length) {
                        try {
                            frames[loadIndex] = Image.load(imagePaths[loadIndex]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadIndex++;
                    } else if (loadIndex == imagePaths.length) {
                        // After the last image, one call builds and prefetches the MIDI player;
                        // loadIndex moves past the array length so this branch runs only once.
                        loadIndex++;
                        try {
                            music = Manager.createPlayer(
                                    Runtime.getRuntime().getClass().getResourceAsStream("/standard/sound.mid"), "audio/midi");
                            music.realize();
                            music.prefetch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (phaseTimer >= 2000) {
                        // The 2000 ms wait includes the time spent loading.
                        loadIndex = 0;
                        phaseTimer = 0;
                        state = 2;
                        setOffsets(1, 2);
                    }
                    break;
                    
                case 2:
                    if (startRequested) {
                        // Music is not started here; subPhase 0 starts it only when this flag was
                        // set by the start path.
                        musicRequested = true;
                        state = 3;
                        setOffsets(0, 0);
                        result = 1;
                    } else if (backRequested) {
                        musicRequested = false;
                        state = 3;
                        setOffsets(0, 0);
                        result = 2;
                    }
                    break;
                    
                case 3:
                    switch (subPhase) {
                        case 0:
                            fadeTimer += deltaTime;
                            phaseTimer++;
                            
                            if (fadeTimer > 100) {
                                if (musicRequested) {
                                    try {
                                        music.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    musicRequested = false;
                                }
                                subPhase = 1;
                            }
                            break;
                            
                        case 1:
                            // A countdown that drops below zero is set to 0 on the following call,
                            // and only an exact 0 ends the phase. 2000 at 100 ms per call hits 0
                            // on the 20th call and switches at once, while one landing on -30
                            // switches a call later.
                            for (int i = 0; i < 3; i++) {
                                if (countdown[i] > 0) {
                                    countdown[i] -= deltaTime;
                                } else {
                                    countdown[i] = 0;
                                }
                            }
                            if (countdown[2] == 0) {
                                subPhase = 2;
                            }
                            break;
                            
                        case 2:
                            phaseTimer += deltaTime;
                            // Past 3000, every image and the player are released and state returns
                            // to 0, so the next update reloads everything and resets the
                            // countdowns and subPhase.
                            if (phaseTimer > 3000) {
                                overlayImage = null;
                                logoImage = null;
                                soundIcon = null;
                                
                                for (int i = 0; i < frames.length; i++) {
                                    frames[i] = null;
                                }
                                frames = null;
                                
                                if (music != null) {
                                    music.close();
                                }
                                music = null;
                                state = 0;
                                System.gc();
                                result = 3;
                            }
                            break;
                    }
                    break;
            }
        }
        
        lastFrameTime = nowTime;
        startRequested = false;
        backRequested = false;
        return result;
    }
    
    public static void render(GraphicsContext g, int width, int height) {
        int centerX = width >> 1;
        int centerY = height >> 1;
        int i, j;
        
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        
        switch (state) {
            case 1:
                g.drawImage(logoImage, centerX, centerY - 10, 33);
                g.drawImage(frames[0], centerX, centerY, 17);
                break;
                
            case 2:
                g.drawImage(soundIcon, centerX, height - 17, 33);
                g.drawImage(logoImage, centerX, centerY - 10, 33);
                g.drawImage(frames[0], centerX, centerY, 17);
                break;
                
            case 3:
                g.drawImage(frames[3], centerX, centerY, 3);
                
                switch (subPhase) {
                    case 0:
                        g.drawImage(frames[0], centerX - 52, centerY + phaseTimer * 5, 3);
                        g.drawImage(frames[4], centerX, centerY + phaseTimer * 5, 3);
                        g.drawImage(frames[5], (width / 2) + 52, centerY + phaseTimer * 5, 3);
                        break;
                        
                    case 1:
                    case 2:
                        // blinkToggle flips on every render call, so the blink follows the render
                        // rate, not elapsed time.
                        blinkToggle = !blinkToggle;
                        for (i = 0; i < 3; i++) {
                            // Lane i sits at centerX + 52 * (i - 1), that is -52, 0 and +52. Above
                            // 800 ms it alternates frames 6 and 7, from 200 to 800 it shows frame
                            // 8 on every other render, and at 200 or less it shows its laneOrder
                            // frame.
                            if (countdown[i] > 800) {
                                if (blinkToggle) {
                                    g.drawImage(frames[6], centerX + 52 * (i - 1), centerY - 9, 3);
                                } else {
                                    g.drawImage(frames[7], centerX + 52 * (i - 1), centerY - 9, 3);
                                }
                            } else if (countdown[i] > 200) {
                                if (blinkToggle) {
                                    g.drawImage(frames[8], centerX + 52 * (i - 1), centerY - 9, 3);
                                }
                            } else {
                                j = 0;
                                // countdown / 50 runs from 4 to 0 over the last 200 ms. Step 2
                                // shifts the frame by -2 pixels and other steps by twice the step:
                                // 180 gives +6, 200 gives +8 and 0 gives none.
                                if (countdown[i] / 50 == 2) {
                                    j = -2;
                                } else {
                                    j = (countdown[i] / 50) * 2;
                                }
                                
                                g.drawImage(frames[laneOrder[i]], centerX + 52 * (i - 1), centerY - 7 + j, 3);
                            }
                        }
                        break;
                }
                break;
        }
        
        drawOverlay(g, width, height);
    }
    
    /**
     * Returns 1 while the splash should stay and 0 once it closes; the first call loads images in
     * mode 0. Mode is never set back, so later calls stay in mode 1. This method reads but does
     * not clear the request flags, which only update clears.
     */
    public static int updateSplash(boolean withSiteLink) {
        switch (mode) {
            case 0:
                try {
                    overlayImage = Image.load("/standard/soft.png");
                    lastImage = Image.load("/standard/last.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mode = 1;
                if (withSiteLink) {
                    setOffsets(3, 4);
                } else {
                    setOffsets(0, 4);
                }
                break;
                
            case 1:
                // Start counts only when the site link is offered; both images are freed before
                // siteUrl is opened.
                if (withSiteLink && startRequested) {
                    overlayImage = null;
                    lastImage = null;
                    GameEngine.openUrl(siteUrl, true);
                    return 0;
                }
                if (backRequested) {
                    overlayImage = null;
                    lastImage = null;
                    return 0;
                }
                break;
        }
        return 1;
    }
    
    public static void renderSplash(GraphicsContext g, int width, int height) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        
        // Only black is drawn until updateSplash has moved mode to 1.
        switch (mode) {
            case 1:
                g.drawImage(lastImage, width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                drawOverlay(g, width, height);
                break;
        }
    }
}
