/*
 * Keeps at most one running detector of each type (shake, in-app notification, speech and tap-tap)
 * in four slots. BaseDetector.updateDetecting calls notifyDetectorStart just before it starts a
 * detector. A different detector already in that slot is finished, reported through cleanUp, and
 * then replaced, so the newest one wins. notifyDetectorFinish clears a slot only when it still
 * holds the detector that is finishing, so a late finish from a replaced detector cannot clear its
 * successor. Other BaseDetector subclasses are ignored by both methods.
 */
package com.obleno.interactivead.detector

import com.obleno.interactivead.speech.SpeechDetector
import com.obleno.interactivead.shake.ShakeDetector
import com.obleno.interactivead.journey.InAppNotificationDetector
import com.obleno.interactivead.taptap.TapTapDetector

/**
 * Registry to take care of only having one detector of a type running at the same time. The last one which was started wins. All others will be finished.
 */
object DetectorRegistry {
    internal var currentShakeDetector: ShakeDetector? = null
    internal var currentInAppNotificationDetector: InAppNotificationDetector? = null
    internal var currentSpeechDetector: SpeechDetector? = null
    internal var currentTapTapDetector: TapTapDetector? = null


    /**
     * Registering the detector that already holds the slot returns without finishing anything, so
     * repeated calls are harmless.
     */
    fun notifyDetectorStart(detector: BaseDetector) {
        when(detector) {
            is ShakeDetector -> {
                if (currentShakeDetector != detector) {
                    // The old detector is finished before the reference is replaced; its finish
                    // calls back into notifyDetectorFinish, which may clear the slot, so the old
                    // detector is held locally to be cleaned up, then the new one is stored.
                    val previousShakeDetector = currentShakeDetector
                    // finish leads through resetState and updateDetecting to stop() on the old
                    // detector, provided its detection had started.
                    previousShakeDetector?.finish()
                    // Tells the old detector's listener that it has finished, even though it was
                    // ended by a newer detector and not by its ad.
                    previousShakeDetector?.cleanUp()
                    currentShakeDetector = detector
                } else {
                    return
                }
            }

            is InAppNotificationDetector -> {
                if (currentInAppNotificationDetector != detector) {
                    val previousInAppNotificationDetector = currentInAppNotificationDetector
                    previousInAppNotificationDetector?.finish()
                    previousInAppNotificationDetector?.cleanUp()
                    currentInAppNotificationDetector = detector
                } else {
                    return
                }
            }

            is SpeechDetector -> {
                if (currentSpeechDetector != detector) {
                    val previousSpeechDetector = currentSpeechDetector
                    previousSpeechDetector?.finish()
                    previousSpeechDetector?.cleanUp()
                    currentSpeechDetector = detector
                } else {
                    return
                }
            }
            is TapTapDetector -> {
                if (currentTapTapDetector != detector) {
                    val previousTapTapDetector = currentTapTapDetector
                    previousTapTapDetector?.finish()
                    previousTapTapDetector?.cleanUp()
                    currentTapTapDetector = detector
                } else {
                    return
                }
            }

            else -> {
                return
            }
        }
    }

    /**
     * Called from updateDetecting when a started detection ends.
     */
    fun notifyDetectorFinish(detector: BaseDetector) {
        when(detector) {
            is ShakeDetector -> {
                // Comparing against the stored slot keeps a detector that was already replaced
                // from releasing the newer one.
                if (currentShakeDetector == detector) {
                    currentShakeDetector = null
                } else {
                    return
                }
            }

            is InAppNotificationDetector -> {
                if (currentInAppNotificationDetector == detector) {
                    currentInAppNotificationDetector = null
                } else {
                    return
                }
            }

            is SpeechDetector -> {
                if (currentSpeechDetector == detector) {
                    currentSpeechDetector = null
                } else {
                    return
                }
            }

            is TapTapDetector -> {
                if (currentTapTapDetector == detector) {
                    currentTapTapDetector = null
                } else {
                    return
                }
            }

            else -> {
                return
            }
        }
    }

    /**
     * Only drops the references; the detectors held are neither finished nor stopped.
     */
    internal fun cleanup() {
        currentShakeDetector = null
        currentInAppNotificationDetector = null
        currentSpeechDetector = null
        currentTapTapDetector = null
    }
}
