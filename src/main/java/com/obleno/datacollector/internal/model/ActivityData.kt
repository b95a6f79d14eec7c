package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Polling

/** One activity transition: when, the five-slot activity flags and ENTER or EXIT. */
data class ActivityData(val timestamp: Long, val activities: String, val transition: String) {
    val protoStructure: Polling.ActivityData
        get() = Polling.ActivityData.newBuilder().setTimestamp(timestamp).setActivities(activities).setTransition(transition).build()

    companion object {
        fun instanceFromProtoStructure(activityData: Polling.ActivityData) =
            ActivityData(activityData.timestamp, activityData.activities, activityData.transition)
    }
}
