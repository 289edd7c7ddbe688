package com.zenvizo.xtreamproiptv.interfaces;

/** Told by the player view when playback reaches the end. */
public interface PlaybackCallbacks {
    /**
     * IJKPlayerVOD calls this from its completion handler, after stopping its progress updates and
     * hiding the controller.
     */
    void onComplete();
}
