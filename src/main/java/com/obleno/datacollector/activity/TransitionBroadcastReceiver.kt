/*
 * Turns activity-transition broadcasts into ActivityData records in the manager's
 * activityDataList. A null intent or one with another action is logged and ignored, and an intent
 * without a transition result adds nothing. Otherwise each transition event adds one record with
 * its five-flag activity string and its ENTER or EXIT label.
 */
package com.obleno.datacollector.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.datacollector.internal.model.ActivityData
import com.google.android.gms.location.ActivityTransitionResult
import java.util.Date

internal class TransitionBroadcastReceiver (private val manager: ActivityTransitionManager) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (!TextUtils.equals(ActivityTransitionManager.TRANSITIONS_RECEIVER_ACTION, intent?.action)) {
            AdLogger.log(LogType.d, "ActivityTransition",
                "Unsupported action... Returning")
            return
        }
        intent?.let {
            with(manager) {
                if (ActivityTransitionResult.hasResult(it)) {
                    val result = ActivityTransitionResult.extractResult(it)
                    // A single wall-clock time taken on receipt stamps every event in the batch,
                    // rather than the moment each transition happened.
                    val currentTimestamp = Date().time
                    result?.transitionEvents?.forEach { deviceActivityEvent ->
                        activityDataList.add(
                            ActivityData(currentTimestamp, getActivitiesString(deviceActivityEvent.activityType),
                                ActivityTransitionManager.toTransitionType(deviceActivityEvent.transitionType)
                            )
                        )
                    }
                }
            }
        }
    }
}
