/*
 * Shows the continue-watching choice as a list dialog and reports one code to the listener. List
 * positions 0 and 1 become 1 and 2, so tapping resume reports 2. The leave button and a cancel
 * (back or outside touch) both report 3.
 */
package com.zenvizo.xtreamproiptv.dialog.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.dialog.listener.PlayerActionListener;

/** Dialogs of the movie player. */
public final class PlayerDialogHelper {
    private PlayerDialogHelper() {
    }

    /** Start over (1), resume (2), or leave (3: the leave button, cancel or back). */
    public static void showContinueWatchingDialog(Activity activity, String title, PlayerActionListener listener) {
        String[] items = {activity.getString(R.string.dlg_start_over), activity.getString(R.string.dlg_resume)};
        // A button click dismisses rather than cancels the dialog, so leaving through the button
        // reports 3 once, not twice.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dlg_continue_watching, title == null ? "" : title))
                .setItems(items, (d, which) -> listener.onItemSelected(which + 1))
                .setNegativeButton(R.string.dlg_leave, (d, which) -> listener.onItemSelected(3))
                .setOnCancelListener(d -> listener.onItemSelected(3))
                .show();
    }
}
