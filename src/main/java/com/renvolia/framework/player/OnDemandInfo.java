package com.renvolia.framework.player;

/**
 * Saved progress of one on-demand item: last and furthest positions and its duration, in ms.
 */
public class OnDemandInfo {

	public String id;
	public int position;
	public int duration;
	public int furthestPosition;
}
