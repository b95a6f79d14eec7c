// Stand-in for Play services cast's RemoteMediaClient (not served by any reachable registry): only
// the members this project calls. No receiver: it keeps the media it is given and plays it as a
// state machine (load -> playing or paused, play, pause, stop -> idle/canceled, seek), and reports
// each change to its callbacks' onStatusUpdated on the caller's thread. The position advances with
// SystemClock.elapsedRealtime() while playing; no duration is known, so getStreamDuration() is 0.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long positionSetAt;

    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        boolean autoplay = options == null || options.getAutoplay();
        setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                options == null ? 0 : options.getPlayPosition());
    }

    public void play() {
        if (mediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PLAYING, getApproximateStreamPosition());
        }
    }

    public void pause() {
        if (mediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
        }
    }

    public void stop() {
        if (mediaInfo != null) {
            idleReason = MediaStatus.IDLE_REASON_CANCELED;
            setState(MediaStatus.PLAYER_STATE_IDLE, getApproximateStreamPosition());
        }
    }

    public void seek(long position) {
        if (mediaInfo != null) {
            setState(playerState, position);
        }
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public long getStreamDuration() {
        return 0;
    }

    public long getApproximateStreamPosition() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            return position + (SystemClock.elapsedRealtime() - positionSetAt);
        }
        return position;
    }

    private void setState(int state, long newPosition) {
        playerState = state;
        position = Math.max(0, newPosition);
        positionSetAt = SystemClock.elapsedRealtime();
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }
    }
}
