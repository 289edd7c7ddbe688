/*
 * Trims the "youtube_trailer" extra and closes the screen when it is null or blank; otherwise it
 * loads the trailer in a WebView with JavaScript turned on.
 */
package com.zenvizo.xtreamproiptv.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.devcoder.dimaiptv.R

/** Plays the "youtube_trailer" video (an id, or a full URL) in YouTube's embedded player. */
class YouTubePlayerActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        val trailer = intent.getStringExtra("youtube_trailer")?.trim()
        if (trailer.isNullOrEmpty()) {
            finish()
            return
        }
        findViewById<WebView>(R.id.wv_youtube).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps any page the player opens inside this WebView.
            webViewClient = WebViewClient()
            loadUrl(if (trailer.startsWith("http")) trailer else "https://www.youtube.com/embed/$trailer")
        }
    }
}
