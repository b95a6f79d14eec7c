package com.obleno.interactivead.internal.model

/**
 * A media file an interactive ad plays as an extension: its url, its duration in milliseconds and
 * the interactive info that goes with it.
 */
data class PlayMediaFileParams(
    val mediaFile: String?,
    val mediaFileDuration: Long,
    val interactiveInfo: String?,
)
