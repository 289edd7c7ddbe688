/*
 * Supplies a StreamDialogCallback whose onDismiss does nothing, so dismissing the details dialog
 * triggers no action.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.activities;

import com.zenvizo.xtreamproiptv.interfaces.StreamDialogCallback;

public final class NoOpCallback implements StreamDialogCallback {
    NoOpCallback() {
    }

    @Override
    public void onDismiss() {
    }
}
