/*
 * Abstract MIDlet base that forwards the platform lifecycle to GameEngine. The first startApp
 * records the static instance and starts the engine, pauseApp pauses it, and destroyApp asks it to
 * exit and then requests garbage collection. Subclasses supply the game controller through
 * createGame and may override how a resume is detected and how the paused screen is drawn. The
 * static orientation message is a separate full-screen drawing helper.
 */
package com.calvotor.mobile.framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.FeatureFlags;
import unnamed.GameEngine;
import unnamed.GraphicsContext;

public abstract class MFMain extends MIDlet {
	private static MFMain instance;

	public abstract AppController createGame();
	
	public static final MFMain getInstance() {
		return instance;
	}
	
	public final void destroyApp(boolean unconditional) {
		GameEngine.requestExit();
		System.gc();
	}

	public final void pauseApp() {
		GameEngine.pause();
	}

	public final void startApp() {
		// Guarding on the static instance means a startApp that follows a pause does nothing, so
		// the engine is started only once per process.
		if (instance == null) {
			instance = this;
			GameEngine.start();
		}
	}

	public static void drawOrientationMessage(GraphicsContext g, int w, int h) {
		g.setFont(GraphicsContext.FONT_SMALL);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		// Four centred lines are stacked around the vertical middle, with tops at two font heights
		// above h/2, one above, at h/2, and one below.
		g.drawString("应用程序不支持", w >> 1, (h >> 1) - (g.getFontHeight() << 1), Graphics.HCENTER | Graphics.TOP);
		g.drawString("该画面方向的显示，", w >> 1, (h >> 1) - g.getFontHeight(), Graphics.HCENTER | Graphics.TOP);
		g.drawString("请调整您的手机", w >> 1, h >> 1, Graphics.HCENTER | Graphics.TOP);
		g.drawString("至正确方向。 ", w >> 1, (h >> 1) + g.getFontHeight(), Graphics.HCENTER | Graphics.TOP);
	}

	public boolean isResumeRequested() {
		// The default resume check is true only when FeatureFlags reports 2113 as pressed.
		if (FeatureFlags.isPressed(2113)) return true;
		return false;
	}

	public void drawPrompt(GraphicsContext g) {
		// The clip is reset to the full logical screen first, so earlier clipping cannot cut off
		// the black fill or the text.
		g.setClip(0, 0, GameEngine.getLogicalWidth(), GameEngine.getLogicalHeight());
		g.setColor(0);
		g.fillRect(0, 0, GameEngine.getLogicalWidth(), GameEngine.getLogicalHeight());
		g.setFont(GraphicsContext.FONT_SMALL);
		g.setColor(0xFFFFFF);
		g.drawString("按确认键继续", GameEngine.getLogicalWidth() >> 1, GameEngine.getLogicalHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString("确认", 0, GameEngine.getLogicalHeight(), Graphics.BOTTOM | Graphics.LEFT);
	}
}
