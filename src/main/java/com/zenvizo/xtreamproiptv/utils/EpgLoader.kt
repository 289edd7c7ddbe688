package com.zenvizo.xtreamproiptv.utils

import android.os.Handler
import android.os.Looper
import com.devcoder.dimaiptv.R
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenvizo.xtreamproiptv.activities.AppActivity
import com.zenvizo.xtreamproiptv.callbacks.EpisodeListCallback
import com.zenvizo.xtreamproiptv.database.AppPreferences
import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.interfaces.ActivationCallback
import com.zenvizo.xtreamproiptv.interfaces.AppUpdateCallback
import com.zenvizo.xtreamproiptv.interfaces.EpgCallback
import com.zenvizo.xtreamproiptv.interfaces.LoginCallback
import com.zenvizo.xtreamproiptv.interfaces.SyncListener
import com.zenvizo.xtreamproiptv.models.ActivationResponseModel
import com.zenvizo.xtreamproiptv.models.AppUpdateDataModel
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpgResponse
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel
import com.zenvizo.xtreamproiptv.models.ServerInfo
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.models.UserInfo
import com.zenvizo.xtreamproiptv.utils.cache.EpisodeCache
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Network calls to the activation panel (AppSettings.panelUrl) and the provider's Xtream server.
 * Each request runs on a small background pool; every answer is delivered on the main thread.
 */
object EpgLoader {
    @JvmField val instance = this

    private val gson = Gson()
    private val main = Handler(Looper.getMainLooper())
    /**
     * Up to four requests run at once, so answers can arrive in a different order than the calls
     * were made.
     */
    private val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "net").apply { isDaemon = true } }

    /** GET [url]; any status but 200 is an IOException carrying the server's "message"/"error". */
    private fun get(url: String): String {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = 10_000
        c.readTimeout = 30_000
        try {
            val code = c.responseCode
            // On an error body without a JSON "message" or "error", or with no body at all, the
            // text is "HTTP 404" and so on.
            if (code != HttpURLConnection.HTTP_OK) throw IOException(c.errorStream?.bufferedReader()?.use { message(it.readText()) } ?: "HTTP $code")
            return c.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Disconnects on success and on failure alike.
            c.disconnect()
        }
    }

    private fun message(body: String): String? = try {
        // asJsonObject throws on arrays or plain text; the catch turns that into null.
        val o = JsonParser.parseString(body).asJsonObject
        str(o, "message") ?: str(o, "error")
    } catch (e: Exception) { null }

    /** Runs [work] off the main thread; its result, or [fail] with the error, is posted to the main thread. */
    private fun <T> call(work: () -> T, fail: (Exception) -> Unit, done: (T) -> Unit) {
        // Only Exceptions reach fail. An exception thrown inside done is raised on the main thread
        // and is not caught here.
        pool.execute {
            try {
                val r = work()
                main.post { done(r) }
            } catch (e: Exception) {
                main.post { fail(e) }
            }
        }
    }

    private fun enc(s: String?) = UrlCodec.encode(s ?: "")

    /** {base}player_api.php with the stored account, plus [extra] query parameters. */
    private fun api(base: String?, extra: String = ""): String {
        val p = AppPreferences.instance
        return "${base ?: ""}player_api.php?username=${enc(p.username)}&password=${enc(p.password)}$extra"
    }

    private fun str(o: JsonObject?, key: String): String? =
        o?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }

    /** An array of strings (or one string) joined with commas, as tmdbId carries backdrop URLs. */
    private fun joined(e: JsonElement?): String? = when {
        e == null || e.isJsonNull -> null
        // ["a.jpg", {}, "b.jpg"] gives "a.jpg,b.jpg", and an empty array gives null.
        e.isJsonArray -> e.asJsonArray.filter { it.isJsonPrimitive }.joinToString(",") { it.asString }.takeIf { it.isNotEmpty() }
        e.isJsonPrimitive -> e.asString.takeIf { it.isNotEmpty() }
        else -> null
    }

    fun checkActivationCode(code: String, callback: ActivationCallback) {
        call({ gson.fromJson(get("${AppSettings.panelUrl}activation.php?code=${enc(code.trim())}"), ActivationResponseModel::class.java) },
            { callback.onError(it.message ?: "") }) { callback.onSuccess(it) }
    }

    fun getAppUpdateData(callback: AppUpdateCallback) {
        call({ gson.fromJson(get("${AppSettings.panelUrl}dns.php"), AppUpdateDataModel::class.java) },
            { callback.onError(it.message ?: "") }) { callback.onSuccess(it) }
    }

    /**
     * Logs in on model.url with the model's account. A plain login stores the session (url, account,
     * server and user info, login type); a profile add (isShowProfile) leaves it to LogViewModel.
     */
    fun login(model: MultiUserDBModel, isShowProfile: Boolean, callback: LoginCallback) {
        val base = model.url ?: ""
        val url = "${base}player_api.php?username=${enc(model.username)}&password=${enc(model.password)}"
        val refused = AppActivity.getContext().getString(R.string.validation_un_pw_error)
        // refused is the message when the exception carries none.
        call({ JsonParser.parseString(get(url)).asJsonObject }, { callback.onFailure(it.message ?: refused) }) { root ->
            val user = root.get("user_info")?.takeIf { it.isJsonObject }?.asJsonObject
            // auth 1 and auth "1" both pass, since asString reads a number as its text.
            if (str(user, "auth") != "1") {
                callback.onFailure(str(user, "message") ?: str(root, "message") ?: refused)
                return@call
            }
            if (!isShowProfile) {
                val p = AppPreferences.instance
                p.setUrl(base)
                p.setUsername(model.username ?: "")
                p.setPassword(model.password ?: "")
                // The server URL is stored without its trailing "/".
                p.saveServerUrl(gson.fromJson(root.get("server_info"), ServerInfo::class.java), base.trimEnd('/'))
                p.saveUserInfo(gson.fromJson(user, UserInfo::class.java))
                // "xtream code api" is used when the model has no type.
                AppSettings.setLoginType(model.type ?: "xtream code api")
            }
            callback.onSuccess()
        }
    }

    fun loadCategories(url: String?, listener: SyncListener, action: String) {
        call({
            JsonParser.parseString(get(api(url, "&action=$action"))).asJsonArray
                .mapTo(ArrayList()) { gson.fromJson(it, CategoryModel::class.java) }
        }, { listener.onError(action) }) { if (it.isEmpty()) listener.onError(action) else listener.onCategoriesLoaded(it, action) }
    }

    fun loadStreams(url: String?, listener: SyncListener, action: String) = streams(url, listener, action)

    fun loadSeries(url: String?, listener: SyncListener, action: String) = streams(url, listener, action)

    /** A stream list action; items get the stream type of their section and backdrops in tmdbId. */
    private fun streams(url: String?, listener: SyncListener, action: String) {
        // get_live_streams maps to live and get_series to series; every other action counts as
        // movie. A stream_type sent by the server is kept.
        val kind = when (action) { "get_live_streams" -> "live"; "get_series" -> "series"; else -> "movie" }
        call({
            JsonParser.parseString(get(api(url, "&action=$action"))).asJsonArray.mapTo(ArrayList()) { e ->
                gson.fromJson(e, StreamDataModel::class.java).apply {
                    if (streamType.isNullOrEmpty()) streamType = kind
                    if (tmdbId.isNullOrEmpty()) tmdbId = joined(e.asJsonObject.get("backdrop_path"))
                }
            }
        }, { listener.onError(action) }) { if (it.isEmpty()) listener.onError(action) else listener.onStreamsLoaded(it, action) }
    }

    /** get_vod_info: a one-item list holding a copy of [movie] with the details and backdrops (tmdbId). */
    fun loadVodInfo(movie: StreamDataModel, url: String?, action: String, listener: SyncListener) {
        call({
            val info = JsonParser.parseString(get(api(url, "&action=get_vod_info&vod_id=${enc(movie.streamId)}")))
                .asJsonObject.get("info")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw IOException("no info")
            // The Gson round trip builds a new object, so [movie] itself stays unchanged.
            val m = gson.fromJson(gson.toJson(movie), StreamDataModel::class.java)
            m.plot = str(info, "plot") ?: m.plot
            m.cast = str(info, "cast") ?: m.cast
            m.director = str(info, "director") ?: m.director
            m.genre = str(info, "genre") ?: m.genre
            // The server may spell the key either way; "releasedate" is tried first.
            m.releaseDate = str(info, "releasedate") ?: str(info, "releaseDate") ?: m.releaseDate
            m.rating = str(info, "rating") ?: m.rating
            m.duration = str(info, "duration") ?: m.duration
            m.youtubeTrailer = str(info, "youtube_trailer") ?: m.youtubeTrailer
            m.coverBig = str(info, "cover_big") ?: m.coverBig
            m.movieImage = str(info, "movie_image") ?: m.movieImage
            m.tmdbId = joined(info.get("backdrop_path")) ?: m.tmdbId
            arrayListOf(m)
        }, { listener.onError(action) }) { listener.onStreamsLoaded(it, action) }
    }

    /** get_series_info: every episode of every season (seasons in number order), cached in EpisodeCache. */
    fun fetchSeriesEpisodes(seriesId: String, url: String?, cover: String, callback: EpisodeListCallback) {
        call({
            val root = JsonParser.parseString(get(api(url, "&action=get_series_info&series_id=${enc(seriesId)}"))).asJsonObject
            val info = root.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
            val seasons = root.get("episodes")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw IOException("No episodes found")
            val list = ArrayList<EpisodeSeasonModel>()
            // Keys "10", "2", "1" and "x" sort as 1, 2, 10, x. A plain string sort would give 1,
            // 10, 2, and non-numeric keys go last.
            for ((key, eps) in seasons.entrySet().sortedBy { it.key.toIntOrNull() ?: Int.MAX_VALUE }) {
                for (e in eps.asJsonArray) {
                    val o = e.asJsonObject
                    val epInfo = o.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
                    list.add(EpisodeSeasonModel().apply {
                        id = str(o, "id")
                        title = str(o, "title")
                        // The episode's own season wins; the season key is the fallback.
                        season = str(o, "season")?.toIntOrNull() ?: key.toIntOrNull()
                        containerExtension = str(o, "container_extension")
                        this.seriesId = seriesId
                        name = str(info, "name")
                        tmdbId = joined(info?.get("backdrop_path"))
                        // A non-empty [cover] is used for every episode.
                        this.cover = cover.ifEmpty { str(epInfo, "movie_image") ?: str(info, "cover") }
                        plot = str(epInfo, "plot")
                        duration = str(epInfo, "duration")
                    })
                }
            }
            // Seasons with only empty arrays still end in "No episodes found".
            if (list.isEmpty()) throw IOException("No episodes found")
            list
        }, { callback.onError(it.message ?: "Could not load the episodes") }) { list ->
            EpisodeCache.current().let { it.seriesId = seriesId; it.episodes = list }
            callback.onSuccess(list)
        }
    }

    /** get_short_epg: the current and next programmes (only the current one when [currentOnly]). */
    fun loadEpg(url: String?, streamId: String?, currentOnly: Boolean, callback: EpgCallback) {
        // limit is 1 for the current programme only, or 4 to include the ones that follow.
        val limit = if (currentOnly) 1 else 4
        call({ gson.fromJson(get(api(url, "&action=get_short_epg&stream_id=${enc(streamId)}&limit=$limit")), EpgResponse::class.java) },
            { callback.onError() }) { callback.onSuccess(it) }
    }

    /** get_simple_data_table: the channel's finished programmes that are kept in the archive. */
    fun loadCatchUp(streamId: String?, callback: EpgCallback) {
        call({
            // Uses the stored account URL rather than a passed-in one.
            gson.fromJson(get(api(AppPreferences.instance.url, "&action=get_simple_data_table&stream_id=${enc(streamId)}")), EpgResponse::class.java)
                .apply {
                    val now = System.currentTimeMillis() / 1000
                    // Times are in seconds. Only programmes with hasArchive 1 and a stop between 1
                    // and now are kept, so an unknown stop (0) or one still in the future is
                    // dropped.
                    programs = programs?.filterTo(ArrayList()) { it.hasArchive == 1 && it.stopTimestamp in 1..now }
                }
        }, { callback.onError() }) { callback.onSuccess(it) }
    }
}
