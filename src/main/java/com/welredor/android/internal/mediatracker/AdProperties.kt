package com.welredor.android.internal.mediatracker

import com.welredor.android.AdTracker
import com.welredor.android.EventProperties

/** The ad's properties under "ad", leaving out what is unknown. */
internal fun AdTracker.AdProperties.toEventProperties(): EventProperties =
    EventProperties.Builder()
        .with(
            "ad",
            EventProperties(
                listOfNotNull(
                    campaignId?.let { "campaign_id" to it },
                    creativeId?.let { "creative_id" to it },
                    durationMs?.let { "duration" to it },
                    title?.let { "title" to it },
                ).toMap()
            )
        )
        .build()
