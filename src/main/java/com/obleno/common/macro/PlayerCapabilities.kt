package com.obleno.common.macro

/** What an ad player can do, reported in the [PLAYERCAPABILITIES] macro. */
enum class PlayerCapabilities(val rawValue: String) {
    SKIP("skip"),
    MUTE("mute"),
    AUTOPLAY("autoplay"),
    MUTED_AUTOPLAY("mautoplay"),
    FULLSCREEN("fullscreen"),
    ICON("icon")
}
