package unnamed;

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
		SoundManager2.update();
		playPending();
	}

	/** 現在の BGM が鳴り終わった後に pending BGM を再生 */
	public final void playPending() {
		if (bgmPending && !isPlaying()) {
			bgmPending = false;
			playBgm(pendingTrack);
		}
	}

	public final void queueMusic(int track, int next) {
		playMusic(track, false);
		bgmPending   = true;
		pendingTrack = next;
	}

	public final void playBgm(int track) {
		playMusic(track, true);
	}

	public final void playMusic(int track, boolean loop) {
		SoundManager2.play(bgmDir + bgmPrefix + bgmNames[track] + ".mid", loop);
		System.out.println("play bgm");
	}

	/** BGM 停止 */
	public final void stop() {
		SoundManager2.stopCurrent();
		bgmPending = false;
	}

	public final void play(int id) {
		SoundManager2.queue("/se/" + seNames[id], 1);
	}

	private static void setVolume(int volume) {
		SoundManager2.setVolume(volume);
	}

	private static void setMusicEnabled(boolean enabled) {
		SoundManager2.setMusicEnabled(enabled);
	}

	private static void setSfxEnabled(boolean enabled) {
		SoundManager2.setSfxEnabled(enabled);
	}

	public static boolean isPlaying() {
		return SoundManager2.isPlaying();
	}

	public static boolean isAnyPlaying() {
		return SoundManager2.isPlaying();
	}

	public final void setLevel(int level) {
		switch (level) {
		case 0:
			setMusicEnabled(false);
			setSfxEnabled(false);
			break;
		default:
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
		SoundManager2.clear();
		for (int j = 0; j < seNames.length; j++)
			SoundManager2.preload("/se/" + seNames[j]);
	}
}
