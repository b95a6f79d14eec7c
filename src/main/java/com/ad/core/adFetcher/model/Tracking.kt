package com.ad.core.adFetcher.model

import com.ad.core.utils.common.extension.parseToDurationInDouble

/**
 * One Tracking element: the URL to call when its event happens, for a linear ad or a companion.
 */
class Tracking(
    var event: String? = null,
    var offset: String? = null,
    var value: String = "",
    var metricType: MetricType = MetricType.LINEAR_AD_METRIC
) {
    var xmlString: String? = null

    enum class EventType(val rawValue: String) {
        MUTE("mute"),
        UNMUTE("unmute"),
        PAUSE("pause"),
        RESUME("resume"),
        REWIND("rewind"),
        SKIP("skip"),
        PLAYER_EXPAND("playerExpand"),
        PLAYER_COLLAPSE("playerCollapse"),
        LOADED("loaded"),
        START("start"),
        FIRST_QUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        PROGRESS("progress"),
        CLOSE_LINEAR("closeLinear"),
        CREATIVE_VIEW("creativeView"),
        ACCEPT_INVITATION("acceptInvitation"),
        AD_EXPAND("adExpand"),
        AD_COLLAPSE("adCollapse"),
        MINIMIZE("minimize"),
        CLOSE("close"),
        OVERLAY_VIEW_DURATION("overlayViewDuration"),
        OTHER_AD_INTERACTION("otherAdInteraction"),
        INTERACTIVE_START("interactiveStart"),
        VERIFICATION_NOT_EXECUTED("verificationNotExecuted");

        companion object {
            fun fromValue(value: String?): EventType? = values().firstOrNull { it.rawValue == value }
        }
    }

    enum class MetricType {
        LINEAR_AD_METRIC,
        COMPANION_AD_METRIC
    }

    /** A progress offset: a time in seconds (HH:MM:SS[.mmm]) or a percentage of the duration. */
    sealed class OffsetType {
        data class Time(val value: Double) : OffsetType()
        data class Percent(val value: Int) : OffsetType()
    }

    fun eventType(): EventType? = EventType.fromValue(event)

    fun offsetType(): OffsetType? {
        val offset = offset?.trim() ?: return null
        if (offset.endsWith("%")) {
            return offset.dropLast(1).toIntOrNull()?.let { OffsetType.Percent(it) }
        }
        return offset.parseToDurationInDouble()?.let { OffsetType.Time(it) }
    }
}
