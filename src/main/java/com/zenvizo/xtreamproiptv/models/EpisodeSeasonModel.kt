/*
 * Gson fills the four annotated fields from the server's JSON; the rest carry no annotation, so
 * Gson matches them by their own names or they are set in code. Parcelling writes all eleven
 * fields and reads them back in the same order, so adding a field means adding it at the same
 * position in both writeToParcel and the Parcel constructor.
 */
package com.zenvizo.xtreamproiptv.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One episode of a series; writeToParcel and the Parcel constructor keep the same order. */
class EpisodeSeasonModel() : Parcelable {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("season")
    var season: Int? = null
    @SerializedName("container_extension")
    var containerExtension: String? = null
    /**
     * Unannotated, so Gson would look for the keys seriesId, tmdbId, name and so on under these
     * exact names.
     */
    var seriesId: String? = null
    var tmdbId: String? = null
    var name: String? = null
    var cover: String? = null
    var plot: String? = null
    var duration: String? = null
    /**
     * A primitive Long defaulting to 0, unlike the nullable fields above it.
     */
    var watchTime: Long = 0

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        title = parcel.readString()
        // readValue returns the boxed Integer or null, matching writeValue, so a missing season
        // survives the round trip as null.
        season = parcel.readValue(Int::class.java.classLoader) as Int?
        containerExtension = parcel.readString()
        seriesId = parcel.readString()
        tmdbId = parcel.readString()
        name = parcel.readString()
        cover = parcel.readString()
        plot = parcel.readString()
        duration = parcel.readString()
        watchTime = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        // writeValue is used because season is nullable; writeInt could not carry a null.
        parcel.writeValue(season)
        parcel.writeString(containerExtension)
        parcel.writeString(seriesId)
        parcel.writeString(tmdbId)
        parcel.writeString(name)
        parcel.writeString(cover)
        parcel.writeString(plot)
        parcel.writeString(duration)
        parcel.writeLong(watchTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EpisodeSeasonModel> {
        override fun createFromParcel(parcel: Parcel): EpisodeSeasonModel = EpisodeSeasonModel(parcel)
        override fun newArray(size: Int): Array<EpisodeSeasonModel?> = arrayOfNulls(size)
    }
}
