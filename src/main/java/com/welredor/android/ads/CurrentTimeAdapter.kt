package com.welredor.android.ads

/** The time sent with the ad targeting: milliseconds since the epoch, as text. */
internal object CurrentTimeAdapter {
    fun currentTimeAsString(): String = System.currentTimeMillis().toString()
}
