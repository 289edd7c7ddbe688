package com.zenvizo.xtreamproiptv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity
import com.zenvizo.xtreamproiptv.utils.ImageLoader

/**
 * Image pages: the URLs, or the stream icon alone when there are none. A tap on a page asks the
 * host to move on from that page.
 */
open class BackdropPagerAdapter internal constructor(
    private val context: Context,
    private val urls: ArrayList<String>,
    private val icon: String?,
    private val onPageTap: (Int) -> Unit
) : PagerAdapter() {

    constructor(activity: SeriesDetailActivity, urls: ArrayList<String>, icon: String?) :
        this(activity, urls, icon, activity::scrollToPage)

    /**
     * Worked out on every call, so a changed URL list shows after notifyDataSetChanged. With no
     * URLs and a null or empty icon there are no pages.
     */
    private fun pages(): List<String> = if (urls.isNotEmpty()) urls else listOfNotNull(icon?.takeIf { it.isNotEmpty() })

    override fun getCount() = pages().size

    /**
     * instantiateItem returns the page view itself as the key object, so identity is the match.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(context).inflate(R.layout.page_image, container, false) as ImageView
        ImageLoader.load(context, pages()[position], page)
        // The position is captured when the page is built, so a tap reports that page's own index.
        page.setOnClickListener { onPageTap(position) }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    /** Pages are rebuilt on notifyDataSetChanged, so a changed list shows. */
    override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE
}
