package com.zenvizo.xtreamproiptv.utils.cache

import com.zenvizo.xtreamproiptv.models.StreamDataModel

/** In-memory backdrops for the dashboard; ContentRepository clears it when stored content changes. */
class BackdropCache private constructor() {
    /**
     * One instance per process; null means nothing is cached.
     */
    var backdrops: ArrayList<StreamDataModel>? = null

    companion object {
        private val shared = BackdropCache()

        @JvmStatic fun getInstance(): BackdropCache = shared
    }
}
