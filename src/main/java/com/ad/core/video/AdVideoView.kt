/*
 * A FrameLayout that shows ad video output and passes taps through to the ad's click-through URL.
 * The constructor reads optional XML attributes, builds a videoModel keyed by the view id, and
 * registers with AdVideoUIManager. The model reports back through the
 * AdVideoModelInterface.Listener callbacks. Initialization builds an AspectRatioFrameLayout
 * holding a SurfaceView or TextureView, size changes set its aspect ratio, and playback events go
 * out to the public listeners. Surface callbacks hand each new Surface to the model and clear it
 * when it goes away. The state reported to the model combines the stored state with the foreground
 * flag.
 */
package com.ad.core.video

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.widget.FrameLayout

import com.ad.core.AdSDK
import com.ad.core.module.ModuleLifecycleManager
import com.ad.core.video.internal.AdVideoModelInterface
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.video.AdVideoState
import com.obleno.core.video.AspectRatioFrameLayout
import com.obleno.core.video.ListFactory

import java.util.concurrent.CopyOnWriteArrayList

class AdVideoView : FrameLayout, AdVideoModelInterface.Listener, SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    /**
     * A listener interface for video events
     */
    interface Listener {

        /**
         * These four have empty defaults, so an implementer only has to supply
         * shouldOverrideVideoClickThrough and willLeaveApplication.
         */
        fun onVideoBufferingStart(adVideoView: AdVideoView) {}
        fun onVideoBufferingEnd(adVideoView: AdVideoView) {}
        fun onVideoStarted(adVideoView: AdVideoView) {}
        fun onVideoEnded(adVideoView: AdVideoView) {}

        /**
         * Called when the video click-through url is changed
         *
         * @param adVideoView Your updated [AdVideoView]
         * @param clickThroughUrl New video click-through url
         */
        fun onVideoClickThroughChanged(adVideoView: AdVideoView, clickThroughUrl: String?) {}

        /**
         * Called when [AdVideoView.handleClickThrough] is called. If overridden make sure to call the
         * [AdVideoView.didHandleClickThrough] function manually for video ad tracking
         *
         * @param adVideoView The [AdVideoView] whose click-through was triggered
         * @return True if click through needs to be overriden else false
         */
        fun shouldOverrideVideoClickThrough(adVideoView: AdVideoView): Boolean

        /**
         * Called when [AdVideoView] will lead to some other app because of click-through
         * @param adVideoView Your updated [AdVideoView]
         */
        fun willLeaveApplication(adVideoView: AdVideoView)
    }

    /**
     * A listener interface for [AdVideoPlayState] changes in the video
     */
    interface PlayStateListener {
        /**
         * Called on [AdVideoPlayState] change
         * @param adVideoView Source [AdVideoView]
         * @param playState One of the possible values of [AdVideoPlayState]
         */
        fun onVideoPlayStateChanged(adVideoView: AdVideoView, playState: AdVideoPlayState)
    }

    /**
     * Set by onVideoStarted and cleared by onVideoEnded; onInterceptTouchEvent forwards ACTION_UP
     * to the model only while this is true.
     */
    private var isVideoPlaying: Boolean = false

    internal var listenerRef: Listener? = null
    internal var playStateListenerRef: PlayStateListener? = null
    internal var videoModel: ListFactory
    internal var aspectRatioFrameLayout: AspectRatioFrameLayout? = null
    /**
     * Changing this can change the visible state without touching the stored state, because the
     * state getter reports MINIMIZED whenever this is false.
     */
    internal var isInForeground: Boolean = false
        set(value) {
            // Read through the getter before assigning, so going to the background from NORMAL
            // compares NORMAL with MINIMIZED and notifies, while a repeat of the same flag
            // notifies nothing.
            val oldState = state
            field = value

            if (oldState != state) {
                AdVideoUIManager.didChangeVideoState(videoViewId, state)
                videoModel.setAdVideoState(state)
            }
        }

    var textureView: TextureView? = null
    var surfaceView: SurfaceView? = null
    private var surface: Surface? = null
    private var clickThroughUrl: String? = null

    // Views without an explicit id get a unique negative one
    private var _videoViewId: Int = --idCounter
    /**
     * The private setter means this changes only through the video_surface_type XML attribute in
     * the constructor, so setupSurface and teardownSurface always see the same type.
     */
    var videoSurfaceType: VideoSurfaceType = VideoSurfaceType.AUTO_SELECT
        private set
    var playState: AdVideoPlayState = AdVideoPlayState.IDLE

    /**
     * Copy-on-write, so loops over it work on a snapshot and unregisterFriendlyObstruction can
     * remove entries from inside its own loop.
     */
    private val friendlyObstructions: CopyOnWriteArrayList<AdVideoFriendlyObstruction> =
        CopyOnWriteArrayList<AdVideoFriendlyObstruction>()

    @JvmOverloads
    @Throws(Exception::class)
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        // Without XML attributes the view keeps the negative id from idCounter and the default
        // resize mode and surface type.
        if (attrs != null) {
            var isVideoViewId = false

            // The name is matched without its namespace; this only records whether video_view_id
            // was given at all.
            for (i in 0 until attrs.getAttributeCount()) {
                if (attrs.getAttributeName(i).equals("video_view_id", ignoreCase = false)) {
                    isVideoViewId = true
                    break
                }
            }
            // When the attribute is absent, the current negative id is returned as the default, so
            // the value is unchanged.
            val newValue = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res-auto",
                "video_view_id",
                _videoViewId
            )
            // Negative values are kept for views without an explicit id, so an XML id of -3 is
            // rejected here rather than risk sharing an automatic id.
            if (isVideoViewId && newValue < 0) {
                throw Exception("video_view_id should have a non-negative value. Current value is $newValue")
            }
            _videoViewId = newValue

            // An integer that matches no rawValue gives null, and the elvis operator keeps the
            // current FIT.
            resizeMode = VideoResizeMode.toVideoResizeMode(
                attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto",
                    "video_resize_mode",
                    resizeMode.rawValue
                )
            ) ?: resizeMode

            videoSurfaceType = VideoSurfaceType.toVideoSurfaceType(
                attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto",
                    "video_surface_type",
                    videoSurfaceType.rawValue
                )
            ) ?: videoSurfaceType
        }
        // This comes after attribute parsing so the model is created with the final id, and the
        // listener is set before initializeModel so onInitializationFinished can reach this view.
        videoModel = ListFactory(_videoViewId)
        videoModel.setListener(this)
        videoModel.initializeModel()
        AdVideoUIManager.registerVideoView(this)
    }

    /**
     * A new id needs a new model: the view is unregistered and the old model cleaned up under the
     * old id, then a model for the new id is built, listened to, initialized and registered.
     * Setting the same id does nothing.
     */
    var videoViewId: Int
        get() = _videoViewId
        set(newValue) {
            if (newValue != _videoViewId) {
                AdVideoUIManager.unregisterVideoView(this)
                videoModel.cleanupModel()
                _videoViewId = newValue
                videoModel = ListFactory(newValue)
                videoModel.setListener(this)
                videoModel.initializeModel()
                AdVideoUIManager.registerVideoView(this)
            }
        }

    /**
     * The frame may not exist yet; onInitializationFinished applies the stored mode when it
     * creates the frame.
     */
    var resizeMode: VideoResizeMode = VideoResizeMode.FIT
        set(newValue) {
            field = newValue
            aspectRatioFrameLayout?.setResizeMode(newValue)
        }

    /**
     * The stored value survives while in the background. Setting NORMAL while in the background
     * stores it silently, and it is reported when isInForeground turns true.
     */
    var state: AdVideoState = AdVideoState.NORMAL
        get() = if (isInForeground) field else AdVideoState.MINIMIZED
        set(value) {
            val oldValue = field
            field = value
            // No notification happens in the background, since the visible value stays MINIMIZED
            // whatever is stored.
            if (isInForeground && oldValue != value) {
                AdVideoUIManager.didChangeVideoState(videoViewId, value)
                videoModel.setAdVideoState(field)
            }
        }

    /**
     * Runs after the model finishes initializing: it builds the full-size centred aspect frame,
     * adds it as a child, then adds the video surface inside it.
     */
    override fun onInitializationFinished(vid: Int) {
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        aspectRatioFrameLayout = AspectRatioFrameLayout(
            context
        ).apply {
            // A clickable child claims ACTION_DOWN, which keeps the rest of the gesture passing
            // through onInterceptTouchEvent so the ACTION_UP is seen there.
            isClickable = true
            setLayoutParams(layoutParams)
            setResizeMode(this@AdVideoView.resizeMode)
            setBackgroundColor(Color.TRANSPARENT)
        }
        addView(aspectRatioFrameLayout)
        setupSurface()
    }

    /**
     * A zero width or height keeps a ratio of 1. For example, 1920 by 1080 gives 1920 / 1080 ≈
     * 1.78.
     */
    override fun onVideoSizeChanged(vid: Int, width: Int, height: Int) {
        var ratio = 1.0f
        if (height != 0 && width != 0) {
            ratio = (width * 1.0f / height)
        }
        aspectRatioFrameLayout?.setAspectRatio(ratio)
    }

    /**
     * The listener is told before the flag changes, so a listener that reads isVideoPlaying
     * indirectly still sees the old value.
     */
    override fun onVideoStarted(vid: Int) {
        listenerRef?.onVideoStarted(this)
        isVideoPlaying = true
    }

    override fun onVideoEnded(vid: Int) {
        listenerRef?.onVideoEnded(this)
        isVideoPlaying = false
    }

    override fun onVideoBufferingStart(vid: Int) {
        listenerRef?.onVideoBufferingStart(this)
    }

    override fun onVideoBufferingEnd(vid: Int) {
        listenerRef?.onVideoBufferingEnd(this)
    }

    /**
     * The URL is cached for handleClickThrough and getClickThroughUrlString. A null or blank value
     * turns tap-driven click-through off.
     */
    override fun onVideoClickThroughChanged(vid: Int, videoClickThrough: String?) {
        clickThroughUrl = videoClickThrough
        listenerRef?.onVideoClickThroughChanged(this, videoClickThrough)
    }

    /**
     * The public playState is updated before the listener runs, so the listener can read it from
     * the view.
     */
    override fun onVideoPlayStateChanged(vid: Int, playState: AdVideoPlayState) {
        this.playState = playState
        playStateListenerRef?.onVideoPlayStateChanged(this, playState)
    }

    /**
     * Goes through the isInForeground setter, which reports any change in the visible state to
     * AdVideoUIManager and the model.
     */
    override fun onAppStateChanged(vid: Int, isInForeground: Boolean) {
        this.isInForeground = isInForeground
    }

    /**
     * Reverses onInitializationFinished: the surface child is removed first, then the frame that
     * holds it.
     */
    override fun onCleanupFinished(vid: Int) {
        teardownSurface()
        removeView(aspectRatioFrameLayout)
        aspectRatioFrameLayout = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting with no delay puts initialization after the current message, so it runs after
        // attachment has finished; onDetachedFromWindow cleans up, and this rebuilds on reattach.
        postDelayed({ videoModel.initializeModel() }, 0L)
        AdVideoUIManager.registerVideoView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching unregisters the view and cleans up the model, and the next attach initializes
        // it again.
        lifecycleOnDestroy()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // The action is masked so pointer-index bits do not hide ACTION_UP. Every lift of the
        // finger tries click-through, and the model sees the event only during playback.
        if (ev != null && (ev.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (isVideoPlaying) {
                videoModel.notifyMotionEventUp(ev)
            }
            handleClickThrough()
        }
        return false  // Return false to keep other actions available
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Called again for format or size changes; the model is updated only when the holder's
        // Surface is a different object.
        if (holder.surface != surface) {
            surface = holder.surface
            videoModel.setSurface(holder.surface)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surface = holder.surface
        videoModel.setSurface(holder.surface)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        videoModel.clearSurface()
        // The Surface is released and its reference dropped once the model has let go of it.
        surface?.release()
        surface = null
    }

    override fun onSurfaceTextureSizeChanged(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        // The model is detached from the old Surface before it is released, then gets a new
        // Surface wrapping the same texture.
        videoModel.clearSurface()
        surface?.release()
        val newSurface = Surface(surfaceTexture)
        surface = newSurface
        videoModel.setSurface(newSurface)
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        val surface = Surface(surfaceTexture)
        this.surface = surface
        videoModel.setSurface(surface)
    }

    /**
     * The model and both the texture and its Surface are released here; returning false tells
     * TextureView that this code handles releasing the texture.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        videoModel.clearSurface()
        surfaceTexture.release()
        surface?.release()
        surface = null
        return false
    }

    /**
     * Forwards the activity's onDestroy to the module lifecycle manager.
     */
    fun activityOnDestroy() {
        ModuleLifecycleManager.activityOnDestroy()
    }

    /**
     * Clears the content of the view and recreates the backing Surface.
     */
    fun clearContent() {
        // Does nothing before onInitializationFinished or after onCleanupFinished, because a
        // surface child can only go into the aspect frame.
        if (aspectRatioFrameLayout != null) {
            teardownSurface()
            setupSurface()
        }
    }

    /**
     * Fires the click tracking urls and reports the click-through.
     */
    fun didHandleClickThrough() {
        videoModel.fireClickTrackingUrls()
        AdVideoUIManager.didPerformVideoClickThrough(videoViewId)
    }

    fun getClickThroughUrlString(): String? {
        return clickThroughUrl
    }

    fun getFriendlyObstructionList(): List<AdVideoFriendlyObstruction> {
        // Returns a copy, so callers cannot change the registered list.
        return friendlyObstructions.toList()
    }

    internal fun handleClickThrough() {

        // A null or blank URL makes a tap do nothing at all, including tracking.
        if (!clickThroughUrl.isNullOrBlank()) {
            // With no listener, the comparison with true fails and the default click-through runs.
            // A listener that returns true takes over and must call didHandleClickThrough itself.
            if (listenerRef?.shouldOverrideVideoClickThrough(this) != true) {
                listenerRef?.willLeaveApplication(this)
                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(clickThroughUrl)
                    ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context. When no
                // app handles the URI, only a message is printed.
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    println("activity not found uri: $clickThroughUrl")
                }
                // Reached even after ActivityNotFoundException, so click tracking fires whether or
                // not an app opened the URL.
                didHandleClickThrough()
            }
        }
    }

    fun lifecycleOnDestroy() {
        // Also called from onDetachedFromWindow; onAttachedToWindow registers and initializes
        // again.
        AdVideoUIManager.unregisterVideoView(this)
        videoModel.cleanupModel()
    }

    fun reconnect() {
        // Keeps the same model and id but runs a full cleanup before initializing again.
        videoModel.cleanupModel()
        videoModel.initializeModel()
    }

    fun setListener(listener: Listener?) {
        listenerRef = listener
    }

    /**
     * Set a [PlayStateListener] on the ad-video-view
     * @param listener An implementation of [PlayStateListener] interface
     */
    fun setPlayStateListener(listener: PlayStateListener?) {
        playStateListenerRef = listener
    }

    private fun setupSurface() {

        // NONE adds no surface child, so this view never gives the model a Surface.
        if (videoSurfaceType == VideoSurfaceType.NONE) {
            return
        }

        when {
            // TextureView needs hardware acceleration, so AUTO_SELECT falls back to SurfaceView
            // when the view is not hardware-accelerated.
            videoSurfaceType == VideoSurfaceType.SURFACE_VIEW
                    || videoSurfaceType == VideoSurfaceType.AUTO_SELECT && !isHardwareAccelerated -> {
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                surfaceView = SurfaceView(context).apply {
                    setLayoutParams(layoutParams)
                    aspectRatioFrameLayout?.addView(this)
                    holder?.addCallback(this@AdVideoView)
                }
                surfaceView?.let { AdVideoUIManager.didSetSurface(it, this) }
            }
            // With acceleration, AUTO_SELECT uses TextureView, whose Surface comes later through
            // onSurfaceTextureAvailable.
            videoSurfaceType == VideoSurfaceType.TEXTURE_VIEW
                    || videoSurfaceType == VideoSurfaceType.AUTO_SELECT && isHardwareAccelerated -> {
                textureView = TextureView(context).apply {
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    setLayoutParams(layoutParams)
                    aspectRatioFrameLayout?.addView(this)
                    setSurfaceTextureListener(this@AdVideoView)
                }
                textureView?.let { AdVideoUIManager.didSetSurface(it, this) }
            }
        }
    }

    private fun teardownSurface() {
        if (videoSurfaceType == VideoSurfaceType.NONE) {
            return
        }

        when {
            // Uses the same conditions as setupSurface so it removes the kind of child that setup
            // created, detaching callbacks before removal so no late surface events arrive.
            videoSurfaceType == VideoSurfaceType.SURFACE_VIEW
                    || videoSurfaceType == VideoSurfaceType.AUTO_SELECT && !isHardwareAccelerated -> {
                surfaceView?.holder?.removeCallback(this)
                aspectRatioFrameLayout?.removeView(surfaceView)
                surfaceView = null
                videoModel.clearSurface()
            }
            videoSurfaceType == VideoSurfaceType.TEXTURE_VIEW
                    || videoSurfaceType == VideoSurfaceType.AUTO_SELECT && isHardwareAccelerated -> {
                textureView?.surfaceTextureListener = null
                aspectRatioFrameLayout?.removeView(textureView)
                textureView = null
                videoModel.clearSurface()
                surface?.release()
            }
        }
        // The Surface reference is dropped on both paths, so the next surface callback starts from
        // null.
        surface = null
    }

    fun registerFriendlyObstruction(friendlyObstruction: AdVideoFriendlyObstruction) {
        // Duplicates are judged by the wrapped view alone, so a second registration with another
        // purpose for the same view is ignored and not logged.
        for (existingFriendlyObstruction in friendlyObstructions) {
            if (existingFriendlyObstruction.view == friendlyObstruction.view) {
                return // Don't allow adding same view twice
            }
        }
        // Logged with the view's id, the purpose's stringValue and, when present, the detailed
        // reason, and then reported to AdVideoUIManager under this view's id.
        friendlyObstructions.add(friendlyObstruction)
        val params = mutableMapOf<String, String>()
        params.put("viewId", friendlyObstruction.view.id.toString())
        params.put("purpose", friendlyObstruction.purpose.stringValue)
        friendlyObstruction.detailedReason?.let { params.put("detailedReason", it) }
        AdSDK.analytics?.log(
            AnalyticsEvent(
                "ad-video-obstruction-added", "INTEGRATION", AnalyticsCollector.Level.INFO, params
            )
        )
        AdVideoUIManager.didRegisterFriendlyObstruction(videoViewId, friendlyObstruction)
    }

    /**
     * Clears the list in one step and logs a single event with empty parameters, whatever the list
     * held.
     */
    fun unregisterAllFriendlyObstructions() {
        friendlyObstructions.clear()
        val params = emptyMap<String, String>()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                "all-ad-video-obstructions-removed",
                "INTEGRATION",
                AnalyticsCollector.Level.INFO,
                params
            )
        )
        AdVideoUIManager.didUnregisterAllFriendlyObstruction(videoViewId)
    }

    fun unregisterFriendlyObstruction(friendlyObstruction: AdVideoFriendlyObstruction) {
        // Matching is by view, so the argument can be a different obstruction object that wraps
        // the same view. The parameters logged come from the argument, not the stored entry.
        for (existingFriendlyObstruction in friendlyObstructions) {
            if (existingFriendlyObstruction.view == friendlyObstruction.view) {
                existingFriendlyObstruction.let { friendlyObstructions.remove(it) }
                val params = mutableMapOf<String, String>()
                params.put("viewId", friendlyObstruction.view.id.toString())
                params.put("purpose", friendlyObstruction.purpose.stringValue)
                friendlyObstruction.detailedReason?.let { params.put("detailedReason", it) }
                AdSDK.analytics?.log(
                    AnalyticsEvent(
                        "ad-video-obstruction-removed", "INTEGRATION", AnalyticsCollector.Level.INFO, params
                    )
                )
                AdVideoUIManager.didUnregisterFriendlyObstruction(
                    videoViewId,
                    friendlyObstruction
                )
            }
        }
    }

    companion object {
        /**
         * Shared by every instance and decremented once per construction, so ids go -1, -2 and so
         * on, and a view given an XML id still uses up a value.
         */
        private var idCounter = 0
    }
}
