/*
 * Copies a locale proto into a LocaleModel one field to one field, renaming lang to language and
 * gmt to gmtOffset.
 */
package com.obleno.datacollector.mapper

import com.obleno.datacollector.internal.model.LocaleModel
import com.obleno.datacollector.internal.proto.messages.Profile

internal class LocaleMapper {
    fun instanceFromProtoStructure(locale: Profile.Locale): LocaleModel {
        // No field is presence-checked, so absent values arrive as protobuf defaults such as empty
        // strings or zero.
        return LocaleModel(locale = locale.locale,
                           language = locale.lang,
                           country = locale.country,
                           currency = locale.currency,
                           dstOffset = locale.dstOffset,
                           gmtOffset = locale.gmt
        )
    }
}
