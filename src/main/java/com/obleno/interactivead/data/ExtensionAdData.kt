/*
 * Turns the parameters of a media-file play request into ad data for modules, taking the media
 * URL, its duration and the interactive info from PlayMediaFileParams. The parameter object is
 * only read by property initializers and is not kept as a property. Companion support is absent:
 * every companion field is fixed as null, false or empty, and addAdCompanion ignores its input, so
 * this data never carries a companion.
 */
package com.obleno.interactivead.data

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
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.interactivead.internal.model.PlayMediaFileParams

class ExtensionAdData(
    override val id: String? = null,
    playMediaFileParams: PlayMediaFileParams,
) : AdDataForModules {

    override val duration: Double =
        playMediaFileParams.mediaFileDuration.toDouble() / (1000)

    override val mediaUrlString: String? =
        playMediaFileParams.mediaFile

    override val adFormat: AdFormat = AdFormat.EXTENSION

    override val extensions: List<VastExtension> = emptyList<VastExtension>()

    override val creativeExtensions: List<CreativeExtension> = emptyList<CreativeExtension>()

    /**
     * Does nothing, so hasCompanion and every companion field keep their fixed values after any
     * call.
     */
    override fun addAdCompanion(htmlData: String) {}

    override var hasCompanion: Boolean = false

    override val adParameters: AdParameters? = null

    override val advertiser: Advertiser? = null

    override val allCompanions: List<CompanionVast> = emptyList<CompanionVast>()

    override val allVastVerifications: List<Verification> = emptyList<Verification>()

    override val companionResource: String? = null

    override val companionResourceType: CompanionResourceType? = null

    override val errorUrlStrings: List<String> = emptyList<String>()

    override val hasFoundCompanion: Boolean = false

    override val height: Int? = null

    override val inlineAd: Ad? = null

    // Evaluated once duration, media url and format above are set
    override var adType: Ad.AdType = apparentAdType()

    override val adParametersString: String? =
        playMediaFileParams.interactiveInfo

    /**
     * Its initializer runs after adType's, so apparentAdType would still read false here if it
     * consults this property.
     */
    override val hasFoundMediaFile: Boolean = true

    override var assetQuality: AssetQuality = AssetQuality.HIGH

    override var preferredMaxBitRate = 0

    override val pricing: Pricing? = null

    override fun impressions(): List<Impression> = emptyList()

    override val width: Int? = null

    override val isExtension: Boolean = true

    override val selectedMediaFile: MediaFile? = null

    override val wrapperAds: List<Ad>? = null

    override fun trackingEvents(
        type: Tracking.EventType,
        metricType: Tracking.MetricType,
    ): List<Tracking> = emptyList<Tracking>()

    override val selectedCompanionVast: CompanionVast? = null

    override val selectedCreativeForCompanion: Creative? = null

    override val selectedCreativeForMediaUrl: Creative? = null

    override val skipOffset: Double?
        get() = UtilsPhone.getSkipOffsetFromStr(null, duration)

    override fun mediaFiles(): List<MediaFile> = emptyList<MediaFile>()

}
