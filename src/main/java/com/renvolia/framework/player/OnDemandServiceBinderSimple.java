/*
 * Plays an on-demand playlist through one Android MediaPlayer, on top of the playlist,
 * notification, remote-control and listener state kept by the base binder. startStreaming releases
 * any earlier player and builds a new one, and that player's callbacks drive the rest. onPrepared
 * starts playback and the once-a-second progress loop, onInfo switches between buffering and
 * playing, onCompletion moves on to the next playlist index or tears down, and onError releases
 * everything. The public controls and these callbacks share the fields mediaPlayer, prepared,
 * paused and currentState. Wake and Wi-Fi locks are taken when preparation starts and released on
 * stop, on error or when the playlist ends.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;

import com.renvolia.framework.R;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

public class OnDemandServiceBinderSimple extends OnDemandServiceBinder {

	/**
	 * The current player; null before the first start and after stop, error or the end of the
	 * playlist, so most uses check it first.
	 */
	protected MediaPlayer mediaPlayer;

	/**
	 * Last percentage reported by onBufferingUpdate, copied into each progress bundle; it is not
	 * reset when a new item starts.
	 */
	protected int bufferedPercent = 0;

	public OnDemandServiceBinderSimple() {
	}

	@Override
	public void startStreaming() {
		// Does nothing when there is no playlist or the index is out of range, e.g. playlistIdx -1
		// or equal to the playlist size.
		if (playlist != null && playlistIdx >= 0 && playlistIdx < playlist.size()) {

			final OnDemandItem odi = playlist.get(playlistIdx);
			updateRemoteControlClientCompat(odi.title, odi.description, mDummyAlbumArt);

			super.startStreaming();

			paused = false;
			// Frees the previous player's resources before the field is overwritten by the new
			// player.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}

			if (!minimalNotifications && notify != null) {
				notify.createNotification(12345678, notificationSmallImageId, notificationLargeImage,
						appContext.getString(R.string.notification_buffering), odi.title, odi.description,
						isPlaying(), paused);
			}

			mediaPlayer = createMediaPlayer();

			try {

				if (onDemandServiceListener != null) {
					onDemandServiceListener.setState(PlayerState.BUFFERING);
					onDemandServiceListener.setPlaylistIdx(playlistIdx);
					// currentState is updated only when a listener is registered, while
					// fireAudioEvent runs either way.
					currentState = PlayerState.BUFFERING;
				}
				fireAudioEvent(PlayerState.BUFFERING);

				// With a pre-roll URL set, startPreRoll runs first; if stopStreamDuringPreRoll is
				// true the method returns before a data source is set, so the new player stays
				// unprepared and the locks are not taken.
				if (preRollUrl != null) {
					startPreRoll();

					if (stopStreamDuringPreRoll) {
						return;
					}
				}

				// Wi-Fi or LAN picks the high-quality URL, any other network the low-quality one;
				// prepareAsync returns at once and playback begins in onPrepared.
				mediaPlayer.setDataSource(Utils.isNetworkWiFiOrLan(onDemandService) ? odi.hqUrl : odi.lqUrl);
				mediaPlayer.prepareAsync();

				lock(true);
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void pauseResumeStreaming() {
		if (playlist == null) {
			return;
		}
		// The paused flag decides the direction of the toggle; with no player only the
		// notification is refreshed.
		if (playlist.size() > 0 && playlistIdx < playlist.size()) {
			if (mediaPlayer != null) {
				if (!paused) {
					// Audio focus is given up before pausing and requested again before resuming.
					giveUpAudioFocus();
					mediaPlayer.pause();

					if (onDemandServiceListener != null) {
						onDemandServiceListener.setState(PlayerState.PAUSED);
					}
					currentState = PlayerState.PAUSED;
					fireAudioEvent(PlayerState.PAUSED);

					paused = true;

					if (remoteControlRefreshEnabled) {
						updateRemoteControlPlayerState(PlayerState.PAUSED);
					}
				}
				else {
					tryToGetAudioFocus();
					mediaPlayer.start();
					// Restarts the progress loop, which stopped rescheduling itself once the
					// player stopped playing.
					primarySeekBarProgressUpdater();

					if (onDemandServiceListener != null) {
						onDemandServiceListener.setState(PlayerState.PLAYING);
					}
					currentState = PlayerState.PLAYING;
					fireAudioEvent(PlayerState.PLAYING);

					paused = false;

					if (remoteControlRefreshEnabled) {
						updateRemoteControlPlayerState(PlayerState.PLAYING);
					}
				}
			}
			// The notification is rebuilt so that it shows the new paused flag.
			if (!minimalNotifications && notify != null) {
				OnDemandItem odi = playlist.get(playlistIdx);
				notify.createNotification(12345678, notificationSmallImageId, notificationLargeImage,
						appContext.getString(R.string.notification_buffering), odi.title, odi.description,
						isPlaying(), paused);
			}
		}
	}

	@Override
	public void stopStreaming() {
		// Unregistering a receiver that is not registered throws, and the exception is ignored, so
		// stop can run more than once.
		try {
			appContext.unregisterReceiver(noisyAudioStreamReceiver);
		}
		catch (Exception e) {
		}

		giveUpAudioFocus();

		if (remoteControlRefreshEnabled) {
			updateRemoteControlPlayerState(PlayerState.STOPPED);
		}

		lock(false);

		paused = false;
		// With prepared cleared, getDuration and getPosition return 0 from here on.
		prepared = false;

		if (mediaPlayer != null) {
			try {
				if (onDemandServiceListener != null) {
					onDemandServiceListener.setState(PlayerState.STOPPED);
					currentState = PlayerState.STOPPED;
				}
				fireAudioEvent(PlayerState.STOPPED);
				// A playing player is stopped before release; in every branch, including an
				// IllegalStateException, the player is released.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
				else {
					mediaPlayer.release();
				}
			}
			catch (IllegalStateException ile) {
				mediaPlayer.release();
			}
			catch (Exception e) {
			}
			// Nulling the field makes isPlaying false and turns later pause, seek and volume calls
			// into no-ops.
			mediaPlayer = null;
		}
	}

	@Override
	public boolean isPlaying() {
		// True whenever a player exists, including while buffering or paused, not only while audio
		// is heard.
		return (mediaPlayer != null) ? true : false;
	}

	@Override
	public int getDuration() {
		if (prepared && mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		else {
			return 0;
		}
	}

	@Override
	public int getPosition() {
		if (prepared && mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		else {
			return 0;
		}
	}

	@Override
	public void seekTo(int position) {
		// The position goes to the base implementation as well as to the player, if there is one.
		super.seekTo(position);
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(position);
		}
	}

	@Override
	public void clean() {
		// Stops playback, removes the notification and stops the service, ending this binder's
		// session.
		stopStreaming();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		lock(false);
		if (notify != null) {
			notify.cancel(12345678);
		}
		if (onDemandService != null) {
			onDemandService.stopSelf();
		}
	}

	@Override
	protected void lock(boolean lock) {
		// A call with lock false releases any held lock; lock(true) acquires a lock not yet held and
		// keeps one already held.
		if (lock && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		else if (!lock) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		// The Wi-Fi lock follows the same rule as the wake lock.
		if (lock && !wifiLock.isHeld()) {
			wifiLock.acquire();
		}
		else if (!lock) {
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
	}

	/**
	 * Builds a player with every callback wired to this binder; the callbacks read and write the
	 * shared fields, so they act on the binder's state at the time they fire.
	 */
	protected MediaPlayer createMediaPlayer() {

		final MediaPlayer mp = new MediaPlayer();

		mp.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(final MediaPlayer mp, int what, int extra) {
				// Tears down fully: releases the failing player, clears the field, drops the locks
				// and reports ERROR followed by STOPPED.
				Log.e("onError [" + what + "] with extra [" + extra + "]");
				prepared = false;
				if (notify != null) {
					notify.cancel(12345678);
				}
				mp.release();
				mediaPlayer = null;
				lock(false);

				if (onDemandServiceListener != null) {
					onDemandServiceListener.setError("");
					onDemandServiceListener.setState(PlayerState.ERROR);
					onDemandServiceListener.setState(PlayerState.STOPPED);
					currentState = PlayerState.STOPPED;
				}
				fireAudioEvent(PlayerState.ERROR);
				fireAudioEvent(PlayerState.STOPPED);

				return false;
			}

		});

		mp.setOnInfoListener(new OnInfoListener() {

			@Override
			public boolean onInfo(final MediaPlayer mp, int what, int extra) {
				// Buffering start and end during playback map to BUFFERING and PLAYING; other info
				// codes are ignored.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					if (onDemandServiceListener != null) {
						onDemandServiceListener.setState(PlayerState.BUFFERING);
						currentState = PlayerState.BUFFERING;
					}
					fireAudioEvent(PlayerState.BUFFERING);
				}
				else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					if (onDemandServiceListener != null) {
						onDemandServiceListener.setState(PlayerState.PLAYING);
						currentState = PlayerState.PLAYING;
					}
					fireAudioEvent(PlayerState.PLAYING);
				}
				return false;
			}

		});

		mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(final MediaPlayer mp, int percent) {
				if (onDemandServiceListener != null) {
					onDemandServiceListener.setBufferPercent(percent);
				}
				// Kept for the progress bundle; e.g. 40 means 40% of the media is buffered.
				bufferedPercent = percent;
			}

		});

		mp.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(final MediaPlayer mp) {
				// Setting prepared lets getDuration and getPosition return real values.
				prepared = true;
				mp.start();

				// -1 means no pending start position; a set position is applied once, after start,
				// and then cleared.
				if (seekAtStartPosition != -1) {
					mp.seekTo(seekAtStartPosition);
					seekAtStartPosition = -1;
				}

				if (onDemandServiceListener != null) {
					onDemandServiceListener.setState(PlayerState.PLAYING);
					currentState = PlayerState.PLAYING;
				}
				fireAudioEvent(PlayerState.PLAYING);

				primarySeekBarProgressUpdater();

				if (notify != null && playlist != null && playlistIdx < playlist.size()) {
					final OnDemandItem odi = playlist.get(playlistIdx);
					if (odi != null) {
						// In minimal mode startStreaming created no notification, so one is
						// created here; otherwise the buffering notification is updated.
						if (minimalNotifications) {
							notify.createNotification(
									12345678,
									notificationSmallImageId,
									notificationLargeImage,
									appContext.getString(R.string.notification_playing).replace("#STREAM#",
											odi.title), odi.title, odi.description, isPlaying(), paused);
						}
						else {
							notify.updateNotification(
									12345678,
									notificationSmallImageId,
									notificationLargeImage,
									appContext.getString(R.string.notification_playing).replace("#STREAM#",
											odi.title), odi.title, odi.description, isPlaying(), paused);
						}
					}
				}
			}

		});

		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(final MediaPlayer mp) {
				prepared = false;
				// A negative index means the playlist is finished; otherwise the next item is
				// streamed, and startStreaming releases this player.
				int idx = getOnDemandNextPlaylistIdx();
				if (idx > -1) {
					playlistIdx = idx;
					fireAudioEvent(PlayerState.NEXT);
					fireAudioEvent(PlayerState.STOPPED);
					startStreaming();
				}
				else {

					if (notify != null) {
						notify.cancel(12345678);
					}
					if (onDemandServiceListener != null) {
						onDemandServiceListener.setState(PlayerState.STOPPED);
						currentState = PlayerState.STOPPED;
					}
					fireAudioEvent(PlayerState.STOPPED);

					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					lock(false);

					giveUpAudioFocus();
				}
			}

		});

		return mp;
	}

	/**
	 * Reports progress and reschedules itself every second through handler while the player is
	 * playing; once it is paused, stopped or released the chain ends until something calls it
	 * again.
	 */
	private void primarySeekBarProgressUpdater() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying() && playlist != null && playlist.size() > 0) {
				int duration = mediaPlayer.getDuration();
				// Progress percent is position over duration: 30000 ms of 120000 ms gives 0.25,
				// stored as 25.
				float withProgress = (float) mediaPlayer.getCurrentPosition() / duration;
				int progress = (int) (withProgress * 100);
				Bundle bundle = new Bundle();
				bundle.putInt("bufferedPercent", bufferedPercent);
				bundle.putInt("progressPercent", progress);
				bundle.putInt("progressMs", mediaPlayer.getCurrentPosition());
				bundle.putInt("durationMs", duration);
				fireAudioEvent(PlayerState.PROGRESS, bundle);
				if (onDemandServiceListener != null) {
					onDemandServiceListener.setProgressPercent(progress);
				}

				Runnable mUpdateTimeTask = new Runnable() {

					public void run() {
						primarySeekBarProgressUpdater();
					}
				};

				handler.postDelayed(mUpdateTimeTask, 1 * 1000);

				// The info manager keys each item by its id, or by its high-quality URL when the
				// id is null.
				if (infoManager != null) {
					OnDemandItem odi = playlist.get(playlistIdx);
					infoManager.updateOnDemandInfo(odi.id != null ? odi.id : odi.hqUrl,
							mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
				}
			}
		}
		catch (Exception e) {
			// An exception raised before postDelayed ends the loop; it is only logged.
			Log.e("Exception: " + e.getMessage());
		}
	}
	
	@Override
	public void unMute() {
		if (mediaPlayer != null) {
			// Full volume on both channels; mute sets both to 0, and neither changes the paused
			// state.
			mediaPlayer.setVolume(1.0f, 1.0f);
		}
	}

	@Override
	public void mute() {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(0, 0);
		}
	}

}
