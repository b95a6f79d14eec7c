/*
 * Describes an ad whose media is a bundled silent raw resource in the silence-extension format for
 * voice ads, and lets HTML companion content be attached to it. Most playback, tracking and
 * pricing members return fixed empty or null values. The companion fields are mutable:
 * addAdCompanion overwrites the resource, its type, the selected CompanionVast and Creative, and
 * the found flag together. skipOffset is recomputed on each read from whichever creative is
 * current.
 */
package com.obleno.interactivead.data

import android.net.Uri

import com.ad.core.adBaseManager.AdFormat
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.Advertiser
import com.ad.core.adFetcher.model.CompanionAds
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.CreativeExtension
import com.ad.core.adFetcher.model.Impression
import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.adFetcher.model.Pricing
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.adFetcher.model.VastExtension
import com.ad.core.adFetcher.model.Verification
import com.ad.core.cache.AssetQuality
import com.ad.core.companion.CompanionResourceType
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.interactivead.R

class CompanionSilenceAdData(
    override val id: String? = null,
    override val adParametersString: String?,
    override var companionResource: String?,
    override var companionResourceType: CompanionResourceType?,
    override var selectedCompanionVast: CompanionVast?,
    override var selectedCreativeForCompanion: Creative?,
    override var hasFoundCompanion: Boolean,
    override val allCompanions: List<CompanionVast>,
) : AdDataForModules {

    override val extensions: List<VastExtension> = emptyList<VastExtension>()

    override val creativeExtensions: List<CreativeExtension> = emptyList<CreativeExtension>()

    /**
     * Builds a new CompanionVast holding only this HTML and wraps it as the single companion of a
     * Creative whose other eight arguments are null. Each call replaces the previous companion
     * rather than adding to it.
     */
    override fun addAdCompanion(htmlData: String) {
        companionResource = htmlData
        companionResourceType = CompanionResourceType.HTML
        val newlyCreatedVast =  CompanionVast(
            htmlResources = mutableListOf(htmlData),
        )
        selectedCompanionVast = newlyCreatedVast
        selectedCreativeForCompanion = Creative(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            CompanionAds(null, mutableListOf(newlyCreatedVast), null)
        )
        hasFoundCompanion = true
    }

    /**
     * Copies the constructor's hasFoundCompanion once, at construction; later addAdCompanion calls
     * set hasFoundCompanion but leave this value as it was.
     */
    override var hasCompanion: Boolean = hasFoundCompanion

    override val adParameters: AdParameters? = null

    override val advertiser: Advertiser? = null

    override val allVastVerifications: List<Verification> = emptyList<Verification>()

    /**
     * Fixed at 30 seconds whatever the media; skipOffset is derived from it.
     */
    override val duration: Double = 30.0

    override val mediaUrlString: String? =
        try {
            // The raw resource's integer id is appended to the rawresource scheme, so the URL
            // names the resource by number. Any Throwable raised while parsing yields null instead
            // of failing construction.
            Uri.parse("rawresource:///" +  R.raw.silence_for_30_seconds).toString()
        } catch (t: Throwable) {
            null
        }

    override val adFormat: AdFormat =
        AdFormat.SILENCE_EXTENSION_FOR_VOICE_AD

    override val errorUrlStrings: List<String> = emptyList<String>()

    override val height: Int? = null

    override val inlineAd: Ad? = null

    // Evaluated once duration, media url and format above are set
    override var adType: Ad.AdType = apparentAdType()

    /**
     * Its initializer runs after adType's, so if apparentAdType reads this property it still sees
     * false at that moment.
     */
    override val hasFoundMediaFile: Boolean = true

    override var assetQuality: AssetQuality = AssetQuality.HIGH

    override var preferredMaxBitRate = 0

    override val pricing: Pricing? = null

    override fun impressions(): List<Impression> = emptyList()

    override val width: Int? = null

    override val isExtension: Boolean = true

    override val selectedCreativeForMediaUrl: Creative? = null

    override val selectedMediaFile: MediaFile? = null

    override val wrapperAds: List<Ad>? = null

    override fun trackingEvents(
        type: Tracking.EventType,
        metricType: Tracking.MetricType,
    ): List<Tracking> = emptyList<Tracking>()

    override val skipOffset: Double?
        get() = UtilsPhone.getSkipOffsetFromStr(selectedCreativeForCompanion, duration)

    override fun mediaFiles(): List<MediaFile> = emptyList()

}
