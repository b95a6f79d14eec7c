/*
 * Lists the resize modes with the integers that the video_resize_mode XML attribute uses.
 */
package com.ad.core.video

enum class VideoResizeMode(val rawValue: Int) {
    FIT(0),
    FIXED_WIDTH(1),
    FIXED_HEIGHT(2),
    FILL(3),
    ZOOM(4);

    companion object {
        fun toVideoResizeMode(value: Int): VideoResizeMode? {
            return VideoResizeMode.values().find { it.rawValue == value }
        }
    }
}
