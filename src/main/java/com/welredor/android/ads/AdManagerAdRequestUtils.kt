/*
 * Extension functions that add Welredor values to a Google Ad Manager request builder as custom
 * targeting pairs. Segments come from the SDK's current activations under "dfp". They are logged,
 * recorded through recordGamTargeting, then attached under "welredor". Time, user, workspace, view
 * and session IDs are attached alongside them. buildWithWelredorTargeting runs the same step and
 * then calls build().
 */
package com.welredor.android.ads

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.welredor.android.WelredorSdk
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.ApiFunction

/**
 * The following IDs will be available on Google Ad Manager custom targetings:
 * 1. [WELREDOR_USER_ID_KEY] = "puid"
 * 2. [WELREDOR_VIEW_ID] = "prmtvvid"
 * 3. [WELREDOR_SESSION_ID] = "prmtvsid"
 * 4. [WELREDOR_WORKSPACE_ID] = "prmtvwid"
 */
fun AdManagerAdRequest.Builder.addWelredorTargeting(welredor: WelredorSdk): AdManagerAdRequest.Builder {
    val segmentation = getReactionSegments(welredor)
    logAppendedSegments(welredor.logger(), segmentation)

    // The segments are recorded before the custom targeting is applied to the builder.
    welredor.recordGamTargeting(segmentation)

    addCustomTargeting(WELREDOR_TARGETING_KEY, segmentation)
    addCustomTargeting(WELREDOR_TIME_KEY, CurrentTimeAdapter.currentTimeAsString())
    addCustomTargeting(WELREDOR_USER_ID_KEY, welredor.currentUserId())
    addCustomTargeting(WELREDOR_WORKSPACE_ID, welredor.workspaceId())
    // View and session IDs may be null; in that case their keys are left off the request entirely
    // rather than sent empty.
    welredor.viewId()?.let { addCustomTargeting(WELREDOR_VIEW_ID, it) }
    welredor.sessionId()?.let { addCustomTargeting(WELREDOR_SESSION_ID, it) }
    return this
}

/**
 * The following IDs will be available on Google Ad Manager custom targetings:
 * 1. [WELREDOR_USER_ID_KEY] = "puid"
 * 2. [WELREDOR_VIEW_ID] = "prmtvvid"
 * 3. [WELREDOR_SESSION_ID] = "prmtvsid"
 * 4. [WELREDOR_WORKSPACE_ID] = "prmtvwid"
 */
fun AdManagerAdRequest.Builder.buildWithWelredorTargeting(welredor: WelredorSdk) =
    this
        .addWelredorTargeting(welredor)
        .build()

fun getReactionSegments(welredor: WelredorSdk): List<String> {
    // A missing "dfp" entry gives an empty list, so "welredor" is still added with no segments.
    return welredor.trackApiCall(ApiFunction.ADD_REACTION_SEGMENTS) {
        welredor.getCurrentActivations()[ACTIVATIONS_KEY] ?: emptyList()
    }
}

private fun logAppendedSegments(logger: Logger, segmentation: List<String>) {
    logger.i {
        // joinToString uses ", ", so ["a","b"] logs "a, b". An empty list joins to "" and is
        // logged as "Segment list is empty".
        val segmentListAsCsv = segmentation.joinToString()
        "Welredor segments appended to Google Ad request: " + when (segmentListAsCsv) {
            "" -> "Segment list is empty"
            else -> segmentListAsCsv
        }
    }
}

/**
 * Key looked up in the map from getCurrentActivations().
 */
private const val ACTIVATIONS_KEY = "dfp"

private const val WELREDOR_TARGETING_KEY = "welredor"

private const val WELREDOR_USER_ID_KEY = "puid"

private const val WELREDOR_TIME_KEY = "ptime"

private const val WELREDOR_WORKSPACE_ID = "prmtvwid"

private const val WELREDOR_VIEW_ID = "prmtvvid"

private const val WELREDOR_SESSION_ID = "prmtvsid"
