package com.ad.core.streaming

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** The DVR window of a live stream: its maximum size, its start and its latest position. */
@JsonClass(generateAdapter = true)
data class DvrBufferInfo(
    @Json(name = "max-buffer-size")
    val maxBufferSize: Long,
    val start: Long,
    val latest: Long
)
