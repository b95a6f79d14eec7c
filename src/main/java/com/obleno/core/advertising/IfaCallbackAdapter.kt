/*
 * Adapts a two-argument (ID, limited) callback to the three-argument IFA callback shape by
 * dropping the IFA type.
 */
package com.obleno.core.advertising

import com.ad.core.AdvertisementSettings

internal class IfaCallbackAdapter(private val callback: (String, Boolean) -> Unit) :
    Function3<String, Boolean, AdvertisementSettings.IfaType, Unit> {
    override fun invoke(advertisingID: String, limited: Boolean, ifaType: AdvertisementSettings.IfaType) {
        callback(advertisingID, limited)
    }
}
