package com.obleno.common.macro

/** The ad player's state, reported in the [PLAYERSTATE] macro. */
enum class PlayerState(val rawValue: String) {
    MUTED("muted"),
    AUTOPLAYED("autoplayed"),
    FULLSCREEN("fullscreen"),
    EXPANDED("expanded"),
    MINIMIZED("minimized"),
    FOREGROUND("foreground"),
    BACKGROUND("background")
}
