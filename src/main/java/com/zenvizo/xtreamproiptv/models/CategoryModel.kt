/*
 * Models one content category that Gson fills from JSON and that Android passes between components
 * as a Parcelable. Equality and hashing look only at categoryId, so two instances with the same id
 * but different names, counts or selection state count as the same item in sets and list lookups.
 * count, isSelected and userId have no Gson annotations and are kept through parcelling.
 */
package com.zenvizo.xtreamproiptv.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoryModel() : Parcelable {
    @SerializedName("category_id")
    @Expose
    var categoryId: String? = null
    @SerializedName("category_name")
    @Expose
    var categoryName: String? = null
    @SerializedName("category_type")
    @Expose
    var categoryType: String? = null

    /**
     * The JSON key "userid" fills this description string, not the Int userId field below.
     */
    @SerializedName("userid")
    @Expose
    var description: String = ""

    var count: Int = 0
    var isSelected: Boolean = false
    var userId: Int = 0

    /**
     * Reads must follow the same order and types as writeToParcel: three strings, an int, a byte,
     * a string, then an int.
     */
    constructor(parcel: Parcel) : this() {
        categoryId = parcel.readString()
        categoryName = parcel.readString()
        categoryType = parcel.readString()
        count = parcel.readInt()
        // The selection flag travels as a byte: 1 for true, 0 for false.
        isSelected = parcel.readByte() != 0.toByte()
        // A null string from the parcel becomes "-1", because description is non-null.
        description = parcel.readString() ?: "-1"
        userId = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            // Compares exact runtime classes, so null or a subclass instance is never equal.
            other?.javaClass != CategoryModel::class.java -> return false
        }
        val model = other as CategoryModel?
        return model?.categoryId == categoryId
    }

    /** Follows equals: only categoryId counts. */
    override fun hashCode(): Int = categoryId?.hashCode() ?: 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(categoryName)
        parcel.writeString(categoryType)
        parcel.writeInt(count)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(description)
        parcel.writeInt(userId)
    }

    companion object CREATOR : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel): CategoryModel {
            return CategoryModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
