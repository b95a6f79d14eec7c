/*
 * Describes an ad as modules see it: the parsed VAST data (inline ad, wrapper chain, creatives,
 * media files, companions, verifications) together with choices already made among them, such as
 * the selected media file and the creatives picked for media and companion. Most accessors and
 * functions are marked for worker threads. Two values are computed here from that data: the
 * click-tracking URLs gathered across the selected creative and every wrapper, and an ad type
 * inferred when the inline ad declares none.
 */
package com.ad.core.module

import androidx.annotation.WorkerThread
import com.ad.core.adBaseManager.AdData
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.Impression
import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.adFetcher.model.Verification
import com.ad.core.cache.AssetQuality
import com.ad.core.companion.CompanionResourceType

interface AdDataForModules: AdData {
    var assetQuality: AssetQuality
        @WorkerThread get
        @WorkerThread set
    val companionResource: String?
    val companionResourceType: CompanionResourceType?
    val errorUrlStrings: List<String>
    override var hasCompanion: Boolean
        @WorkerThread get
        @WorkerThread set
    val hasFoundCompanion: Boolean
        @WorkerThread get
    val hasFoundMediaFile: Boolean
        @WorkerThread get
    val inlineAd: Ad?
    var preferredMaxBitRate: Int
        @WorkerThread get
    val selectedCompanionVast: CompanionVast?
    val selectedCreativeForCompanion: Creative?
        @WorkerThread get
    val selectedCreativeForMediaUrl: Creative?
        @WorkerThread get
    val selectedMediaFile: MediaFile?
        @WorkerThread get
    val wrapperAds: List<Ad>?
    val adParametersString: String?
    val allVastVerifications: List<Verification>
    val isExtension: Boolean

    /**
     * Lists the selected creative's click-tracking values first, then those of each wrapper's
     * creatives in wrapper order, keeping duplicates and dropping null values. Any missing level
     * adds nothing. For example, a selected creative with trackings [a, null] and two wrappers
     * with one tracking each gives [a, w1, w2].
     */
    val allVideoClickTrackingUrlStrings: List<String>
        get() = (selectedCreativeForMediaUrl?.linear?.videoClicks?.clickTrackingList?.mapNotNull { it.value }
            ?: listOf())
            .plus(
                wrapperAds?.flatMap { ad ->
                    ad.wrapper?.creatives?.flatMap { creative ->
                        creative.linear?.videoClicks?.clickTrackingList?.mapNotNull { tracking ->
                            tracking.value
                        } ?: listOf()
                    } ?: listOf()
                } ?: listOf()
            ).toList()

    @WorkerThread
    fun addAdCompanion(htmlData: String)

    @WorkerThread
    fun impressions(): List<Impression>

    @WorkerThread
    fun mediaFiles(): List<MediaFile>

    @WorkerThread
    fun trackingEvents(
        type: Tracking.EventType,
        metricType: Tracking.MetricType
    ): List<Tracking>

    /**
     * A type declared on the inline ad always wins. Otherwise MIME types are matched by a
     * case-insensitive prefix, so "Video/MP4" counts as video.
     */
    @WorkerThread
    fun apparentAdType(): Ad.AdType {
        inlineAd?.adTypeEnumValue()?.let { return it }
        // Without a declared type, derive it from the media files of every inline creative
        var apparentType: Ad.AdType? = null
        // An audio file stops the scan of only the current creative's files, and the type set by
        // the last creative with an audio or video file is kept. For example, creative A
        // [video/mp4] then B [audio/mpeg, video/mp4] gives AUDIO, while the reverse order gives
        // VIDEO.
        inlineAd?.inLine?.creatives?.forEach { creative ->
            creative.linear?.mediaFiles?.mediaFileList?.let { mediaFileList ->
                for (mediaFile in mediaFileList) {
                    if (mediaFile.type.startsWith("audio", ignoreCase = true)) {
                        apparentType = Ad.AdType.AUDIO
                        break
                    }
                    if (mediaFile.type.startsWith("video", ignoreCase = true)) {
                        apparentType = Ad.AdType.VIDEO
                    }
                }
            }
        }
        // With no inline ad, no creatives, or only other types such as "image/png", the result is
        // AUDIO.
        return apparentType ?: Ad.AdType.AUDIO
    }

    /**
     * Unlike the click-tracking list, this reads only the selected creative and never the
     * wrappers; any missing link yields null.
     */
    @WorkerThread
    fun getVideoClickThroughUrlString(): String? {
        return selectedCreativeForMediaUrl?.linear?.videoClicks?.clickThrough?.value
    }
}
