package com.ad.core.video

/** Where the video of the ad shown in a video view stands. */
enum class AdVideoPlayState {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    FINISHED
}
