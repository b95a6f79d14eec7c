package com.obleno.core.playback

/**
 * Holds a replaceable ContinuousPlayTimer and starts or stops the monitoring of it.
 */
interface ContinuousPlayMonitor {

    var continuousPlay: ContinuousPlayTimer?

    fun startMonitoring()

    fun stopMonitoring()
}
