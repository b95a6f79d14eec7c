package com.ad.core.utils.common

import android.os.Parcel
import android.os.Parcelable

/**
 * Turns the bytes of a marshalled parcel (as a wearable message carries them) back into the object.
 */
object ParcelableUtils {

    @JvmStatic
    fun <T> unmarshall(bytes: ByteArray, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }
}
