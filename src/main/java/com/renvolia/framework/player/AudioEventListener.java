package com.renvolia.framework.player;

public interface AudioEventListener {

	public void audioEventReceived(AudioEvent event);
}
