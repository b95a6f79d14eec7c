package com.renvolia.framework.player;

import android.os.Bundle;

/**
 * A player state change, with the kind of audio it concerns and optional data (progress, headers).
 */
public class AudioEvent {

	public enum AudioType {
		LIVE, LIVE_SEEKABLE, ON_DEMAND
	}

	public final Object source;
	public final StreamingApplication.PlayerState state;
	public final AudioType type;
	public final Bundle data;

	public AudioEvent(StreamingApplication.PlayerState state) {
		this(null, state, null, null);
	}

	public AudioEvent(StreamingApplication.PlayerState state, Bundle data) {
		this(null, state, null, data);
	}

	public AudioEvent(Object source, StreamingApplication.PlayerState state, AudioType type, Bundle data) {
		this.source = source;
		this.state = state;
		this.type = type;
		this.data = data;
	}
}
