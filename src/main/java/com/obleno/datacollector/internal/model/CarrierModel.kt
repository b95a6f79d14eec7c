package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Profile

/** The mobile network operator; a part the device does not know is left out. */
data class CarrierModel(val name: String?, val countryCode: String?, val mcc: String?, val mnc: String?) {
    val protoStructure: Profile.Carrier
        get() = Profile.Carrier.newBuilder().also { b ->
            name?.let { b.setName(it) }
            countryCode?.let { b.setCountryCode(it) }
            mcc?.let { b.setMcc(it) }
            mnc?.let { b.setMnc(it) }
        }.build()
}
