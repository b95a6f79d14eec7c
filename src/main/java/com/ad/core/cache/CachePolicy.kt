package com.ad.core.cache

/** What is downloaded ahead of playback. */
enum class CachePolicy {
    ASSETS
}
