/*
 * Wraps one MIDP Player for a sound resource and tracks its progress in state. The calls are meant
 * to run in the order prepare, prefetch, begin. playerUpdate moves state to 4 when the media ends.
 * Each step sets state even when there is no player or a call throws, so a track that cannot be
 * played still moves on: it reaches 4 at once unless it loops.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/** One music track or sound effect: 0 new, 1 player made, 2 prefetched, 3 started, 4 ended. */
public final class SoundTrack implements PlayerListener {
	public String name;
	public boolean looping;
	public int priority;
	public int state;
	private Player player;

	public static SoundTrack load(String name) {
		SoundTrack t = new SoundTrack();
		t.name = name;
		return t;
	}

	public void prepare() {
		unload();
		try {
			boolean midi = name.endsWith(".mid");
			// The content type comes from the extension alone: any name not ending in .mid is
			// opened as WAV.
			player = Manager.createPlayer(GameEngine.openResource(name), midi ? "audio/midi" : "audio/x-wav");
			// a device that cannot play it hands back a closed player: the track then ends at once
			if (midi && player.getState() == Player.CLOSED) player = null;
			else {
				player.addPlayerListener(this);
				player.realize();
			}
		} catch (Exception e) {
			// On failure the player is closed and cleared, so the track still reaches state 1,
			// just with no player.
			unload();
		}
		state = 1;
	}

	public void prefetch() {
		try {
			if (player != null) player.prefetch();
		} catch (Exception e) {
		}
		state = 2;
	}

	public void begin() {
		// With no player, a non-looping track goes straight to 4 (ended), while a looping one
		// stays at 3 and counts as playing.
		state = player != null || looping ? 3 : 4;
		try {
			if (player != null) {
				// A loop count of -1 makes MMAPI repeat the media without end, so a looping track
				// never reports END_OF_MEDIA.
				if (looping) player.setLoopCount(-1);
				player.start();
			}
		} catch (Exception e) {
			state = looping ? 3 : 4;
		}
	}

	public void stop() {
		try {
			if (player != null) player.stop();
		} catch (Exception e) {
		}
	}

	public void unload() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public void reset() {
		state = 0;
	}

	public void setVolume(int v) {
		if (player != null) {
			VolumeControl c = (VolumeControl) player.getControl("VolumeControl");
			if (c != null) c.setLevel(v);
		}
	}

	public void playerUpdate(Player p, String event, Object data) {
		// Only events from the current player count, so a callback from an earlier, already closed
		// player cannot end this track.
		if (p == player && PlayerListener.END_OF_MEDIA.equals(event)) state = 4;
	}
}
