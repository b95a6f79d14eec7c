package com.ad.core.utils.phone

import android.os.Handler
import android.os.Looper
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Creative
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.common.AdPlayer

object UtilsPhone {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs the task now on the main thread, or posts it there from any other thread. */
    fun runIfOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /** A failed player makes a playback error; any other error is an error of the ad itself. */
    fun getErrorEventTypeFromPlayer(player: AdPlayer?): AdEvent.Type =
        if (player?.status() == AdPlayer.Status.FAILED) AdEvent.Type.State.PlaybackError else AdEvent.Type.Other.Error

    /**
     * The linear skip offset in seconds: a time (HH:MM:SS[.mmm]) as it stands, a percentage of
     * the duration; null when the creative declares none or it cannot be read.
     */
    fun getSkipOffsetFromStr(creative: Creative?, duration: Double?): Double? {
        val offset = creative?.linear?.skipoffset?.trim() ?: return null
        if (offset.endsWith("%")) {
            val percent = offset.dropLast(1).toDoubleOrNull() ?: return null
            return duration?.let { it * percent / 100.0 }
        }
        return offset.parseToDurationInDouble()
    }
}
