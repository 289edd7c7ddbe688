/*
 * Shows the detail screen for one series: onCreate reads the model from the intent,
 * populateDetails fills the metadata rows, backdrop pager and favourite icon, then either reuses
 * cached episodes or fetches them with EpgLoader. setSeasons turns the episodes into ascending
 * "Season N" labels, and selectSeason filters EpisodeCache.current() into episodeList, which backs
 * both the episode RecyclerView and the play buttons. When the intent type is
 * "recent_watch_series", the screen skips season building and launches playback of the remembered
 * episode as soon as episodes arrive, or with a null list on failure. Every registered view shares
 * one onClick, which dispatches on R.id values, while every lookup goes through ViewIds.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.ViewIds
import com.zenvizo.xtreamproiptv.adapters.BackdropPagerAdapter
import com.zenvizo.xtreamproiptv.adapters.EpisodeAdapter
import com.zenvizo.xtreamproiptv.callbacks.EpisodeListCallback
import com.zenvizo.xtreamproiptv.database.AppPreferences
import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.database.ContentRepository
import com.zenvizo.xtreamproiptv.interfaces.FavouriteCallback
import com.zenvizo.xtreamproiptv.interfaces.StreamDialogCallback
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppState
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ChannelActionHelper
import com.zenvizo.xtreamproiptv.utils.DialogUtils
import com.zenvizo.xtreamproiptv.utils.EpgLoader
import com.zenvizo.xtreamproiptv.utils.PlaybackLauncher
import com.zenvizo.xtreamproiptv.utils.RecentWatchHelper
import com.zenvizo.xtreamproiptv.utils.StreamOptions
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastHelper
import com.zenvizo.xtreamproiptv.utils.cache.EpisodeCache
import com.zenvizo.xtreamproiptv.utils.pager.transformer.DepthPageTransformer

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * The activity is also the single click listener for every view registered in bindClickListeners,
 * so a new clickable view needs both a registration there and an id branch in onClick.
 */
class SeriesDetailActivity : AppCompatActivity(), View.OnClickListener {

    // ── Fields ────────────────────────────────────────────────────────────────
    private var type: String = ""
    /**
     * Decides whether a heart click adds or removes; populateDetails sets it from the repository
     * and both favourite callbacks in onClick update it.
     */
    private var isFavourite: Boolean = false
    private var streamData: StreamDataModel? = null
    /**
     * Ascending "Season N" labels rebuilt by setSeasons; more than one entry is what enables the
     * season dialog in onClick.
     */
    private var seasonNames: ArrayList<String>? = null
    /**
     * Filled by selectSeason from EpisodeCache.current() each time a season is chosen.
     */
    private var seasonEpisodes: ArrayList<EpisodeSeasonModel>? = null
    /**
     * Set only in the recent-watch mode; while it is null, playEpisode launches nothing.
     */
    private var recentEpisode: EpisodeSeasonModel? = null
    /**
     * Image paths for the backdrop pager; its size bounds onPageSelected and scrollToPage, and its
     * first entry is sent as the cover when episodes are fetched.
     */
    private var backdropList = ArrayList<String>()
    private var pagerAdapter: BackdropPagerAdapter? = null
    /**
     * Episodes of the selected season, cleared and refilled in place by selectSeason; the play
     * click always starts from its first entry.
     */
    private var episodeList: ArrayList<EpisodeSeasonModel> = arrayListOf()

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        // Requests a fullscreen window before the layout is inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        // Runs before setContentView so whatever it changes is in place when the layout inflates.
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_series_detail)

        // A missing "type" extra falls back to "series"; only the value "recent_watch_series"
        // switches onCreate, populateDetails and loadSeriesInfo into the autoplay path.
        type = intent.extras?.getString("type") ?: "series"
        if (type == "recent_watch_series") {
            // In recent-watch mode the extra holds an episode, so a StreamDataModel is built from
            // it with only seriesId, tmdbId and name copied; the other detail fields keep whatever
            // StreamDataModel() starts with.
            recentEpisode = intent.extras?.getParcelable("model")
            streamData = StreamDataModel().apply {
                seriesId = recentEpisode?.seriesId
                tmdbId = recentEpisode?.tmdbId
                name = recentEpisode?.name
            }
        } else {
            streamData = intent.extras?.getParcelable("model")
        }

        // Starts focus on the play row so a remote control can press play at once.
        findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocus()
        findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocusFromTouch()
        // Fills the screen and may start the episode fetch before the click listeners are
        // attached.
        populateDetails()
        bindClickListeners()

        // Whenever the back icon gains focus the scroll view returns to the top, so moving focus
        // up brings the header back into view.
        findViewById<ImageView>(ViewIds.backIcon)?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    findViewById<ScrollView>(ViewIds.scrollView)?.scrollY = 0
                }
            }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation handling is delegated to AppUtils on every configuration change.
        AppUtils.handleOrientation(newConfig.orientation, this)
    }

    override fun onResume() {
        super.onResume()
        // Each resume moves focus to the back icon, overriding the play row focused in onCreate;
        // this also fires the scroll-to-top focus listener set there.
        findViewById<ImageView>(ViewIds.backIcon)?.apply {
            requestFocus()
            requestFocusFromTouch()
        }
    }

    // ── Click listeners binding ───────────────────────────────────────────────
    private fun bindClickListeners() {
        // All these views share this activity as their listener; onClick tells them apart by id.
        findViewById<TextView>(ViewIds.seasonTitleText)?.setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.trailerLayout)?.setOnClickListener(this)
        findViewById<TextView>(ViewIds.infoText)?.setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.menuLayout)?.setOnClickListener(this)
        findViewById<TextView>(ViewIds.seriesNameText)?.setOnClickListener(this)
        findViewById<ImageView>(ViewIds.seasonArrowIcon)?.setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.seasonTitleLayout)?.setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.videoLayout)?.setOnClickListener(this)
        findViewById<ImageView>(ViewIds.playIcon)?.setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.playLayout)?.setOnClickListener(this)
        findViewById<ViewPager>(ViewIds.backdropPager)?.setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.seasonFocusLayout)?.setOnClickListener(this)
        findViewById<ImageView>(ViewIds.backIcon)?.setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.optionsLayout)?.setOnClickListener(this)
        // The hidden layout is removed from the layout pass entirely, not just made invisible.
        findViewById<LinearLayout>(ViewIds.hiddenLayout)?.visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.backgroundLayout)?.background =
            ThemeUtils.getBackground(this)
        // The extra background layer is set only on TV devices.
        if (AppUtils.isTv(this)) {
            findViewById<RelativeLayout>(ViewIds.tvBackgroundLayout)?.background =
                ThemeUtils.tvBackgroundDrawable(this)
        }
    }

    // ── Player ────────────────────────────────────────────────────────────────
    private fun playEpisode(list: ArrayList<EpisodeSeasonModel>?) {
        // Both the click debounce and the playback check must pass, and a recentEpisode must be
        // present, before playback is launched.
        if (AppUtils.isClickAllowed() && AppSettings.isPlaybackAllowed()) {
            recentEpisode?.let { episode ->
                PlaybackLauncher.play(this, episode, list)
            }
        }
    }

    // ── Data loading ──────────────────────────────────────────────────────────
    private fun loadSeriesInfo() {
        // The first backdrop path, or an empty string when there are none, is sent along as the
        // cover.
        val cover = backdropList.firstOrNull() ?: ""
        // Recent-watch state is saved before the fetch and cleared in both callbacks.
        if (type == "recent_watch_series") RecentWatchHelper.save(this)
        findViewById<View>(ViewIds.progressView)?.setVisibility(View.VISIBLE)
        // A missing seriesId is sent as an empty string rather than skipping the request.
        EpgLoader.fetchSeriesEpisodes(
            streamData?.seriesId ?: "",
            AppPreferences.instance.url,
            cover,
            callback = object : EpisodeListCallback {
                override fun onSuccess(episodes: ArrayList<EpisodeSeasonModel>?) {
                    findViewById<View>(ViewIds.progressView)?.setVisibility(View.GONE)
                    // In recent-watch mode a successful fetch goes straight to playback with the
                    // fetched list and returns, so no seasons are built and AppState keeps its
                    // previous values.
                    if (type == "recent_watch_series") {
                        RecentWatchHelper.clear()
                        playEpisode(episodes)
                        return
                    }
                    setLoading(true)
                    // These two values record which series already has its episodes loaded;
                    // populateDetails compares them to skip a new fetch next time.
                    AppState.isLoaded = true
                    AppState.currentId = streamData?.seriesId ?: ""
                    // setSeasons builds the labels from this list, but selectSeason filters
                    // EpisodeCache.current() instead.
                    setSeasons(episodes)
                }

                override fun onError(error: String?) {
                    if (type == "recent_watch_series") {
                        RecentWatchHelper.clear()
                        // Even after a failed fetch, recent-watch mode still tries to play the
                        // remembered episode, just without a sibling list.
                        playEpisode(null)
                    }
                    setLoading(false)
                    // Clearing the flag makes the next populateDetails fetch again instead of
                    // trusting the cache.
                    AppState.isLoaded = false
                    findViewById<View>(ViewIds.progressView)?.setVisibility(View.GONE)
                    // A toast is shown only when the error carries a non-empty message.
                    if (!error.isNullOrEmpty()) ToastHelper.show(error)
                }
            }
        )
    }

    /**
     * Backdrops are set up first because loadSeriesInfo, reached at the end of this method, reads
     * the first backdrop as its cover.
     */
    private fun populateDetails() {
        setupBackdrops()
        bindStreamInfo()
        findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocus()
        findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocusFromTouch()
        findViewById<TextView>(ViewIds.seriesNameText)?.text = streamData?.name ?: ""

        // The favourite flag and heart icon are taken from whether the repository already lists
        // this stream under "favourite".
        val isFav = ContentRepository(this).checkStreamExists(streamData, "favourite")
        if (isFav) {
            isFavourite = true
            findViewById<ImageView>(ViewIds.favouriteIcon)?.setImageResource(R.drawable.ic_heart_selected)
        } else {
            isFavourite = false
            findViewById<ImageView>(ViewIds.favouriteIcon)?.setImageResource(R.drawable.ic_heart_unselected)
        }

        // Cached episodes are reused only when AppState points at this series, is marked loaded
        // and the cache holds at least one episode; otherwise the episodes are fetched.
        if (AppState.currentId == (streamData?.seriesId ?: 0) && AppState.isLoaded
            && !EpisodeCache.current()?.episodes.isNullOrEmpty()
        ) {
            if (type == "recent_watch_series") {
                // With a usable cache, recent-watch mode plays right away and returns, so no
                // seasons are shown.
                playEpisode(EpisodeCache.current()?.episodes!!)
                return
            }
            findViewById<View>(ViewIds.progressView)?.setVisibility(View.GONE)
            setSeasons(EpisodeCache.current()?.episodes)
            findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocus()
            findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocusFromTouch()
        } else {
            loadSeriesInfo()
        }
    }

    // ── Playlist ──────────────────────────────────────────────────────────────
    private fun addToPlaylist() {
        // Nothing happens when there is no stream model.
        streamData?.let { sd ->
            ChannelActionHelper.addToPlaylist(this, sd, NoOpCallback())
        }
    }

    // ── Backdrops ─────────────────────────────────────────────────────────────
    private fun setupBackdrops() {
        // Backdrop sources are tried in order: the tmdbId path list first, then the cover alone.
        val backdropPath = streamData?.tmdbId
        when {
            !backdropPath.isNullOrEmpty() -> {
                // tmdbId holds comma-separated backdrop paths, and the cover is added after them as
                // the last page. For example, "a,b" with a cover gives three pages: a, b and the
                // cover.
                backdropList = ArrayList(backdropPath.split(","))
                val cover = streamData?.cover
                if (!cover.isNullOrEmpty()) {
                    backdropList.add(cover)
                    setupPager()
                }
            }
            // Without tmdbId paths the cover becomes the only page; with neither, backdropList
            // stays empty and no pager is set up.
            !streamData?.cover.isNullOrEmpty() -> {
                streamData?.cover?.let { backdropList = arrayListOf(it) }
            }
        }
        // The pager is built only when there is at least one image.
        if (backdropList.isNotEmpty()) setupPager()
    }

    // ── Episode list ──────────────────────────────────────────────────────────
    private fun setupEpisodeList(list: ArrayList<EpisodeSeasonModel>?) {
        // Nested scrolling is turned off so the list moves with the outer ScrollView instead of
        // scrolling on its own.
        ViewCompat.setNestedScrollingEnabled(
            findViewById<RecyclerView>(ViewIds.episodesRecyclerView), false
        )
        // TV shows episodes as a fixed-size horizontal row; other devices get a vertical list.
        if (AppUtils.isTv(this)) {
            findViewById<RecyclerView>(ViewIds.episodesRecyclerView)?.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            findViewById<RecyclerView>(ViewIds.episodesRecyclerView)?.isNestedScrollingEnabled = false
            findViewById<RecyclerView>(ViewIds.episodesRecyclerView)?.setHasFixedSize(true)
        } else {
            findViewById<RecyclerView>(ViewIds.episodesRecyclerView)?.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        }
        // With a null or empty list no adapter is assigned, so the RecyclerView keeps whatever
        // adapter it already had.
        if (!list.isNullOrEmpty()) {
            // The adapter also gets the backdrop paths.
            val adapter = EpisodeAdapter(list, this, backdropList)
            findViewById<RecyclerView>(ViewIds.episodesRecyclerView)?.adapter = adapter
        }
        findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocus()
        findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocusFromTouch()
    }

    // ── Metadata binding ──────────────────────────────────────────────────────
    private fun bindStreamInfo() {
        // Each metadata row below follows one rule: a non-empty value is shown, otherwise the text
        // becomes the "n/a" string and the row is hidden.
        findViewById<LinearLayout>(ViewIds.extraInfoLayout)?.visibility = View.GONE
        val director = streamData?.director
        if (!director.isNullOrEmpty()) {
            findViewById<LinearLayout>(ViewIds.directorLayout)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.directorText)?.text = director
        } else {
            findViewById<TextView>(ViewIds.directorText)?.text = getString(R.string.n_a)
            findViewById<LinearLayout>(ViewIds.directorLayout)?.visibility = View.GONE
        }
        // Ratings are halved for a five-star bar: "7,5" becomes "7.5", parses to 7.5 and shows as
        // 3.75 stars.
        var rating = streamData?.rating
        if (!rating.isNullOrEmpty()) {
            // Comma decimals are turned into dots before parsing.
            if (rating!!.contains(",")) rating = rating.replace(",", ".")
            findViewById<RatingBar>(ViewIds.ratingBar)?.rating =
                AppUtils.parseFloat(rating) / 2
        } else {
            findViewById<LinearLayout>(ViewIds.ratingLayout)?.visibility = View.GONE
        }
        val releaseDate = streamData?.releaseDate
        if (!releaseDate.isNullOrEmpty()) {
            findViewById<LinearLayout>(ViewIds.releaseDateLayout)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.releaseDateText)?.text = releaseDate
        } else {
            findViewById<TextView>(ViewIds.releaseDateText)?.text = getString(R.string.n_a)
            findViewById<LinearLayout>(ViewIds.releaseDateLayout)?.visibility = View.GONE
        }
        val genre = streamData?.genre
        if (!genre.isNullOrEmpty()) {
            findViewById<LinearLayout>(ViewIds.genreLayout)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.genreText)?.text = genre
        } else {
            findViewById<TextView>(ViewIds.genreText)?.text = getString(R.string.n_a)
            findViewById<LinearLayout>(ViewIds.genreLayout)?.visibility = View.GONE
        }
        val cast = streamData?.cast
        if (!cast.isNullOrEmpty()) {
            findViewById<LinearLayout>(ViewIds.castLayout)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.castText)?.text = cast
        } else {
            findViewById<TextView>(ViewIds.castText)?.text = getString(R.string.n_a)
            findViewById<LinearLayout>(ViewIds.castLayout)?.visibility = View.GONE
        }
        // The trailer row appears only when a trailer value exists; the click handler checks again
        // before opening it.
        val trailer = streamData?.youtubeTrailer
        if (!trailer.isNullOrEmpty()) {
            findViewById<LinearLayout>(ViewIds.trailerLayout)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.trailerLayout)?.visibility = View.GONE
        }
        val plot = streamData?.plot
        if (!plot.isNullOrEmpty()) {
            findViewById<LinearLayout>(ViewIds.plotLayout)?.visibility = View.VISIBLE
            // Plots longer than 150 characters are cut and given a clickable "view more" link; the
            // TextView is made focusable so a remote can reach the link.
            if (plot.length > 150) {
                findViewById<TextView>(ViewIds.plotText)?.isFocusable = true
                val shortText = plot.substring(0, 150) + "..."
                // The link text is appended with no space after the ellipsis.
                val spannable = SpannableString("$shortText" + "view more")
                // Tapping "view more" swaps in the full plot followed by a "show less" link.
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        val expanded = SpannableString(plot + "show less")
                        val showLessSpan = object : ClickableSpan() {
                            override fun onClick(v: View) {
                                // "show less" restores the same truncated spannable captured from
                                // the enclosing scope, so the two links can be toggled any number
                                // of times.
                                findViewById<TextView>(ViewIds.plotText)?.text = spannable
                                findViewById<TextView>(ViewIds.plotText)?.movementMethod =
                                    LinkMovementMethod.getInstance()
                            }
                        }
                        val colorStyle = TypedValue()
                        theme.resolveAttribute(R.attr.colorAccent, colorStyle, true)
                        val accentColor = colorStyle.data
                        // The link span runs from plot.length to the end, covering exactly the
                        // appended "show less".
                        expanded.setSpan(showLessSpan, plot.length, expanded.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        expanded.setSpan(
                            ForegroundColorSpan(accentColor),
                            plot.length, expanded.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        findViewById<TextView>(ViewIds.plotText)?.text = expanded
                        findViewById<TextView>(ViewIds.plotText)?.movementMethod =
                            LinkMovementMethod.getInstance()
                    }
                }
                val colorStyle = TypedValue()
                theme.resolveAttribute(R.attr.colorAccent, colorStyle, true)
                val accentColor = colorStyle.data
                // The link covers "view more": the short text is 150 characters plus "..." (153),
                // and the 9 link characters end at 162.
                spannable.setSpan(clickableSpan, 153, 162, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(accentColor), 153, 162, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(ViewIds.plotText)?.text = spannable
                // LinkMovementMethod is what lets the ClickableSpan receive taps.
                findViewById<TextView>(ViewIds.plotText)?.movementMethod =
                    LinkMovementMethod.getInstance()
            } else {
                findViewById<TextView>(ViewIds.plotText)?.text = plot
            }
        } else {
            findViewById<TextView>(ViewIds.plotText)?.text = getString(R.string.n_a)
            // An empty plot leaves the TextView unfocusable and hidden so focus cannot land on it.
            findViewById<TextView>(ViewIds.plotText)?.isFocusable = false
            findViewById<TextView>(ViewIds.plotText)?.visibility = View.GONE
        }
    }

    // ── Backdrop pager ────────────────────────────────────────────────────────
    private fun setupPager() {
        // Any exception while wiring the pager is printed and swallowed, leaving the screen
        // without a working pager rather than crashing.
        try {
            if (backdropList.isNotEmpty()) {
                val pageTransformer = DepthPageTransformer()
                // The adapter gets the stream icon as well as the backdrop paths.
                pagerAdapter = BackdropPagerAdapter(this, backdropList, streamData?.streamIcon)
                findViewById<ViewPager>(ViewIds.backdropPager)?.adapter = pagerAdapter
                // DepthPageTransformer is applied with reverse drawing order.
                findViewById<ViewPager>(ViewIds.backdropPager)
                    ?.setPageTransformer(true, pageTransformer)
                findViewById<ScrollingPagerIndicator>(ViewIds.pagerIndicator)
                    ?.attachToPager(findViewById<ViewPager>(ViewIds.backdropPager))
                findViewById<ViewPager>(ViewIds.backdropPager)
                    ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        // A selected position past the last image is clamped back: with 3 images,
                        // position 3 is reset to 2 without animation.
                        override fun onPageSelected(position: Int) {
                            val size = backdropList.size
                            if (position > size - 1) findViewById<ViewPager>(ViewIds.backdropPager)
                                ?.setCurrentItem(size - 1, false)
                        }

                        override fun onPageScrollStateChanged(state: Int) {}
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Advances the pager one page with animation and stops at the last page: with 3 images,
     * position 0 moves to 1 and position 2 does nothing.
     */
    fun scrollToPage(position: Int) {
        try {
            if (backdropList.isNotEmpty()) {
                if (position == backdropList.size - 1) return
                if (position + 1 < backdropList.size) {
                    findViewById<ViewPager>(ViewIds.backdropPager)
                        ?.setCurrentItem(position + 1, true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ── State setters ─────────────────────────────────────────────────────────
    fun setLoading(loading: Boolean) {}
    /**
     * Stores the flag only; callers update the heart icon themselves.
     */
    fun setFavourite(favourite: Boolean) { isFavourite = favourite }

    // ── Season selection ──────────────────────────────────────────────────────
    fun setSeasons(seasons: ArrayList<EpisodeSeasonModel>?) {
        // Builds distinct, ascending season labels: episodes with seasons 2, 1, 2 and null give
        // "Season 0", "Season 1" and "Season 2", since a null season counts as 0.
        findViewById<LinearLayout>(ViewIds.seasonStatusLayout)?.visibility = View.GONE
        // A null or empty list returns here, leaving the season title and controls unchanged.
        if (seasons == null || seasons.size <= 0) return

        val seasonNumbers = ArrayList<Int>()
        val uniqueSeasons = HashSet<Int>()
        for (i in seasons.indices) uniqueSeasons.add(seasons[i].season ?: 0)
        uniqueSeasons.addAll(seasonNumbers)
        seasonNumbers.addAll(uniqueSeasons)
        seasonNumbers.sort()

        seasonNames = ArrayList()
        for (i in seasonNumbers.indices) {
            seasonNames?.add("Season " + seasonNumbers[i].toString())
        }
        if (seasonNames != null && seasonNumbers.size > 0) {
            // The title starts on the lowest season number.
            findViewById<TextView>(ViewIds.seasonTitleText)?.text = seasonNames!![0]
        } else {
            findViewById<TextView>(ViewIds.seasonTitleText)?.text = getString(R.string.no_season)
            findViewById<TextView>(ViewIds.seasonTitleText)?.isClickable = false
        }
        findViewById<LinearLayout>(ViewIds.seasonStatusLayout)?.visibility = View.GONE
        val names = seasonNames
        when {
            // With a single season the selector stops reacting to clicks and the arrow is made
            // invisible, keeping its space in the layout.
            !names.isNullOrEmpty() && names.size == 1 -> {
                findViewById<LinearLayout>(ViewIds.seasonFocusLayout)?.isClickable = false
                findViewById<ImageView>(ViewIds.seasonArrowIcon)?.isClickable = false
                findViewById<LinearLayout>(ViewIds.seasonTitleLayout)?.isClickable = false
                findViewById<ImageView>(ViewIds.seasonArrowIcon)?.visibility = View.INVISIBLE
            }
            names.isNullOrEmpty() -> {
                findViewById<LinearLayout>(ViewIds.seasonFocusLayout)?.visibility = View.GONE
                return
            }
            else -> {
                // With several seasons the selector is clickable and shown, so onClick can open
                // the season dialog.
                findViewById<LinearLayout>(ViewIds.seasonFocusLayout)?.isClickable = true
                findViewById<ImageView>(ViewIds.seasonArrowIcon)?.isClickable = true
                findViewById<LinearLayout>(ViewIds.seasonTitleLayout)?.isClickable = true
                findViewById<ImageView>(ViewIds.seasonArrowIcon)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.seasonFocusLayout)?.visibility = View.VISIBLE
            }
        }
        // The lowest season is selected first; passing true keeps focus on the play row instead of
        // the selector.
        selectSeason(seasonNames!![0], true)
    }

    /**
     * Filters the cached episodes down to the given season label; fromResume only decides whether
     * focus lands on the play row or the season selector.
     */
    fun selectSeason(season: String?, fromResume: Boolean) {
        try {
            findViewById<LinearLayout>(ViewIds.seasonFocusLayout)?.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<TextView>(ViewIds.seasonTitleText)?.text = season
        if (!season.isNullOrEmpty()) {
            seasonEpisodes = ArrayList()
            seasonEpisodes = EpisodeCache.current()?.episodes
            // The label is parsed back to a number: "Season 3" gives "3", then 3; episodes whose
            // season is null match season 0.
            val seasonNum = season!!.replace("Season ", "")
            if (seasonNum.isNotEmpty()) seasonNum.trim()
            val seasonInt = AppUtils.parseInt(seasonNum)
            // The list is cleared in place, so anything that holds this same list sees the new
            // season's episodes.
            episodeList.clear()
            val allEpisodes = seasonEpisodes
            for (i in 0 until allEpisodes!!.size) {
                if ((allEpisodes?.get(i)?.season ?: 0) == seasonInt) {
                    episodeList.add(allEpisodes[i])
                }
            }
            setupEpisodeList(episodeList)
        }
        if (fromResume) {
            findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocus()
            findViewById<LinearLayout>(ViewIds.playLayout)?.requestFocusFromTouch()
        } else {
            findViewById<LinearLayout>(ViewIds.seasonFocusLayout)?.requestFocus()
            findViewById<LinearLayout>(ViewIds.seasonFocusLayout)?.requestFocusFromTouch()
        }
    }

    // ── Click handler ─────────────────────────────────────────────────────────
    override fun onClick(view: View) {
        // Cases use R.id constants directly, while views elsewhere are looked up through ViewIds.
        when (view.id) {
            R.id.ivBack -> onBackPressed()
            R.id.iv_down,
            R.id.ll_season_focus,
            R.id.ll_season_title,
            R.id.tv_season_title -> {
                // The season dialog opens only when there is more than one season, and it receives
                // the current title as the selected entry.
                findViewById<LinearLayout>(ViewIds.seasonFocusLayout)?.clearFocus()
                if (!seasonNames.isNullOrEmpty() && seasonNames!!.size > 1) {
                    DialogUtils.showSeasonDialog(
                        this,
                        seasonNames,
                        findViewById<TextView>(ViewIds.seasonTitleText)?.text.toString()
                    )
                }
            }
            R.id.iv_play,
            R.id.ll_play,
            R.id.rl_videolayout,
            R.id.viewPager -> {
                // Play starts from the first episode of the selected season and passes the whole
                // season list; nothing happens before a season has been loaded.
                if (episodeList.isNotEmpty()) {
                    val first = episodeList[0]
                    PlaybackLauncher.play(this, first, episodeList)
                }
            }
            R.id.ll_add_playlist -> addToPlaylist()
            R.id.ll_heart_favourite -> {
                val listener = object : FavouriteCallback {
                    override fun onResult(isFav: Boolean) {
                        setFavourite(isFav)
                        AppUtils.setFavouriteIcon(
                            findViewById<ImageView>(ViewIds.favouriteIcon),
                            isFav
                        )
                    }
                }
                // isFavourite picks the action; both callbacks set the flag and the heart icon
                // from the result they receive.
                if (!isFavourite) {
                    StreamOptions.addToFavourite(this, streamData, listener)
                } else {
                    StreamOptions.removeFromList(
                        this, streamData, "favourite",
                        object : FavouriteCallback {
                            override fun onResult(isFav: Boolean) {
                                AppUtils.setFavouriteIcon(
                                    findViewById<ImageView>(ViewIds.favouriteIcon),
                                    isFav
                                )
                                setFavourite(isFav)
                            }
                        }
                    )
                }
            }
            R.id.ll_watch_tailler -> {
                val trailer = streamData?.youtubeTrailer
                if (!trailer.isNullOrEmpty()) {
                    // The trailer value is handed to YouTubePlayerActivity under the
                    // "youtube_trailer" extra; without one, a toast is shown instead.
                    val intent = Intent(this, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_trailer", trailer)
                    startActivity(intent)
                } else {
                    ToastHelper.show(getString(R.string.no_trailer))
                }
            }
        }
    }

    // ── Callback stubs ────────────────────────────────────────────────────────
    private class NoOpCallback : StreamDialogCallback {
        /**
         * addToPlaylist passes this callback, so dismissing the playlist dialog triggers nothing
         * further.
         */
        override fun onDismiss() {}
    }
}
