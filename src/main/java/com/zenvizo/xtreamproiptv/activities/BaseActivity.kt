package com.zenvizo.xtreamproiptv.activities

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/** Base of the full-screen detail screens. */
open class BaseActivity : AppCompatActivity() {
    /**
     * Open so a screen can look its views up somewhere else.
     */
    open fun getViewById(id: Int): View? = findViewById(id)

    /** Lays the content under hidden system bars (immersive), for the full-screen screens. */
    @Suppress("DEPRECATION")
    fun prepareWindow() {
        // IMMERSIVE_STICKY hides the navigation bar again after a swipe brings it in.
        // LAYOUT_STABLE keeps the content insets from jumping.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /** On a TV the content container gets the TV background layer, as the series screen does. */
    fun bindContainerLayout(container: RelativeLayout?) {
        // A null container, or a device that is not a TV, keeps the layout's own background.
        if (container != null && AppUtils.isTv(this)) container.background = ThemeUtils.tvBackgroundDrawable(this)
    }
}
