package com.zenvizo.xtreamproiptv.utils.cache

import com.zenvizo.xtreamproiptv.models.CategoryModel

/** In-memory categories for the dashboard; ContentRepository clears it when stored content changes. */
class MovieCategoryCache private constructor() {
    /**
     * One instance per process; null means nothing is cached.
     */
    var categories: ArrayList<CategoryModel>? = null

    companion object {
        private val shared = MovieCategoryCache()

        @JvmStatic fun getInstance(): MovieCategoryCache = shared
    }
}
