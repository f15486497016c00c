package app.game;

// The game's tunes, /tune0.mid and on, then its sound effects; music plays only while
// ByteUtil.musicOn, effects while ByteUtil.sfxOn
public final class Sound {
    private static Audio[] tunes = new Audio[0];
    private static int lastTune;

    // Load tunes first to last and the effects after them
    public static void setup(int first, int last, int effects) {
        // Closes the old players before they are replaced.
        for (int i = 0; i < tunes.length; i++) {
            tunes[i].close();
        }
        lastTune = last;
        // Tunes 0 to last come first, then the effects. Indices up to lastTune count as music.
        tunes = new Audio[last + 1 + effects];
        for (int i = 0; i < tunes.length; i++) {
            tunes[i] = new MidiPlayer();
            // Slots below first get players that are never loaded.
            if (i >= first) tunes[i].load("tune" + i);
        }
    }

    public static void play(int i, boolean loop) {
        // An index past the end is ignored.
        if (i < tunes.length && (i <= lastTune ? ByteUtil.musicOn : ByteUtil.sfxOn)) {
            tunes[i].play(loop);
        }
    }

    public static void stop(int i) {
        if (i < tunes.length) {
            tunes[i].stop();
        }
    }
}
