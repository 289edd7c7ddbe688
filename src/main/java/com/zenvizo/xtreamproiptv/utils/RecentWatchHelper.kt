package com.zenvizo.xtreamproiptv.utils

import android.app.Activity

/**
 * While a series screen opened from "continue watching" loads its episodes before resuming the
 * episode, a spinner covers it: save shows it over that screen, clear closes it.
 */
object RecentWatchHelper {
    @JvmStatic
    fun save(activity: Activity) {
        // A finishing activity can't take a new dialog window, so no spinner is shown over it.
        if (!activity.isFinishing) ProgressDialogUtils.show(activity)
    }

    @JvmStatic
    fun clear() = ProgressDialogUtils.dismiss()
}
