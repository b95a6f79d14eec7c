package com.obleno.interactivead.data

/**
 * What a detector reports to its tracker.
 */
enum class DetectionEventType {
    DETECTED,
    ERROR,
}
