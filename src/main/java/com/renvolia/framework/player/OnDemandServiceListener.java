package com.renvolia.framework.player;

/**
 * Receives on-demand player state, including buffering and progress percentages and the current
 * playlist index.
 */
public interface OnDemandServiceListener extends AudioServiceListener
{

	/**
	 * Set the metadata of the stream.
	 * 
	 * @param metadata
	 *            metadata of the stream (as available)
	 */
	public void setMetadata(String metadata);

	/**
	 * Called when buffer percentage amount has updated.
	 * 
	 * @param bufferPercent
	 *            0 (min) to 100 (max)
	 */
	public void setBufferPercent(int bufferPercent);

	/**
	 * Called when progress percentage amount has updated.
	 * 
	 * @param progressPercent
	 *            0 (min) to 100 (max)
	 */
	public void setProgressPercent(int progressPercent);

	/**
	 * Set idx of playlist.
	 * 
	 * @param idx
	 *            idx of item to play.
	 */
	public void setPlaylistIdx(int idx);

}
