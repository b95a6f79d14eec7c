/*
 * Polls the application every 175 ms on a daemon thread and turns changes into Observable
 * notifications: a Boolean when the network switches between WiFi/LAN and other, a String for new
 * metadata, a PlayerState on state change, and an Exception on error, which also stops polling.
 * The loop runs only while its thread is updateThread, so stopMonitor ends it.
 */
package com.renvolia.framework.player;

import android.content.Context;

import com.renvolia.framework.utils.Utils;

import java.util.Observable;

public class StreamingServiceMonitor extends Observable implements Runnable {

	private static final int FEED_THREAD_UPDATE_TIME = 175;
	/**
	 * Volatile so the loop sees the null written by stopMonitor from another thread.
	 */
	private volatile Thread updateThread;

	private StreamingApplication app;
	private Context context;
	private String currentMetadata = null;
	private StreamingApplication.PlayerState currentPlayerState = StreamingApplication.PlayerState.IDLE;
	private boolean currentNetworkWifi = true;

	public StreamingServiceMonitor(final StreamingApplication app) {
		this.context = app.getApplicationContext();
		this.app = app;
	}

	public synchronized void startMonitor() {

		// A second start while running does nothing.
		if (updateThread == null) {
			updateThread = new Thread(this);
			updateThread.setDaemon(true);
			updateThread.start();
		}
	}

	public synchronized void stopMonitor() {

		if (updateThread != null) {
			Thread temp = updateThread;
			// Cleared before the interrupt so the loop condition fails even if the interrupt
			// arrives outside the sleep.
			updateThread = null;
			temp.interrupt();
		}
	}

	@Override
	public void run() {

		// Initialize current network state
		currentNetworkWifi = Utils.isNetworkWiFiOrLan(context);
		
		while (Thread.currentThread() == updateThread) {
			// While disconnected the last value is kept, so reconnecting on the same network type
			// sends nothing.
			if (Utils.isNetworkConnected(context)) {
				final boolean wifiOrLan = Utils.isNetworkWiFiOrLan(context);
				if (currentNetworkWifi != wifiOrLan) {
					// Notify observers
					setChanged();
					notifyObservers(wifiOrLan);
				}
				currentNetworkWifi = wifiOrLan;
			}
			final String metadata = app.getMetadata();
			if (metadata != null) {
				// Compared ignoring case: "Song A" after "song a" is not reported.
				if (currentMetadata == null || !metadata.equalsIgnoreCase(currentMetadata)) {
					currentMetadata = metadata;
					// Notify observers
					setChanged();
					notifyObservers(metadata);
				}
			}
			final StreamingApplication.PlayerState playerState = app.getPlayerState();
			if (playerState != currentPlayerState) {
				currentPlayerState = playerState;
				// Notify observers
				setChanged();
				notifyObservers(playerState);
			}
			final String error = app.getError();
			if (error != null) {
				// Stops from within the loop, so observers get the Exception and then STOPPED once
				// the loop exits.
				stopMonitor();
				// Notify observers
				setChanged();
				notifyObservers(new Exception(error));
			}
			try {
				// An interrupt from stopMonitor ends the sleep early; the exception is dropped and
				// the loop condition ends the loop.
				Thread.sleep(FEED_THREAD_UPDATE_TIME);
			} catch (InterruptedException e) {
			}
		}
		// Notify observers
		synchronized (this) {
			// Observers get STOPPED when the loop ends, whatever ended it, unless a newer monitor
			// is already running and reports the state itself.
			if (updateThread == null) {
				currentPlayerState = StreamingApplication.PlayerState.STOPPED;
				setChanged();
				notifyObservers(StreamingApplication.PlayerState.STOPPED);
			}
		}
	}

	public void clearMetadata() {
		// The next non-null metadata is reported again even if its text is unchanged.
		currentMetadata = null;
	}

}
