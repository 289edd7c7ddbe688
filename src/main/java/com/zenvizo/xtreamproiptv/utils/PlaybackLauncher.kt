package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.zenvizo.xtreamproiptv.database.AppPreferences
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Opens the players and builds the stored account's stream URLs. Callers check the playback gate first. */
object PlaybackLauncher {
    /** {url}KIND/USER/PASS/ of the stored account. */
    private fun base(kind: String): String {
        val p = AppPreferences.instance
        // Username and password go into the path as stored, with no encoding.
        return "${p.url}$kind/${p.username}/${p.password}/"
    }

    /**
     * Plays [model] from the tapped [view]: a live channel in the live player, anything else
     * (a movie, a playlist item, an m3u movie or series) in the movie player. [type] is the list
     * the item came from and [catId] its category; both go to the player, which builds its playlist from them.
     */
    @JvmStatic
    fun launch(context: Context, view: View, model: StreamDataModel, catId: String?, type: String) {
        // The model's own streamType decides. The list type counts only when the model has none.
        val live = (model.streamType ?: type) == "live"
        val intent = Intent(context, if (live) IJKLivePlayerActivity::class.java else MyMoviePlayerActivity::class.java)
            .putExtra("model", model).putExtra("type", type).putExtra("category_id", catId)
        // Starting an activity from a non-Activity context needs NEW_TASK, or Android throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The player scales up from the tapped view's bounds.
        context.startActivity(intent, ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle())
    }

    /** Plays [episode] in the movie player with its season's (or series') [list] as the playlist. */
    @JvmStatic
    fun play(activity: Activity, episode: EpisodeSeasonModel, list: ArrayList<EpisodeSeasonModel>?) {
        // Without a list, the playlist is just this episode, so the player always gets one.
        activity.startActivity(Intent(activity, MyMoviePlayerActivity::class.java).putExtra("type", "series")
            .putExtra("model", episode).putParcelableArrayListExtra("episode_list", list ?: arrayListOf(episode)))
    }

    /**
     * For stream 42 with extension mkv, this gives "{base}movie/USER/PASS/42.mkv". A null model or
     * field is written as "null".
     */
    @JvmStatic
    fun getMovieUrl(model: StreamDataModel?): String = "${base("movie")}${model?.streamId}.${model?.containerExtension}"

    /** The live channel's stream URL. */
    @JvmStatic
    fun buildUrl(model: StreamDataModel?): String = "${base("live")}${model?.streamId}.ts"

    /**
     * Uses the episode id, not a stream id, with the episode's own extension.
     */
    @JvmStatic
    fun getEpisodeUrl(episode: EpisodeSeasonModel?): String = "${base("series")}${episode?.id}.${episode?.containerExtension}"

    /** Catch-up of channel [streamId] from [start] (epoch seconds) for [durationMinutes]. */
    @JvmStatic
    fun timeshiftUrl(streamId: String?, start: Long, durationMinutes: Int): String =
        "${base("timeshift")}$durationMinutes/${SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(start * 1000))}/$streamId.ts"
}
