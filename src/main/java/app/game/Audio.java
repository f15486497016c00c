package app.game;

// A tune that can be loaded, played and stopped
public abstract class Audio {
    public abstract void load(String name);

    /**
     * With loop set, the tune starts again each time it ends.
     */
    public abstract void play(boolean loop);

    public abstract void stop();

    /**
     * Sound.setup closes every old tune before it loads a new set.
     */
    public abstract void close();
}
