package com.renvolia.framework.player;

import android.app.Service;

/**
 * Base of the streaming and on-demand services; each binds a binder for the audio library in use.
 */
public abstract class AudioService extends Service {

	public enum AudioLibrary {
		NATIVE, EXO
	}
}
