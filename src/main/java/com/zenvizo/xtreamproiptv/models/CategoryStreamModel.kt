/*
 * Holds two nullable Parcelable references and parcels them in a fixed order: category, then
 * stream. The Parcel constructor must read them in that same order, and each read uses its own
 * type's class loader.
 */
package com.zenvizo.xtreamproiptv.models

import android.os.Parcel
import android.os.Parcelable

/** A stream together with the category it was opened from, passed as one fragment argument. */
class CategoryStreamModel() : Parcelable {
    var category: CategoryModel? = null
    var stream: StreamDataModel? = null

    /**
     * A null written by writeToParcel reads back as null here.
     */
    constructor(parcel: Parcel) : this() {
        category = parcel.readParcelable(CategoryModel::class.java.classLoader)
        stream = parcel.readParcelable(StreamDataModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(category, flags)
        parcel.writeParcelable(stream, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CategoryStreamModel> {
        override fun createFromParcel(parcel: Parcel): CategoryStreamModel = CategoryStreamModel(parcel)
        override fun newArray(size: Int): Array<CategoryStreamModel?> = arrayOfNulls(size)
    }
}
