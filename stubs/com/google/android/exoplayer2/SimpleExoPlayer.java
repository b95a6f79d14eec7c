// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served by any reachable registry): only the members this project calls.
// It decodes and outputs nothing: it walks through the player states, checks that the source can be
// opened, and counts the position up with elapsed real time while playing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SimpleExoPlayer implements Player {

    public static final class Builder {

        private final Context context;
        private final DefaultRenderersFactory renderersFactory;
        private DefaultTrackSelector trackSelector;
        private LoadControl loadControl;
        private BandwidthMeter bandwidthMeter;

        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setBandwidthMeter(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            return this;
        }

        /** The player reports to its listeners on the calling thread's looper, or the main looper if it has none. */
        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(this);
        }
    }

    private final Builder builder;
    private final Handler handler;
    private final List<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<MetadataOutput> metadataOutputs = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();

    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private boolean loading;
    private long positionMs;
    private long playingSinceMs;
    private int loadGeneration;
    private boolean released;
    private PlaybackException playerError;
    private AudioAttributes audioAttributes;
    private boolean handleAudioFocus;
    private float volume = 1f;

    private SimpleExoPlayer(Builder builder) {
        this.builder = builder;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    /** Stored only: the stand-in decodes no metadata. */
    public void addMetadataOutput(MetadataOutput output) {
        metadataOutputs.add(output);
    }

    /** Stored only: AnalyticsListener has no callbacks in this stand-in. */
    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
        this.handleAudioFocus = handleAudioFocus;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** Replaces the source and reports a new one-window timeline; a prepared player starts loading the new source. */
    public void setMediaSource(MediaSource mediaSource) {
        loadGeneration++;
        this.mediaSource = mediaSource;
        positionMs = 0;
        playingSinceMs = SystemClock.elapsedRealtime();
        // The stand-in decodes nothing, so no source has a known duration: every window is live.
        timeline = Timeline.singleWindow(C.TIME_UNSET);
        Timeline reported = timeline;
        notifyListeners(l -> l.onTimelineChanged(reported, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED));
        if (playbackState != STATE_IDLE) {
            startLoading();
        }
    }

    /** From IDLE with a source: BUFFERING now, then READY (or an error and IDLE) once the source was checked. */
    public void prepare() {
        if (!released && mediaSource != null && playbackState == STATE_IDLE) {
            startLoading();
        }
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        int state = playbackState;
        notifyListeners(l -> {
            l.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
            l.onPlayerStateChanged(playWhenReady, state);
        });
        updateIsPlaying();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Cancels any load in progress and goes to IDLE; keeps the source, position and playWhenReady. */
    public void stop() {
        loadGeneration++;
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    /** Stops silently and drops all listeners; the player is unusable afterwards. */
    public void release() {
        loadGeneration++;
        released = true;
        listeners.clear();
        metadataOutputs.clear();
        analyticsListeners.clear();
        handler.removeCallbacksAndMessages(null);
        loading = false;
        playbackState = STATE_IDLE;
        updateIsPlaying();
    }

    public void seekTo(long positionMs) {
        this.positionMs = capToDuration(Math.max(0, positionMs));
        playingSinceMs = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        long elapsed = playing ? SystemClock.elapsedRealtime() - playingSinceMs : 0;
        return capToDuration(positionMs + elapsed);
    }

    /** In ms, or C.TIME_UNSET when unknown (always, in this stand-in). */
    public long getDuration() {
        return timeline.isEmpty() ? C.TIME_UNSET : timeline.getWindow(0, new Timeline.Window()).getDurationMs();
    }

    /** Nothing is buffered ahead: the played share of a known duration, else 0. */
    public int getBufferedPercentage() {
        long duration = getDuration();
        return duration == C.TIME_UNSET || duration <= 0 ? 0 : (int) Math.min(100, getCurrentPosition() * 100 / duration);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** READY with playWhenReady set. */
    public boolean isPlaying() {
        return playing;
    }

    public PlaybackException getPlayerError() {
        return playerError;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public boolean isCurrentWindowDynamic() {
        return !timeline.isEmpty() && timeline.getWindow(0, new Timeline.Window()).isDynamic;
    }

    public boolean isCurrentWindowSeekable() {
        return !timeline.isEmpty() && timeline.getWindow(0, new Timeline.Window()).isSeekable;
    }

    private void startLoading() {
        int generation = ++loadGeneration;
        MediaSource source = mediaSource;
        playerError = null;
        setPlaybackState(STATE_BUFFERING);
        setLoading(true);
        Thread thread = new Thread(() -> {
            Exception failure = null;
            try {
                source.checkReachable();
            } catch (IOException | RuntimeException e) {
                failure = e;
            }
            Exception result = failure;
            handler.post(() -> onLoadFinished(generation, result));
        }, "SimpleExoPlayer-load");
        thread.setDaemon(true);
        thread.start();
    }

    private void onLoadFinished(int generation, Exception failure) {
        if (released || generation != loadGeneration) {
            return;
        }
        setLoading(false);
        if (failure == null) {
            setPlaybackState(STATE_READY);
            return;
        }
        PlaybackException error = new PlaybackException("Source error: " + failure.getMessage(), failure);
        playerError = error;
        setPlaybackState(STATE_IDLE);
        notifyListeners(l -> l.onPlayerError(error));
    }

    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            notifyListeners(l -> l.onLoadingChanged(loading));
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        boolean pwr = playWhenReady;
        notifyListeners(l -> {
            l.onPlaybackStateChanged(state);
            l.onPlayerStateChanged(pwr, state);
        });
        updateIsPlaying();
    }

    private void updateIsPlaying() {
        boolean nowPlaying = playbackState == STATE_READY && playWhenReady;
        if (nowPlaying == playing) {
            return;
        }
        positionMs = getCurrentPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        playing = nowPlaying;
        notifyListeners(l -> l.onIsPlayingChanged(nowPlaying));
    }

    private long capToDuration(long positionMs) {
        long duration = getDuration();
        return duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration);
    }

    /** Runs now when on the player's looper, otherwise posts to it. */
    private void notifyListeners(Consumer<Player.Listener> event) {
        Runnable run = () -> {
            for (Player.Listener listener : listeners) {
                event.accept(listener);
            }
        };
        if (Looper.myLooper() == handler.getLooper()) {
            run.run();
        } else {
            handler.post(run);
        }
    }
}
