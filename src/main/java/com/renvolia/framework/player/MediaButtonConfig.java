package com.renvolia.framework.player;

import java.util.List;

/**
 * The buttons a player notification shows, and which of them appear in its compact view.
 */
public class MediaButtonConfig {

	private final List<MediaButtonItem> buttons;
	private final int[] compactViewButtonIndexes;

	public MediaButtonConfig(List<MediaButtonItem> buttons, int... compactViewButtonIndexes) {
		this.buttons = buttons;
		this.compactViewButtonIndexes = compactViewButtonIndexes;
	}

	public List<MediaButtonItem> getButtons() {
		return buttons;
	}

	public int[] getCompactViewButtonIndexes() {
		return compactViewButtonIndexes;
	}
}
