package com.zenvizo.xtreamproiptv.utils.cache

import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel

/** The episodes of the series last fetched ([seriesId]). */
class EpisodeCache private constructor() {
    var episodes: ArrayList<EpisodeSeasonModel>? = null
    /**
     * The episodes belong to this series; compare it before reusing the list.
     */
    var seriesId: String? = null

    companion object {
        private val shared = EpisodeCache()

        @JvmStatic fun current(): EpisodeCache = shared
    }
}
