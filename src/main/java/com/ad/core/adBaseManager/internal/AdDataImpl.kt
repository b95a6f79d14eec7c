package com.ad.core.adBaseManager.internal

import com.ad.core.adBaseManager.AdFormat
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.Advertiser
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
import com.ad.core.utils.common.extension.parseToDurationInDouble

/**
 * One playable ad: the inline ad of a VAST response and the wrappers that led to it. The media
 * file is chosen by the preferred bit rate when one is set, otherwise by the asset quality.
 */
class AdDataImpl(
    override var id: String?,
    override val inlineAd: Ad?,
    override val wrapperAds: List<Ad>?,
    override val isExtension: Boolean = false
) : AdDataForModules {

    override var assetQuality: AssetQuality = AssetQuality.HIGH
    override var preferredMaxBitRate: Int = 0
    override var hasCompanion: Boolean = false

    private val creatives: List<Creative>
        get() = inlineAd?.inLine?.creatives ?: listOf()

    override val adType: Ad.AdType
        get() = apparentAdType()

    override val adFormat: AdFormat
        get() = if (isExtension) AdFormat.EXTENSION else AdFormat.NORMAL

    override val selectedCreativeForMediaUrl: Creative?
        get() = creatives.firstOrNull { !it.linear?.mediaFiles?.mediaFileList.isNullOrEmpty() }

    override val selectedMediaFile: MediaFile?
        get() {
            val files = mediaFiles().filter { it.value.isNotBlank() }.sortedBy { it.bitrate ?: 0 }
            if (files.isEmpty()) return null
            if (preferredMaxBitRate > 0) {
                return files.lastOrNull { (it.bitrate ?: 0) <= preferredMaxBitRate } ?: files.first()
            }
            return when (assetQuality) {
                AssetQuality.LOW -> files.first()
                AssetQuality.AUTO -> files[files.size / 2]
                else -> files.last()
            }
        }

    override val hasFoundMediaFile: Boolean
        get() = selectedMediaFile != null

    override val mediaUrlString: String?
        get() = selectedMediaFile?.value

    override val duration: Double?
        get() = selectedCreativeForMediaUrl?.linear?.duration

    /** A skip offset is a time, or a percentage of the duration. */
    override val skipOffset: Double?
        get() {
            val offset = selectedCreativeForMediaUrl?.linear?.skipoffset?.trim() ?: return null
            if (offset.endsWith("%")) {
                val percent = offset.dropLast(1).toDoubleOrNull() ?: return null
                return duration?.let { it * percent / 100.0 }
            }
            return offset.parseToDurationInDouble()
        }

    override val width: Int?
        get() = selectedMediaFile?.width

    override val height: Int?
        get() = selectedMediaFile?.height

    override val adParameters: AdParameters?
        get() = selectedCreativeForMediaUrl?.linear?.adParameters

    override val adParametersString: String
        get() = adParameters?.value ?: ""

    override val advertiser: Advertiser?
        get() = inlineAd?.inLine?.advertiser

    override val pricing: Pricing?
        get() = inlineAd?.inLine?.pricing

    override val extensions: List<VastExtension>
        get() = (inlineAd?.inLine?.extensions ?: listOf<VastExtension>()) +
                (wrapperAds?.flatMap { it.wrapper?.extensions ?: listOf() } ?: listOf())

    override val creativeExtensions: List<CreativeExtension>
        get() = creatives.flatMap { it.creativeExtensions ?: listOf() }

    override val allCompanions: List<CompanionVast>
        get() = creatives.flatMap { it.companionAds?.companionList ?: listOf() }

    override val selectedCreativeForCompanion: Creative?
        get() = creatives.firstOrNull { !it.companionAds?.companionList.isNullOrEmpty() }

    override val selectedCompanionVast: CompanionVast?
        get() = selectedCreativeForCompanion?.companionAds?.companionList?.firstOrNull()

    override val hasFoundCompanion: Boolean
        get() = selectedCompanionVast != null

    /** The first resource of the selected companion: static, then iframe, then HTML. */
    override val companionResource: String
        get() {
            val companion = selectedCompanionVast ?: return ""
            return companion.staticResources?.firstOrNull()
                ?: companion.iFrameResources?.firstOrNull()
                ?: companion.htmlResources?.firstOrNull()
                ?: ""
        }

    override val companionResourceType: CompanionResourceType?
        get() {
            val companion = selectedCompanionVast ?: return null
            return when {
                !companion.staticResources.isNullOrEmpty() -> CompanionResourceType.STATIC
                !companion.iFrameResources.isNullOrEmpty() -> CompanionResourceType.IFRAME
                !companion.htmlResources.isNullOrEmpty() -> CompanionResourceType.HTML
                else -> null
            }
        }

    override val errorUrlStrings: List<String>
        get() = (inlineAd?.inLine?.errors ?: listOf<String>()) +
                (wrapperAds?.flatMap { it.wrapper?.errors ?: listOf() } ?: listOf())

    override val allVastVerifications: List<Verification>
        get() = (inlineAd?.inLine?.adVerifications ?: listOf<Verification>()) +
                (wrapperAds?.flatMap { it.wrapper?.adVerifications ?: listOf() } ?: listOf()) +
                extensions.flatMap { it.adVerifications ?: listOf() }

    /** A companion received as HTML (from stream metadata) becomes the ad's companion. */
    override fun addAdCompanion(htmlData: String) {
        val creative = selectedCreativeForCompanion ?: creatives.firstOrNull() ?: return
        val companionAds = creative.companionAds ?: com.ad.core.adFetcher.model.CompanionAds().also { creative.companionAds = it }
        companionAds.companionList.add(0, CompanionVast(htmlResources = mutableListOf(htmlData)))
        hasCompanion = true
    }

    override fun impressions(): List<Impression> =
        (inlineAd?.inLine?.impressions ?: listOf<Impression>()) +
                (wrapperAds?.flatMap { it.wrapper?.impressions ?: listOf() } ?: listOf())

    override fun mediaFiles(): List<MediaFile> =
        selectedCreativeForMediaUrl?.linear?.mediaFiles?.mediaFileList ?: listOf()

    /** The trackings of one event, from the inline ad and every wrapper: linear or companion ones. */
    override fun trackingEvents(type: Tracking.EventType, metricType: Tracking.MetricType): List<Tracking> {
        val allCreatives = creatives + (wrapperAds?.flatMap { it.wrapper?.creatives ?: listOf() } ?: listOf())
        val trackings = when (metricType) {
            Tracking.MetricType.LINEAR_AD_METRIC -> allCreatives.flatMap { it.linear?.trackingEvents ?: listOf() }
            Tracking.MetricType.COMPANION_AD_METRIC -> listOfNotNull(selectedCompanionVast).flatMap { it.trackingEvents ?: listOf() }
        }
        return trackings.filter { it.eventType() == type }
    }
}
