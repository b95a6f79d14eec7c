/*
 * Turns an installed-app proto entry into an InstalledAppModel.
 */
package com.obleno.datacollector.mapper

import com.obleno.datacollector.internal.model.InstalledAppModel
import com.obleno.datacollector.internal.proto.messages.Profile

internal class InstalledAppMapper {
    fun instanceFromProtoStructure(installedApp: Profile.InstalledApp): InstalledAppModel {
        // The name is copied as-is and is empty when unset. Installed is null unless the field is
        // present, so an absent value stays distinct from false.
        return InstalledAppModel(
            name = installedApp.name,
            installed = if (installedApp.hasInstalled()) installedApp.installed else null
        )
    }
}
