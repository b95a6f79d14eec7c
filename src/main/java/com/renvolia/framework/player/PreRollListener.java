package com.renvolia.framework.player;

/**
 * Receives progress of the pre-roll played before the main item.
 */
public interface PreRollListener
{
	/**
	 * Called when progress percentage amount has updated.
	 * 
	 * @param progressPercent
	 *            0 (min) to 100 (max)
	 */
	public void setProgressPercent(int progressPercent);

}
