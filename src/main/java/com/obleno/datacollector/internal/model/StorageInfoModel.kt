package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Profile

/** The internal storage's size and free space, in bytes. */
data class StorageInfoModel(val totalSpace: Long, val freeSpace: Long) {
    val protoStructure: Profile.StorageInfo
        get() = Profile.StorageInfo.newBuilder().setTotalSpace(totalSpace).setFreeSpace(freeSpace).build()
}
