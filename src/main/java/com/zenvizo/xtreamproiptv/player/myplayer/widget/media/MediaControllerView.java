package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.content.Context;

/**
 * The controller both players hand to IJKPlayerVOD (setMediaController). The players draw their
 * own control overlays, so this one has no views: it follows whether the view has a prepared
 * stream in the foreground (shown) or not (hidden), and IJKPlayerVOD only refreshes its seek bar
 * and status text while it is shown. The boolean is Android MediaController's useFastForward;
 * both players pass false and, with no buttons here, it is not kept.
 */
public class MediaControllerView {
    /**
     * Starts false, so a new controller reads as hidden and IJKPlayerVOD skips its seek bar and
     * status updates until show() is called.
     */
    private boolean showing;

    public MediaControllerView(Context context, boolean useFastForward) {
    }

    public void show() {
        showing = true;
    }

    public void hide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
