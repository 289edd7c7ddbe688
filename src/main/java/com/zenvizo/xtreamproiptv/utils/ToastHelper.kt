package com.zenvizo.xtreamproiptv.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zenvizo.xtreamproiptv.activities.AppActivity

/**
 * Toasts use the application context from AppActivity, so no screen is held.
 */
object ToastHelper {
    @JvmField val instance = this

    /** A short toast on the main thread; null or empty messages show nothing. */
    fun show(message: String?) {
        if (message.isNullOrEmpty()) return
        val show = { Toast.makeText(AppActivity.getContext(), message, Toast.LENGTH_SHORT).show() }
        // Off the main thread the toast is posted to it, since Toast needs a Looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
    }
}
