/*
 * Converts one placemark geocode proto message into a PlacemarksGeocodeModel. Every single-valued
 * address part passes through a presence check so that an unset part becomes null, while the two
 * repeated fields are handed over as lists.
 */
package com.obleno.datacollector.mapper

import com.obleno.datacollector.internal.model.PlacemarksGeocodeModel
import com.obleno.datacollector.internal.proto.messages.Tracking

internal class PlacemarksGeocodeMapper {
    /**
     * Each string part is mapped the same way, and the only exceptions are formattedAddressLines
     * and areasOfInterest. Repeated protobuf fields have no presence flag, so an absent field
     * gives an empty list, never null.
     */
    fun instanceFromProtoStructure(placemarksGeocode: Tracking.PlacemarksGeocode): PlacemarksGeocodeModel {
        // The hasX() tests keep an unset string from reaching the model as an empty string. For
        // example, a placemark carrying only country and countryCode gives a model where name,
        // locality, postalCode and every other single-valued part are null.
        return PlacemarksGeocodeModel(name = if (placemarksGeocode.hasName()) placemarksGeocode.name else null,
                                      subLocality = if (placemarksGeocode.hasSubLocality()) placemarksGeocode.subLocality else null,
                                      locality = if (placemarksGeocode.hasLocality()) placemarksGeocode.locality else null,
                                      country = if (placemarksGeocode.hasCountry()) placemarksGeocode.country else null,
                                      countryCode = if (placemarksGeocode.hasCountryCode()) placemarksGeocode.countryCode else null,
                                      postalCode = if (placemarksGeocode.hasPostalCode()) placemarksGeocode.postalCode else null,
                                      thoroughfare = if (placemarksGeocode.hasThoroughfare()) placemarksGeocode.thoroughfare else null,
                                      subThoroughfare = if (placemarksGeocode.hasSubThoroughfare()) placemarksGeocode.subThoroughfare else null,
                                      administrativeArea = if (placemarksGeocode.hasAdministrativeArea()) placemarksGeocode.administrativeArea else null,
                                      subAdministrativeArea = if (placemarksGeocode.hasSubAdministrativeArea()) placemarksGeocode.subAdministrativeArea else null,
                                      formattedAddressLines = placemarksGeocode.formattedAddressLinesList,
                                      inlandWater = if (placemarksGeocode.hasInlandWater()) placemarksGeocode.inlandWater else null,
                                      ocean = if (placemarksGeocode.hasOcean()) placemarksGeocode.ocean else null,
                                      areasOfInterest = placemarksGeocode.areasOfInterestList)
    }
}
