package com.renvolia.framework.player;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application side of the players: it listens to the service binders, keeps the last state,
 * metadata and error for StreamingServiceMonitor, and passes audio events on to its listeners on
 * the main thread.
 */
public abstract class StreamingApplication extends Application implements StreamingServiceListener, OnDemandServiceListener {

	public enum PlayerState {
		IDLE, BUFFERING, PLAYING, PAUSED, STOPPED, ERROR, NEXT, PROGRESS, METADATA, LOAD_COMPLETED,
		CHROMECAST_HIJACK, MUTE_FOR_CALL, UNMUTE_CALL_END, CLOSE, COMPLETE
	}

	private final List<AudioEventListener> audioEventListeners = new CopyOnWriteArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected volatile PlayerState playerState = PlayerState.IDLE;
	protected volatile String metadata;
	protected volatile String error;

	public String getMetadata() {
		return metadata;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public String getError() {
		return error;
	}

	@Override
	public void setState(final PlayerState state) {
		playerState = state;
		// A new attempt clears the last error, so the monitor reports each failure once.
		if (state == PlayerState.BUFFERING || state == PlayerState.PLAYING) {
			error = null;
		}
	}

	@Override
	public void setError(final String error) {
		this.error = error;
	}

	@Override
	public void setMetadata(final String metadata) {
		this.metadata = metadata;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void setTimeToFillBuffer(final long timeToFillBuffer) {
	}

	@Override
	public void setBufferPercent(int bufferPercent) {
	}

	@Override
	public void setProgressPercent(int progressPercent) {
	}

	@Override
	public void setPlaylistIdx(int idx) {
	}

	public void addAudioEventListener(AudioEventListener listener) {
		if (listener != null && !audioEventListeners.contains(listener)) {
			audioEventListeners.add(listener);
		}
	}

	public void removeAudioEventListener(AudioEventListener listener) {
		audioEventListeners.remove(listener);
	}

	public void fireAudioEvent(final AudioEvent event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (AudioEventListener listener : audioEventListeners) {
					listener.audioEventReceived(event);
				}
			}
		});
	}
}
