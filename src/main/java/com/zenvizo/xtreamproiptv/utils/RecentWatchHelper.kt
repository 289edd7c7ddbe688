package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.AlertDialog
import com.devcoder.dimaiptv.R

/**
 * While a series screen opened from "continue watching" loads its episodes before resuming the
 * episode, a loading dialog covers it: save shows it over that screen, clear closes it.
 */
object RecentWatchHelper {
    private var dialog: AlertDialog? = null

    @JvmStatic
    fun save(activity: Activity) {
        clear()
        if (activity.isFinishing) return
        dialog = AlertDialog.Builder(activity).setMessage(R.string.dlg_loading).setCancelable(false).show()
    }

    @JvmStatic
    fun clear() {
        try {
            dialog?.takeIf { it.isShowing }?.dismiss()
        } catch (e: IllegalArgumentException) {
            // The screen's window is already gone.
        }
        dialog = null
    }
}
