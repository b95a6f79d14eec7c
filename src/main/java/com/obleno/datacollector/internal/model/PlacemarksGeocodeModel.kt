package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Tracking
import com.obleno.datacollector.mapper.PlacemarksGeocodeMapper

/** One address the geocoder gives for a location; a null part is left out of the message. */
data class PlacemarksGeocodeModel(
    val name: String?,
    val subLocality: String?,
    val locality: String?,
    val country: String?,
    val countryCode: String?,
    val postalCode: String?,
    val thoroughfare: String?,
    val subThoroughfare: String?,
    val administrativeArea: String?,
    val subAdministrativeArea: String?,
    val formattedAddressLines: List<String>,
    val inlandWater: String?,
    val ocean: String?,
    val areasOfInterest: List<String>
) {
    val protoStructure: Tracking.PlacemarksGeocode
        get() = Tracking.PlacemarksGeocode.newBuilder().also { b ->
            name?.let { b.setName(it) }
            subLocality?.let { b.setSubLocality(it) }
            locality?.let { b.setLocality(it) }
            country?.let { b.setCountry(it) }
            countryCode?.let { b.setCountryCode(it) }
            postalCode?.let { b.setPostalCode(it) }
            thoroughfare?.let { b.setThoroughfare(it) }
            subThoroughfare?.let { b.setSubThoroughfare(it) }
            administrativeArea?.let { b.setAdministrativeArea(it) }
            subAdministrativeArea?.let { b.setSubAdministrativeArea(it) }
            b.addAllFormattedAddressLines(formattedAddressLines)
            inlandWater?.let { b.setInlandWater(it) }
            ocean?.let { b.setOcean(it) }
            b.addAllAreasOfInterest(areasOfInterest)
        }.build()

    companion object {
        fun instanceFromProtoStructure(placemarksGeocode: Tracking.PlacemarksGeocode) =
            PlacemarksGeocodeMapper().instanceFromProtoStructure(placemarksGeocode)
    }
}
