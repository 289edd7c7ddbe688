/*
 * Implements the stream dialog callback with an empty onDismiss, for callers that need no action
 * when a dialog closes.
 */
package com.zenvizo.xtreamproiptv.fragments;

import com.zenvizo.xtreamproiptv.interfaces.StreamDialogCallback;

public final class NoOpDismissCallback implements StreamDialogCallback {
    NoOpDismissCallback(){}

    @Override
    public void onDismiss() {
    }
}
