/*
 * Plays a live audio stream through one ExoPlayer instance and feeds the inherited streaming
 * service state: URLs, quality flags, listeners, the notification and the metadata queue. Starting
 * a stream picks the low or high quality URL on a worker thread and may hand it to a URL
 * decoration listener; onLiveUrlDecorated then builds an HLS, DASH or progressive source over
 * OkHttp and posts the player setup to the main thread. Player callbacks for state, errors,
 * timeline and metadata become PlayerState events, retries and queued metadata. Each posted player
 * call checks exoPlayer for null again, since clean() can release it between posting and running.
 * Position, duration and window flags are cached in fields by primarySeekBarProgressUpdater, and
 * the getters return those cached values.
 */
package com.renvolia.framework.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;
import com.renvolia.framework.R;
import com.renvolia.framework.model.MetaData;
import com.renvolia.framework.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class StreamingServiceBinderExo extends StreamingServiceBinder implements Player.Listener, MetadataOutput, AnalyticsListener {

    private static final String TAG = "StreamingServiceBdrExo";

    /**
     * Set by stopStreaming and cleared by every state callback and by the retry paths; while it is
     * true, isPlaying() reports false whatever exoPlayerPlaying holds.
     */
    private boolean stopping = false;
    /**
     * Static, so one callback serves every instance; when set, the source it returns is what the
     * player is given in onLiveUrlDecorated.
     */
    public static MediaSourceUpdateCallback mediaSourceUpdateCallback;
    /**
     * Bound to the main looper; every call on exoPlayer in this class is posted through it.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until the constructor's posted runnable has run, and null again once clean() releases
     * it.
     */
    private SimpleExoPlayer exoPlayer;
    private int exoPlayerPlaybackState;
    /**
     * Set to true by startStreaming before any URL is resolved, so the service counts as playing
     * while it is still connecting.
     */
    private boolean exoPlayerPlaying = false;
    /**
     * This field and the window fields below are only refreshed by primarySeekBarProgressUpdater,
     * and only while playing.
     */
    private long exoPlayerPosition = 0;
    private long exoPlayerDuration = 0;
    private boolean exoPlayerWindowDynamic = false;
    private boolean exoPlayerWindowSeekable = false;
    private boolean exoPlayerWindowLargeEnough = false;
    private long exoPlayerStartTimeMs = 0;
    private boolean exoPlayerPaused = false;
    /**
     * Read once per start by onLiveUrlDecorated; it is ignored for progressive (non-HLS, non-DASH)
     * sources.
     */
    private boolean seekToStartOfWindowEnable = false;

    /**
     * The track selector, renderers factory and bandwidth meter are built on the calling thread,
     * but the player is only built later on the main thread, so exoPlayer is still null when the
     * constructor returns.
     */
    public StreamingServiceBinderExo(final StreamingService streamingService) {
        super();
        Log.d(TAG, "StreamingServiceBinderExo ()");

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        final DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(streamingService, videoTrackSelectionFactory);

        // DO EXOPLAYER STUFF ON MAIN (UI) THREAD
        final DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(streamingService);
        // Lets extension renderers be used where they are available.
        defaultRenderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(streamingService).build();

        mainThreadHandler.post(new Runnable() {
            public void run() {
                // The load control comes from the AimLoadControl singleton, so buffering
                // thresholds are set there, not in this class.
                exoPlayer = new SimpleExoPlayer.Builder(streamingService, defaultRenderersFactory)
                        .setTrackSelector(trackSelector)
                        .setLoadControl(AimLoadControl.getInstance().getStreamingLoadControl())
                        .setBandwidthMeter(bandwidthMeter)
                        .build();
                // Passing true lets ExoPlayer handle audio focus itself for media-usage music
                // content.
                exoPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build(), true);
                // This instance gets both player callbacks (state, timeline, errors) and analytics
                // callbacks.
                exoPlayer.addListener(StreamingServiceBinderExo.this);
                exoPlayer.addAnalyticsListener(StreamingServiceBinderExo.this);


                /*  Prints out all of the events that happened during playback*/
                exoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
            }
        });
    }

    /**
     * Static setter that replaces the callback for all instances at once.
     */
    public static void setMediaSourceUpdateCallback(MediaSourceUpdateCallback mediaSourceUpdateCallback) {
        StreamingServiceBinderExo.mediaSourceUpdateCallback = mediaSourceUpdateCallback;
    }

    @Override
    public void setSelectedStream(String streamName, String mediaUrlLowQuality, String mediaUrlHighQuality, String streamMimeType, boolean highQuality) {
        Log.d(TAG, "EXO setSelectedStream (" + streamName + ", " + mediaUrlLowQuality + ")");
        super.setSelectedStream(streamName, mediaUrlLowQuality, mediaUrlHighQuality, streamMimeType, highQuality);
    }

    @Override
    public synchronized void startStreaming() {
        startStreaming(parseShoutcastMetaData);
    }

    @Override
    public synchronized void startStreaming(boolean parseShoutcastMetaData) {
        super.startStreaming(parseShoutcastMetaData);
        Log.d(TAG, "EXO startStreaming (" + parseShoutcastMetaData + ")");
        if (streamer != null || this.appContext == null) {
            return;
        }

        exoPlayerPlaying = true;
        isPaused = false;

        // URL selection runs on a new thread, so the caller's lock on this object is released
        // before getStreamingUrl runs.
        new Thread(() -> {
            String mediaURL;
            // The low quality URL is used only when it is present and highQuality is false. For
            // example, with no low URL and highQuality false, the high quality branch still runs.
            if (mediaUrlLowQuality != null && !highQuality) {
                Log.d(TAG, "EXO Selected low quality stream (" + mediaUrlLowQuality + ")");
                mimeType = mimeTypeLowQuality;
                // HLS URLs are played as given; other URLs go through getStreamingUrl with the
                // current playlistIdx.
                if (Utils.isHLS(mimeType, mediaUrlLowQuality)) {
                    mediaURL = mediaUrlLowQuality;
                } else {
                    mediaURL = getStreamingUrl(mediaUrlLowQuality, playlistIdx, true);
                }
            } else {
                Log.d(TAG, "EXO Selected high quality stream (" + mediaUrlHighQuality + ")");
                mimeType = mimeTypeHighQuality;
                if (Utils.isHLS(mimeType, mediaUrlHighQuality)) {
                    mediaURL = mediaUrlHighQuality;
                } else {
                    mediaURL = getStreamingUrl(mediaUrlHighQuality, playlistIdx, true);
                }
            }
            Log.d(TAG, "EXO mediaURL (" + mediaURL + ")");
            Log.d(TAG, "EXO mimeType: " + mimeType);
            // Without a decoration listener the URL goes straight on; with one, the listener gets
            // this binder and is expected to call onLiveUrlDecorated with the final URL.
            if (urlDecorationListener == null) {
                onLiveUrlDecorated(mediaURL);
            } else {
                urlDecorationListener.decorateLiveUrl(mediaURL, this);
            }
        }).start();
    }

    @Override
    public synchronized void onLiveUrlDecorated(final String decoratedLiveUrl) {
        Log.d(TAG, "EXO onLiveUrlDecorated (" + decoratedLiveUrl + ")");
        if (streamer != null || this.appContext == null) {
            return;
        }

        new Thread(() -> {
            try {
                final String mediaURL = decoratedLiveUrl;
                Log.d(TAG, "EXO mediaURL (" + mediaURL + ")");
                Log.d(TAG, "EXO mimeType: " + mimeType);

                // Local copy so the progressive branch can switch seeking off without changing the
                // stored setting.
                boolean finalSeekToStartOfWindow = seekToStartOfWindowEnable;

                MediaSource mediaSource;
                // newBuilder keeps the shared client's settings and restricts this client to
                // HTTP/1.1.
                List<Protocol> protocols = new ArrayList<Protocol>();
                protocols.add(Protocol.HTTP_1_1);
                OkHttpClient client = okHttpClient.newBuilder()
                        .protocols(protocols)
                        .build();
                // The checks run in order: HLS by MIME type or URL, then DASH by MIME type, and
                // anything else is treated as a progressive stream such as AAC+ or MP3.
                if (Utils.isHLS(mimeType, mediaURL)) {
                    Log.d(TAG, "EXO HLS");
                    OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(client, getUserAgent(), headers);
                    Log.d(TAG, "EXO HLS");


                    // With chunkless preparation off, the HLS source loads media segments to learn
                    // track formats instead of relying only on the playlist.
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                            .setAllowChunklessPreparation(false)
                            .createMediaSource(MediaItem.fromUri(mediaURL));
                } else if (Utils.isDASHMimeType(mimeType)) {
                    mediaSource = new DashMediaSource.Factory(new OkHttpDataSourceFactory(client, getUserAgent(), headers)).createMediaSource(MediaItem.fromUri(mediaURL));
                } else {
                    Log.d(TAG, "EXO Other (AAC+, MP3)");
                    // Setup format of Stream
                    OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(client, getUserAgent(), headers);
                    // Progressive streams are parsed with AimExtractorsFactory rather than the
                    // default extractors.
                    AimExtractorsFactory extractorsFactory = new AimExtractorsFactory();
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(mediaURL));

                    // Seeking to the window start only applies to HLS and DASH windows.
                    finalSeekToStartOfWindow = false;
                }


                Log.d(TAG, "EXO preRollUrl: " + preRollUrl);
                // When a pre-roll URL is set, it is started first; if stopStreamDuringPreRoll is
                // true, the method returns here and the live source is not attached in this call.
                if (preRollUrl != null) {
                    Log.d(TAG, "EXO startPreRoll()");
                    startPreRoll();
                    Log.d(TAG, "EXO stopStreamDuringPreRoll: " + stopStreamDuringPreRoll);
                    if (stopStreamDuringPreRoll) return;
                }


                // DO EXOPLAYER STUFF ON MAIN (UI) THREAD
                boolean finalSeekToStartOfWindow1 = finalSeekToStartOfWindow;
                // Effectively final copies so the main-thread lambda can capture them.
                MediaSource finalMediaSource = mediaSource;
                mainThreadHandler.post(() -> {
                    // clean() may have released the player after this was posted.
                    if (exoPlayer == null) return;

                    // Load-completed events for this source are delivered on the main handler to
                    // mediaSourceEventListener.
                    finalMediaSource.addEventListener(mainThreadHandler, mediaSourceEventListener);
                    exoPlayer.addListener(StreamingServiceBinderExo.this);
                    exoPlayer.setPlayWhenReady(true);

                    if (mediaSourceUpdateCallback != null) {
                        // The callback may wrap or replace the built source; whatever it returns
                        // is what plays.
                        exoPlayer.setMediaSource(mediaSourceUpdateCallback.updateStreamingMediaSource(finalMediaSource, exoPlayer));
                    } else {
                        exoPlayer.setMediaSource(finalMediaSource);
                    }
                    // Seeking to 1 ms before prepare() starts playback at the start of the window
                    // instead of at its default position.
                    if (finalSeekToStartOfWindow1) {
                        exoPlayer.seekTo(1);
                    }
                    exoPlayer.prepare();

                    Log.d(TAG, "EXO finalSeekToStartOfWindow: " + finalSeekToStartOfWindow1);

                    exoPlayerPaused = false;
                });
            } catch (Exception e) {
                // Only failures while building the source land here; they trigger a retry and
                // clear stopping so isPlaying reflects the retry.
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
                retryOnError();
                stopping = false;
            }
        }).start();


        // Uses the same fixed notification id that clean() cancels.
        if (notify != null) {
            notify.createNotification(12345678, notificationSmallImageId, notificationLargeImage, appContext.getString(R.string.notification_connecting), notificationLine1, notificationLine2, (isPlaying()), false);
        }
        if (streamingServiceListener != null) {
            streamingServiceListener.setState(StreamingApplication.PlayerState.BUFFERING);
        }
        fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);
        // Paired with lock(false) in stopStreaming and clean.
        lock(true);

    }

    @Override
    public void stopStreaming() {
        Log.d(TAG, "EXO stopStreaming ()");
        super.stopStreaming();
        // Pending metadata and the scheduled send task are dropped so no titles from the old
        // stream are delivered after stop.
        metaDataList.clear();
        handler.removeCallbacks(sendMetaDataTask);
        isPaused = false;
        exoPlayerPlaying = false;

        // Interrupts the streamer thread and clears it, so the null check in the start paths
        // passes again.
        if (streamer != null) {
            streamer.interrupt();
            streamer = null;
        }
        try {
            if (exoPlayer != null) {
                // The player is stopped, not released, so the same instance can be prepared again
                // on the next start.
                mainThreadHandler.post(() -> {
                    if (exoPlayer == null) return;
                    exoPlayer.stop();
                    remoteControlUpdated = true;
                    refreshRemoteControls();
                    if (!useNewNotificationBehaviour) {
                        hideNotification();
                    }
                });
            }
        } catch (Exception e) {

        }
        // Makes isPlaying() false at once, before the player reports its new state; the next state
        // callback clears it.
        stopping = true;
        if (streamingServiceListener != null) {
            streamingServiceListener.setState(StreamingApplication.PlayerState.STOPPED);
        }
        fireAudioEvent(StreamingApplication.PlayerState.STOPPED);
        // Keeps a later audio-focus gain from restarting the stream the user stopped.
        restartOnGainedAudioFocus = false;
        lock(false);
    }


    @Override
    public boolean isPlaying() {
        if (stopping) return false;

        return exoPlayerPlaying;
    }

    @Override
    public boolean isPlayingOnly() {
        return isPlaying();
    }

    @Override
    public void clean() {
        Log.d(TAG, "clean ()");

        if (notify != null) notify.cancel(12345678);
        notify = null;
        if (streamingService != null) streamingService.stopSelf();
        notificationLargeImage = null;
        audioManager = null;
        appContext = null;

        if (exoPlayer != null) {
            mainThreadHandler.post(() -> {
                if (exoPlayer == null) return;
                if (isPlaying()) {
                    exoPlayer.stop();
                }
                exoPlayer.release();
                exoPlayer = null;
            });
        }

        cancelBufferingTimer();
        lock(false);
    }


    /**
     * Ignores empty timelines; otherwise reads the current window on the main thread and refreshes
     * the cached progress from it.
     */
    @Override
    public void onTimelineChanged(final Timeline timeline, int reason) {
        // LIVE PROGRESS UPDATE
        if (exoPlayer == null || timeline.isEmpty()) {
            return;
        }
        // DO EXOPLAYER STUFF ON MAIN (UI) THREAD
        mainThreadHandler.post(() -> {
            if (exoPlayer == null) return;
            Timeline.Window currentWindow = new Timeline.Window();
            timeline.getWindow(exoPlayer.getCurrentWindowIndex(), currentWindow);
            primarySeekBarProgressUpdater(currentWindow);
        });
    }

    @Override
    public void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextInformationFrame) {
                TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                if (textInformationFrame != null) {
                    String metadataText = "id:" + textInformationFrame.id + ",value:" + textInformationFrame.value;
                    Log.d("MET", "entry: " + textInformationFrame.toString());
                    Log.d("MET", "playerMetadata(" + metadataText + ")");
                    playerMetadata(metadataText);
                }
            } else if (entry instanceof CommentFrame) {
                CommentFrame commentFrame = (CommentFrame) entry;
                if (commentFrame != null) {
                    String metadataText = "id:" + commentFrame.id + ",value:" + commentFrame.text;
                    Log.d("MET", "entry: " + commentFrame.toString());
                    Log.d("MET", "playerMetadata(" + metadataText + ")");
                    playerMetadata(metadataText);
                }
            } else if (entry instanceof UrlLinkFrame) {
                UrlLinkFrame urlLinkFrame = (UrlLinkFrame) entry;
                if (urlLinkFrame != null) {
                    String metadataText = "id:" + urlLinkFrame.id + ",value:" + urlLinkFrame.description + ",url:" + urlLinkFrame.url;
                    Log.d("MET", "entry: " + urlLinkFrame.toString());
                    Log.d("MET", "playerMetadata(" + metadataText + ")");
                    playerMetadata(metadataText);
                }
            } else if (entry instanceof IcyInfo) {
                Log.d("MET", "IcyInfo");
                String rawMetadata;
                // Array-style text of the bytes, kept only if the US-ASCII decode below throws.
                rawMetadata = Arrays.toString(((IcyInfo) entry).rawMetadata);
                try {
                    rawMetadata = new String(((IcyInfo) entry).rawMetadata, StandardCharsets.US_ASCII);
                    Log.d("MET", "rawMetadata: " + rawMetadata);
                } catch (Exception e) {
                    Log.e("MET", "Exception: " + e.getMessage());
                }
                playerMetadata(rawMetadata);
            }
        }

    }

    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "EXO onLoadingChanged (" + isLoading + ")");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "EXO onPlaybackParametersChanged (" + playbackParameters.toString() + ")");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "BUFFER onPlayerStateChanged (" + playWhenReady + ", " + playbackState + ")");
        stopping = false;
        exoPlayerPlaybackState = playbackState;
        switch (playbackState) {
            case Player.STATE_IDLE:
                Log.d(TAG, "EXO STATE_IDLE");
                exoPlayerPlaying = false;
                break;
            case Player.STATE_BUFFERING:
                Log.d(TAG, "EXO STATE_BUFFERING");
                // The buffering start time is recorded on each entry into BUFFERING.
                bufferStartTime = System.currentTimeMillis();
                if (streamingServiceListener != null) {
                    streamingServiceListener.setState(StreamingApplication.PlayerState.BUFFERING);
                }
                fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);
                remoteControlUpdated = true;
                refreshRemoteControls();
                exoPlayerPlaying = true;
                break;
            case Player.STATE_READY:
                Log.d(TAG, "EXO STATE_READY");
                // While the user has paused, READY changes nothing, so no PLAYING event fires
                // during a pause.
                if (!isPaused) {
                    onError = false;

                    // Flushes queued metadata and resets the retry counter once playback is
                    // actually running.
                    sendAllMetaData();
                    retryCount = 0;


                    if (streamingServiceListener != null) {
                        streamingServiceListener.setState(StreamingApplication.PlayerState.PLAYING);
                    }
                    fireAudioEvent(StreamingApplication.PlayerState.PLAYING);
                    try {
                        remoteControlUpdated = true;
                        refreshRemoteControls();
                    } catch (Exception ignore) {
                    }
                    exoPlayerPlaying = true;
                }
                break;
            case Player.STATE_ENDED:
                Log.d(TAG, "EXO STATE_ENDED");
                if (streamingServiceListener != null) {
                    streamingServiceListener.setState(StreamingApplication.PlayerState.STOPPED);
                }
                fireAudioEvent(StreamingApplication.PlayerState.STOPPED);
                remoteControlUpdated = true;
                refreshRemoteControls();
                exoPlayerPlaying = false;
                // For a live stream, ending counts as a failure and goes through the same retry as
                // a player error.
                retryOnError();
                break;
        }
        // Entering BUFFERING starts the buffering timer; any other state cancels it.
        if (playbackState == Player.STATE_BUFFERING) {
            startBufferingTimer();
        } else {
            cancelBufferingTimer();
        }
        // Runs for every state, including IDLE where remoteControlUpdated is not set first.
        refreshRemoteControls();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Log.e(TAG, "EXO onPlayerError ()");
        Log.e(TAG, "EXO ExoPlaybackException: " + error.getMessage());
        if (error.getCause() instanceof BehindLiveWindowException) {
            Log.e(TAG, "EXO BehindLiveWindowException");
        }
        error.printStackTrace();
        Log.e(TAG, "EXO isPaused: " + isPaused);
        if (!isPaused) {
            retryOnError();
            stopping = false;
        }
    }

    /**
     * Queues the text with the current wall-clock time only when a listener exists; without one
     * the text is dropped.
     */
    public void playerMetadata(final String metadataText) {
        Log.d(TAG, "EXO playerMetadata (" + metadataText + ")");
        if (streamingServiceListener != null) {
            metaDataList.add(new MetaData(metadataText, new Date().getTime()));
            // Metadata that arrives while not playing stays in metaDataList with no send
            // scheduled.
            if (isPlayingOnly()) {
                Log.d(TAG, "EXO metadataText: " + metadataText + " (sending in " + getBufferTime() / 1000 + "secs)");
                // getBufferTime() returns 0 here, so sendMetaDataTask is posted with no delay.
                handler.postDelayed(sendMetaDataTask, getBufferTime());
            }
        }
    }

    @Override
    public void unMute() {
        super.unMute();
        if (exoPlayer != null) {
            mainThreadHandler.post(() -> {
                if (exoPlayer == null) return;
                exoPlayer.setVolume(1f);
            });
        }
    }

    @Override
    public void mute() {
        super.mute();
        if (exoPlayer != null) {
            mainThreadHandler.post(() -> {
                if (exoPlayer == null) return;
                exoPlayer.setVolume(0f);
            });
        }
    }

    public void initBuffer(int minMs, int maxMs, long bufferMs, long afterRebufferMs) {

    }

    @Override
    public long getBufferTime() {
        return 0;
    }

    @Override
    public void seekToStartOfWindow(boolean enable) {
        seekToStartOfWindowEnable = enable;
    }

    @Override
    public void rewindToStart() {
        if (exoPlayer == null) {
            return;
        }
        // DO EXOPLAYER STUFF ON MAIN (UI) THREAD
        mainThreadHandler.post(() -> {
            if (exoPlayer == null) return;
            exoPlayer.seekTo(1);
            Timeline timeline = exoPlayer.getCurrentTimeline();
            Timeline.Window currentWindow = new Timeline.Window();
            timeline.getWindow(exoPlayer.getCurrentWindowIndex(), currentWindow);
            primarySeekBarProgressUpdater(currentWindow);
        });
    }

    @Override
    public void rewind() {
        if (exoPlayer == null) {
            return;
        }
        // DO EXOPLAYER STUFF ON MAIN (UI) THREAD
        mainThreadHandler.post(() -> {
            if (exoPlayer == null) return;
            Timeline timeline = exoPlayer.getCurrentTimeline();
            Timeline.Window currentWindow = new Timeline.Window();
            timeline.getWindow(exoPlayer.getCurrentWindowIndex(), currentWindow);
            // getPosition() is the cached value from the last progress update, not a fresh read
            // from the player.
            long reqPos = Math.max(getPosition() - (10 * 1000), 0);
            exoPlayer.seekTo(reqPos);
            primarySeekBarProgressUpdater(currentWindow);
        });
    }

    @Override
    public void forward() {
        if (exoPlayer == null) {
            return;
        }
        // DO EXOPLAYER STUFF ON MAIN (UI) THREAD
        mainThreadHandler.post(() -> {
            if (exoPlayer == null) return;
            Timeline timeline = exoPlayer.getCurrentTimeline();
            Timeline.Window currentWindow = new Timeline.Window();
            timeline.getWindow(exoPlayer.getCurrentWindowIndex(), currentWindow);
            // Steps forward 40 s, capped at the window's default position in ms. For example, at
            // 5000 ms the target is 45000 unless the cap is lower.
            long reqPos = Math.min(getPosition() + ((10 * 4) * 1000), currentWindow.getDefaultPositionMs());
            exoPlayer.seekTo(reqPos);
            primarySeekBarProgressUpdater(currentWindow);
        });
    }

    @Override
    public void forwardToLive() {
        if (exoPlayer == null) {
            return;
        }
        // DO EXOPLAYER STUFF ON MAIN (UI) THREAD
        mainThreadHandler.post(() -> {
            if (exoPlayer == null) return;
            Timeline timeline = exoPlayer.getCurrentTimeline();
            Timeline.Window currentWindow = new Timeline.Window();
            timeline.getWindow(exoPlayer.getCurrentWindowIndex(), currentWindow);
            exoPlayer.seekTo(currentWindow.getDefaultPositionMs());
            primarySeekBarProgressUpdater(currentWindow);
        });
    }

    @Override
    public long getPosition() {
        return exoPlayerPosition;
    }

    @Override
    public long getDuration() {
        return exoPlayerDuration;
    }

    /**
     * Refreshes the cached fields and fires a PROGRESS event with a Bundle. It returns early when
     * not playing or the player is gone, and any exception is only logged.
     */
    private void primarySeekBarProgressUpdater(Timeline.Window currentWindow) {
        try {
            if (!isPlaying() || exoPlayer == null) {
                return;
            }
            exoPlayerPosition = exoPlayer.getCurrentPosition();
            exoPlayerDuration = exoPlayer.getDuration();
            // A window counts as large enough only when it is longer than 600000 ms (10 minutes);
            // a 5-minute window gives false.
            exoPlayerWindowLargeEnough = (currentWindow != null && currentWindow.getDurationMs() > (1000 * 60 * 10));
            exoPlayerWindowDynamic = exoPlayer.isCurrentWindowDynamic();
            // Seekable needs both ExoPlayer's seekable flag and the 10-minute rule, so a short
            // live window is never reported seekable.
            exoPlayerWindowSeekable = (exoPlayer.isCurrentWindowSeekable() && exoPlayerWindowLargeEnough);
            exoPlayerStartTimeMs = currentWindow.windowStartTimeMs;
            exoPlayerPaused = !exoPlayer.getPlayWhenReady();

            long duration = exoPlayer.getDuration();
            // Position as a percentage of the cached duration; for example, 30000 of 120000 ms
            // gives 25.
            int progress = Math.round(((float) exoPlayer.getCurrentPosition() / getDuration()) * 100);
            int bufferedPercent = exoPlayer.getBufferedPercentage();
            Bundle progressData = new Bundle();
            progressData.putInt("bufferedPercent", bufferedPercent);
            progressData.putInt("progressPercent", progress);
            // -1 when there is no window; otherwise the window's presentation start time.
            progressData.putLong("startTimeUTC", currentWindow != null ? currentWindow.presentationStartTimeMs : -1);
            progressData.putInt("progressMs", (int) exoPlayer.getCurrentPosition());
            progressData.putLong("durationMs", duration);
            progressData.putLong("defaultPosUs", currentWindow.defaultPositionUs);
			fireAudioEvent(StreamingApplication.PlayerState.PROGRESS, progressData);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private boolean isDynamic() {
        return exoPlayerWindowDynamic;
    }

    private boolean isSeekable() {
        return exoPlayerWindowSeekable;
    }

    private boolean isCurrentWindowLargeEnough() {
        return exoPlayerWindowLargeEnough;
    }

    @Override
    public long getStartTime() {
        return exoPlayerStartTimeMs;
    }

    @Override
    public void seekTo(final int ms) {
        if (exoPlayer == null) {
            return;
        }
        try {
            // DO EXOPLAYER STUFF ON MAIN (UI) THREAD
            mainThreadHandler.post(() -> {
                if (exoPlayer == null) return;
                exoPlayer.seekTo(ms);
                Timeline timeline = exoPlayer.getCurrentTimeline();
                Timeline.Window currentWindow = new Timeline.Window();
                timeline.getWindow(exoPlayer.getCurrentWindowIndex(), currentWindow);
                primarySeekBarProgressUpdater(currentWindow);
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * True after a pause toggle, or when the last progress update saw play-when-ready off.
     */
    public boolean isStreamingPaused() {
        return exoPlayerPaused;
    }

    @Override
    public void pauseResumeStreaming() {
        Log.d("HLS", "pauseResumeStreaming()");
        super.pauseResumeStreaming();
        if (exoPlayer != null) {
            mainThreadHandler.post(() -> {
                if (exoPlayer == null) return;
                if (!isDynamic()) {
                    stopStreaming();
                } else {
                    Log.d("HLS", "isPaused" + isPaused);
                    if (!isPaused) {
                        isPaused = true;

                        // Pausing gives up audio focus and resuming asks for it again before
                        // playback continues.
                        giveUpAudioFocus();

                        exoPlayer.setPlayWhenReady(false);
                        exoPlayerPaused = true;
                        if (streamingServiceListener != null) {
                            streamingServiceListener.setState(StreamingApplication.PlayerState.PAUSED);
                        }
                        fireAudioEvent(StreamingApplication.PlayerState.PAUSED);
                    } else {
                        isPaused = false;

                        tryToGetAudioFocus();

                        exoPlayer.setPlayWhenReady(true);
                        exoPlayerPaused = false;
                        if (streamingServiceListener != null) {
                            streamingServiceListener.setState(StreamingApplication.PlayerState.PLAYING);
                        }
                        fireAudioEvent(StreamingApplication.PlayerState.PLAYING);
                    }
                    // Remote controls are refreshed only on the pause and resume paths; the stop
                    // path refreshes them inside stopStreaming's own posted task.
                    refreshRemoteControls();
                }
            });
        }
    }


    @Override
    protected AudioEvent.AudioType getCurrentAudioType() {
        return isDynamic() && isSeekable() ? AudioEvent.AudioType.LIVE_SEEKABLE : AudioEvent.AudioType.LIVE;
    }


    /**
     * Message of the player's current error, or null when there is no player or no error.
     */
    public String getPlayerMessageError() {
        return exoPlayer != null && exoPlayer.getPlayerError() != null ? exoPlayer.getPlayerError().getMessage() : null;
    }

    public Exception getPlayerError() {
        return exoPlayer != null ? exoPlayer.getPlayerError() : null;
    }

    // ==========================================================================================================
    // EXOPLAYER EVENT LISTENER
    // ==========================================================================================================
    private MediaSourceEventListener mediaSourceEventListener = new MediaSourceEventListener() {
        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        // Reports each completed load as LOAD_COMPLETED with the URI string and the response
        // headers; any exception is dropped.
        @Override
        public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            try {
                // The headers are copied into a HashMap because Bundle.putSerializable needs a
                // Serializable value.
                HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.putAll(loadEventInfo.responseHeaders);
                Bundle analyticsData = new Bundle();
                analyticsData.putSerializable("uri", loadEventInfo.uri.toString());
                analyticsData.putSerializable("headers", headers);
                fireAudioEvent(StreamingApplication.PlayerState.LOAD_COMPLETED, analyticsData);
            } catch (Exception e) {

            }
        }
    };

    // ==========================================================================================================
    // EXOPLAYER HANDLER
    // ==========================================================================================================
    public class HLSEventHandler extends Handler {
        /**
         * Logs each message after the default Handler handling.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, msg.toString());
        }
    }

    public static void addStreamInterceptor(Interceptor interceptor) {

    }

}
