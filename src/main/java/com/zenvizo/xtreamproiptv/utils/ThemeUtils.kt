package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.devcoder.dimaiptv.R

/** The app's plain-colour look for the detail screens. */
object ThemeUtils {
    /** Colours the system bars like the screen background. */
    @JvmStatic
    fun applyTheme(activity: Activity) {
        // Both bars get one colour so they blend into the screen background.
        val c = ContextCompat.getColor(activity, R.color.colorBackground)
        activity.window.statusBarColor = c
        activity.window.navigationBarColor = c
    }

    /**
     * Never null, despite the nullable return type.
     */
    @JvmStatic
    fun getBackground(activity: Activity): Drawable? = ColorDrawable(ContextCompat.getColor(activity, R.color.colorBackground))

    /** The dimming layer laid over the background on TV. */
    @JvmStatic
    fun tvBackgroundDrawable(activity: Activity): Drawable? = ColorDrawable(ContextCompat.getColor(activity, R.color.colorOverlay))
}
