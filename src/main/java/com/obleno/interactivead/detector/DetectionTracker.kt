package com.obleno.interactivead.detector

import com.obleno.interactivead.data.DetectionEventType

/**
 * Tracks what a detector reports, with its parameters.
 */
interface DetectionTracker {
    fun detectionTrackingEvents(detector: Detector, type: DetectionEventType, params: Map<String, String>?)
}
