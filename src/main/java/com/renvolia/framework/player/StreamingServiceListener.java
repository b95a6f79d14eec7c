/*
 * Adds stream metadata text and buffer fill time callbacks to AudioServiceListener.
 */
package com.renvolia.framework.player;

public interface StreamingServiceListener extends AudioServiceListener {

	public void setMetadata(final String metaData);
	
	public void setTimeToFillBuffer(final long timeToFillBuffer);
    
}
