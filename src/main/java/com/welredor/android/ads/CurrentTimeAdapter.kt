package com.welredor.android.ads

/** The time sent with the ad targeting: milliseconds since the epoch, as text. */
internal object CurrentTimeAdapter {
    var currentTimeFunction: () -> Long = System::currentTimeMillis

    fun currentTimeAsString(): String = currentTimeFunction().toString()
}
