package com.google.android.exoplayer2.ui.q;

/** Remembers the stream type of the stream the player last selected. */
public final class PlayerSelectedSinglton {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final PlayerSelectedSinglton INSTANCE = new PlayerSelectedSinglton();
    private String streamType;

    private PlayerSelectedSinglton() {
    }

    public static PlayerSelectedSinglton getInstance() {
        return INSTANCE;
    }

    /** Stores the selected stream type. */
    public void setStreamType(String streamType) {
        // Last write wins; no locking, so calls are expected from one thread.
        this.streamType = streamType;
    }
}
