package com.zenvizo.xtreamproiptv.utils

/** Process-wide screen state shared between the detail screens and the players. */
object AppState {
    @JvmField val instance = this

    /** The episodes of series [currentId] were loaded (EpisodeCache holds them). */
    var isLoaded = false
    var currentId = ""
    /** False while a player is open, true once it is left. */
    var activityCallback = true
    var isMovieHistoryChanged = false
    var isEpisodeHistoryChanged = false
    /** A live channel was added to the recent list. */
    var isSaveRequested = false
    var isExitRequested = false
}
