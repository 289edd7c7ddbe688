/*
 * Gson fills programs from epg_listings; it stays null if the key is absent.
 */
package com.zenvizo.xtreamproiptv.models

import com.google.gson.annotations.SerializedName

class EpgResponse {
    @SerializedName("epg_listings")
    var programs: ArrayList<EpgProgram>? = null
}
