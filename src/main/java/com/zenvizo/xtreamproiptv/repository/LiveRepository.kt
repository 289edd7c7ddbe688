package com.zenvizo.xtreamproiptv.repository

import com.zenvizo.xtreamproiptv.database.AppDatabase
import com.zenvizo.xtreamproiptv.database.ContentRepository
import com.zenvizo.xtreamproiptv.database.ParentalControlDatabase
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpgModel
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/** What the view models read and write, over ContentRepository, AppDatabase, ParentalControlDatabase and EpgDatabase. */
class LiveRepository {
    /**
     * This is a getter, so each use asks ContentRepository for its instance again and this class
     * never holds one.
     */
    private val content get() = ContentRepository.companion.getInstance()

    /** See ContentRepository.getStreams for the special category ids. */
    fun getStreams(categoryId: String?, type: String, categoryType: String): ArrayList<StreamDataModel>? =
        content.getStreams(categoryId, type, categoryType)

    /** The stored categories of type ("playlist_category" for the playlists); categoryType is not used for the lookup. */
    fun getCategories(type: String, categoryType: String): ArrayList<CategoryModel> = content.getCategories(type)

    fun getCategoryCount(categoryId: String?, type: String, categoryType: String): Int =
        content.countStreams(categoryId, type, categoryType)

    /**
     * A category with zero streams counts as empty.
     */
    fun hasCategoryItems(categoryId: String?, type: String, categoryType: String) = getCategoryCount(categoryId, type, categoryType) > 0

    /** The categories of type, those locked in parental control marked isSelected. */
    fun getParentalCategories(type: String, uid: String?, isAdultAllowed: Boolean): List<CategoryModel> {
        // Only categoryId is compared. With nothing locked, every category comes back unselected.
        // uid and isAdultAllowed do not affect the result.
        val locked = ParentalControlDatabase.getInstance().getLockedCategories(type)
        // onEach sets the flag on the objects getCategories returned and returns that same list.
        return content.getCategories(type).onEach { it.isSelected = it.categoryId in locked }
    }

    /** The locked categories of type, or with unlocked the ones not locked. */
    fun getHiddenCategories(type: String, unlocked: Boolean): List<CategoryModel>? =
        getParentalCategories(type, null, true).filter { it.isSelected != unlocked }

    fun getRecentWatchMovies(): ArrayList<StreamDataModel> = AppDatabase.getInstance().getRecentWatchStreams("movie")

    fun getRecentWatchSeries(): ArrayList<EpisodeSeasonModel>? = AppDatabase.getInstance().getRecentWatchEpisodes()

    fun getRecentWatchStreams(type: String): ArrayList<StreamDataModel> = AppDatabase.getInstance().getRecentWatchStreams(type)

    /** The newest streams of type by their "added" time. */
    fun getRecentlyAdded(type: String): ArrayList<StreamDataModel> =
        ArrayList(content.getStreamsByType(type).sortedByDescending { it.added?.trim()?.toLongOrNull() ?: 0L }.take(RECENT_LIMIT))

    /** Empties the guide; runs on the caller's (background) thread. */
    fun deleteAllEpg() = blocking { ContentRepository.epgDatabase().resetTable() }

    fun insertEpg(list: List<EpgModel>?) = blocking { ContentRepository.epgDatabase().insertPrograms(list) }

    /** Runs EpgDatabase's suspend-style calls, which never suspend, to the end on this thread. */
    private fun blocking(block: suspend () -> Unit) = block.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })

    private companion object {
        // The cap for getRecentlyAdded.
        const val RECENT_LIMIT = 20
    }
}
