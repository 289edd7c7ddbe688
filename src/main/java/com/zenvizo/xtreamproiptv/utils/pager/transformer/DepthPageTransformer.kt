package com.zenvizo.xtreamproiptv.utils.pager.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/** The page leaving to the right fades and shrinks behind the one coming in. */
open class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val off = position < -1 || position > 1
        val right = !off && position > 0
        // The right-hand page shrinks from 1 at position 0 to 0.75 at 1; at 0.5 it is 0.875.
        val scale = if (right) 0.75f + 0.25f * (1 - position) else 1f
        page.alpha = if (off) 0f else if (right) 1 - position else 1f
        // This cancels the pager's slide, so the page stays in place behind the incoming one.
        page.translationX = if (right) page.width * -position else 0f
        page.scaleX = scale
        page.scaleY = scale
    }
}
