/*
 * Models one stream entry that Gson fills from the JSON keys named in @SerializedName and that
 * Android passes between components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the same 31 values in the same order and with matching read and write calls, so a new
 * field has to be added at the same position in both. Equality and hashing rest on streamId and
 * name only. Parcelling is not an exact copy: name, streamIcon, playlistCategoryId and
 * sourcePackage can turn from null into an empty string.
 */
package com.zenvizo.xtreamproiptv.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StreamDataModel() : Parcelable {

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("stream_type")
    @Expose
    var streamType: String? = null

    @SerializedName("stream_id")
    @Expose
    var streamId: String? = ""

    @SerializedName("stream_icon")
    @Expose
    var streamIcon: String? = null

    @SerializedName("added")
    @Expose
    var added: String? = null

    @SerializedName("container_extension")
    @Expose
    var containerExtension: String? = null

    @SerializedName("plot")
    @Expose
    var plot: String? = null

    @SerializedName("cast")
    @Expose
    var cast: String? = null

    @SerializedName("director")
    @Expose
    var director: String? = null

    @SerializedName("genre")
    @Expose
    var genre: String? = null

    @SerializedName("releaseDate")
    @Expose
    var releaseDate: String? = null

    @SerializedName("rating")
    @Expose
    var rating: String? = null

    @SerializedName("rating_5based")
    @Expose
    var rating5based: String? = null

    @SerializedName("youtube_trailer")
    @Expose
    var youtubeTrailer: String? = null

    @SerializedName("actors")
    @Expose
    var actors: String? = null

    @SerializedName("num")
    @Expose
    var num: Int = 0

    @SerializedName("cover_big")
    @Expose
    var coverBig: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("movie_image")
    @Expose
    var movieImage: String? = null

    @SerializedName("category_id")
    @Expose
    var categoryId: String? = null

    @SerializedName("epg_channel_id")
    @Expose
    var epgChannelId: String? = null

    @SerializedName("category_name")
    @Expose
    var categoryName: String? = null

    /**
     * Has no Gson annotation, unlike most fields, but still travels through the parcel.
     */
    var tmdbId: String? = null

    @SerializedName("series_id")
    @Expose
    var seriesId: String? = ""

    @SerializedName("last_modified")
    @Expose
    var lastModified: String? = null

    /**
     * Gson builds instances through the no-argument constructor, so defaults such as "0" here stay
     * in place when the JSON omits the key.
     */
    @SerializedName("tv_archive")
    @Expose
    var tvArchive: String? = "0"

    @SerializedName("watchtime")
    var watchTime: String? = "0"

    @SerializedName("userid")
    @Expose
    var userId: String = ""

    @SerializedName("playlist_category_id")
    var playlistCategoryId: String? = null

    var sourcePackage: String? = null

    // True when no source package is set or it matches the legacy package
    fun isLegacySource(): Boolean {
        val src = sourcePackage
        // An empty string counts as unset, and since the Parcel constructor turns a null
        // sourcePackage into "", a parcelled copy of an entry with no package still returns true.
        return src.isNullOrEmpty() || src.equals("com.devcoder.dimaiptv", ignoreCase = true)
    }

    constructor(parcel: Parcel) : this() {
        // writeToParcel writes "" for a null name, so a null name comes back as "", which equals
        // treats as different from null.
        name = parcel.readString()?:""
        streamType = parcel.readString()
        streamId = parcel.readString()
        streamIcon = parcel.readString()
        added = parcel.readString()
        containerExtension = parcel.readString()
        plot = parcel.readString()
        cast = parcel.readString()
        director = parcel.readString()
        genre = parcel.readString()
        releaseDate = parcel.readString()
        rating = parcel.readString()
        rating5based = parcel.readString()
        youtubeTrailer = parcel.readString()
        actors = parcel.readString()
        // writeValue stores a type tag before the int, so num has to be read with readValue rather
        // than readInt, and the cast matches the boxed Integer it returns.
        num = parcel.readValue(Int::class.java.classLoader) as Int
        coverBig = parcel.readString()
        cover = parcel.readString()
        description = parcel.readString()
        duration = parcel.readString()
        movieImage = parcel.readString()
        categoryId = parcel.readString()
        epgChannelId = parcel.readString()
        categoryName = parcel.readString()
        tmdbId = parcel.readString()
        seriesId = parcel.readString()
        lastModified = parcel.readString()
        tvArchive = parcel.readString()
        watchTime = parcel.readString()
        // Like name, these two turn a null read into "".
        playlistCategoryId = parcel.readString() ?: ""
        sourcePackage = parcel.readString() ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            // Exact class check: null or a subclass instance is never equal.
            other?.javaClass != StreamDataModel::class.java -> return false
        }
        val model = other as StreamDataModel?
        return model?.streamId == streamId && model?.name == name
    }
    /**
     * Combines the two fields equals compares, name and streamId, using the usual 31-multiplier
     * scheme, so equal entries hash alike. Example: ("a", "b") gives 31 * 97 + 98 = 3105.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (streamId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Shows only the archive flag and EPG channel id, not the name and streamId that equals
        // uses.
        return "StreamDataModel:{tvArchive=$tvArchive, epg_channel_id=$epgChannelId}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name?:"")
        parcel.writeString(streamType)
        parcel.writeString(streamId)
        // A null icon is written as "", so the parcelled copy holds "" rather than null.
        parcel.writeString(streamIcon?:"")
        parcel.writeString(added)
        parcel.writeString(containerExtension)
        parcel.writeString(plot)
        parcel.writeString(cast)
        parcel.writeString(director)
        parcel.writeString(genre)
        parcel.writeString(releaseDate)
        parcel.writeString(rating)
        parcel.writeString(rating5based)
        parcel.writeString(youtubeTrailer)
        parcel.writeString(actors)
        // Written boxed with a type tag, which matches the readValue call in the Parcel
        // constructor.
        parcel.writeValue(num)
        parcel.writeString(coverBig)
        parcel.writeString(cover)
        parcel.writeString(description)
        parcel.writeString(duration)
        parcel.writeString(movieImage)
        parcel.writeString(categoryId)
        parcel.writeString(epgChannelId)
        parcel.writeString(categoryName)
        parcel.writeString(tmdbId)
        parcel.writeString(seriesId)
        parcel.writeString(lastModified)
        parcel.writeString(tvArchive)
        parcel.writeString(watchTime)
        parcel.writeString(playlistCategoryId)
        parcel.writeString(sourcePackage)
    }

    companion object CREATOR : Parcelable.Creator<StreamDataModel> {
        /**
         * Delegates to the Parcel constructor, which reads the values in writeToParcel's order.
         */
        override fun createFromParcel(parcel: Parcel): StreamDataModel {
            return StreamDataModel(parcel)
        }

        override fun newArray(size: Int): Array<StreamDataModel?> {
            return arrayOfNulls(size)
        }
    }

}
