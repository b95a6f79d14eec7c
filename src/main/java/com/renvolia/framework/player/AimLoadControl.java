package com.renvolia.framework.player;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;

/**
 * The buffering the live player uses.
 */
public class AimLoadControl {

	private static final int MIN_BUFFER_MS = 15000;
	private static final int MAX_BUFFER_MS = 50000;
	private static final int BUFFER_FOR_PLAYBACK_MS = 2500;
	private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

	private static AimLoadControl instance;

	public static synchronized AimLoadControl getInstance() {
		if (instance == null) {
			instance = new AimLoadControl();
		}
		return instance;
	}

	public LoadControl getStreamingLoadControl() {
		return new DefaultLoadControl.Builder()
				.setBufferDurationsMs(MIN_BUFFER_MS, MAX_BUFFER_MS, BUFFER_FOR_PLAYBACK_MS, BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
				.build();
	}
}
