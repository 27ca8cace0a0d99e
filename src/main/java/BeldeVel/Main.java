/*
 * Concrete MIDlet entry that always reports a resume as requested, draws no paused prompt, and
 * builds an AppController bound to itself.
 */
package BeldeVel;

import com.calvotor.mobile.framework.MFMain;

import unnamed.AppController;
import unnamed.GraphicsContext;

public class Main extends MFMain {

	public final boolean isResumeRequested() {
		return true;
	}

	@Override
	public final void drawPrompt(GraphicsContext g) {
	}
	
	public final AppController createGame() {
		return new AppController(this);
	}
}
