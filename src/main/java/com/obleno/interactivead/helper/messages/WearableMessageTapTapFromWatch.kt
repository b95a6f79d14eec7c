package com.obleno.interactivead.helper.messages

import android.os.Parcel
import android.os.Parcelable

/**
 * The watch's report for a tap-tap detector, as a parcel: the detector's name and, on error, the
 * message.
 */
class WearableMessageTapTapFromWatch(
    val detectorName: String?,
    val errorMessage: String? = null,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
        parcel.writeString(errorMessage)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WearableMessageTapTapFromWatch> {
            override fun createFromParcel(parcel: Parcel) =
                WearableMessageTapTapFromWatch(parcel.readString(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<WearableMessageTapTapFromWatch>(size)
        }
    }
}
