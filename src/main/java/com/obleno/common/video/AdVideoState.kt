package com.obleno.common.video

enum class AdVideoState {
    NORMAL,
    MINIMIZED,
    FULLSCREEN
}
