package com.obleno.core.video

import android.content.Context
import android.widget.FrameLayout
import com.ad.core.video.VideoResizeMode

/**
 * A frame that gives its content the video's aspect ratio within the space it is offered: FIT
 * shrinks one side, FIXED_WIDTH and FIXED_HEIGHT keep one side and size the other, FILL keeps the
 * offered space, ZOOM grows one side so the space is covered.
 */
class AspectRatioFrameLayout(context: Context) : FrameLayout(context) {
    private var aspectRatio = 0f
    private var resizeMode = VideoResizeMode.FIT

    fun setAspectRatio(ratio: Float) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio
            requestLayout()
        }
    }

    fun setResizeMode(mode: VideoResizeMode) {
        if (resizeMode != mode) {
            resizeMode = mode
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio <= 0f || resizeMode == VideoResizeMode.FILL) return
        var width = measuredWidth
        var height = measuredHeight
        if (width == 0 || height == 0) return
        val viewRatio = width.toFloat() / height
        when (resizeMode) {
            VideoResizeMode.FIXED_WIDTH -> height = (width / aspectRatio).toInt()
            VideoResizeMode.FIXED_HEIGHT -> width = (height * aspectRatio).toInt()
            VideoResizeMode.ZOOM -> if (aspectRatio > viewRatio) width = (height * aspectRatio).toInt() else height = (width / aspectRatio).toInt()
            else -> if (aspectRatio > viewRatio) height = (width / aspectRatio).toInt() else width = (height * aspectRatio).toInt()
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
