package com.zenvizo.xtreamproiptv.database

import android.content.Context
import android.content.SharedPreferences
import com.devcoder.dimaiptv.R
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * App settings in the SharedPreferences file "app_settings". Before [init] the getters give their
 * defaults and the setters drop the value. The defaults make a first run import everything.
 */
object AppSettings {
    /**
     * Lets Java code reach the object as AppSettings.instance.
     */
    @JvmField val instance = this
    private var prefs: SharedPreferences? = null
    private var panelDefault = ""

    @JvmStatic fun init(context: Context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        // Read here, so before init panelUrl defaults to "".
        panelDefault = context.getString(R.string.panel_url)
    }

    /**
     * prefs is null before init, so the default is returned.
     */
    private fun bool(key: String, def: Boolean) = prefs?.getBoolean(key, def) ?: def
    private fun str(key: String, def: String) = prefs?.getString(key, def) ?: def
    private fun put(key: String, value: Any) {
        // Booleans and Longs keep their type; anything else is stored as its string. apply writes
        // in the background.
        prefs?.edit()?.apply { if (value is Boolean) putBoolean(key, value) else if (value is Long) putLong(key, value) else putString(key, value.toString()) }?.apply()
    }

    /** A Boolean setting stored under the property's name. */
    private class Flag(val def: Boolean) : ReadWriteProperty<Any?, Boolean> {
        /**
         * The key is the property's name, so renaming a property loses its stored value.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>) = bool(property.name, def)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) = put(property.name, value)
    }

    // Special categories hidden from the category lists (default: shown).
    var isSeriesUnCategoryHidden by Flag(false)
    var isSeriesRecentHidden by Flag(false)
    var isSeriesFavouriteHidden by Flag(false)
    var isSeriesAllHidden by Flag(false)
    var isLiveUnCategoryHidden by Flag(false)
    var isLiveRecentHidden by Flag(false)
    var isLiveFavouriteHidden by Flag(false)
    var isLiveAllHidden by Flag(false)
    var isMovieUnCategoryHidden by Flag(false)
    var isMovieRecentHidden by Flag(false)
    var isMovieFavouriteHidden by Flag(false)
    var isMovieAllHidden by Flag(false)

    /** Channel rows and the live player read the guide from EpgDatabase instead of the server. */
    var isEpgInDatabase by Flag(false)
    /** True skips the live steps of the import. */
    var isLiveOnly by Flag(false)
    var isLiveEnabled by Flag(true)
    var isProgressVisible by Flag(true)
    var isResumeDialogEnabled by Flag(true)
    var isAutoPlayNextEnabled by Flag(true)
    var isHardwareDecoder by Flag(false)

    /** The player position kept across a decoder switch. */
    var playbackPosition: Long
        get() = prefs?.getLong("playbackPosition", 0L) ?: 0L
        set(value) = put("playbackPosition", value)
    var recordingStatus: String
        get() = str("recordingStatus", "")
        set(value) = put("recordingStatus", value)
    /** Base URL of the activation panel (dns.php, activation.php). */
    var panelUrl: String
        get() = str("panelUrl", panelDefault)
        set(value) = put("panelUrl", value)

    /**
     * Read-only here; it is true unless the value "playbackAllowed" is stored false.
     */
    fun isPlaybackAllowed() = bool("playbackAllowed", true)
    fun isLoggedIn() = bool("loggedIn", false)
    fun setLoggedIn(value: Boolean) = put("loggedIn", value)
    fun isEpgImported() = bool("epgImported", false)
    fun setEpgImported(value: Boolean) = put("epgImported", value)
    /** "xtream code api" or "xtream code m3u". */
    fun getLoginType() = str("loginType", "xtream code api")
    /**
     * The value is stored as given, without any check.
     */
    fun setLoginType(value: String) = put("loginType", value)

    // Import step statuses: "0" still to do, "1" done.
    fun getVodCategoriesStatus() = str("vodCategoriesStatus", "0")
    fun setVodCategoriesStatus(value: String) = put("vodCategoriesStatus", value)
    fun getVodStreamsStatus() = str("vodStreamsStatus", "0")
    fun setVodStreamsStatus(value: String) = put("vodStreamsStatus", value)
    fun getSeriesCategoriesStatus() = str("seriesCategoriesStatus", "0")
    fun setSeriesCategoriesStatus(value: String) = put("seriesCategoriesStatus", value)
    fun getSeriesStatus() = str("seriesStatus", "0")
    fun setSeriesStatus(value: String) = put("seriesStatus", value)
    fun getLiveCategoriesStatus() = str("liveCategoriesStatus", "0")
    fun setLiveCategoriesStatus(value: String) = put("liveCategoriesStatus", value)
    fun getLiveStreamsStatus() = str("liveStreamsStatus", "0")
    fun setLiveStreamsStatus(value: String) = put("liveStreamsStatus", value)
    fun getRecentMoviesStatus() = str("recentMoviesStatus", "0")
    fun setRecentMoviesStatus(value: String) = put("recentMoviesStatus", value)

    /** Marks every import step as still to do. */
    fun resetStatus() {
        // Keys are built as name + "Status", e.g. "vodCategoriesStatus", and must match the
        // getters above.
        for (k in listOf("vodCategories", "vodStreams", "seriesCategories", "series", "liveCategories", "liveStreams", "recentMovies")) put(k + "Status", "0")
    }
}
