package com.obleno.interactivead.taptap

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.ad.core.AdSDK

/**
 * One short vibration, to tell the user a detection was taken; nothing without a vibrator.
 */
internal fun vibrateOnce() {
    val vibrator = AdSDK.applicationContext?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
    if (vibrator.hasVibrator()) {
        vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}

private const val VIBRATION_MILLIS = 150L
