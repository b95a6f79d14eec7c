package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Profile
import com.obleno.datacollector.mapper.InstalledAppMapper

/** An app the profile asks about, and whether it is installed (null: not known). */
data class InstalledAppModel(val name: String, val installed: Boolean?) {
    val protoStructure: Profile.InstalledApp
        get() = Profile.InstalledApp.newBuilder().also { b ->
            b.setName(name)
            installed?.let { b.setInstalled(it) }
        }.build()

    companion object {
        fun instanceFromProtoStructure(installedApp: Profile.InstalledApp) = InstalledAppMapper().instanceFromProtoStructure(installedApp)
    }
}
