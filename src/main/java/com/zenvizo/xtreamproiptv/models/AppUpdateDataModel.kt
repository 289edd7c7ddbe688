/*
 * Holds one nullable dns string, filled by Gson from the JSON key "dns", and passes it between
 * Android components as a Parcelable that writes and reads just that string.
 */
package com.zenvizo.xtreamproiptv.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AppUpdateDataModel(
    @SerializedName("dns")
    var dns: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.dns)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppUpdateDataModel> {
        override fun createFromParcel(parcel: Parcel): AppUpdateDataModel {
            // Reads back the single string writeToParcel wrote, so a null dns comes back as null.
            return AppUpdateDataModel(parcel.readString())
        }

        override fun newArray(size: Int): Array<AppUpdateDataModel?> {
            return arrayOfNulls(size)
        }
    }

}
