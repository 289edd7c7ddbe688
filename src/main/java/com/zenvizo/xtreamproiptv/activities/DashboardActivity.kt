/*
 * Runs the main screen as one activity whose state is the section string and the chosen category.
 * Home rows are fed by their own LiveData observers. A section goes openSection, then
 * loadCategories or loadPlaylist, then showCategories, which picks a category and calls
 * onCategoryClick, then loadStreamData, then showStreams. The observers drop results that no
 * longer match the section. Row adapters report changes through setState, onItemSelected and
 * onCleared, and all three lead to refresh. The refresh button rewrites the import status flags
 * and hands over to ImportActivity.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.adapters.CategoryListAdapter
import com.zenvizo.xtreamproiptv.adapters.EpisodeAdapter
import com.zenvizo.xtreamproiptv.adapters.StreamAdapterListener
import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.factory.LiveViewModelFactory
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.repository.LiveRepository
import com.zenvizo.xtreamproiptv.utils.cache.LiveCategoryCache
import com.zenvizo.xtreamproiptv.utils.cache.MovieCategoryCache
import com.zenvizo.xtreamproiptv.utils.cache.SeriesCategoryCache
import com.zenvizo.xtreamproiptv.viewmodels.ImportViewModel
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel

/**
 * One screen: the home rows (backdrops, recently added, continue watching) and the sections Live
 * TV, Movies, Series, Catch-up and Playlists, each a list of categories beside the chosen
 * category's streams.
 */
class DashboardActivity : AppCompatActivity(), StreamAdapterListener.StreamActionListener,
    CategoryListAdapter.CategoryClickListener {

    private lateinit var viewModel: StreamCatViewModel
    /** null: the home rows; else "live", "movie", "series", "tv_archive" (catch-up) or "playlist". */
    private var section: String? = null
    /**
     * The chosen category. openSection clears it; showCategories matches it by categoryId to keep
     * the same category selected after a reload.
     */
    private var category: CategoryModel? = null

    private fun rv(id: Int) = findViewById<RecyclerView>(id)
    private fun show(id: Int, visible: Boolean) {
        findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // The view model is tied to this activity, so its LiveData survives configuration changes
        // and keeps feeding the observers registered below.
        viewModel = ViewModelProvider(this, LiveViewModelFactory(LiveRepository())).get(StreamCatViewModel::class.java)
        // The programme guide is imported once, after the catalogue.
        if (savedInstanceState == null && !AppSettings.isEpgImported()) ImportViewModel(LiveRepository()).handleEPG()

        // The Home button maps to a null type, which openSection treats as the home rows rather
        // than a section.
        mapOf(R.id.btn_dash_home to null, R.id.btn_dash_live to "live", R.id.btn_dash_movies to "movie",
            R.id.btn_dash_series to "series", R.id.btn_dash_catch_up to "tv_archive", R.id.btn_dash_playlists to "playlist")
            .forEach { (id, type) -> findViewById<View>(id).setOnClickListener { openSection(type) } }
        findViewById<View>(R.id.btn_dash_refresh).setOnClickListener { refreshSection() }
        // Parental control for the section shown: Home, Catch-up and Playlists lock live categories.
        findViewById<View>(R.id.btn_dash_parental).setOnClickListener {
            startActivity(Intent(this, ParentalControlActivity::class.java)
                .putExtra("type", if (section == "movie" || section == "series") section else "live"))
        }
        // The five home rows scroll horizontally; the category and stream lists of a section
        // scroll vertically.
        for (id in intArrayOf(R.id.rv_dash_backdrops, R.id.rv_dash_recent_movies, R.id.rv_dash_recent_series,
            R.id.rv_dash_continue_movies, R.id.rv_dash_continue_series))
            rv(id).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv(R.id.rv_dash_categories).layoutManager = LinearLayoutManager(this)
        rv(R.id.rv_dash_streams).layoutManager = LinearLayoutManager(this)

        viewModel.getBackdropLiveData().observe(this) {
            showRow(R.id.rv_dash_backdrops, R.id.tv_dash_backdrops, it, "backdrop", null)
        }
        viewModel.getRecentlyAddedMovies().observe(this) {
            showRow(R.id.rv_dash_recent_movies, R.id.tv_dash_recent_movies, it, "movie", null)
        }
        viewModel.getRecentlyAddedSeries().observe(this) {
            showRow(R.id.rv_dash_recent_series, R.id.tv_dash_recent_series, it, "series", null)
        }
        viewModel.getRecentWatchMovies().observe(this) {
            showRow(R.id.rv_dash_continue_movies, R.id.tv_dash_continue_movies, it, "movie", "-4")
        }
        // Continue watching for series holds episodes, not streams, so it goes through
        // showEpisodes and an EpisodeAdapter.
        viewModel.getRecentWatchSeries().observe(this) { showEpisodes(it) }
        // Category results are ignored on Home and in Playlists, so a load that finishes after
        // switching sections cannot fill the wrong list; playlist categories come through their
        // own LiveData.
        viewModel.getCategories().observe(this) { if (section != null && section != "playlist") showCategories(it) }
        viewModel.getPlaylistCategories().observe(this) { if (section == "playlist") showCategories(it) }
        viewModel.getStreamDataLiveData().observe(this) { showStreams(it) }

        // The backdrop and recently added rows load once here; continue watching reloads in
        // onResume instead.
        viewModel.loadBackdrop()
        viewModel.loadRecentlyAddedMovie()
        viewModel.loadRecentlyAddedSeries()
        openSection(null)
    }

    override fun onResume() {
        super.onResume()
        // Continue watching follows what the players saved.
        viewModel.loadRecentWatchMovie()
        viewModel.loadRecentWatchSeries()
        // The category locks follow what the parental-control screen changed.
        rv(R.id.rv_dash_categories).adapter?.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // Back from any section returns to Home first; only Back on Home leaves the activity.
        if (section != null) openSection(null) else super.onBackPressed()
    }

    /**
     * A null or empty list hides both the title and the row and drops the adapter, so no stale
     * items remain.
     */
    private fun showRow(rvId: Int, titleId: Int, list: ArrayList<StreamDataModel>?, type: String, categoryId: String?) {
        val has = !list.isNullOrEmpty()
        show(titleId, has)
        show(rvId, has)
        rv(rvId).adapter = if (has) StreamAdapterListener(list!!, this, type, categoryId, false, this) else null
    }

    private fun showEpisodes(list: ArrayList<EpisodeSeasonModel>?) {
        val has = !list.isNullOrEmpty()
        show(R.id.tv_dash_continue_series, has)
        show(R.id.rv_dash_continue_series, has)
        // has guarantees a non-null list here; tapping an episode opens the series detail screen
        // as recent_watch_series with that episode as the model.
        rv(R.id.rv_dash_continue_series).adapter = if (!has) null else EpisodeAdapter(list!!, this, emptyList()) {
            startActivity(Intent(this, SeriesDetailActivity::class.java)
                .putExtra("type", "recent_watch_series").putExtra("model", it))
        }
    }

    /** Catch-up's categories are live ones (locks and streams looked up as "live"); its rows are the channels with an archive. */
    private fun categoryType() = if (section == "tv_archive") "live" else section ?: ""

    /**
     * Clears the chosen category so the first one is picked, and empties both lists so the
     * previous section's rows do not show while the new ones load.
     */
    private fun openSection(type: String?) {
        section = type
        category = null
        show(R.id.dash_home, type == null)
        show(R.id.dash_section, type != null)
        // The in-check looks at the keys of REFRESH_TYPES, so the button shows only for movie,
        // series and live; Home (null), Catch-up and Playlists hide it.
        show(R.id.btn_dash_refresh, type in REFRESH_TYPES)
        show(R.id.tv_dash_empty, false)
        rv(R.id.rv_dash_categories).adapter = null
        rv(R.id.rv_dash_streams).adapter = null
        when (type) {
            null -> Unit
            "playlist" -> viewModel.loadPlaylist()
            else -> loadCategories()
        }
    }

    /** Catch-up asks for "tv_archive": its categories and counts are those of the channels with an archive. */
    private fun loadCategories() {
        // The progress bar is hidden again in showCategories when the list arrives.
        show(R.id.dash_progress, true)
        viewModel.loadCategories(section ?: "", getString(R.string.scr_uncategorized), getString(R.string.scr_recent_watch),
            getString(R.string.scr_favourites), getString(R.string.scr_all))
    }

    private fun showCategories(list: ArrayList<CategoryModel>?) {
        show(R.id.dash_progress, false)
        show(R.id.tv_dash_empty, list.isNullOrEmpty())
        if (list.isNullOrEmpty()) {
            rv(R.id.rv_dash_categories).adapter = null
            rv(R.id.rv_dash_streams).adapter = null
            return
        }
        // Keeps the chosen category across reloads; else the first one (All) is opened.
        val chosen = list.find { it.categoryId == category?.categoryId } ?: list[0]
        // categoryType is passed so that Catch-up rows use the live category locks.
        rv(R.id.rv_dash_categories).adapter =
            CategoryListAdapter(list, this, chosen, rv(R.id.rv_dash_categories), categoryType(), this)
        // Calling the click handler directly loads the chosen category's streams without a tap.
        onCategoryClick(chosen)
    }

    override fun onCategoryClick(model: CategoryModel) {
        category = model
        show(R.id.dash_progress, true)
        // Playlists keep "playlist", Catch-up becomes "live" and the other sections pass their own
        // name; the same value fills both type arguments.
        val type = if (section == "playlist") "playlist" else categoryType()
        viewModel.loadStreamData(type, model.categoryId, type)
    }

    private fun showStreams(list: ArrayList<StreamDataModel>?) {
        show(R.id.dash_progress, false)
        // Stream results that arrive after returning to Home are dropped here, once the progress
        // bar is hidden.
        val type = section ?: return
        // Only Catch-up filters: of ten live streams with three marked tvArchive "1", three rows
        // remain. Other sections keep every row.
        val rows = ArrayList((list ?: arrayListOf()).filter { type != "tv_archive" || it.tvArchive == "1" })
        show(R.id.tv_dash_empty, rows.isEmpty())
        // The adapter gets the section itself, so Catch-up rows stay "tv_archive", and true marks
        // a section list where the home rows pass false.
        rv(R.id.rv_dash_streams).adapter = StreamAdapterListener(rows, this, type, category?.categoryId, true, this)
    }

    /**
     * Lets the import fetch the shown section again: its steps are marked to do and the others
     * done (the VOD categories' status marks a finished run, so it stays done too).
     */
    private fun refreshSection() {
        // All seven status flags are first set to "1", then only the shown section's flags go back
        // to "0". For example, series leaves series categories and series streams at "0" and the
        // other five at "1"; movie resets only the VOD streams flag.
        val s = AppSettings
        for (set in listOf(s::setVodCategoriesStatus, s::setVodStreamsStatus, s::setSeriesCategoriesStatus,
            s::setSeriesStatus, s::setLiveCategoriesStatus, s::setLiveStreamsStatus, s::setRecentMoviesStatus)) set("1")
        when (section) {
            "movie" -> s.setVodStreamsStatus("0")
            "series" -> { s.setSeriesCategoriesStatus("0"); s.setSeriesStatus("0") }
            "live" -> { s.setLiveCategoriesStatus("0"); s.setLiveStreamsStatus("0") }
        }
        // The extra comes from REFRESH_TYPES for the shown section; finishing here leaves a single
        // dashboard once the import opens a new one.
        startActivity(Intent(this, ImportActivity::class.java).putExtra("type", REFRESH_TYPES[section]))
        finish()
    }

    /** After a change made through a row's options: counts, favourites and recent rows follow. */
    private fun refresh() {
        // Continue-watching movies are reloaded, and the cached categories of the current type are
        // cleared so loadCategories rebuilds them with fresh counts; Catch-up clears the live
        // cache, while Home and Playlists clear nothing and reload nothing.
        viewModel.loadRecentWatchMovie()
        when (categoryType()) {
            "live" -> LiveCategoryCache.getInstance().categories = null
            "movie" -> MovieCategoryCache.getInstance().categories = null
            "series" -> SeriesCategoryCache.getInstance().categories = null
        }
        if (section != null && section != "playlist") loadCategories()
    }

    /**
     * State 1 shows the progress bar; 0 hides it and runs refresh; any other value only hides it.
     */
    override fun setState(state: Int) {
        show(R.id.dash_progress, state == 1)
        if (state == 0) refresh()
    }

    override fun onItemSelected(model: StreamDataModel) = refresh()

    override fun onCleared() = refresh()

    /**
     * The keys of REFRESH_TYPES also act as the set of sections that show the refresh button.
     */
    private companion object {
        /** The import types that refresh one section, as ImportFragment reads them. */
        val REFRESH_TYPES = mapOf("movie" to " drop only movie", "series" to "drop only series", "live" to " drop only live")
    }
}
