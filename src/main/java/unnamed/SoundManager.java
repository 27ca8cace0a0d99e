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
	private final int[] volTable2 = { 0, 25, 60, 95};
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

	public final void playBgm(int v0) {
		playMusic(v0, true);
	}

	public final void playMusic(int v0, boolean v1) {
		SoundManager2.play(bgmDir + bgmPrefix + bgmNames[v0] + ".mid", v1);
		System.out.println("play bgm");
	}

	/** BGM 停止 */
	public final void stop() {
		SoundManager2.stopCurrent();
		bgmPending = false;
	}

	public final void play(int v0) {
		SoundManager2.queue("/se/" + seNames[v0], 1);
	}

	public final void playSound(int v0) {
		play(v0);
	}

	private static void setVolume(int v0) {
		SoundManager2.setVolume(v0);
	}

	private static void setMusicEnabled(boolean v0) {
		SoundManager2.setMusicEnabled(v0);
	}

	private static void setSfxEnabled(boolean v0) {
		SoundManager2.setSfxEnabled(v0);
	}

	public static boolean isPlaying() {
		return SoundManager2.isPlaying();
	}

	public static boolean isAnyPlaying() {
		return SoundManager2.isPlaying();
	}

	public final void setLevel(int v0) {
		switch (v0) {
		case 0:
			setMusicEnabled(false);
			setSfxEnabled(false);
			break;
		default:
			if (v0 < 1 || v0 > 10) return;
			setMusicEnabled(true);
			setVolume(100 * v0 / 10);
			break;
		}
	}

	public final void setSoundEffects(int v0) {
		switch (v0) {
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
			SoundManager2.playNow("/se/" + seNames[j]);
	}
}
