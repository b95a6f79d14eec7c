/*
 * Bridges the three-argument advertising callback into a suspended coroutine: invoking it resumes
 * the stored continuation with an Advertising value built from the ID, limit flag and IFA type.
 */
package com.obleno.core.advertising

import com.ad.core.AdvertisementSettings

import kotlin.coroutines.Continuation

internal class AdvertisingResumeCallback(
    private val continuation: Continuation<AdvertisementSettings.Advertising>
) : Function3<String, Boolean, AdvertisementSettings.IfaType, Unit> {
    override fun invoke(adId: String, limited: Boolean, ifaType: AdvertisementSettings.IfaType) {
        continuation.resumeWith(
            Result.success(
                AdvertisementSettings.Advertising(adId, limited, ifaType)
            )
        )
    }
}
