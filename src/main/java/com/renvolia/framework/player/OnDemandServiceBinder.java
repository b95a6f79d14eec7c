package com.renvolia.framework.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.notification.AimPlayerNotificationProtocol;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the on-demand binders: the playlist and its index, pause and prepared flags, saved
 * positions (infoManager), audio focus, locks, the notification, the media session and a
 * pre-roll. Subclasses drive a player (MediaPlayer or ExoPlayer).
 */
public abstract class OnDemandServiceBinder extends Binder {

	protected static final int NOTIFICATION_ID = 12345678;
	private static final int SKIP_MS = 30 * 1000;

	protected OnDemandService onDemandService;
	protected Context appContext;
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected AudioManager audioManager;
	protected AimPlayerNotificationProtocol notify;
	public OnDemandInfoManager infoManager;

	public OnDemandServiceListener onDemandServiceListener;
	public List<OnDemandItem> playlist = new ArrayList<>();
	public int playlistIdx = 0;
	protected boolean paused;
	protected boolean prepared;
	protected int seekAtStartPosition = -1;
	protected StreamingApplication.PlayerState currentState = StreamingApplication.PlayerState.IDLE;

	public String preRollUrl;
	public boolean stopStreamDuringPreRoll;
	public PreRollListener preRollListener;

	public int notificationSmallImageId;
	public Bitmap notificationLargeImage;
	public boolean minimalNotifications;
	public boolean remoteControlRefreshEnabled = true;
	protected Bitmap mDummyAlbumArt;

	protected PowerManager.WakeLock wakeLock;
	protected WifiManager.WifiLock wifiLock;

	/**
	 * Headphones pulled out: the on-demand item pauses.
	 */
	protected final BroadcastReceiver noisyAudioStreamReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && !paused) {
				pauseResumeStreaming();
			}
		}
	};

	private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					unMute();
					fireAudioEvent(StreamingApplication.PlayerState.UNMUTE_CALL_END);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					mute();
					fireAudioEvent(StreamingApplication.PlayerState.MUTE_FOR_CALL);
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					if (!paused && isPlaying()) {
						pauseResumeStreaming();
					}
					break;
			}
		}
	};

	public void onCreate(OnDemandService service) {
		onDemandService = service;
		appContext = service.getApplicationContext();
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		infoManager = OnDemandInfoManager.getInstance(appContext);
		infoManager.openDb();
		MainApplication app = MainApplication.getInstance();
		notify = new StreamingServiceNotification(service, app != null ? app.getIntroActivityClass() : service.getClass(),
				service.getString(R.string.app_name));
		notify.setOnDemand(true);
		PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "framework:ondemand");
		WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "framework:ondemand");
	}

	public OnDemandService getOnDemandService() {
		return onDemandService;
	}

	public void setPlaylist(List<OnDemandItem> playlist, int playlistIdx) {
		this.playlist = playlist;
		this.playlistIdx = playlistIdx;
	}

	public OnDemandItem getCurrentItem() {
		return (playlist != null && playlistIdx >= 0 && playlistIdx < playlist.size()) ? playlist.get(playlistIdx) : null;
	}

	/**
	 * Takes audio focus and listens for headphones being pulled out; subclasses then start their
	 * player.
	 */
	public void startStreaming() {
		tryToGetAudioFocus();
		try {
			appContext.registerReceiver(noisyAudioStreamReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	public abstract void pauseResumeStreaming();

	public abstract void stopStreaming();

	public abstract boolean isPlaying();

	public boolean isPaused() {
		return paused;
	}

	public abstract int getDuration();

	public abstract int getPosition();

	/**
	 * Before the item is prepared the position is kept and applied once it is.
	 */
	public void seekTo(int position) {
		if (!prepared) {
			seekAtStartPosition = position;
		}
	}

	public abstract void clean();

	public void mute() {
	}

	public void unMute() {
	}

	/**
	 * The item to play after the current one ends, or -1 at the end of the playlist.
	 */
	protected int getOnDemandNextPlaylistIdx() {
		return (playlist != null && playlistIdx + 1 < playlist.size()) ? playlistIdx + 1 : -1;
	}

	public void next() {
		int idx = getOnDemandNextPlaylistIdx();
		if (idx > -1) {
			stopStreaming();
			playlistIdx = idx;
			fireAudioEvent(StreamingApplication.PlayerState.NEXT);
			startStreaming();
		}
	}

	public void previous() {
		if (playlist != null && playlistIdx > 0) {
			stopStreaming();
			playlistIdx--;
			startStreaming();
		}
	}

	public void forward() {
		if (prepared) seekTo(Math.min(getPosition() + SKIP_MS, getDuration()));
	}

	public void rewind() {
		if (prepared) seekTo(Math.max(getPosition() - SKIP_MS, 0));
	}

	// ---------------------------------------------------------------------------------------------
	// Pre-roll: an advert played before the item
	// ---------------------------------------------------------------------------------------------

	protected void startPreRoll() {
		final String url = preRollUrl;
		preRollUrl = null;
		final MediaPlayer player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				endPreRoll(mp);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				endPreRoll(mp);
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("Pre-roll failed: " + e.getMessage());
			endPreRoll(player);
		}
	}

	/**
	 * When the pre-roll held the item back, the item starts now.
	 */
	private void endPreRoll(MediaPlayer player) {
		player.release();
		if (preRollListener != null) {
			preRollListener.setProgressPercent(100);
		}
		if (stopStreamDuringPreRoll) {
			startStreaming();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Events, notification, media session
	// ---------------------------------------------------------------------------------------------

	protected void fireAudioEvent(StreamingApplication.PlayerState state) {
		fireAudioEvent(state, null);
	}

	protected void fireAudioEvent(StreamingApplication.PlayerState state, Bundle data) {
		MainApplication app = MainApplication.getInstance();
		if (app != null) {
			app.fireAudioEvent(new AudioEvent(this, state, AudioEvent.AudioType.ON_DEMAND, data));
		}
	}

	public void updateNotification() {
		OnDemandItem item = getCurrentItem();
		if (notify != null && item != null && appContext != null) {
			notify.updateNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage,
					appContext.getString(R.string.notification_playing).replace("#STREAM#", String.valueOf(item.title)),
					item.title, item.description, isPlaying(), paused);
		}
	}

	public void hideNotification() {
		if (notify != null) {
			notify.cancel(NOTIFICATION_ID);
		}
	}

	/**
	 * Shows the item on the media session (lock screen, car units).
	 */
	protected void updateRemoteControlClientCompat(String title, String description, Bitmap albumArt) {
		MainApplication app = MainApplication.getInstance();
		if (app == null || !remoteControlRefreshEnabled) return;
		MediaSessionHandler.getInstance(app).setMetadata(new MediaMetadataCompat.Builder()
				.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
				.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, description)
				.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
				.build());
	}

	protected void updateRemoteControlPlayerState(StreamingApplication.PlayerState state) {
		MainApplication app = MainApplication.getInstance();
		if (app == null) return;
		int sessionState = state == StreamingApplication.PlayerState.PLAYING ? PlaybackStateCompat.STATE_PLAYING
				: state == StreamingApplication.PlayerState.PAUSED ? PlaybackStateCompat.STATE_PAUSED
				: PlaybackStateCompat.STATE_STOPPED;
		MediaSessionHandler session = MediaSessionHandler.getInstance(app);
		session.setPlaybackState(new PlaybackStateCompat.Builder()
				.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
						| PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
				.setState(sessionState, getPosition(), 1f).build());
		if (sessionState == PlaybackStateCompat.STATE_PLAYING) {
			session.setActive();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Audio focus and locks
	// ---------------------------------------------------------------------------------------------

	protected void tryToGetAudioFocus() {
		if (audioManager != null) {
			audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	protected void giveUpAudioFocus() {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(audioFocusChangeListener);
		}
	}

	protected void lock(boolean lock) {
		if (wakeLock == null) return;
		if (lock) {
			if (!wakeLock.isHeld()) wakeLock.acquire();
			if (!wifiLock.isHeld()) wifiLock.acquire();
		} else {
			if (wakeLock.isHeld()) wakeLock.release();
			if (wifiLock.isHeld()) wifiLock.release();
		}
	}
}
