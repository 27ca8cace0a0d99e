/*
 * Plays music and sound effects in two layers. The instance methods turn track and effect indices
 * into resource paths and keep one follow-up music track to start when the current one ends. The
 * static methods hold a cache of SoundTrack objects by name, one music slot that moves from
 * pending to current, and a priority queue of effects. updateTracks, driven by update once per
 * frame, steps active tracks through their states and retires finished ones. init must run before
 * any static method that reads sounds or sfxQueue, since both start unset.
 */
package unnamed;

import java.util.Vector;

// ============================================================
// SoundManager - BGM / SE 管理
// ============================================================
public final class SoundManager {

	private static SoundManager instance;
	
	private static void newInstance() {
		instance = new SoundManager();
		instance.clearPending();
	}

	public static SoundManager getInstance() {
		if (instance == null) newInstance();
		return instance;
	}
	
	/**
	 * An index into this array is the track number for playMusic; e.g. 0 plays
	 * /mid/bgm_12_st1_1.mid with the empty prefix.
	 */
	private final String[] bgmNames = {
		"bgm_12_st1_1",   // 0: Stage1
		"bgm_14_st2_1",   // 1: Stage2
		"bgm_16_st3_1",   // 2: Stage3
		"bgm_20_st5_1",   // 3: Stage5
		"bgm_04_zoneselect", // 4: Zone
		"bgm_33_clear1",  // 5: Clear
		"bgm_37_gameover",// 6: GameOver
		"bgm_305_NewRecord", // 7: RecordBreak
		"bgm_306_TimeAttackGoal" ,// 8: TimeGoal
		"bgm_29_boss1",		// 9: Boss
		"bgm_307_1up",
	};
	private final String[] seNames = {
		"se_109.wav",
		"se_110.wav",
		"se_111.wav",
		"se_112.wav",
		"se_113.wav",
		"se_115.wav",
		"se_116.wav",
		"se_117.wav",
		"se_118.wav",
		"se_135.wav",
		"se_138.wav",
		"se_141.wav",
		"se_143.wav",
		"se_148.wav",
		"se_169.wav",
		"se_172.wav"
	};

	private String bgmDir    = "/mid/";
	private String bgmPrefix = "";
	private final int[] volTable = { 0, 25, 60, 95};
	private boolean bgmPending = false;
	private int pendingTrack = 0;

	private void clearPending() {
		bgmPending = false;
	}

	/** Called every frame: drives the sound player, then the pending BGM. */
	public final void update() {
		SoundManager.updateTracks();
		playPending();
	}

	/** 現在の BGM が鳴り終わった後に pending BGM を再生 */
	public final void playPending() {
		// isPlaying turns false when a one-shot track finishes or the music is stopped, and that
		// is when the queued follow-up starts looping.
		if (bgmPending && !isPlaying()) {
			bgmPending = false;
			playBgm(pendingTrack);
		}
	}

	/**
	 * Example: queueMusic(5, 0) plays track 5 once, then loops track 0 after it ends.
	 */
	public final void queueMusic(int track, int next) {
		playMusic(track, false);
		bgmPending   = true;
		pendingTrack = next;
	}

	public final void playBgm(int track) {
		playMusic(track, true);
	}

	public final void playMusic(int track, boolean loop) {
		SoundManager.play(bgmDir + bgmPrefix + bgmNames[track] + ".mid", loop);
		System.out.println("play bgm");
	}

	/** BGM 停止 */
	public final void stop() {
		SoundManager.stopCurrent();
		bgmPending = false;
	}

	public final void play(int id) {
		SoundManager.queue("/se/" + seNames[id], 1);
	}

	public final void setLevel(int level) {
		switch (level) {
		case 0:
			setMusicEnabled(false);
			setSfxEnabled(false);
			break;
		default:
			// Levels 1 to 10 enable music at 10% per step, e.g. 7 gives volume 70; any other value
			// changes nothing, and effects are not re-enabled here.
			if (level < 1 || level > 10) return;
			setMusicEnabled(true);
			setVolume(100 * level / 10);
			break;
		}
	}

	public final void setSoundEffects(int on) {
		switch (on) {
		case 0:
			setSfxEnabled(false);
			break;
		case 1:
			setSfxEnabled(true);
			break;
		default:
			break;
		}
	}

	public final void reloadSe() {
		// Resets every cached track and empties the queues before loading and prefetching each
		// effect again.
		SoundManager.clear();
		for (int j = 0; j < seNames.length; j++)
			SoundManager.preload("/se/" + seNames[j]);
	}

	private static Vector sounds;
	private static int volume;
	private static boolean musicEnabled;
	private static boolean sfxEnabled;
	private static SoundTrack current;
	private static SoundTrack pending;
	private static SoundTrack queued;
	private static Vector sfxQueue;
	private static boolean paused;
	private static boolean busy;
	private static boolean playing;

	public static void init() {
		SoundManager.musicEnabled = true;
		SoundManager.paused = false;
		SoundManager.sounds = new Vector();
		SoundManager.sfxEnabled = true;
		SoundManager.sfxQueue = new Vector();
		SoundManager.volume = 100;
	}

	public static void updateTracks() {
		int i = 0;
		while (i < SoundManager.sounds.size()) {
			SoundManager.sounds.elementAt(i);
			++i;
		}
		if (SoundManager.musicEnabled) {
			// While paused the music is stopped on every frame, which also drops any pending
			// request.
			if (SoundManager.paused) {
				stopCurrent();
			}
			// A new request replaces the current track. The old one is stopped and unloaded only
			// when its name differs, since the cache hands back the same object for the same name.
			if (SoundManager.pending != null) {
				if (SoundManager.current != null && !SoundManager.pending.name.equals(SoundManager.current.name)) {
					SoundManager.current.stop();
					SoundManager.current.unload();
					SoundManager.current.reset();
				}
				SoundManager.current = SoundManager.pending;
				SoundManager.pending = null;
				SoundManager.busy = false;
			}
			// A looping track is stepped every frame; a one-shot track is stepped only until step
			// reports it has begun.
			if (SoundManager.current != null && (SoundManager.current.looping || !SoundManager.busy)) {
				SoundManager.busy = step(SoundManager.current);
			}
			// A begun one-shot track whose state is no longer 3 counts as finished: it is unloaded
			// and playing turns false.
			if (SoundManager.current != null && !SoundManager.current.looping && SoundManager.busy && SoundManager.current.state != 3) {
				SoundManager.playing = false;
				SoundManager.busy = false;
				SoundManager.current.unload();
				SoundManager.current.reset();
				SoundManager.current = null;
			}
		}
		// insert the newly queued effect before the first one with lower priority
		if (SoundManager.queued != null) {
			// Inserting before the first strictly lower priority keeps equal priorities in arrival
			// order; if none is lower, the effect goes to the end.
			int j = 0;
			while (j < SoundManager.sfxQueue.size()) {
				if (((SoundTrack)SoundManager.sfxQueue.elementAt(j)).priority < SoundManager.queued.priority) {
					SoundManager.sfxQueue.insertElementAt(SoundManager.queued, j);
					SoundManager.queued = null;
					break;
				}
				++j;
			}
			if (SoundManager.queued != null) {
				SoundManager.sfxQueue.addElement(SoundManager.queued);
				SoundManager.queued = null;
			}
		}
		if (SoundManager.sfxEnabled) {
			// Only the head effect is stepped, one state per frame, and it leaves the queue once
			// it has begun, so later effects wait for it.
			if (SoundManager.sfxQueue.size() > 0) {
				final SoundTrack next = (SoundTrack)SoundManager.sfxQueue.elementAt(0);
				if (step(next)) {
					SoundManager.sfxQueue.removeElementAt(0);
				}
			}
		}
		else {
			SoundManager.sfxQueue.removeAllElements();
		}
	}

	public static void pause() {
		if (!SoundManager.paused) {
			stopCurrent();
			SoundManager.paused = true;
		}
	}

	/**
	 * Only clears the flag; the music stopped by pause is not restarted here.
	 */
	public static void resume() {
		SoundManager.paused = false;
	}

	public static void setVolume(final int volume) {
		// Clamped to 0..100 and pushed to every cached track; step applies it again when a track
		// begins.
		SoundManager.volume = NumberUtil.clamp(volume, 0, 100);
		int i = 0;
		while (i < SoundManager.sounds.size()) {
			((SoundTrack)SoundManager.sounds.elementAt(i)).setVolume(SoundManager.volume);
			++i;
		}
	}

	public static void setMusicEnabled(final boolean musicEnabled) {
		SoundManager.musicEnabled = musicEnabled;
		if (!musicEnabled) {
			stopCurrent();
		}
	}

	public static void setSfxEnabled(final boolean sfxEnabled) {
		SoundManager.sfxEnabled = sfxEnabled;
		if (!sfxEnabled) {
			SoundManager.sfxQueue.removeAllElements();
		}
	}

	public static void preload(final String s) {
		final SoundTrack track = getOrLoad(s);
		track.prepare();
		track.prefetch();
	}

	public static void play(final String name, final boolean looping) {
		// The track is found or loaded now but only starts on the next updateTracks; playing is
		// set right away so isPlaying covers that gap.
		SoundManager.pending = null;
		for (int i = 0; i < SoundManager.sounds.size(); ++i) {
			final SoundTrack track;
			if ((track = (SoundTrack)SoundManager.sounds.elementAt(i)).name.equals(name)) {
				SoundManager.pending = track;
				break;
			}
		}
		if (SoundManager.pending == null) {
			SoundManager.pending = getOrLoad(name);
		}
		SoundManager.pending.looping = looping;
		SoundManager.playing = true;
	}

	public static void stopCurrent() {
		if (SoundManager.current != null) {
			SoundManager.current.stop();
			SoundManager.current.unload();
			SoundManager.current.reset();
		}
		SoundManager.playing = false;
		SoundManager.busy = false;
		SoundManager.current = null;
		SoundManager.pending = null;
	}

	public static final boolean isPlaying() {
		return SoundManager.playing;
	}

	public static final void queue(final String s, final int priority) {
		SoundTrack track = null;
		int n = 0;
		while (n < SoundManager.sounds.size()) {
			final SoundTrack soundTrack;
			if (!(soundTrack = (SoundTrack)SoundManager.sounds.elementAt(n)).name.equals(s)) {
				++n;
			}
			else {
				// An effect already waiting in the queue is not queued twice.
				if (SoundManager.sfxQueue.contains(soundTrack)) {
					return;
				}
				track = soundTrack;
				break;
			}
		}
		if (track == null) {
			track = getOrLoad(s);
		}
		track.priority = priority;
		// Of several effects queued before one update, only the highest priority is kept; on a tie
		// the earlier one stays.
		if (SoundManager.queued == null || SoundManager.queued.priority < priority) {
			SoundManager.queued = track;
		}
	}

	public static void clear() {
		int i = 0;
		while (i < SoundManager.sounds.size()) {
			((SoundTrack)SoundManager.sounds.elementAt(i)).reset();
			++i;
		}
		// The cache in sounds is kept; only the queue and the music slots are emptied.
		SoundManager.sfxQueue.removeAllElements();
		SoundManager.queued = null;
		SoundManager.pending = null;
		SoundManager.current = null;
	}

	private static boolean step(final SoundTrack soundTrack) {
		// State 0 or 4 prepares and state 1 prefetches, both returning false; state 2 sets the
		// volume, begins and falls through to return true, as does state 3.
		switch (soundTrack.state) {
			case 0:
			case 4: {
				soundTrack.prepare();
				break;
			}
			case 1: {
				soundTrack.prefetch();
				break;
			}
			case 2: {
				soundTrack.setVolume(SoundManager.volume);
				soundTrack.begin();
			}
			case 3: {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tracks are cached by name, and nothing in this class removes them again.
	 */
	private static SoundTrack getOrLoad(final String s) {
		for (int i = 0; i < SoundManager.sounds.size(); ++i) {
			if (((SoundTrack)SoundManager.sounds.elementAt(i)).name.equals(s)) {
				return (SoundTrack)SoundManager.sounds.elementAt(i);
			}
		}
		final SoundTrack track = SoundTrack.load(s);
		SoundManager.sounds.addElement(track);
		return track;
	}

	static {
		SoundManager.busy = false;
		SoundManager.playing = false;
	}
}
