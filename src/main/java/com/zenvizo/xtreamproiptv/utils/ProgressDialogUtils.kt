/*
 * Keeps at most one non-cancelable spinner in the shared dialog field: show first closes any
 * earlier one, then opens one with a transparent window background over the given context.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/** One modal spinner at a time. */
object ProgressDialogUtils {
    private var dialog: Dialog? = null

    @JvmStatic
    fun show(context: Context) {
        dismiss()
        dialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    @JvmStatic
    fun dismiss() {
        try {
            dialog?.takeIf { it.isShowing }?.dismiss()
        } catch (e: IllegalArgumentException) {
            // the window's activity is already gone
        }
        // Forgotten even when closing failed, so the next show starts fresh.
        dialog = null
    }
}
