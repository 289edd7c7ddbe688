/*
 * Lists a channel's past programmes and starts the movie player in timeshift mode on the one
 * tapped. onCreate asks EpgLoader for the catch-up guide. Both callbacks end in show, which hides
 * the spinner and fills the list; an error passes an empty list, so the empty view appears. The
 * stream id travels from the intent through show into the timeshift URL that PlaybackLauncher
 * builds.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.interfaces.EpgCallback
import com.zenvizo.xtreamproiptv.models.EpgProgram
import com.zenvizo.xtreamproiptv.models.EpgResponse
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.EpgLoader
import com.zenvizo.xtreamproiptv.utils.PlaybackLauncher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A channel's past programmes ("stream_id" extra); the chosen one plays as timeshift. */
class CatchUpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catch_up)
        val streamId = intent.getStringExtra("stream_id") ?: ""
        val listView = findViewById<ListView>(R.id.lv_catch_up)
        // The loader keeps the finished programmes that the archive holds.
        EpgLoader.loadCatchUp(streamId, object : EpgCallback {
            // On error the spinner is still hidden, and the empty list shows the empty view
            // instead of leaving the progress bar spinning.
            override fun onError() = show(listView, emptyList(), streamId)

            override fun onSuccess(r: EpgResponse?) = show(listView, r?.programs.orEmpty(), streamId)
        })
    }

    private fun show(listView: ListView, programs: List<EpgProgram>, streamId: String) {
        findViewById<View>(R.id.catch_up_progress).visibility = View.GONE
        listView.emptyView = findViewById(R.id.tv_catch_up_empty)
        val format = SimpleDateFormat("EEE dd/MM HH:mm", Locale.getDefault())
        // Titles are decoded once and kept in the same order as programs, so index i serves both
        // the list text and the click handler.
        val titles = programs.map { AppUtils.decodeBase64(it.title) }
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            programs.mapIndexed { i, p -> format.format(Date(p.startTimestamp * 1000)) + "  " + titles[i] })
        listView.setOnItemClickListener { _, _, i, _ ->
            val p = programs[i]
            // Integer division truncates the length to whole minutes, so 5430 seconds from start
            // to stop gives 90 minutes.
            val minutes = ((p.stopTimestamp - p.startTimestamp) / 60).toInt()
            startActivity(Intent(this, MyMoviePlayerActivity::class.java)
                .putExtra("type", "timeshift")
                .putExtra("url", PlaybackLauncher.timeshiftUrl(streamId, p.startTimestamp, minutes))
                .putExtra("title", titles[i]))
        }
    }
}
