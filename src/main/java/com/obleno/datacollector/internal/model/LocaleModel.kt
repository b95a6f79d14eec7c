package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Profile
import com.obleno.datacollector.mapper.LocaleMapper

/** The device's locale, currency and time zone offsets (in seconds). */
data class LocaleModel(
    val locale: String,
    val language: String,
    val country: String,
    val currency: String,
    val dstOffset: Int,
    val gmtOffset: Int
) {
    val protoStructure: Profile.Locale
        get() = Profile.Locale.newBuilder()
            .setLocale(locale)
            .setLang(language)
            .setCountry(country)
            .setCurrency(currency)
            .setDstOffset(dstOffset)
            .setGmt(gmtOffset)
            .build()

    companion object {
        fun instanceFromProtoStructure(locale: Profile.Locale) = LocaleMapper().instanceFromProtoStructure(locale)
    }
}
