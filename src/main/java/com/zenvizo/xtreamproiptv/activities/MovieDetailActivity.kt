/*
 * Shows a detail screen for one movie passed in the launching intent, with an image pager,
 * metadata, similar titles from the same category, and actions to play, favourite, add to a
 * playlist, watch a trailer or download. onCreate reads the intent and resolves the category id.
 * populateDetails then fills in what the passed model already holds and starts two loads: similar
 * movies from the local repository, and full details through EpgLoader, whose callback binds the
 * metadata and rebuilds the image list. A single onClick handles every button by view id. Download
 * runs as a chain: a confirmation dialog, a storage permission request with code 101, folder
 * preparation, then a DownloadManager request; the permission result and a return from the app
 * settings screen both re-enter that chain.
 */
package com.zenvizo.xtreamproiptv.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.ViewIds
import com.zenvizo.xtreamproiptv.adapter.ImagePagerAdapter
import com.zenvizo.xtreamproiptv.adapters.StreamAdapterListener
import com.zenvizo.xtreamproiptv.database.AppPreferences
import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.database.ContentRepository
import com.zenvizo.xtreamproiptv.interfaces.FavouriteCallback
import com.zenvizo.xtreamproiptv.interfaces.StreamDialogCallback
import com.zenvizo.xtreamproiptv.interfaces.SyncListener
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ChannelActionHelper
import com.zenvizo.xtreamproiptv.utils.EpgLoader
import com.zenvizo.xtreamproiptv.utils.PlaybackLauncher
import com.zenvizo.xtreamproiptv.utils.StreamOptions
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastHelper
import com.zenvizo.xtreamproiptv.utils.pager.transformer.ImagePageTransformer

import java.io.File

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class MovieDetailActivity : BaseActivity(), View.OnClickListener {

    private val viewCache = HashMap<Int, View?>()

    /**
     * Image sources for the pager. populateDetails resets it to the stream icon alone, and
     * bindMovieDetails replaces or extends it with the loaded details' images. setupImagePager
     * builds a new adapter from it after each change.
     */
    private var imageUrls = arrayListOf<String>()
    private var movie: StreamDataModel? = null
    /**
     * Similar titles from the local repository with the current movie removed; the same list
     * instance is handed to the similar-movies adapter.
     */
    private var similarMovies: java.util.ArrayList<StreamDataModel>? = null
    /**
     * Content type from the intent extra "type", or "movie" when absent. The value "playlist"
     * changes which category id is used, and the type is also passed on to playback and the
     * repository query.
     */
    private var type = ""
    /**
     * Last folder tried by prepareDownloadFolder; it is only read inside that method.
     */
    private var downloadFolder: File? = null
    private var categoryId: String? = null
    private var isFavourite: Boolean = false
    /**
     * Mirrors whether the info layout is shown, so a tap on the info button or the title toggles
     * it. It starts false to match the layout hidden in onCreate.
     */
    private var detailsVisible: Boolean = false
    private var imagePagerAdapter: ImagePagerAdapter? = null
    /**
     * Folder the download is written to. prepareDownloadFolder overwrites it step by step, so a
     * failure keeps the last folder that was reached.
     */
    private var downloadPath = ""

    /**
     * Looks up a view once and keeps it in viewCache. A null result is stored too, but it reads
     * the same as a miss, so it is looked up again next time. Callers cast the result to the
     * widget type they expect.
     */
    override fun getViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    /**
     * Request code 101 is used for the app settings screen opened from the denial dialog. On
     * return the permission check runs again, which leads to the download if the user granted
     * access there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            requestStoragePermission()
        }
    }

    /**
     * Clears the info toggle and the favourite flag before the activity finishes.
     */
    override fun onBackPressed() {
        detailsVisible = false
        setFavourite(false)
        super.onBackPressed()
    }

    /**
     * Routes each click by view id; setClickListeners registers this activity on every view
     * handled here.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // Play is ignored when no movie was passed, and it proceeds only when both the click
            // check and the playback setting allow it. The play layout view is passed along with
            // the model, the category id and the type.
            R.id.ll_play, R.id.iv_play, R.id.rl_videolayout -> {
                movie?.let {
                    if (AppUtils.isClickAllowed() && AppSettings.instance.isPlaybackAllowed()) {
                        PlaybackLauncher.launch(
                            this,
                            getViewById(ViewIds.playLayout) as LinearLayout,
                            it,
                            categoryId,
                            type
                        )
                    }
                }
            }
            R.id.ll_info,
            R.id.rl_movie_name -> {
                if (!detailsVisible) {
                    detailsVisible = true
                    getViewById(ViewIds.infoLayout)?.visibility = View.VISIBLE
                } else {
                    detailsVisible = false
                    getViewById(ViewIds.infoLayout)?.visibility = View.GONE

                }
            }
            // isFavourite decides whether to add or remove. The isAdded value from the callback
            // becomes both the new flag and the icon state.
            R.id.ll_heart_favourite -> {
                if (!isFavourite) {
                    StreamOptions.addToFavourite(this, movie, object : FavouriteCallback {
                        override fun onResult(isAdded: Boolean) {
                            setFavourite(isAdded)
                            AppUtils.setFavouriteIcon(getViewById(ViewIds.favouriteIcon) as ImageView?, isAdded)
                        }
                    })
                } else {
                    StreamOptions.removeFromList(this, movie, "favourite", object : FavouriteCallback {
                        override fun onResult(isAdded: Boolean) {
                            setFavourite(isAdded)
                            AppUtils.setFavouriteIcon(getViewById(ViewIds.favouriteIcon) as ImageView?, isAdded)
                        }
                    })
                }
            }
            // The trailer key comes from the passed model, or from the loaded details once
            // loadRelatedStreams copies it in. A tap before the details arrive can therefore show
            // the no-trailer message.
            R.id.ll_watch_tailler -> {
                val youtubeTrailer = movie?.youtubeTrailer
                if (youtubeTrailer.isNullOrEmpty().not()) {
                    val intent = Intent(this, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_trailer", youtubeTrailer)
                    startActivity(intent)
                } else {
                    ToastHelper.show(getString(R.string.no_trailer_error))
                }
            }
            // Only asks for confirmation here; the download itself starts after the dialog's
            // positive button and the permission check.
            R.id.ll_download -> {
                showDownloadDialog()
            }

            R.id.ll_add_playlist -> addToPlaylist()

            R.id.ivBack -> onBackPressed()

        }

    }

    /**
     * Reads the orientation from the current resources rather than from newConfig, and hands it to
     * AppUtils.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = resources.configuration.orientation
        AppUtils.handleOrientation(orientation, this)
    }

    /**
     * The window feature and fullscreen flags are set before super.onCreate and setContentView,
     * because the no-title feature must be requested before content is added. The root background
     * is applied twice, once before and once after population.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        prepareWindow()
        setContentView(R.layout.activity_movie_new_detail)
        getViewById(ViewIds.rootLayout)?.background = ThemeUtils.getBackground(this)
        // Must run before the category is resolved, because that step reads type and movie.
        processIntentData()
        // Defaults to "-1" when the extra is missing.
        categoryId = intent.getStringExtra("category_id") ?: "-1"

        // Only the value "-3" from the intent is kept. Otherwise the category comes from the
        // model: its playlistCategoryId for type "playlist", else its categoryId. For example, an
        // extra of "12" with type "movie" is replaced by the model's categoryId. This must be set
        // before populateDetails, whose similar-movie query uses it.
        categoryId = if (categoryId == "-3") {
            categoryId
        } else if (type == "playlist") {
            movie?.playlistCategoryId
        } else movie?.categoryId
        // Fills views from the passed model and starts the similar and detail loads. The info
        // panel is hidden afterwards so the screen starts collapsed.
        populateDetails()
        getViewById(ViewIds.infoLayout)?.visibility = View.GONE
        setClickListeners()
        getViewById(ViewIds.rootLayout)?.background = ThemeUtils.getBackground(this)

    }

    /**
     * Reads the type and the parcelable model. movie stays null when the extra is absent; later
     * steps then either skip their work or show empty text.
     */
    private fun processIntentData() {
        type = intent.extras?.getString("type") ?: "movie"
        movie = intent.extras?.getParcelable("model")
    }

    /**
     * Registers this activity as the click listener on every view that onClick handles.
     */
    private fun setClickListeners() {
        getViewById(ViewIds.movieNameLayout)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.infoButton)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.addPlaylistButton)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.playLayout)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.videoLayout)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.downloadButton)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.backdropImage)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.playIcon)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.watchTrailerButton)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.backButton)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
        getViewById(ViewIds.favouriteButton)?.apply {
            setOnClickListener(this@MovieDetailActivity)
        }
    }

    /**
     * Runs on create and from setMovie. It shows the favourite state from the repository and puts
     * the content area behind a progress bar until loadRelatedStreams or showLoadError replaces
     * it. It also puts the stream icon into the pager right away, so an image appears before the
     * details arrive.
     */
    private fun populateDetails() {
        getViewById(ViewIds.playIcon)?.apply {
            isFocusable = true
            this.requestFocus()
            this.requestFocusFromTouch()
        }
        val contentRepository = ContentRepository(this)
        getViewById(ViewIds.movieTitleText)?.apply {
            (this as TextView).text = movie?.name ?: ""

        }
        // Checks the repository's "favourite" list for this model; onClick uses the same key when
        // removing it.
        isFavourite = contentRepository.checkStreamExists(movie, "favourite")
        AppUtils.setFavouriteIcon(getViewById(ViewIds.favouriteIcon) as ImageView?, isFavourite)
        getViewById(ViewIds.contentProgressBar)?.apply {
            visibility = View.VISIBLE
        }
        getViewById(ViewIds.contentLayout)?.visibility = View.GONE
        loadSimilarMovies()
        // Cleared so that a second call from setMovie does not append to the previous movie's
        // images.
        imageUrls.clear()
        val streamIcon = movie?.streamIcon
        if (streamIcon.isNullOrEmpty().not()) {
            streamIcon?.let { imageUrls.add(it) }
            setupImagePager()
        }
        loadRelatedStreams()
    }

    /**
     * Fetches full details for the movie from the server URL in AppPreferences. Only the first
     * streams result is used. An empty result or an error hides the content and shows the load
     * error text.
     */
    private fun loadRelatedStreams(){
        val currentMovie = movie ?: return
        EpgLoader.loadVodInfo(currentMovie, AppPreferences.instance.url, "movie", object : SyncListener{
            override fun onError(type: String) {
                showLoadError()
            }

            override fun onStreamsLoaded(
                response: ArrayList<StreamDataModel>?,
                type: String
            ) {
                getViewById(ViewIds.contentProgressBar)?.visibility = View.GONE
                getViewById(ViewIds.contentLayout)?.visibility = View.VISIBLE
                if(response.isNullOrEmpty().not()) {
                    val details = response!![0]
                    // The trailer is copied into the current model so the trailer button in
                    // onClick can use it.
                    movie?.youtubeTrailer = details.youtubeTrailer
                    bindMovieDetails(details)

                }
                else {
                    showLoadError()
                }
            }

            // Category results are not used on this screen.
            override fun onCategoriesLoaded(
                response: ArrayList<CategoryModel>?,
                type: String
            ) {

            }
        })
    }
    /**
     * Does nothing when no movie was passed; the dialog callback ignores dismissal.
     */
    private fun addToPlaylist() {
        movie?.let {
            ChannelActionHelper.addToPlaylist(this, it, NoOpPlaylistCallback())
        }
    }

    /**
     * Replaces the shown movie and repopulates the screen. categoryId is not recomputed, so
     * similar movies still come from the category resolved in onCreate.
     */
    fun setMovie(streamModel: StreamDataModel?){
        streamModel?.apply {
            movie = this
            populateDetails()
        }
    }
    /**
     * Binds the loaded details. Each text field is filled when it is non-empty; otherwise its
     * whole row is hidden. Rows hidden here are not shown again by a later call that has that
     * field present.
     */
    private fun bindMovieDetails(streamModel: StreamDataModel) {

        val director = streamModel.director
        if (director.isNullOrEmpty().not()) {
            getViewById(ViewIds.directorText)?.apply {
                (this as TextView).text = director
            }
        } else {
            getViewById(ViewIds.directorLayout)?.apply {
                visibility = View.GONE
            }
        }

        val duration = streamModel.duration
        if (duration.isNullOrEmpty().not()) {
            getViewById(ViewIds.durationText)?.apply {
                (this as TextView).text = duration
            }
        } else {
            getViewById(ViewIds.durationLayout)?.apply {
                visibility = View.GONE
            }
        }

        // Commas become dots before parsing, and the value is halved. For example, "7,4" becomes
        // 7.4 and sets 3.7 on the rating bar.
        val rating = streamModel.rating
        if (rating.isNullOrEmpty().not()) {
            var ratingStr: String = rating.toString()
            if (ratingStr.contains(",")) {
                ratingStr = ratingStr.replace(",", ".")
            }
            getViewById(ViewIds.ratingBar)?.apply {
                (this as RatingBar).rating = AppUtils.parseFloat(ratingStr) / 2
            }
        } else {
            getViewById(ViewIds.ratingLayout)?.apply {
                visibility = View.GONE
            }

        }

        val releaseDate = streamModel.releaseDate
        if (releaseDate.isNullOrEmpty().not()) {
            getViewById(ViewIds.releaseDateText)?.apply {
                (this as TextView).text = releaseDate
            }
        } else {
            getViewById(ViewIds.releaseDateLayout)?.apply {
                visibility = View.GONE
            }
        }

        val genre = streamModel.genre
        if (genre.isNullOrEmpty().not()) {
            getViewById(ViewIds.genreText)?.apply {
                (this as TextView).text = genre
            }
        } else {
            getViewById(ViewIds.genreLayout)?.apply {
                visibility = View.GONE
            }
        }

        val cast = streamModel.cast
        if (cast.isNullOrEmpty().not()) {
            getViewById(ViewIds.castText)?.apply {
                (this as TextView).text = cast
            }
        } else {
            getViewById(ViewIds.castLayout)?.apply {
                visibility = View.GONE
            }
        }

        // The trailer button's visibility follows the loaded details, not the passed model.
        val youtubeTrailer = streamModel.youtubeTrailer
        if (youtubeTrailer.isNullOrEmpty().not()) {
            getViewById(ViewIds.watchTrailerButton)?.apply {
                visibility = View.VISIBLE
            }
        } else {
            getViewById(ViewIds.watchTrailerButton)?.apply {
                visibility = View.GONE
            }
        }

        // An empty description is filled from a non-empty plot; a non-empty description is kept.
        var desc = streamModel.description
        val plot = streamModel.plot
        if (desc.isNullOrEmpty()) {
            if (plot.isNullOrEmpty().not()) {
                desc = plot
            }
        }


        // Descriptions over 160 characters are shown cut, with a clickable "view more" tail. That
        // tail expands to the full text with a "show less" tail, which collapses it again.
        if (desc.isNullOrEmpty().not()) {
            val visibleLimit = 160
            getViewById(ViewIds.descriptionText)?.apply {
                (this as TextView).text = desc
            }

            if (desc!!.length > visibleLimit) {
                // Truncate and add "view more"
                val truncatedText = desc.substring(0, visibleLimit) + "..."

                val clickableText = truncatedText + "view more"
                val viewMoreText = SpannableString(clickableText)

                // Built on each expand. The collapse span reuses the same viewMoreText object, so
                // the two states can be toggled any number of times.
                val clickableSpan = object : ClickableSpan() {
                    @SuppressLint("ResourceAsColor")
                    override fun onClick(widget: View) {
                        // Handle the click event for "view more"
                        val fullText = desc + "show less"
                        val showLessText = SpannableString(fullText)

                        val clickableSpanLess = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                getViewById(ViewIds.descriptionText)?.apply {
                                    (this as TextView).text = viewMoreText
                                }
                                (getViewById(ViewIds.descriptionText) as TextView?)?.movementMethod =
                                    LinkMovementMethod.getInstance()
                            }
                        }
                        // The span offsets start where the full description ends, so only the
                        // appended "show less" is clickable and coloured.
                        showLessText.setSpan(
                            clickableSpanLess,
                            desc?.length!!,
                            fullText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        showLessText.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    this@MovieDetailActivity,
                                    R.color.colorAccent
                                )
                            ),
                            desc?.length!!,
                            fullText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        getViewById(ViewIds.descriptionText)?.apply {
                            (this as TextView).text = showLessText
                        }
                        (getViewById(ViewIds.descriptionText) as TextView?)?.movementMethod =
                            LinkMovementMethod.getInstance()

                    }
                }
                viewMoreText.setSpan(
                    clickableSpan,
                    truncatedText.length,
                    clickableText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                viewMoreText.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@MovieDetailActivity,
                            R.color.colorAccent
                        )
                    ),
                    truncatedText.length,
                    clickableText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The text is set before the movement method. LinkMovementMethod is what lets the
                // clickable span receive taps.
                getViewById(ViewIds.descriptionText)?.apply {
                    (this as TextView).text = viewMoreText
                }
                (getViewById(ViewIds.descriptionText) as TextView?)?.movementMethod =
                    LinkMovementMethod.getInstance()
            } else {
                getViewById(ViewIds.descriptionText)?.apply {
                    (this as TextView).text = desc
                }
            }

        } else {
            getViewById(ViewIds.descriptionLayout)?.apply {
                visibility = View.GONE
            }
        }
        // The pager list is rebuilt from the tmdbId value split on commas, then coverBig and
        // streamIcon are appended. For example, tmdbId "a,b" with both images present gives four
        // entries. Without a tmdbId the list is not cleared, so the entries from populateDetails
        // stay ahead of the appended ones.
        val tmdbId = streamModel.tmdbId
        if (!tmdbId.isNullOrEmpty()) {
            imageUrls.clear()
            imageUrls = tmdbId.split(",").toCollection(java.util.ArrayList<String>())
        }
        if (streamModel.coverBig.isNullOrEmpty().not()) {
            streamModel.coverBig?.let { imageUrls.add(it) }
        }

        val streamIcon = streamModel.streamIcon
        if (streamIcon.isNullOrEmpty().not()) {
            streamIcon?.let { imageUrls.add(it) }
        }
        setupImagePager()
        // Shows the content and hides the spinner; the streams callback has already done the same.
        getViewById(ViewIds.contentLayout)?.visibility = View.VISIBLE
        getViewById(ViewIds.contentProgressBar)?.visibility = View.GONE
    }

    /**
     * Also moves focus to the back button. The query asks the repository for streams of the
     * resolved category and type, with 15 and "movie" passed as further arguments.
     */
    private fun loadSimilarMovies() {
        getViewById(ViewIds.backButton)?.apply {
            isFocusable = true
            this.requestFocus()
            this.requestFocusFromTouch()
        }
        getViewById(ViewIds.similarProgressBar)?.apply {
            visibility = View.VISIBLE
        }
        getViewById(ViewIds.similarRecyclerView)?.apply {
            (this as RecyclerView).isNestedScrollingEnabled = false
        }
        getViewById(ViewIds.similarRecyclerView)?.apply {
            (this as RecyclerView).setHasFixedSize(false)
        }

        val contentRepository = ContentRepository(this)
        similarMovies = contentRepository.getStreamsByCategory(
            categoryId,
            type,
            15,
            "movie"
        )
        val similars = similarMovies
        if (!similars.isNullOrEmpty()) {
            // The current movie is not listed among its own similar movies
            val foundItem = similars.find { it.streamId == movie!!.streamId }
            foundItem?.let { similars.remove(it) }
        }

        // If the list is empty after the current movie is removed, it counts as no results: the
        // section is hidden and the no-similar text is shown.
        if (similarMovies.isNullOrEmpty().not()) {
            getViewById(ViewIds.similarProgressBar)?.apply {
                visibility = View.GONE
            }
            getViewById(ViewIds.similarRecyclerView)?.apply {
                visibility = View.VISIBLE
            }
            getViewById(ViewIds.noSimilarText)?.apply {
                visibility = View.GONE
            }

            (getViewById(ViewIds.similarRecyclerView) as RecyclerView?)?.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            getViewById(ViewIds.similarTitleText)?.apply {
                visibility = View.VISIBLE
            }

            getViewById(ViewIds.similarRecyclerView)?.apply {
                visibility = View.VISIBLE
            }

            // The adapter receives the same list instance held in similarMovies, and its action
            // callback does nothing here.
            val adapter = StreamAdapterListener(
                similarMovies!!,
                this,
                type,
                categoryId,
                false,
                SimilarMovieClickCallback()
            )

            (getViewById(ViewIds.similarRecyclerView) as RecyclerView?)?.adapter = adapter
        } else {
            getViewById(ViewIds.similarLayout)?.apply {
                visibility = View.GONE
            }
            getViewById(ViewIds.similarTitleText)?.apply {
                visibility = View.GONE
            }

            getViewById(ViewIds.similarRecyclerView)?.apply {
                visibility = View.GONE
            }
            getViewById(ViewIds.noSimilarText)?.apply {
                visibility = View.VISIBLE
            }

            getViewById(ViewIds.similarProgressBar)?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Picks the download folder in steps and always ends by calling startDownload exactly once.
     * The order is the public Downloads directory if it exists, then a named media folder at the
     * external storage root, then that folder's Downloads subfolder. If creating a folder fails,
     * the download starts with the path reached so far. For example, a failed media folder mkdirs
     * leaves the public Downloads path, or an empty path if that directory did not exist.
     */
    private fun prepareDownloadFolder() {
        val publicDownloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val externalDownloadsDir = File(publicDownloadsDir.absolutePath)
        if (externalDownloadsDir.exists()) {
            downloadPath = externalDownloadsDir.absolutePath
        }
        val mediaFolder = File(Environment.getExternalStorageDirectory(), "ORBIT MEDIA")
        if (!mediaFolder.exists()) {
            if (!mediaFolder.mkdirs()) {
                startDownload()
                return
            }
        }
        downloadPath = mediaFolder.absolutePath
        downloadFolder =
            File(Environment.getExternalStorageDirectory().toString() + "/ORBIT MEDIA", "Downloads")

        if (!(downloadFolder as File).exists()) {
            if (!(downloadFolder as File).mkdirs()) {
                startDownload()
                return
            }
        }
        downloadPath = (downloadFolder as File).getAbsolutePath()
        startDownload()
    }

    /**
     * Builds a new adapter from imageUrls on every call, passing the stream icon too, and attaches
     * the page indicator. Any exception is printed and the pager is left as it was.
     */
    private fun setupImagePager() {
        try {

            val viewPager = getViewById(ViewIds.imagePager) as ViewPager?
            if (viewPager != null) {
                val pageTransformer = ImagePageTransformer()
                imagePagerAdapter = ImagePagerAdapter(this, imageUrls, movie?.streamIcon)
                viewPager.adapter = imagePagerAdapter
                viewPager.setPageTransformer(true, pageTransformer)
                getViewById(ViewIds.pagerIndicator)?.apply {
                    (this as ScrollingPagerIndicator).attachToPager(viewPager)
                }
                viewPager.adapter?.let {
                    it.notifyDataSetChanged()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Confirmation only; the positive button starts the permission check, which leads to the
     * download.
     */
    private fun showDownloadDialog() {
        AlertDialog.Builder(
            this,
            R.style.AlertDialogCustom
        )
            .setCancelable(true)
            .setTitle("Download")
            .setMessage("Do you want to download " + (movie?.name ?: "") + "  movie")
            .setNegativeButton("No",  { dialog, which -> dialog.cancel() }
            )
            .setPositiveButton("yes",  { dialog, which ->
                requestStoragePermission()
                dialog.dismiss()
            }
            )
            .show()
    }

    /**
     * On Android 6.0 and later, both storage permissions are requested with code 101 if either one
     * is missing. If both are held, or on older versions, the folder is prepared at once. This
     * method is also called from onActivityResult.
     */
    fun requestStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    101
                )
            } else {
                prepareDownloadFolder()
            }
        } else {
            prepareDownloadFolder()
        }

    }

    /**
     * Returns without action when no movie is set. The URL comes from PlaybackLauncher. Any
     * exception while building or enqueuing the request shows a short error toast. The request
     * asks DownloadManager for a notification that stays visible after the download completes.
     */
    private fun startDownload() {
        val url = PlaybackLauncher.getMovieUrl(movie ?: return)
        try {
            val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val uri = Uri.parse(url)
            val request = DownloadManager.Request(uri)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The file name is the movie name; the container extension is used only when the name
            // is null. downloadPath is a full folder path, not a public directory type.
            request.setDestinationUri(Uri.fromFile(File(
                downloadPath,
                movie!!.name ?: (".${movie!!.containerExtension}")
            )))
            downloadManager.enqueue(request)
        } catch (e: java.lang.Exception) {
            Toast.makeText(
                this,
                "Error : Sorry we can't Download this video",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Only the first result, the write permission, decides success. If it is denied and no
     * rationale should be shown, a dialog offers the app settings screen, opened with code 101 so
     * that onActivityResult checks again. If it is denied but a rationale is allowed, nothing
     * further happens.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        if (requestCode == 101) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareDownloadFolder()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(permissions[0]!!)) {
                        val dialogBuilder: AlertDialog.Builder =
                            AlertDialog.Builder(this).setCancelable(true)
                        dialogBuilder.setTitle("Download")
                            .setMessage("Do you want to download " + (movie?.name ?: "") + "  movie")
                            .setNegativeButton("cancel", { dialog, which ->
                                dialog.cancel()
                            }
                            )

                            .setPositiveButton("Grant",  { dialog, which ->
                                try {
                                    // Opens this app's details page in the system settings.
                                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    intent.data = Uri.fromParts("package", getPackageName(), null)
                                    startActivityForResult(
                                        intent,
                                        101
                                    )
                                    Toast.makeText(
                                        this,
                                        this.getString(R.string.grant_the_permission),
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                } catch (_: java.lang.Exception) {
                                }
                                dialog.dismiss()
                            }
                            )
                        dialogBuilder.show()
                    }
                }
            }
        }
    }

    /**
     * Advances the pager one page with animation unless the position is the last one. With 3
     * images, position 1 moves to 2 and position 2 stays. Exceptions are printed.
     */
    fun goToNextImage(imgPosition: Int) {
        try {
            if ((imageUrls.isNotEmpty()) &&
                (imgPosition != (imageUrls.size - 1)) &&
                ((imgPosition + 1) < imageUrls.size)
            ) {
                getViewById(ViewIds.imagePager)?.apply {
                    (this as ViewPager).setCurrentItem(imgPosition + 1, true)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each time the screen returns, focus goes to the play layout, and the container layout is
     * passed to bindContainerLayout.
     */
    override fun onResume() {
        super.onResume()
        getViewById(ViewIds.playLayout)?.apply {
            isFocusable = true
            this.requestFocus()
            this.requestFocusFromTouch()
        }
        bindContainerLayout(getViewById(ViewIds.containerLayout) as RelativeLayout?)

    }

    /**
     * Error state: shows the error text and hides both the content and its progress bar.
     */
    fun showLoadError() {
        getViewById(ViewIds.loadErrorText)?.apply {
            visibility = View.VISIBLE
        }
        getViewById(ViewIds.contentLayout)?.visibility = View.GONE
        getViewById(ViewIds.contentProgressBar)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Only updates the flag; callers update the icon separately.
     */
    fun setFavourite(value: Boolean) {
        isFavourite = value
    }

    /**
     * Dialog callback for addToPlaylist; its dismiss handler does nothing.
     */
    class NoOpPlaylistCallback : StreamDialogCallback {
        override fun onDismiss() = Unit
    }

    /**
     * Listener for the similar-movies adapter. Every event is ignored, so selecting, clearing and
     * state changes have no effect on this screen.
     */
    class SimilarMovieClickCallback : StreamAdapterListener.StreamActionListener {
        override fun setState(state: Int) = Unit
        override fun onCleared() = Unit
        override fun onItemSelected(model: StreamDataModel) = Unit
    }
}
