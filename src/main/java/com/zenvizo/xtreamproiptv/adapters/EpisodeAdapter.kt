/*
 * Shows a season's episodes. The public constructor turns a tap into playback of that episode
 * through PlaybackLauncher, while the internal one accepts any tap action. Each bind fills the
 * title, a line with season and duration, and an image.
 */
package com.zenvizo.xtreamproiptv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity
import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ImageLoader
import com.zenvizo.xtreamproiptv.utils.PlaybackLauncher

/** Episode rows (image, title, season and duration); the picture falls back to the first backdrop. */
class EpisodeAdapter internal constructor(
    private val list: ArrayList<EpisodeSeasonModel>,
    private val context: Context,
    private val backdrops: List<String>,
    private val onTap: (EpisodeSeasonModel) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.Holder>() {

    /** The season's episodes; a tap plays that episode with the season's list. */
    constructor(list: ArrayList<EpisodeSeasonModel>, activity: SeriesDetailActivity, backdrops: ArrayList<String>) :
        this(list, activity, backdrops, {
            // Both checks must pass, and isPlaybackAllowed is not read when isClickAllowed fails.
            // The whole list is passed along with the tapped episode.
            if (AppUtils.isClickAllowed() && AppSettings.isPlaybackAllowed()) PlaybackLauncher.play(activity, it, list)
        })

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_episode_image)
        val title: TextView = view.findViewById(R.id.tv_episode_title)
        val info: TextView = view.findViewById(R.id.tv_episode_info)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.row_episode, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val episode = list[position]
        // Uses the title, then the name, and otherwise empty text, so a reused row drops the old
        // text.
        holder.title.text = episode.title ?: episode.name ?: ""
        // Joins only the parts present, with two spaces between them: a season and "45:00" give
        // the season text, two spaces, then "45:00". With neither part the text is empty.
        holder.info.text = listOfNotNull(
            episode.season?.let { context.getString(R.string.scr_season_n, it) },
            episode.duration?.takeIf { it.isNotEmpty() }
        ).joinToString("  ")
        // An empty cover counts as missing; the fallback skips empty backdrop URLs.
        val image = episode.cover?.takeIf { it.isNotEmpty() } ?: backdrops.firstOrNull { it.isNotEmpty() }
        if (image != null) ImageLoader.load(context, image, holder.image)
        holder.itemView.setOnClickListener { onTap(episode) }
    }
}
