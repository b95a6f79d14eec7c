package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Polling

/** The ad playing at a poll: its duration in milliseconds, its id and when it was seen. */
data class AdInfoModel(val duration: Long, val id: String, val epoch: Long) {
    val protoStructure: Polling.AdInfo
        get() = Polling.AdInfo.newBuilder().setDuration(duration).setId(id).setEpoch(epoch).build()

    companion object {
        fun instanceFromProtoStructure(adInfo: Polling.AdInfo) = AdInfoModel(adInfo.duration, adInfo.id, adInfo.epoch)
    }
}
