package com.renvolia.framework.player;

import android.content.Context;

/**
 * Receives the player state and errors from a service binder.
 */
public interface AudioServiceListener {

	public void setState(final StreamingApplication.PlayerState state);

	public void setError(final String error);

	public Context getContext();
}
