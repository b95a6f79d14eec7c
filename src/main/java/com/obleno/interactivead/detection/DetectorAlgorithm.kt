package com.obleno.interactivead.detection

import com.obleno.interactivead.listener.DetectionListener
import java.lang.ref.WeakReference

/**
 * A detection running on device input, reporting to its listener.
 */
interface DetectorAlgorithm {
    fun setListener(listener: WeakReference<DetectionListener>)
    fun start()
    fun stop()
    fun pause()
    fun resume()
}
