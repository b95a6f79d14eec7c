/*
 * Events a player reports: start, metadata as type and value pairs, stop, exceptions, the created
 * AudioTrack and PCM buffer status.
 */
package com.renvolia.framework.player;

import android.media.AudioTrack;

public interface PlayerCallback
{
	
	public void playerStarted();
	
	public void playerMetadata(String type, String value);
	
	public void playerStopped(int perf);

	public void playerException(Throwable t);

	public void playerAudioTrackCreated(AudioTrack at);

	public void playerPCMFeedBuffer(boolean isPlaying, int minByteSize, int AudioTrackBufferSize);	

}
