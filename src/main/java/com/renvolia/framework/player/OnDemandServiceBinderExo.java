package com.renvolia.framework.player;

import android.os.Bundle;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.renvolia.framework.R;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.util.Map;

/**
 * On-demand playback backed by ExoPlayer: one player for the binder's life, fed each playlist
 * item in turn. Player calls run on the main thread, where the player was built.
 */
public class OnDemandServiceBinderExo extends OnDemandServiceBinder implements Player.Listener {

	private final SimpleExoPlayer exoPlayer;

	public OnDemandServiceBinderExo(final OnDemandService onDemandService) {
		exoPlayer = new SimpleExoPlayer.Builder(onDemandService, new DefaultRenderersFactory(onDemandService)).build();
		exoPlayer.addListener(this);
	}

	@Override
	public void startStreaming() {
		final OnDemandItem odi = getCurrentItem();
		if (odi == null) {
			return;
		}
		updateRemoteControlClientCompat(odi.title, odi.description, mDummyAlbumArt);
		super.startStreaming();
		paused = false;
		prepared = false;
		currentState = PlayerState.BUFFERING;
		if (onDemandServiceListener != null) {
			onDemandServiceListener.setState(PlayerState.BUFFERING);
			onDemandServiceListener.setPlaylistIdx(playlistIdx);
		}
		fireAudioEvent(PlayerState.BUFFERING);
		if (!minimalNotifications && notify != null) {
			notify.createNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage,
					appContext.getString(R.string.notification_buffering), odi.title, odi.description, isPlaying(), paused);
		}

		if (preRollUrl != null) {
			startPreRoll();
			if (stopStreamDuringPreRoll) {
				return;
			}
		}

		String url = Utils.isNetworkWiFiOrLan(onDemandService) ? odi.hqUrl : odi.lqUrl;
		OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(Feed.getOkHttpClient(),
				System.getProperty("http.agent"), (Map<String, String>) null);
		exoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, new AimExtractorsFactory())
				.createMediaSource(MediaItem.fromUri(url)));
		exoPlayer.setPlayWhenReady(true);
		exoPlayer.prepare();
		lock(true);
	}

	@Override
	public void pauseResumeStreaming() {
		if (getCurrentItem() == null || !prepared) {
			return;
		}
		if (!paused) {
			giveUpAudioFocus();
			exoPlayer.setPlayWhenReady(false);
			paused = true;
			reportState(PlayerState.PAUSED);
		} else {
			tryToGetAudioFocus();
			exoPlayer.setPlayWhenReady(true);
			paused = false;
			reportState(PlayerState.PLAYING);
			progressUpdater.run();
		}
		updateNotification();
	}

	@Override
	public void stopStreaming() {
		try {
			appContext.unregisterReceiver(noisyAudioStreamReceiver);
		} catch (Exception e) {
		}
		giveUpAudioFocus();
		handler.removeCallbacks(progressUpdater);
		lock(false);
		boolean wasActive = exoPlayer.getPlaybackState() != Player.STATE_IDLE;
		exoPlayer.stop();
		paused = false;
		prepared = false;
		if (wasActive) {
			reportState(PlayerState.STOPPED);
		}
	}

	@Override
	public boolean isPlaying() {
		return exoPlayer.getPlaybackState() == Player.STATE_BUFFERING || exoPlayer.getPlaybackState() == Player.STATE_READY;
	}

	@Override
	public int getDuration() {
		return prepared ? (int) exoPlayer.getDuration() : 0;
	}

	@Override
	public int getPosition() {
		return prepared ? (int) exoPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int position) {
		super.seekTo(position);
		if (prepared) {
			exoPlayer.seekTo(position);
		}
	}

	@Override
	public void clean() {
		stopStreaming();
		exoPlayer.release();
		if (notify != null) {
			notify.cancel(NOTIFICATION_ID);
		}
		if (onDemandService != null) {
			onDemandService.stopSelf();
		}
	}

	@Override
	public void mute() {
		exoPlayer.setVolume(0f);
	}

	@Override
	public void unMute() {
		exoPlayer.setVolume(1f);
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		if (playbackState == Player.STATE_READY && !prepared) {
			prepared = true;
			if (seekAtStartPosition != -1) {
				exoPlayer.seekTo(seekAtStartPosition);
				seekAtStartPosition = -1;
			}
			reportState(PlayerState.PLAYING);
			progressUpdater.run();
			updateNotification();
		} else if (playbackState == Player.STATE_ENDED) {
			prepared = false;
			handler.removeCallbacks(progressUpdater);
			int idx = getOnDemandNextPlaylistIdx();
			if (idx > -1) {
				playlistIdx = idx;
				fireAudioEvent(PlayerState.NEXT);
				fireAudioEvent(PlayerState.STOPPED);
				startStreaming();
			} else {
				hideNotification();
				reportState(PlayerState.STOPPED);
				giveUpAudioFocus();
				lock(false);
			}
		}
	}

	@Override
	public void onPlayerError(PlaybackException error) {
		Log.e("onPlayerError: " + error.getMessage());
		prepared = false;
		handler.removeCallbacks(progressUpdater);
		hideNotification();
		lock(false);
		if (onDemandServiceListener != null) {
			onDemandServiceListener.setError(String.valueOf(error.getMessage()));
		}
		reportState(PlayerState.ERROR);
		reportState(PlayerState.STOPPED);
	}

	private void reportState(PlayerState state) {
		currentState = state;
		if (onDemandServiceListener != null) {
			onDemandServiceListener.setState(state);
		}
		fireAudioEvent(state);
		if (remoteControlRefreshEnabled) {
			updateRemoteControlPlayerState(state);
		}
	}

	/**
	 * Publishes progress and saves the position every second while the item plays.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(this);
			OnDemandItem odi = getCurrentItem();
			if (!prepared || paused || odi == null) {
				return;
			}
			int position = getPosition();
			int duration = getDuration();
			int progress = duration > 0 ? (int) ((long) position * 100 / duration) : 0;
			Bundle bundle = new Bundle();
			bundle.putInt("bufferedPercent", exoPlayer.getBufferedPercentage());
			bundle.putInt("progressPercent", progress);
			bundle.putInt("progressMs", position);
			bundle.putInt("durationMs", duration);
			fireAudioEvent(PlayerState.PROGRESS, bundle);
			if (onDemandServiceListener != null) {
				onDemandServiceListener.setProgressPercent(progress);
			}
			if (infoManager != null) {
				infoManager.updateOnDemandInfo(odi.id != null ? odi.id : odi.hqUrl, position, duration);
			}
			handler.postDelayed(this, 1000);
		}
	};
}
