package com.ad.core.companion.internal

import android.view.MotionEvent
import com.ad.core.companion.CompanionResourceType

/**
 * What a companion view asks of its model, and what the model tells the view.
 */
interface AdCompanionModelInterface {
    interface Listener {
        fun onInitializationFinished(companionId: Int)
        fun onUpdate(
            companionId: Int,
            shouldUpdate: Boolean,
            companionResource: String?,
            companionResourceType: CompanionResourceType?,
            companionClickThrough: String?,
            companionWidth: Int?,
            companionHeight: Int?
        )
        fun onAfrError(error: Error)
        fun onCheckVisibility()
    }

    fun setListener(listener: Listener?)
    fun register(): Boolean
    fun unregister()
    fun cleanup()
    fun initialize()
    fun fireCreatedViewTrackingUrls()
    fun fireCompanionClickTrackingUrls()
    fun notifyMotionEventUp(event: MotionEvent)
    fun checkForNewData()
    fun checkVisibility()
    fun onContentFailedToLoad(errorCode: Int?, errorMessage: String?)
}
