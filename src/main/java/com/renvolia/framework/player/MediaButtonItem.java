package com.renvolia.framework.player;

/**
 * One notification button: the service action it sends (".action.X"), its icon and its label.
 */
public class MediaButtonItem {

	private final String action;
	private final int imageResourceId;
	private final String name;

	public MediaButtonItem(String action, int imageResourceId, String name) {
		this.action = action;
		this.imageResourceId = imageResourceId;
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public String getName() {
		return name;
	}
}
