/*
 * Adapts the app to the ScreenLayout callbacks. onStart loads resources and opens scene 0. render
 * and update forward to the current Screen scene. A pause stops music and sets a flag, and the
 * next update consumes that flag by releasing input and the current scene.
 */
package unnamed;

import BeldeVel.Main;

public final class AppController implements ScreenLayout {
    private Main app;

    private boolean suspended = false;

    public AppController(Main app) {
        this.app = app;
    }

    public final int getFrameMillis() {
        return 63;
    }


    public void onStart() {
        Screen.initResources();
        Screen.setScene(0);

          String version = app.getAppProperty("MIDlet-Version");
          if (!version.startsWith("1.0")) {
              new StringBuffer().append("ver:").append(version).toString();
          }
    }

    public void onPause() {
        Screen.stopMusicIfPlaying();
        suspended = true;
    }

    private void releaseIfPaused() {
        if (suspended) {
            InputMask.releaseInput();
            Screen.releaseCurrent();
            suspended = false;
        }
    }

    public void render(GraphicsContext g) {
        g.setFont(GraphicsContext.FONT_SMALL);
        Screen.renderCurrent(g);
        
    }

    public void update() {
        // The pause flag is checked both before and after the scene update, so a pause raised
        // during the update is handled in the same frame.
        releaseIfPaused();
          Screen.updateCurrent();
          releaseIfPaused();
    }
}
