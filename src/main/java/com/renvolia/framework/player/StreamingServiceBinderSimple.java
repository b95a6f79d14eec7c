/*
 * Runs one stream session on Android's MediaPlayer. startStreaming picks the URL, hands any
 * previous player to a background thread for reset and release, and builds a new player with
 * listeners. A streamer thread then either points the player straight at the URL or, when metadata
 * parsing is on, starts a local StreamProxy, points the player at it and receives metadata strings
 * through update. The listeners then drive the state: prepared starts playback and reports
 * PLAYING, buffering info switches between BUFFERING and PLAYING, and errors and completion call
 * retryOnError. Callbacks compare against the mediaPlayer field, so a replaced player's events are
 * ignored.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;
import android.net.Uri;

import com.renvolia.framework.model.MetaData;
import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * Using MediaPlayer without StreamProxy
 * 
 */
public class StreamingServiceBinderSimple extends StreamingServiceBinder implements Observer {

	protected StreamProxy proxy;

	@Override
	public void startStreaming() {
		// Uses the inherited parseShoutcastMetaData field as the mode.
		startStreaming(parseShoutcastMetaData);
	}

	@Override
	public void startStreaming(final boolean parseShoutcastMetaData) {
		
		// A non-null streamer marks a running session, so a second start is a no-op until
		// stopStreaming clears it.
		if (streamer != null) {
			return;
		}

		// The low-quality URL is used only when it is set and highQuality is false; if it is null,
		// the high-quality URL is used even with highQuality false.
		final String mediaUrl = (mediaUrlLowQuality != null && !highQuality) ? mediaUrlLowQuality : mediaUrlHighQuality;
		this.parseShoutcastMetaData = parseShoutcastMetaData;
		
		// Cleared so that a plain completion of the new player triggers a retry again.
		onError = false;

		// Avoid media player collision
		if (mediaPlayer != null) {
			final MediaPlayer oldMediaPlayer = mediaPlayer;
			// Reset and release run off the calling thread, while the field is nulled at once so
			// the old player's listeners fail their identity check and stay silent.
			new Thread() {
				@Override
				public void run() {
                    try {
                        oldMediaPlayer.reset();
                    } catch (Exception e) {
                        Log.e("Exception: " + e.getMessage());
                    }
                    // Release still runs when reset threw.
                    oldMediaPlayer.release();
				};
			}.start();
			mediaPlayer = null;
		}

		// The same notification id is later updated by the download methods and cancelled in
		// clean.
		notify.createNotification(12345678, notificationSmallImageId, notificationLargeImage,
				appContext.getString(com.renvolia.framework.R.string.notification_connecting), notificationLine1, notificationLine2,
				isPlaying(), false);

		// Must exist before the streamer thread starts, since both download methods call
		// setDataSource on it without a null check.
		mediaPlayer = createMediaPlayer();

		final Runnable downloader = new Runnable() {
			@Override
			public void run() {
				try {
                    if ( parseShoutcastMetaData ) {
        				downloadAudioWithMetaData(getStreamingUrl(mediaUrl, playlistIdx, true));                    	
                    } else {
        				downloadAudio(getStreamingUrl(mediaUrl, playlistIdx, true));                    	
                    }
				} catch (final Exception e) {
					Log.e(e.getClass().getName() + ": " + e.getMessage());
					e.printStackTrace();
					// Any setup failure, including a bad URL, I/O error or NumberFormatException
					// from the proxy path, goes to the retry logic.
					retryOnError();
				}
			}
		};

		// Kept in the field so stopStreaming can interrupt it and so the guard above blocks a
		// second session.
		streamer = new Thread(downloader);
		streamer.start();

		if (streamingServiceListener != null) {
			streamingServiceListener.setState(StreamingApplication.PlayerState.BUFFERING);
		}
		fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);

		// Starting pre-roll request at the same time as the main stream
		if ( preRollUrl != null ) {
			startPreRoll();
		}

		// Cancelled again by onPrepared or by MEDIA_INFO_BUFFERING_END.
		startBufferingTimer();
		// Paired with lock(false) at the end of stopStreaming.
		lock(true);
	}

	@Override
	public void stopStreaming() {
		// Clear metadata list
		metaDataList.clear();
		// Drops any metadata send still queued by update so nothing is sent after stop.
		handler.removeCallbacks(sendMetaDataTask);

		if (streamer != null) {
			streamer.interrupt();
			// Nulling the field lets the next startStreaming pass its guard.
			streamer = null;
		}

		// Stop and detach the metadata proxy, if any, off this thread since stop waits for it
		if ( proxy != null ) {
			final StreamProxy oldProxy = proxy;
			proxy = null;
			// Observers are removed before the stop so update hears nothing more from this proxy.
			oldProxy.deleteObservers();
			new Thread() {
				@Override
				public void run() {
					try {
						oldProxy.stop();
					} catch (IllegalStateException e) {
						Log.e("Exception: " + e.getMessage());
					}
				};
			}.start();
		}

		// Avoid media player collision
		if (mediaPlayer != null) {
			final MediaPlayer oldMediaPlayer = mediaPlayer;
			new Thread() {
				@Override
				public void run() {
					// Same hand-off as in startStreaming: the field is nulled right away, so late
					// callbacks from this player are ignored.
					oldMediaPlayer.reset();
					oldMediaPlayer.release();
				};
			}.start();
			mediaPlayer = null;
		}

        // New notification behaviour: refresh remote controls if enabled
        if ( useNewNotificationBehaviour ) {
            refreshRemoteControls();
        } else {
            // Hide notification otherwise
            hideNotification();
        }

		if (streamingServiceListener != null) {
			streamingServiceListener.setState(StreamingApplication.PlayerState.STOPPED);
		}
		fireAudioEvent(StreamingApplication.PlayerState.STOPPED);

		// Balances lock(true) from startStreaming.
		lock(false);
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer != null) {
			// Reports only the current player, so it is false while preparing or after the player
			// is handed off.
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	@Override
	public boolean isPlayingOnly() {
		// Same as isPlaying here, and it gates the delayed metadata send in update.
		return isPlaying();
	}

	@Override
	public void clean() {
		// Make sure the media player is stopped
		if (mediaPlayer != null) {
			// Only when a player exists; otherwise just the notification and service are shut
			// down.
			stopStreaming();
		}

		// Kill the notification
		if (notify != null) {
			notify.cancel(12345678);
		}

		// Kill the parent service
		if (streamingService != null) {
			streamingService.stopSelf();
		}

	}

	private MediaPlayer createMediaPlayer() {

		final MediaPlayer mp = new MediaPlayer();

		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// Ignores errors from a player that has already been replaced.
				if (mp == mediaPlayer) {
					Log.e("onError [" + what + "] with extra [" + extra + "]");

					// Ignore error code 1
					if (what == 1) {
						Log.e("Ignore Error(1,-110)");
						return true;
					}

					// Other errors
					onError = true;
					retryOnError();
				}

				return false;
			}
		});
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {

				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					// Example: start at 10000 ms and end at 12500 ms adds 2500 ms to bufferTime,
					// which update later uses as the metadata delay.
					bufferStartTime = System.currentTimeMillis();
					if (streamingServiceListener != null) {
						streamingServiceListener.setState(StreamingApplication.PlayerState.BUFFERING);
					}
					fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);
					remoteControlUpdated = true;
					refreshRemoteControls();
					startBufferingTimer();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					bufferTime += System.currentTimeMillis() - bufferStartTime;
					if (streamingServiceListener != null) {
						streamingServiceListener.setState(StreamingApplication.PlayerState.PLAYING);
					}
					fireAudioEvent(StreamingApplication.PlayerState.PLAYING);
					remoteControlUpdated = true;
					refreshRemoteControls();
					cancelBufferingTimer();
				}

				return false;
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp == mediaPlayer) {
					// Replaces rather than adds: the time from prepareAsync to prepared, e.g. 5000
					// to 8200 ms gives 3200 ms.
					bufferTime = new Date().getTime() - bufferStartTime;
					onError = false;
					mediaPlayer.start();
					// Metadata that update queued in metaDataList before playback started is
					// passed on here.
					sendAllMetaData();
					// A successful prepare resets the retry counter.
					retryCount = 0;
					if (streamingServiceListener != null) {
						streamingServiceListener.setState(StreamingApplication.PlayerState.PLAYING);
					}
					fireAudioEvent(StreamingApplication.PlayerState.PLAYING);

                    // Refresh remote controls
                    try {
                        remoteControlUpdated = true;
                        refreshRemoteControls();
                    } catch ( Exception e ) { }

					cancelBufferingTimer();
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == mediaPlayer) {
					// A completion that follows a reported error is skipped; only a stream that
					// ends by itself is restarted.
					if (!onError) {
						Log.e("Trying to restart the stream...");
						retryOnError();
					}
                }
			}
		});

		return mp;
	}

	/**
	 * Runs on the streamer thread; the player comes from startStreaming, and prepareAsync hands
	 * control to onPrepared or onError.
	 */
	public void downloadAudio(final String url) throws IOException, URISyntaxException,
			UnknownHostException {

		// Use the request headers when provided
		try {
			if (headers == null) {
				mediaPlayer.setDataSource(url);
			} else {
				mediaPlayer.setDataSource(appContext, Uri.parse(url), headers);
			}
		} catch (final IllegalStateException e) {
			mediaPlayer.reset();
			if (headers == null) {
				mediaPlayer.setDataSource(url);
			} else {
				mediaPlayer.setDataSource(appContext, Uri.parse(url), headers);
			}
		}

		restart = false;

		mediaPlayer.prepareAsync();
		notify.updateNotification(12345678, notificationSmallImageId,
				notificationLargeImage, appContext.getString(com.renvolia.framework.R.string.notification_buffering),
				notificationLine1, notificationLine2, isPlaying(), false);

		bufferTime = 0;
		// Starting point for the prepare time computed in onPrepared.
		bufferStartTime = new Date().getTime();
	}

	public void downloadAudioWithMetaData(final String url) throws IOException, URISyntaxException,
			UnknownHostException, NumberFormatException {
		
		// A leftover proxy is stopped on this thread before a fresh one is made.
		if ( proxy != null ) {
			proxy.stop();
			proxy.deleteObservers();
			proxy = null;
		}
		
		proxy = new StreamProxy();
		
		// Prerequisites
		proxy.init();
		proxy.setUserAgent(userAgent); 

		// Start the proxy
		proxy.start();

		// Add observer
		proxy.addObserver(this);
	
		// Proxy URL: the player reads the stream through the proxy, which passes on its metadata
		final String proxyUrl = String.format("http://127.0.0.1:%d/%s", proxy.getPort(), url);

        // With minimalNotifications only this first update is skipped; the one after prepareAsync
        // always runs.
        if ( ! minimalNotifications ) {
		    notify.updateNotification(12345678, notificationSmallImageId, notificationLargeImage,
                                  appContext.getString(com.renvolia.framework.R.string.notification_buffering), notificationLine1, notificationLine2,
                                  isPlaying(), false);
        }

		restart = false;

		// Use the request headers when provided
		try {
			if ( headers == null ) {
				mediaPlayer.setDataSource(proxyUrl);
			} else {
				mediaPlayer.setDataSource(appContext, Uri.parse(proxyUrl), headers);
			}
		} catch ( final IllegalStateException e ) {
			mediaPlayer.reset();
			if ( headers == null ) {
				mediaPlayer.setDataSource(proxyUrl);
			} else {
				mediaPlayer.setDataSource(appContext, Uri.parse(proxyUrl), headers);
			}
		}
		
		mediaPlayer.prepareAsync();
		
		notify.updateNotification(12345678, notificationSmallImageId,
				notificationLargeImage, appContext.getString(com.renvolia.framework.R.string.notification_buffering),
				notificationLine1, notificationLine2, isPlaying(), false);

		bufferTime = 0;
		bufferStartTime = new Date().getTime();
	}

	@Override
	public void setStreamParams(final String streamParams) {
		// Only stores the value.
		this.streamParams = streamParams;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		
		// Only the current proxy counts, and only String payloads are used.
		if ( observable == proxy ) {
			if ( data.getClass() == String.class ) {
				// Metadata is recorded only while a listener is attached.
				if ( streamingServiceListener != null ) {
					metaDataList.add(new MetaData((String) data, new Date().getTime()));
					
					// While playing, the send runs bufferTime ms later, e.g. 3200 ms; otherwise
					// the entry waits in the list for onPrepared.
					if ( isPlayingOnly() ) {
						handler.postDelayed(sendMetaDataTask, bufferTime);
					}
				}
			}
		}
	}
}
