package com.ad.core.podcast

/** What a podcast ad download waits for. */
enum class DownloadCondition {
    WIFI,
    CHARGING
}
