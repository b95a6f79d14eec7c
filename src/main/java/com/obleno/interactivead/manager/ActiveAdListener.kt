package com.obleno.interactivead.manager

import com.obleno.common.log.DefaultLogger
import com.obleno.interactivead.data.DetectionEventType
import com.obleno.interactivead.detector.DetectionTracker
import com.obleno.interactivead.detector.Detector

/**
 * Follows the detectors of the active interactive ad: what they detect, their failures, their
 * lifecycle and their tracking events.
 */
open class ActiveAdListener : DetectionTracker {

    open fun didDetect(detector: Detector, actionId: Int) {
        DefaultLogger.d(TAG, "${detector.javaClass.simpleName} detected action $actionId")
    }

    open fun didFail(detector: Detector, error: Error) {
        DefaultLogger.e(TAG, "${detector.javaClass.simpleName} failed: ${error.message}")
    }

    open fun didFinish(detector: Detector) {
        DefaultLogger.d(TAG, "${detector.javaClass.simpleName} finished")
    }

    open fun logDidStart() = DefaultLogger.d(TAG, "detection started")

    open fun logDidStop() = DefaultLogger.d(TAG, "detection stopped")

    open fun logDidPause() = DefaultLogger.d(TAG, "detection paused")

    open fun logDidResume() = DefaultLogger.d(TAG, "detection resumed")

    override fun detectionTrackingEvents(detector: Detector, type: DetectionEventType, params: Map<String, String>?) {
        DefaultLogger.d(TAG, "${detector.javaClass.simpleName} $type $params")
    }

    private companion object {
        const val TAG = "ActiveAdListener"
    }
}
