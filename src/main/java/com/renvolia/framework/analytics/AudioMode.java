package com.renvolia.framework.analytics;

/**
 * How audio is being heard, sent with each stream and podcast event.
 */
public enum AudioMode {
	DEFAULT_MODE
}
