package unnamed;

import java.util.Vector;

public final class SoundManager2 {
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
        SoundManager2.musicEnabled = true;
        SoundManager2.paused = false;
        SoundManager2.sounds = new Vector();
        SoundManager2.sfxEnabled = true;
        SoundManager2.sfxQueue = new Vector();
        SoundManager2.volume = 100;
    }

    public static void update() {
        int i = 0;
        while (i < SoundManager2.sounds.size()) {
            SoundManager2.sounds.elementAt(i);
            ++i;
        }
        if (SoundManager2.musicEnabled) {
            if (SoundManager2.paused) {
                stopCurrent();
            }
            if (SoundManager2.pending != null) {
                if (SoundManager2.current != null && !SoundManager2.pending.name.equals(SoundManager2.current.name)) {
                    SoundManager2.current.stop();
                    SoundManager2.current.unload();
                    SoundManager2.current.reset();
                }
                SoundManager2.current = SoundManager2.pending;
                SoundManager2.pending = null;
                SoundManager2.busy = false;
            }
            if (SoundManager2.current != null && (SoundManager2.current.looping || !SoundManager2.busy)) {
                SoundManager2.busy = step(SoundManager2.current);
            }
            if (SoundManager2.current != null && !SoundManager2.current.looping && SoundManager2.busy && SoundManager2.current.state != 3) {
                SoundManager2.playing = false;
                SoundManager2.busy = false;
                SoundManager2.current.unload();
                SoundManager2.current.reset();
                SoundManager2.current = null;
            }
        }
        // insert the newly queued effect before the first one with lower priority
        if (SoundManager2.queued != null) {
            int j = 0;
            while (j < SoundManager2.sfxQueue.size()) {
                if (((SoundTrack)SoundManager2.sfxQueue.elementAt(j)).priority < SoundManager2.queued.priority) {
                    SoundManager2.sfxQueue.insertElementAt(SoundManager2.queued, j);
                    SoundManager2.queued = null;
                    break;
                }
                ++j;
            }
            if (SoundManager2.queued != null) {
                SoundManager2.sfxQueue.addElement(SoundManager2.queued);
                SoundManager2.queued = null;
            }
        }
        if (SoundManager2.sfxEnabled) {
            if (SoundManager2.sfxQueue.size() > 0) {
                final SoundTrack next = (SoundTrack)SoundManager2.sfxQueue.elementAt(0);
                if (step(next)) {
                    SoundManager2.sfxQueue.removeElementAt(0);
                }
            }
        }
        else {
            SoundManager2.sfxQueue.removeAllElements();
        }
    }

    public static void pause() {
        if (!SoundManager2.paused) {
            stopCurrent();
            SoundManager2.paused = true;
        }
    }

    public static void resume() {
        SoundManager2.paused = false;
    }

    public static void setVolume(final int volume) {
        SoundManager2.volume = NumberUtil.clamp(volume, 0, 100);
        int i = 0;
        while (i < SoundManager2.sounds.size()) {
            ((SoundTrack)SoundManager2.sounds.elementAt(i)).setVolume(SoundManager2.volume);
            ++i;
        }
    }

    public static void setMusicEnabled(final boolean musicEnabled) {
        SoundManager2.musicEnabled = musicEnabled;
        if (!musicEnabled) {
            stopCurrent();
        }
    }

    public static void setSfxEnabled(final boolean sfxEnabled) {
        SoundManager2.sfxEnabled = sfxEnabled;
        if (!sfxEnabled) {
            SoundManager2.sfxQueue.removeAllElements();
        }
    }

    public static void preload(final String s) {
        final SoundTrack track = getOrLoad(s);
        track.prepare();
        track.prefetch();
    }

    public static void play(final String name, final boolean looping) {
        SoundManager2.pending = null;
        for (int i = 0; i < SoundManager2.sounds.size(); ++i) {
            final SoundTrack track;
            if ((track = (SoundTrack)SoundManager2.sounds.elementAt(i)).name.equals(name)) {
                SoundManager2.pending = track;
                break;
            }
        }
        if (SoundManager2.pending == null) {
            SoundManager2.pending = getOrLoad(name);
        }
        SoundManager2.pending.looping = looping;
        SoundManager2.playing = true;
    }

    public static void stopCurrent() {
        if (SoundManager2.current != null) {
            SoundManager2.current.stop();
            SoundManager2.current.unload();
            SoundManager2.current.reset();
        }
        SoundManager2.playing = false;
        SoundManager2.busy = false;
        SoundManager2.current = null;
        SoundManager2.pending = null;
    }

    public static final boolean isPlaying() {
        return SoundManager2.playing;
    }

    public static final void queue(final String s, final int priority) {
        SoundTrack track = null;
        int n = 0;
        while (n < SoundManager2.sounds.size()) {
            final SoundTrack soundTrack;
            if (!(soundTrack = (SoundTrack)SoundManager2.sounds.elementAt(n)).name.equals(s)) {
                ++n;
            }
            else {
                if (SoundManager2.sfxQueue.contains(soundTrack)) {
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
        if (SoundManager2.queued == null || SoundManager2.queued.priority < priority) {
            SoundManager2.queued = track;
        }
    }

    public static void clear() {
        int i = 0;
        while (i < SoundManager2.sounds.size()) {
            ((SoundTrack)SoundManager2.sounds.elementAt(i)).reset();
            ++i;
        }
        SoundManager2.sfxQueue.removeAllElements();
        SoundManager2.queued = null;
        SoundManager2.pending = null;
        SoundManager2.current = null;
    }

    private static boolean step(final SoundTrack soundTrack) {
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
                soundTrack.setVolume(SoundManager2.volume);
                soundTrack.begin();
            }
            case 3: {
                return true;
            }
        }
        return false;
    }

    private static SoundTrack getOrLoad(final String s) {
        for (int i = 0; i < SoundManager2.sounds.size(); ++i) {
            if (((SoundTrack)SoundManager2.sounds.elementAt(i)).name.equals(s)) {
                return (SoundTrack)SoundManager2.sounds.elementAt(i);
            }
        }
        final SoundTrack track = SoundTrack.load(s);
        SoundManager2.sounds.addElement(track);
        return track;
    }

    static {
        SoundManager2.busy = false;
        SoundManager2.playing = false;
    }
}
