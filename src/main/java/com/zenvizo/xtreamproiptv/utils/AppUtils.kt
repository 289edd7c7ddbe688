package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.widget.ImageView
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.activities.AppActivity

object AppUtils {
    /**
     * -1 means no click yet, so the first click is always allowed.
     */
    private var lastClick = -1L

    /** Comma-separated values as a list, blanks dropped. */
    @JvmStatic
    fun stringToList(s: String?): MutableList<String> =
        s.orEmpty().split(",").map { it.trim() }.filterTo(ArrayList()) { it.isNotEmpty() }

    /** A server address as a base URL: "http://" when no scheme is given, and a trailing "/". */
    @JvmStatic
    fun formatUrl(url: String?): String {
        var u = url.orEmpty().trim()
        if (!u.startsWith("http://", true) && !u.startsWith("https://", true)) u = "http://$u"
        return if (u.endsWith("/")) u else "$u/"
    }

    /** Guards against a double tap: false within one second of the last allowed click. */
    @JvmStatic
    fun isClickAllowed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime ignores wall-clock changes. With the last click at 5000 ms, a tap at
        // 5800 is refused and leaves lastClick unchanged, while a tap at 6000 passes.
        if (lastClick >= 0 && now - lastClick < 1000) return false
        lastClick = now
        return true
    }

    @JvmStatic
    fun setFavouriteIcon(view: ImageView?, isFavourite: Boolean) {
        view?.setImageResource(if (isFavourite) R.drawable.ic_heart_selected else R.drawable.ic_heart_unselected)
    }

    /** Landscape hides the navigation bar (immersive); portrait shows the system bars again. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun handleOrientation(orientation: Int, activity: Activity) {
        activity.window.decorView.systemUiVisibility = if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        else View.SYSTEM_UI_FLAG_VISIBLE
    }

    @JvmStatic
    fun parseFloat(s: String?): Float = s?.trim()?.toFloatOrNull() ?: 0f

    @JvmStatic
    fun parseInt(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0

    @JvmStatic
    fun isTv(context: Context): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    @JvmStatic
    fun toInt(value: Long): Int = value.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()

    @JvmStatic
    fun toLongOrZero(value: Int?): Long = value?.toLong() ?: 0L

    /** Base64 text (the guide's titles) decoded as UTF-8; text that isn't Base64 comes back as is. */
    @JvmStatic
    fun decodeBase64(s: String?): String = try {
        // Plain text that happens to be valid Base64 is decoded too. Base64.decode throws
        // IllegalArgumentException on bad input, which is what sends other text to the fallback.
        String(Base64.decode(s.orEmpty(), Base64.DEFAULT), Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        s.orEmpty()
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        // Without a ConnectivityManager the device is treated as online, so callers go ahead with
        // the request.
        val cm = AppActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        return cm.activeNetworkInfo?.isConnected == true
    }
}
