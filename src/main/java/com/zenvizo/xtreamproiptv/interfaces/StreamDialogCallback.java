package com.zenvizo.xtreamproiptv.interfaces;

/** Told when a stream dialog closes. */
public interface StreamDialogCallback {
    void onDismiss();
}
