package com.obleno.interactivead.helper.messages

import com.ad.core.wear.communication.WearableMessage

/**
 * Tells the watch to start, pause, resume or stop the named tap-tap detector.
 */
class WearableMessageTapTapToWatch(detectorName: String) : WearableMessage(detectorName)
