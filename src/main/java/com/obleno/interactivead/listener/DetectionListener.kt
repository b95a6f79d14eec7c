package com.obleno.interactivead.listener

import com.obleno.interactivead.detection.DetectorAlgorithm

/**
 * Told by a detection algorithm what it did and found.
 */
interface DetectionListener {
    fun onCleanup(detectorAlgorithm: DetectorAlgorithm)
    fun onDetected(detectorAlgorithm: DetectorAlgorithm, params: List<String>?)
    fun onError(detectorAlgorithm: DetectorAlgorithm, error: Any)
    fun onPause(detectorAlgorithm: DetectorAlgorithm)
    fun onResume(detectorAlgorithm: DetectorAlgorithm)
    fun onStart(detectorAlgorithm: DetectorAlgorithm)
    fun onStop(detectorAlgorithm: DetectorAlgorithm)
}
