/*
 * Loads category lists, stream lists, backdrops and recent or recently added items for the
 * browsing screens, and publishes each result through its own LiveData holder. Each load method
 * passes its work to AsyncRunner.execute, queries LiveRepository (and AppDatabase for recent-watch
 * counts), and delivers the result with postValue, so observers receive it on the main thread.
 * Category loading checks a per-type cache first and fills that cache after a database pass. It
 * also adds pseudo categories with negative ids: -1 All, -2 Uncategorized, -3 Favourite, -4 Recent
 * Watch. loadStreamData recognises the same -3 and -4 ids, so a pseudo category picked from the
 * list maps back to the matching stream query.
 */
package com.zenvizo.xtreamproiptv.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenvizo.xtreamproiptv.database.AppDatabase
import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.repository.LiveRepository
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AsyncRunner
import com.zenvizo.xtreamproiptv.utils.cache.BackdropCache
import com.zenvizo.xtreamproiptv.utils.cache.LiveCategoryCache
import com.zenvizo.xtreamproiptv.utils.cache.MovieCategoryCache
import com.zenvizo.xtreamproiptv.utils.cache.SeriesCategoryCache

/**
 * The injected repository serves most queries in this class, and getRepository hands that same
 * instance to callers.
 */
class StreamCatViewModel(private val repository: LiveRepository) : ViewModel() {

    /**
     * categoriesLiveData is written by loadCategories, loadLiveChannelCategories and
     * loadParentalControlCategory, so when more than one of them runs, the last postValue to land
     * decides what observers see.
     */
    private val categoriesLiveData = MutableLiveData<ArrayList<CategoryModel>>()
    private val streamDataLiveData = MutableLiveData<ArrayList<StreamDataModel>>()
    private val recentlyAddedMovies = MutableLiveData<ArrayList<StreamDataModel>>()
    private val recentlyAddedSeries = MutableLiveData<ArrayList<StreamDataModel>>()
    private val recentWatchMovies = MutableLiveData<ArrayList<StreamDataModel>>()
    private val recentWatchSeries = MutableLiveData<ArrayList<EpisodeSeasonModel>>()
    private val backdropLiveData = MutableLiveData<ArrayList<StreamDataModel>>()
    private val playlistCategories = MutableLiveData<ArrayList<CategoryModel>>()

    /**
     * Loads the backdrop streams.
     * Uses the list held by [BackdropCache] when it has entries and
     * stores a freshly loaded, non-empty list there.
     */
    fun loadBackdrop() {
        AsyncRunner.execute {
            // The cache is read inside the async block, and a cached list that is present and
            // non-empty is posted without any repository query.
            val cachedBackdrops = BackdropCache.getInstance()?.backdrops
            if (!cachedBackdrops.isNullOrEmpty()) {
                backdropLiveData.postValue(cachedBackdrops)
                return@execute
            }
            // A null or empty result is still posted but is not cached, so the next call asks the
            // repository again.
            val backdrops = repository.getStreams("0", "backdrop", "all")
            if (backdrops != null && backdrops.isNotEmpty()) {
                BackdropCache.getInstance()?.backdrops = backdrops
            }
            backdropLiveData.postValue(backdrops)
        }
    }

    /**
     * This returns the mutable holder itself rather than a LiveData view, so callers can post to
     * it as well as observe it.
     */
    fun getBackdropLiveData(): MutableLiveData<ArrayList<StreamDataModel>> {
        return backdropLiveData
    }

    /**
     * Retrieves the categories for a specific stream type (live, movie, series).
     *
     * This function implements the following logic flow:
     * 1. **Cache Check:** It first attempts to load categories from a specific in-memory cache
     * (e.g., [LiveCategoryCache], [MovieCategoryCache]) to avoid unnecessary database hits.
     * 2. **Database Load:** If the cache is empty, it queries the repository for categories
     * and keeps those that contain items.
     * 3. **Special Categories:** Injects "Uncategorized", "Favourite", "Recent Watch"
     * and "All" categories unless they are hidden in [AppSettings].
     * 4. **Broadcast:** Posts the final list to [categoriesLiveData] for the UI to consume.
     *
     * @param type The content type identifier (e.g., "live", "movie", "series").
     */
    fun loadCategories(
        type: String, unCategoryText: String,
        recentWatchText: String, favouriteText: String, allText: String
    ) {
        try {
            // Only series, live and movie have caches; playlist, playlist_category and any other
            // type get null here and always take the database path.
            val categoryCache = when (type) {
                "series" -> SeriesCategoryCache.getInstance()?.categories
                "live" -> LiveCategoryCache.getInstance()?.categories
                "movie" -> MovieCategoryCache.getInstance()?.categories
                else -> null
            }

            // On a cache hit the list is posted directly from the calling thread without
            // AsyncRunner; postValue may be called from any thread.
            if (categoryCache == null || categoryCache.isEmpty()) {
                AsyncRunner.execute {
                    val categories = ArrayList<CategoryModel>()
                    val roomCategories =
                        LiveRepository().getCategories(type, type)

                    // Only categories with a positive item count are kept, and each kept model has
                    // its count overwritten; for example counts A=5, B=0, C=2 keep A(5) and C(2)
                    // in their original order.
                    for (cat in roomCategories) {
                        val categoryCount =
                            repository.getCategoryCount(cat.categoryId, type, type)

                        if (categoryCount > 0) {
                            cat.count = categoryCount
                            categories.add(cat)
                        }
                    }


                    // Determine visibility of special categories from settings
                    var isUnCategoryHidden: Boolean
                    var isRecentHidden: Boolean
                    var isFavouriteHidden: Boolean


                    // For playlist only Uncategorized can appear; for any unrecognised type all
                    // three special entries are hidden, leaving at most the All entry.
                    when (type) {
                        "series" -> {
                            isUnCategoryHidden = AppSettings.isSeriesUnCategoryHidden
                            isRecentHidden = AppSettings.isSeriesRecentHidden
                            isFavouriteHidden = AppSettings.isSeriesFavouriteHidden
                        }

                        "live" -> {
                            isUnCategoryHidden = AppSettings.isLiveUnCategoryHidden
                            isRecentHidden = AppSettings.isLiveRecentHidden
                            isFavouriteHidden = AppSettings.isLiveFavouriteHidden
                        }

                        "movie" -> {
                            isUnCategoryHidden = AppSettings.isMovieUnCategoryHidden
                            isRecentHidden = AppSettings.isMovieRecentHidden
                            isFavouriteHidden = AppSettings.isMovieFavouriteHidden
                        }

                        "playlist" -> {
                            isUnCategoryHidden = false
                            isRecentHidden = true
                            isFavouriteHidden = true
                        }

                        else -> {
                            isUnCategoryHidden = true
                            isRecentHidden = true
                            isFavouriteHidden = true
                        }
                    }


                    //Add Uncategorized category if not hidden
                    if (!isUnCategoryHidden) {
                        // Uncategorized is appended after the regular categories, so it ends up
                        // last in the final list.
                        val unCatCount = repository.getCategoryCount("-2", type, type)
                        if (unCatCount > 0) {
                            val unCategory = CategoryModel()
                            unCategory.categoryName = unCategoryText
                            unCategory.count = unCatCount
                            unCategory.categoryId = "-2"
                            categories.add(unCategory)
                        }
                    }


                    // When there are neither regular nor uncategorized entries, null is posted and
                    // the method returns before any cache assignment, so an empty result is never
                    // cached and no pseudo category is added to an empty list.
                    if (categories.isNullOrEmpty()) {
                        postCategories(null)
                        return@execute
                    }


                    //Add Favourite category if not hidden
                    if ((type == "series" || type == "live_category" || type == "live" || type == "movie")) {
                        if (!isFavouriteHidden) {
                            // The favourite count is queried with "favourite" as the second
                            // argument and the content type as the third, matching how
                            // loadStreamData fetches the -3 streams.
                            val favouriteCount =
                                repository.getCategoryCount(
                                    "-3", "favourite", type
                                )
                            if (favouriteCount > 0) {
                                val category = CategoryModel()
                                category.categoryName = favouriteText
                                category.count = favouriteCount
                                category.categoryId = "-3"
                                // Favourite is inserted at index 0, and Recent and All are later
                                // inserted at index 0 too, so each later insertion pushes the
                                // earlier ones right.
                                categories.add(0, category)
                            }
                        }

                    }
                    //Add recent watch category if not hidden
                    if (type == "live" || type == "movie") {
                        if (!isRecentHidden) {
                            val recentCount =
                                AppDatabase.getInstance().getRecentWatchCount(type)
                            if (recentCount > 0) {
                                val category = CategoryModel()
                                category.categoryName = recentWatchText
                                category.count = recentCount
                                category.categoryId = "-4"
                                categories.add(0, category)
                            }
                        }

                    }

                    //Add All category if not hidden

                    val category = CategoryModel()

                    // The All entry is always built, but its count is filled only for series, live
                    // and movie when All is not hidden.
                    category.categoryName = allText
                    category.categoryId = "-1"
                    var isAllHidden: Boolean

                    when (type) {
                        "series" -> {
                            // Caches are assigned only here, after the empty check, so a cached
                            // list always holds at least one entry.
                            SeriesCategoryCache.getInstance()?.categories = categories
                            isAllHidden = AppSettings.isSeriesAllHidden
                            if (!isAllHidden) {
                                category.count =
                                    repository.getCategoryCount("-1", type, type)
                            }
                        }

                        "live" -> {
                            LiveCategoryCache.getInstance()?.categories = categories
                            isAllHidden = AppSettings.isLiveAllHidden

                            if (!isAllHidden) {
                                category.count =
                                    repository.getCategoryCount("-1", type, type)
                            }
                        }

                        "movie" -> {
                            MovieCategoryCache.getInstance()?.categories = categories
                            isAllHidden = AppSettings.isMovieAllHidden
                            if (!isAllHidden) {
                                category.count =
                                    repository.getCategoryCount("-1", type, type)
                            }

                        }

                        "playlist", "playlist_category" -> {
                            isAllHidden = true
                        }

                        else -> {
                            isAllHidden = false
                        }
                    }
                    // For example, with regular categories A and B, three uncategorized items and
                    // non-zero favourite and recent counts, the final order is All, Recent Watch,
                    // Favourite, A, B, Uncategorized.
                    if (!isAllHidden && !categories.isNullOrEmpty()) {
                        categories.add(0, category)
                    }
                    postCategories(categories)
                }
            } else {
                postCategories(categoryCache)
            }

        } catch (e: Exception) {
            // If the cache lookup or the scheduling step throws, null is posted so observers get
            // no list instead of a stale one.
            e.printStackTrace()
            postCategories(null)
        }
    }

    private fun postCategories(categories: ArrayList<CategoryModel>?) {
        categoriesLiveData.postValue(categories)
    }

    fun getCategories(): LiveData<ArrayList<CategoryModel>> {
        return categoriesLiveData
    }

    fun getRecentWatchSeries(): MutableLiveData<ArrayList<EpisodeSeasonModel>> {
        return recentWatchSeries
    }


    /**
     * Lighter variant for live channels: regular categories are kept without count filtering and
     * get no counts, there is no Recent Watch or All entry, and the special entries are added only
     * when hasCategoryItems reports content.
     */
    fun loadLiveChannelCategories(unCategoryText: String, favouriteText: String) {

        try {

            AsyncRunner.execute {

                val categories =
                    repository.getCategories("live", "live")
                // Uncategorized goes at the end and Favourite at index 0, giving Favourite,
                // regular categories, Uncategorized.
                if (!AppSettings.isLiveUnCategoryHidden) {

                    if (repository.hasCategoryItems("-2", "live", "live")) {
                        val category = CategoryModel()
                        category.categoryName = unCategoryText
                        category.categoryId = "-2"
                        categories.add(category)

                    }
                }
                if (!AppSettings.isLiveFavouriteHidden) {
                    if (repository.hasCategoryItems(
                            "-3", "favourite", "live"
                        )
                    ) {
                        val category = CategoryModel()
                        category.categoryName = favouriteText
                        category.categoryId = "-3"
                        categories.add(0, category)
                    }
                }

                postCategories(categories)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            postCategories(null)
        }
    }

    /**
     * Builds the category list for parental control, marking each category that
     * getHiddenCategories(type, false) returns with isSelected = true; unmatched categories keep
     * the isSelected value they came with.
     */
    fun loadParentalControlCategory(
        type: String, uid: String?, isAdultAllowed: Boolean
    ) {
        AsyncRunner.execute {
            val categories = ArrayList<CategoryModel>()
            val dbCategories =
                repository.getParentalCategories(type, uid, isAdultAllowed)

            for (item in dbCategories) {
                repository.hasCategoryItems(item.categoryId, type, type)
                categories.add(item)
            }
            // The Uncategorized entry uses the fixed name "UnCategories" instead of a
            // caller-supplied text, unlike the other loaders.
            if (repository.hasCategoryItems("-2", type, type)) {
                val category = CategoryModel()
                category.categoryName = "UnCategories"
                category.categoryId = "-2"
                categories.add(category)
            }
            if (!categories.isNullOrEmpty()) {
                val hiddenCategories =
                    repository.getHiddenCategories(type, false)
                if (hiddenCategories != null && hiddenCategories.isNotEmpty()) {
                    // Matching compares categoryId across both lists, costing hidden × total
                    // comparisons; a category hidden twice is simply marked twice.
                    for (hiddenCat in hiddenCategories) {
                        for (allCat in categories) {
                            if (hiddenCat.categoryId == allCat.categoryId) {
                                allCat.isSelected = true
                            }
                        }
                    }
                }
                // Posting happens only for a non-empty list, so an empty result leaves observers
                // on their previous value.
                categoriesLiveData.postValue(categories)
            }
        }
    }

    /**
     * Lists playlist categories that have at least one playlist item, and posts an empty list, not
     * null, when none qualify or the repository returns nothing.
     */
    fun loadPlaylist() {

        AsyncRunner.execute {
            val categories = ArrayList<CategoryModel>()
            val allPlaylistCategories =
                repository.getCategories("playlist_category", "all")
            if (allPlaylistCategories != null && allPlaylistCategories.isNotEmpty()) {
                allPlaylistCategories.forEach { category ->
                    if (repository.hasCategoryItems(
                            category.categoryId, "playlist", "playlist"
                        )
                    ) {
                        categories.add(category)
                    }
                }
            }
            playlistCategories.postValue(categories)

        }
    }

    fun getPlaylistCategories(): MutableLiveData<ArrayList<CategoryModel>> {
        return playlistCategories
    }

    fun getRecentlyAddedMovies(): MutableLiveData<ArrayList<StreamDataModel>> {
        return recentlyAddedMovies
    }

    fun getRecentlyAddedSeries(): MutableLiveData<ArrayList<StreamDataModel>> {
        return recentlyAddedSeries
    }

    /**
     * Loads the recently watched movies into [recentWatchMovies].
     */
    fun loadRecentWatchMovie() {
        AsyncRunner.execute {
            // The recent-watch movies are read through the getter, so they land in the same
            // recentWatchMovies holder that getRecentWatchMovies exposes.
            getRecentWatchMovies().postValue(repository.getRecentWatchMovies())
        }
    }

    /**
     * Recently watched series are posted as EpisodeSeasonModel items, a different model from the
     * movie lists, into recentWatchSeries.
     */
    fun loadRecentWatchSeries() {
        AsyncRunner.execute {
            getRecentWatchSeries().postValue(repository.getRecentWatchSeries())
        }
    }

    /**
     * Loads the recently added movies into [recentlyAddedMovies].
     */
    fun loadRecentlyAddedMovie() {
        AsyncRunner.execute {
            getRecentlyAddedMovies().postValue(repository.getRecentlyAdded("movie"))
        }
    }

    /**
     * Uses the same repository call as loadRecentlyAddedMovie with "series" as the type, posting
     * into recentlyAddedSeries.
     */
    fun loadRecentlyAddedSeries() {
        AsyncRunner.execute {
            getRecentlyAddedSeries().postValue(repository.getRecentlyAdded("series"))
        }
    }


    fun getRepository(): LiveRepository {
        return repository
    }


    /**
     * The categoryId values -4 and -3 mirror the Recent Watch and Favourite entries built by
     * loadCategories. Recent Watch ignores categoryType, and Favourite passes "favourite" as the
     * type with the content type in the third position. Every other id, including -1 and -2, goes
     * to getStreams unchanged.
     */
    fun loadStreamData(type: String, categoryId: String?, categoryType: String) {
        AsyncRunner.execute {
            if (categoryId != null) {
                if (categoryId == "-4") {
                    val recentWatchStreams = repository.getRecentWatchStreams(type)
                    streamDataLiveData.postValue(recentWatchStreams)
                } else if (categoryId == "-3") {
                    val favouriteStreams = repository.getStreams(categoryId, "favourite", type)
                    streamDataLiveData.postValue(favouriteStreams)
                } else {
                    val streams = repository.getStreams(categoryId, type, categoryType)
                    streamDataLiveData.postValue(streams)
                }
            } else {
                // A null categoryId is passed to getStreams as null, with the same type and
                // categoryType arguments as the default branch.
                val streams = repository.getStreams(categoryId, type, categoryType)
                streamDataLiveData.postValue(streams)
            }
        }
    }

    /**
     * Exposed as read-only LiveData, so only this class posts stream lists.
     */
    fun getStreamDataLiveData(): LiveData<ArrayList<StreamDataModel>> {
        return streamDataLiveData
    }

    fun getRecentWatchMovies(): MutableLiveData<ArrayList<StreamDataModel>> {
        return recentWatchMovies
    }
}
