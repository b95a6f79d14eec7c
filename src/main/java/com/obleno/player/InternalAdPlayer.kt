/*
 * Plays a playlist of ad creatives on one ExoPlayer instance behind the AdPlayer interface, and
 * turns ExoPlayer state, seek, metadata and load events into AdPlayer.Listener callbacks. load and
 * enqueue build one MediaSource per URL and add it to a ConcatenatingMediaSource, while the
 * parallel playlist of Asset records keeps each item's load state and the last loading callback
 * sent for it. The public controls and the ExoPlayer callbacks share playingIndex, status, the two
 * seek flags and removedMediaSourcesCount, and read them to decide which events to forward. reset
 * clears all of this state and runs before release frees the player.
 */
package com.obleno.player

import android.net.Uri
import android.util.Patterns
import android.view.Surface
import com.obleno.common.AdPlayer
import com.obleno.common.CommonContext
import com.obleno.common.Utils
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.video.AdVideoState
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.metadata.id3.ApicFrame
import com.google.android.exoplayer2.metadata.id3.CommentFrame
import com.google.android.exoplayer2.metadata.id3.GeobFrame
import com.google.android.exoplayer2.metadata.id3.Id3Frame
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * timeoutInterval is in seconds and is applied as both the connect and the read timeout of remote
 * HTTP sources. automaticallyManageAudioFocus hands media audio attributes to ExoPlayer with focus
 * handling switched on.
 */
class InternalAdPlayer(override var cacheAssetsHint: Boolean = true,
                       val timeoutInterval: Double? = null,
                       private val automaticallyManageAudioFocus: Boolean = false
) : AdPlayer, com.google.android.exoplayer2.Player.Listener,
    CacheManager.Listener, AnalyticsListener {
    override val name: String = "InternalAdPlayer"
    override val version: String = "1.1.0"
    override val playerCapabilities: List<PlayerCapabilities> = listOf(
        PlayerCapabilities.SKIP,
        PlayerCapabilities.MUTE,
        PlayerCapabilities.FULLSCREEN
    )
    /**
     * Picks between the two ways of adding media: when true, load does nothing and enqueue builds
     * the playlist; when false, enqueue only caches and load replaces everything with one
     * creative. It also decides whether loading callbacks carry an index or null.
     */
    override var enqueueEnabledHint: Boolean = true
    override val isBufferingWhilePaused: Boolean = true
    private var adVideoState: AdVideoState? = null
    /**
     * Counts media sources dropped from mediaSources after load errors while enqueueing is on, so
     * ExoPlayer window index + this count gives the playlist position.
     */
    private var removedMediaSourcesCount = 0
    /**
     * Set before a programmatic seek or an initial prepare, so that the buffering it causes is not
     * reported through onBuffering or onBufferingFinished.
     */
    private var seekInProgress = false
    /**
     * Marks a seek started by seekToTrackEnd, so the seek discontinuity that follows is reported
     * as onSeekToTrackEnd and advances playingIndex.
     */
    private var seekToTrackEndInProgress = false
    /**
     * Track duration in seconds, or null until the first STATE_READY after a reset.
     */
    override var duration: Double? = null
        private set
    private var status = AdPlayer.Status.INITIALIZED
    /**
     * One Asset per queued creative, in queue order; it can hold more entries than mediaSources
     * once failing sources have been removed.
     */
    internal val playlist = CopyOnWriteArrayList<Asset>()
    /**
     * Position in playlist of the item being played; -1 means nothing is loaded.
     */
    private var playingIndex = -1
    private val player: SimpleExoPlayer
    private val mediaSources = ConcatenatingMediaSource()

    /**
     * Duplicates are kept out by addListener; the concurrent queue lets callbacks iterate while
     * listeners are added or removed.
     */
    internal var listenerList: ConcurrentLinkedQueue<AdPlayer.Listener> = ConcurrentLinkedQueue()

    init {
        val playerBuilder = SimpleExoPlayer.Builder(CommonContext.context)

        // Passing true as the second argument makes ExoPlayer request and give up audio focus
        // itself; otherwise no audio attributes are set.
        if(automaticallyManageAudioFocus)
           playerBuilder.setAudioAttributes(
               AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MUSIC)
                   .setUsage(C.USAGE_MEDIA).build(), true)
        player = playerBuilder.build()
        // The instance listens both as Player.Listener (state, discontinuities, metadata) and as
        // AnalyticsListener (per-window load events); release removes both.
        player.addListener(this)
        player.addAnalyticsListener(this)
    }

    /**
     * Built fresh on each read. Volume must be exactly 0.0f to count as MUTED, and exactly one of
     * FOREGROUND or BACKGROUND is always added.
     */
    override val playerState: List<PlayerState>
        get() = mutableListOf<PlayerState>().apply {
            if (adVideoState == AdVideoState.FULLSCREEN)
                add(PlayerState.FULLSCREEN)
            if (volume == 0.0f)
                add(PlayerState.MUTED)
            if (CommonContext.isInForeground) {
                add(PlayerState.FOREGROUND)
            } else add(PlayerState.BACKGROUND)
        }

    override fun toString(): String {
        return "InternalAdPlayer (name = $name, version = $version)"
    }

    /**
     * Only acts when enqueueing is off: it replaces any current playlist with this single creative
     * and starts preparing it.
     */
    override fun load(creativeUrlString: String) {
        if (!enqueueEnabledHint) {
            // reset sets playWhenReady to false, so the previous value is saved here and restored,
            // which lets a player that was playing start the new creative on its own.
            val playWhenReady = player.playWhenReady
            reset()
            player.playWhenReady = playWhenReady

            // Add asset to play
            playlist.add(Asset(creativeUrlString))
            val newMediaSource = buildMediaSource(creativeUrlString)
            mediaSources.addMediaSource(newMediaSource)

            // Set the media sources to the player
            playingIndex = 0
            // The buffering right after prepare counts as a seek, so listeners get no onBuffering
            // for the initial load.
            seekInProgress = true
            player.setMediaSource(mediaSources)
            player.prepare()
        }
    }

    /**
     * Local URIs always use a progressive source. Remote URIs pick SmoothStreaming, DASH, HLS or
     * progressive from the content type that ExoPlayer infers from the URI.
     */
    private fun buildMediaSource(creativeUrlString: String): MediaSource {
        val audioUri = Uri.parse(creativeUrlString)
        // The query is removed only for type inference, so a path ending in .m3u8 followed by a
        // query string is still seen as HLS; the full URI is still what gets loaded.
        val audioUriWithoutQuery = Uri.parse(creativeUrlString).buildUpon().clearQuery().build()
        // The full URL string is stored as the media id; onLoadError matches it against the
        // failing URI and onPositionDiscontinuity uses it to cancel a download.
        val mediaItem = MediaItem.Builder().setMediaId(creativeUrlString).setUri(audioUri).build()
        // always check if we have a local resource first (file:/// is handled as a local resource)
        if (Utils.isLocalResource(audioUri) || creativeUrlString.startsWith("file:///", ignoreCase = true)) {
            // local resource
            val dataSourceFactory = DefaultDataSourceFactory(CommonContext.context);
            // Constant bitrate seeking lets ExoPlayer seek in progressive files that carry no seek
            // index by assuming a constant bitrate.
            val extractorsFactory = DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)

            return ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaItem)
        } else {
            // remote resource
            val httpFactory = DefaultHttpDataSource.Factory().setUserAgent(Utils.defaultUserAgent)
            timeoutInterval?.let {
                // Seconds become whole milliseconds, truncated: 2.5 gives 2500 and 0.0004 gives 0.
                val timeoutInterval = (it * 1000).toInt()
                httpFactory.apply {
                    setConnectTimeoutMs(timeoutInterval)
                    setReadTimeoutMs(timeoutInterval)
                }
            }

            return when (Util.inferContentType(audioUriWithoutQuery)) {
                C.TYPE_SS -> {
                    SsMediaSource.Factory(httpFactory).createMediaSource(mediaItem)
                }
                C.TYPE_DASH -> {
                    DashMediaSource.Factory(httpFactory).createMediaSource(mediaItem)
                }
                C.TYPE_HLS -> {
                    HlsMediaSource.Factory(httpFactory).createMediaSource(mediaItem)
                }
                else -> {
                    val extractorsFactory = DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
                    
                    // Caching applies only to remote progressive media; streaming formats and
                    // local files always read directly.
                    if (cacheAssetsHint)
                        ProgressiveMediaSource.Factory(
                            CacheManager.getCacheDataSourceFactory(httpFactory),
                            extractorsFactory
                        ).createMediaSource(mediaItem)
                    else
                        ProgressiveMediaSource.Factory(httpFactory, extractorsFactory).createMediaSource(mediaItem)
                }
            }
        }
    }

    /**
     * Pending cache downloads are cancelled through CacheManager before playback is requested, but
     * only when caching is on.
     */
    override fun play() {
        if (cacheAssetsHint) CacheManager.cancelAllDownloads()
        player.playWhenReady = true
    }

    override fun pause() {
        player.playWhenReady = false
    }

    /**
     * The ExoPlayer is stopped and emptied first, then the local index, counter and flag state is
     * set back to match an empty playlist.
     */
    override fun reset() {
        player.stop()
        player.clearMediaItems()
        player.playWhenReady = false

        status = AdPlayer.Status.INITIALIZED
        duration = null
        removedMediaSourcesCount = 0
        mediaSources.clear()
        playlist.clear()
        playingIndex = -1
        seekInProgress = false
        seekToTrackEndInProgress = false
    }

    /**
     * reset runs first so the playlist and sources are cleared while listeners are still attached;
     * the player cannot be used after this.
     */
    override fun release() {
        reset()

        player.removeAnalyticsListener(this)
        player.removeListener(this)
        player.release()
    }

    /**
     * Seeks to position 0 of the next window. When there is no next window ExoPlayer throws, and
     * the catch marks the ad finished and reports onSeekToTrackEnd for the current index instead.
     */
    override fun seekToTrackEnd() {
        try {
            // Both flags are set before seeking so the SEEK discontinuity and any buffering it
            // causes are read as part of this call.
            seekInProgress = true
            seekToTrackEndInProgress = true
            player.seekTo(playingIndex + 1,0)
        }
        catch (e: Exception) {
            seekInProgress = false
            seekToTrackEndInProgress = false
            // The status check makes onSeekToTrackEnd fire only once if the end is already
            // reached.
            if (status != AdPlayer.Status.FINISHED) {
                status = AdPlayer.Status.FINISHED
                listenerList.forEach { l ->
                    l.onSeekToTrackEnd(playingIndex)
                }
            }
        }
    }


    /**
     * position is in seconds within the current window; 12.5 becomes a seek to 12500 ms.
     */
    override fun seekTo(position: Double) {
        try {
            seekInProgress = true
            seekToTrackEndInProgress = false
            player.seekTo(player.currentWindowIndex, (position * 1000).toLong())
        } catch (e: Exception) {
            // A failed seek clears only seekInProgress, so later buffering is reported normally
            // again.
            seekInProgress = false
        }
    }

    /**
     * index is a playlist position from 0 to playlist.size inclusive, where size appends. Outside
     * that range, or with enqueueing off, only the caching step runs.
     */
    override fun enqueue(creativeUrlString: String, index: Int) {
        // Add the asset to the cache
        if (cacheAssetsHint && Patterns.WEB_URL.matcher(creativeUrlString).matches())
            // Only strings that match a web URL pattern are handed to CacheManager.
            CacheManager.addAssetToCache(creativeUrlString, this)

        if (enqueueEnabledHint && index >= 0 && index <= playlist.size) {
            // Add asset to play
            playlist.add(index, Asset(creativeUrlString))
            val newMediaSource = buildMediaSource(creativeUrlString)
            mediaSources.addMediaSource(index, newMediaSource)

            // Prepare for enqueued media
            if (playingIndex >= index) {
                playingIndex += 1
            }
            // The first source added starts the player the same way load does, with playingIndex 0
            // and the initial buffering silenced.
            if (mediaSources.size == 1) {
                playingIndex = 0
                seekInProgress = true
                player.setMediaSource(mediaSources)
                player.prepare()
            }
        }
    }

    /**
     * Download progress is not forwarded to listeners; only failures are, through
     * onDownloadFailed.
     */
    override fun onDownloadCompleted(assetUri: String) {
    }

    override fun onDownloadStarted(assetUri: String) {
    }

    /**
     * Removes one playlist entry and, if it still has one, its media source. An out-of-range index
     * is ignored.
     */
    override fun dequeue(index: Int) {
        if (index >= 0 && index < playlist.size) {
            // Sources removed after a load error shift later sources down by removedMediaSourcesCount
            val sourceIndex = index - removedMediaSourcesCount
            // Remove asset from cache
            if (cacheAssetsHint) {
                playlist[index].urlString.let {
                    if (Patterns.WEB_URL.matcher(it).matches()) {
                        CacheManager.removeAssetFromCache(it)
                    }
                }
            }

            // Remove asset
            playlist.removeAt(index)
            if (sourceIndex >= 0 && sourceIndex < mediaSources.size) {
                mediaSources.removeMediaSource(sourceIndex)
            } else if (sourceIndex < 0) {
                removedMediaSourcesCount -= 1
            }

            // Update playing index
            if (playingIndex >= index) {
                playingIndex -= 1
            }
        }
    }

    override var volume: Float
        get() = player.volume
        set(volume) {
            player.volume = volume
        }
    /**
     * ExoPlayer reports milliseconds; 1500 ms is returned as 1.5 seconds.
     */
    override val currentTime: Double
        get() = player.currentPosition.toDouble() / 1000

    override fun status(): AdPlayer.Status {
        return status
    }

    override fun setVideoSurface(surface: Surface) {
        player.setVideoSurface(surface)
    }
    override fun clearVideoSurface(surface: Surface) {
        player.clearVideoSurface(surface)
    }

    override fun setVideoState(videoState: AdVideoState?) {
        adVideoState = videoState
    }

    /**
     * The return exits addListener itself from inside the inline forEach, so a listener already
     * present is not added twice.
     */
    override fun addListener(listener: AdPlayer.Listener) {
        listenerList.forEach { l ->
            if (l == listener) return
        }
        listenerList.add(listener)
    }
    override fun removeListener(listener: AdPlayer.Listener) {
        listenerList.remove(listener)
    }

    /**
     * Turns ExoPlayer's combined playWhenReady and playback state into status changes and listener
     * events; a callback arrives whenever either value changes.
     */
    @Deprecated("Deprecated but needed in unit tests")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            com.google.android.exoplayer2.Player.STATE_READY -> {
                // The duration is taken only on the first ready state; track changes update it afterwards
                if (duration == null)
                    duration = player.duration.toDouble() / 1000

                // Buffering caused by a seek is not reported to the listeners
                if (status == AdPlayer.Status.BUFFERING) {
                    status = AdPlayer.Status.BUFFERING_FINISHED
                    if (seekInProgress) {
                        seekInProgress = false
                    } else {
                        listenerList.forEach { l ->
                            l.onBufferingFinished()
                        }
                    }
                }

                // Leaving a paused state gives onResume; any other path into PLAYING counts as the
                // first play and also finishes the loading callbacks for the playing item.
                if (playWhenReady) {
                    if (status != AdPlayer.Status.PLAYING) {
                        // issue play/resume
                        val oldStatus = status
                        status = AdPlayer.Status.PLAYING
                        if (oldStatus == AdPlayer.Status.PAUSED) {
                            listenerList.forEach { l ->
                                l.onResume()
                            }
                        } else {
                            // loadCompleted sends onLoadingFinished only if onLoading was sent
                            // before for that asset, so this adds nothing when the load events
                            // already closed it.
                            loadCompleted(playingIndex)

                            listenerList.forEach { l ->
                                l.onPlay()
                            }
                        }
                    }
                } else {
                    if (!playWhenReady && status == AdPlayer.Status.PLAYING) {
                        // issue pause
                        status = AdPlayer.Status.PAUSED
                        listenerList.forEach { l ->
                            l.onPause()
                        }
                    }
                }
            }
            // Buffering before anything is queued (playingIndex -1) changes neither status nor
            // listeners.
            com.google.android.exoplayer2.Player.STATE_BUFFERING -> {
                if (playingIndex >= 0) {
                    status = AdPlayer.Status.BUFFERING
                    if (!seekInProgress) {
                        listenerList.forEach { l ->
                            l.onBuffering()
                        }
                    }
                }
            }
            com.google.android.exoplayer2.Player.STATE_ENDED -> {
                // Reaching the end with playWhenReady still true first turns it off; that change
                // brings another callback with STATE_ENDED and playWhenReady false, which then
                // sets FINISHED and calls onEnded once.
                if (playWhenReady) {
                    player.playWhenReady = false
                } else {
                    if (status != AdPlayer.Status.FINISHED) {
                        status = AdPlayer.Status.FINISHED
                        listenerList.forEach { l ->
                            l.onEnded()
                        }
                    }
                }
            }
            com.google.android.exoplayer2.Player.STATE_IDLE -> {
                // Idle resets the status without telling listeners.
                status = AdPlayer.Status.INITIALIZED
            }
        }
    }

    /**
     * Any playback error sets FAILED and passes the error's full stack trace text to every
     * listener.
     */
    override fun onPlayerError(error: PlaybackException) {
        super<com.google.android.exoplayer2.Player.Listener>.onPlayerError(error)
        status = AdPlayer.Status.FAILED
        val errorMsg = "Something went wrong with obleno ad player: ${Utils.printStackTraceInString(error)}"
        listenerList.forEach { l ->
            l.onError(errorMsg)
        }
    }

    /**
     * Keeps playingIndex and duration in step with the track ExoPlayer is playing, then cancels
     * the cache download of the track just left.
     */
    @Deprecated("Deprecated in Java")
    override fun onPositionDiscontinuity(reason: Int) {
        var trackChanged = false
        when (reason) {
            com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                // Automatic moves go one track at a time, so playingIndex just advances by one and
                // the new track's duration replaces the old one.
                playingIndex += 1
                duration = player.duration.toDouble() / 1000
                trackChanged = true
                listenerList.forEach { l ->
                    l.onTrackChanged(playingIndex)
                }
            }
            com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK -> {
                // A seek discontinuity from seekToTrackEnd gives listeners the index of the track
                // being left before playingIndex moves to the next one.
                if (seekToTrackEndInProgress) {
                    seekToTrackEndInProgress = false
                    listenerList.forEach { l ->
                        l.onSeekToTrackEnd(playingIndex)
                    }
                    playingIndex += 1
                    duration = player.duration.toDouble() / 1000
                    trackChanged = true
                }
            }
        }

        // The track just left is looked up in mediaSources at playingIndex - 1 and its download is
        // cancelled by the URL kept as its media id; the bounds check skips this when that
        // position has no source.
        if (cacheAssetsHint && trackChanged && playingIndex - 1 >= 0 && playingIndex - 1 < mediaSources.size) {
            CacheManager.cancelDownload(mediaSources.getMediaSource(playingIndex - 1).mediaItem.mediaId)
        }
    }

    /**
     * Only transient audio focus loss and its end are handled, as pause and resume; other
     * suppression reasons leave status alone.
     */
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super<com.google.android.exoplayer2.Player.Listener>.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
        when (playbackSuppressionReason) {
            Player.PLAYBACK_SUPPRESSION_REASON_NONE -> {
                if (status == AdPlayer.Status.PAUSED) {
                    status = AdPlayer.Status.PLAYING
                    listenerList.forEach { l ->
                        l.onResume()
                    }
                }
            }
            Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS -> {
                if (status == AdPlayer.Status.PLAYING) {
                    status = AdPlayer.Status.PAUSED
                    listenerList.forEach { l ->
                        l.onPause()
                    }
                }
            }
        }
    }

    /**
     * Checks the metadata of every format in every track group and sends listeners a one-item list
     * for each text frame whose description is exactly RAD; other metadata here is ignored.
     */
    override fun onTracksChanged(tracks: com.google.android.exoplayer2.Tracks) {
        val trackGroups = tracks.groups
        for (trackGroupIndex in 0 until trackGroups.size) {
            val group = trackGroups[trackGroupIndex]
            for (groupIndex in 0 until group.length) {
                val metadata = group.getTrackFormat(groupIndex).metadata
                metadata?.let {
                    for (metadataIndex in 0 until it.length()) {
                        val metadataEntry = it[metadataIndex]
                        if (metadataEntry is TextInformationFrame) {
                            val metadataList: MutableList<AdPlayer.MetadataItem> = mutableListOf()
                            if (metadataEntry.description == "RAD") {
                                val value = metadataEntry.value
                                metadataList.add(AdPlayer.MetadataItem("RAD", value))

                                listenerList.forEach { l ->
                                    l.onMetadata(metadataList)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Flattens all entries into one list of key and value items and always calls listeners once,
     * even when the list is empty.
     */
    override fun onMetadata(metadata: Metadata) {
        val metadataList: MutableList<AdPlayer.MetadataItem> = mutableListOf()
        for (metadataIndex in 0 until metadata.length()) {
            // when takes the first branch that matches; TextInformationFrame is itself an
            // Id3Frame, so it never reaches the Id3Frame branch.
            when (val metadataEntry: Metadata.Entry = metadata[metadataIndex]) {
                is IcyInfo -> {
                    if (metadataEntry.title != null) {
                        metadataList.add(AdPlayer.MetadataItem("title", metadataEntry.title ?: ""))
                    }
                    if (metadataEntry.url != null) {
                        metadataList.add(AdPlayer.MetadataItem("url", metadataEntry.url ?: ""))
                    }
                }
                is TextInformationFrame -> {
                    if (metadataEntry.value.isNotEmpty()) {
                        metadataList.add(AdPlayer.MetadataItem("value", metadataEntry.value))
                    }
                    val description = metadataEntry.description
                    if (description != null && description.isNotEmpty()) {
                        metadataList.add(AdPlayer.MetadataItem("description", description))
                    }
                }
                is Id3Frame -> {
                    // URL link, private and GEOB frames are ignored
                    when (metadataEntry) {
                        is UrlLinkFrame -> {

                        }
                        is PrivFrame -> {

                        }
                        is GeobFrame -> {

                        }
                        is ApicFrame -> {
                            val description = metadataEntry.description
                            if (description != null && description.isNotEmpty()) {
                                metadataList.add(AdPlayer.MetadataItem("description", description))
                            }

                            val mimeType = metadataEntry.mimeType
                            if (mimeType.isNotEmpty()) {
                                // The MIME type is stored under the key description as well, so an
                                // APIC frame can add two items with that key.
                                metadataList.add(AdPlayer.MetadataItem("description", mimeType))
                            }
                        }
                        is CommentFrame -> {
                            val text = metadataEntry.text
                            if (text.isNotEmpty()) {
                                metadataList.add(AdPlayer.MetadataItem("text", text))
                            }
                        }
                    }

                }
                is EventMessage -> {
                }
            }
        }

        listenerList.forEach { l ->
            l.onMetadata(metadataList)
        }
    }

    /**
     * Marks the asset as loading and sends onLoading at most once per asset. The window index is
     * offset by the removed-source count to reach the right playlist entry.
     */
    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        val index = eventTime.windowIndex
        if (index >= 0 && removedMediaSourcesCount + index < playlist.size) {
            val asset = playlist[removedMediaSourcesCount + index]
            asset.assetState = AssetState.LOADING

            if (asset.lastLoadingCallbackSent == LastLoadingCallbackSent.NONE) {
                asset.lastLoadingCallbackSent = LastLoadingCallbackSent.LOADING
                // With enqueueing off the callback index is null, since load keeps only one
                // creative.
                val callbackIndex = if (enqueueEnabledHint) index + removedMediaSourcesCount else null

                listenerList.forEach { l ->
                    l.onLoading(callbackIndex)
                }
            }
        }
    }

    /**
     * Uses the same window-to-playlist offset as onLoadStarted before handing over to
     * loadCompleted.
     */
    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        loadCompleted(eventTime.windowIndex + removedMediaSourcesCount)
    }

    /**
     * Marks the asset failed, removes its source when the failure belongs to that source, and
     * reports the URI and message to listeners. Here the raw window index is used for both the
     * playlist and mediaSources.
     */
    override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
        val index = eventTime.windowIndex
        if (index >= 0 && index < playlist.size) {
            // Item Asset State --> FAILED
            playlist[index].assetState = AssetState.FAILED

            // Remove failing media source
            if (index < mediaSources.size && mediaSources.getMediaSource(index).mediaItem.mediaId == loadEventInfo.uri.toString()) {
                mediaSources.removeMediaSource(index)
                if (enqueueEnabledHint)
                    removedMediaSourcesCount += 1
            }

            val errorMsg = "ExoPlayer failed to load media: ${loadEventInfo.uri} with ${error.message}"
            listenerList.forEach { l ->
                l.onError(errorMsg)
            }
        }
    }

    /**
     * Only marks the asset canceled; no listener is told.
     */
    override fun onLoadCanceled(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        val index = eventTime.windowIndex
        if (index >= 0 && index < playlist.size)
            playlist[index].assetState = AssetState.CANCELED
    }

    /**
     * index is a playlist position. Sets the asset to COMPLETED and sends onLoadingFinished only
     * after a matching onLoading, so each asset gets it at most once.
     */
    private fun loadCompleted(index: Int) {
        if (index >= 0 && index < playlist.size) {
            // Item Asset State --> COMPLETED
            val asset = playlist[index]
            asset.assetState = AssetState.COMPLETED

            // Inform listeners (loadingFinished)
            if (asset.lastLoadingCallbackSent == LastLoadingCallbackSent.LOADING) {
                asset.lastLoadingCallbackSent = LastLoadingCallbackSent.LOADING_FINISHED
                val callbackIndex = if (enqueueEnabledHint) index else null
                listenerList.forEach { l ->
                    l.onLoadingFinished(callbackIndex)
                }
            }
        }
    }

    /**
     * Called by CacheManager for this listener; a failed cache download marks the whole player
     * FAILED, and the message falls back to the asset URI when the error has none.
     */
    override fun onDownloadFailed(assetUri: String, error: Error) {
        status = AdPlayer.Status.FAILED
        listenerList.forEach { l ->
            l.onError(error.localizedMessage ?: "Download Failed for $assetUri")
        }
    }

    override fun onVolumeChanged(volume: Float) {
        super<com.google.android.exoplayer2.Player.Listener>.onVolumeChanged(volume)
        listenerList.forEach { listener ->
            listener.onVolumeChanged(volume)
        }
    }

    /**
     * Passes the new video size on to listeners together with this player.
     */
    @Deprecated("Deprecated in Java", replaceWith = ReplaceWith("onVideoSizeChanged(VideoSize videoSize)"))
    override fun onVideoSizeChanged(
        videoSize: com.google.android.exoplayer2.video.VideoSize
    ) {
        listenerList.forEach { listener ->
            listener.onVideoSizeChanged(this, videoSize.width, videoSize.height)
        }
    }

    /**
     * Load state of one playlist entry. lastLoadingCallbackSent moves only from NONE to LOADING to
     * LOADING_FINISHED, which keeps onLoading and onLoadingFinished to one call each per asset.
     */
    data class Asset constructor(var urlString: String,
                                 var assetState: AssetState = AssetState.INITIALIZED,
                                 var lastLoadingCallbackSent: LastLoadingCallbackSent = LastLoadingCallbackSent.NONE
    )

    /**
     * Set by the load callbacks: LOADING on start, COMPLETED when loaded or first played, FAILED
     * on a load error, CANCELED on a canceled load.
     */
    enum class AssetState {
        INITIALIZED, LOADING, COMPLETED, FAILED, CANCELED
    }

    /**
     * Records how far the loading callbacks for an asset have got, so none is sent twice.
     */
    enum class LastLoadingCallbackSent {
        NONE, LOADING, LOADING_FINISHED
    }
}
