/*
 * Lists the surface choices; the video_surface_type attribute maps to these integers, and
 * AUTO_SELECT is -1.
 */
package com.ad.core.video

enum class VideoSurfaceType(val rawValue: Int) {
    AUTO_SELECT(-1),
    NONE(0),
    SURFACE_VIEW(1),
    TEXTURE_VIEW(2);

    companion object {
        fun toVideoSurfaceType(value: Int): VideoSurfaceType? {
            return VideoSurfaceType.values().find { it.rawValue == value }
        }
    }
}
