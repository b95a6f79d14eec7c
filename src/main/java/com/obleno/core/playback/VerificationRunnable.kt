/*
 * Runs one verification pass on a weakly held ContinuousPlayHandler and reschedules itself every
 * 500 ms; the loop ends once the handler is collected.
 */
package com.obleno.core.playback

import java.lang.ref.WeakReference

class VerificationRunnable(private val continuousPlayHandlerImpl: WeakReference<ContinuousPlayHandler>) : Runnable {
    override fun run() {
        val handler: ContinuousPlayHandler? = continuousPlayHandlerImpl.get()
        if (handler == null) return
        handler.checkNow()
        handler.checkVolume()
        handler.mainHandler.postDelayed(this, ContinuousPlayHandler.VERIFICATION_PERIOD)
    }
}
