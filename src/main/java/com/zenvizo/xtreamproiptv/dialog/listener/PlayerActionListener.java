package com.zenvizo.xtreamproiptv.dialog.listener;

/** Choice in the continue-watching dialog: 1 start over, 2 resume, 3 leave. */
public interface PlayerActionListener {
    /**
     * which is 1, 2 or 3 as PlayerDialogHelper maps it, never the raw list index.
     */
    void onItemSelected(int which);
}
