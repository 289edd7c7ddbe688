package com.zenvizo.xtreamproiptv.models

import com.google.gson.annotations.SerializedName

/** One guide entry; title and description come Base64-encoded from the server. */
class EpgProgram {
    /**
     * Base64-encoded as it comes; decode before display.
     */
    @SerializedName("title")
    var title: String? = null
    @SerializedName("description")
    var description: String? = null
    // "yyyy-MM-dd HH:mm:ss"
    @SerializedName("start")
    var start: String? = null
    /**
     * JSON "end" is read into stop.
     */
    @SerializedName("end")
    var stop: String? = null
    // Unix seconds
    @SerializedName("start_timestamp")
    var startTimestamp: Long = 0
    @SerializedName("stop_timestamp")
    var stopTimestamp: Long = 0
    @SerializedName("has_archive")
    var hasArchive: Int = 0
}
