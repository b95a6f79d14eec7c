package com.renvolia.framework.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;

import com.renvolia.framework.R;
import com.renvolia.framework.chromecast.GetStreamingUrl;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.MetaData;
import com.renvolia.framework.notification.AimPlayerNotificationProtocol;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.MediaSessionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Base of the live stream binders: the selected stream, playlist resolution, metadata delayed to
 * match the audio, retries, the buffering timeout, audio focus, locks, the notification and the
 * media session. Subclasses drive a player (MediaPlayer or ExoPlayer).
 */
public abstract class StreamingServiceBinder extends Binder implements UrlDecoratedListener {

	protected static final int NOTIFICATION_ID = 12345678;
	private static final int MAX_RETRIES = 5;
	private static final long RETRY_DELAY_MS = 2000;
	private static final long BUFFERING_TIMEOUT_MS = 30000;

	protected StreamingService streamingService;
	protected Context appContext;
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected AudioManager audioManager;
	protected AimPlayerNotificationProtocol notify;
	protected Thread streamer;
	protected MediaPlayer mediaPlayer;

	public StreamingServiceListener streamingServiceListener;
	public UrlDecorationListener urlDecorationListener;
	public PreRollListener preRollListener;
	public OkHttpClient okHttpClient = new OkHttpClient();
	public HashMap<String, String> headers;
	public String userAgent;
	protected String streamParams;

	protected String streamName;
	protected String mediaUrlLowQuality;
	protected String mediaUrlHighQuality;
	protected String mimeType;
	protected String mimeTypeLowQuality;
	protected String mimeTypeHighQuality;
	protected boolean highQuality = true;
	protected boolean parseShoutcastMetaData;
	protected int playlistIdx = 0;

	public String preRollUrl;
	public boolean stopStreamDuringPreRoll;
	private MediaPlayer preRollPlayer;

	public int notificationSmallImageId;
	public Bitmap notificationLargeImage;
	public String notificationLine1;
	public String notificationLine2;
	public boolean useNewNotificationBehaviour;
	public boolean minimalNotifications;

	protected boolean isPaused;
	protected boolean onError;
	protected boolean restart;
	protected int retryCount = 0;
	protected boolean remoteControlUpdated;
	protected boolean restartOnGainedAudioFocus;
	protected long bufferStartTime;
	protected long bufferTime;

	protected final List<MetaData> metaDataList = Collections.synchronizedList(new ArrayList<MetaData>());

	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;

	/**
	 * Hands the oldest queued metadata to the listener; each queued item has its own delayed run.
	 */
	protected final Runnable sendMetaDataTask = new Runnable() {
		@Override
		public void run() {
			if (!metaDataList.isEmpty()) {
				sendMetaData(metaDataList.remove(0).metadata);
			}
		}
	};

	private final Runnable bufferingTimeoutTask = new Runnable() {
		@Override
		public void run() {
			Log.e("Buffering for " + BUFFERING_TIMEOUT_MS + " ms, restarting the stream");
			retryOnError();
		}
	};

	private final Runnable restartTask = new Runnable() {
		@Override
		public void run() {
			restart = true;
			startStreaming(parseShoutcastMetaData);
		}
	};

	private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					unMute();
					fireAudioEvent(StreamingApplication.PlayerState.UNMUTE_CALL_END);
					if (restartOnGainedAudioFocus && !isPlaying()) {
						startStreaming(parseShoutcastMetaData);
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					mute();
					fireAudioEvent(StreamingApplication.PlayerState.MUTE_FOR_CALL);
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					restartOnGainedAudioFocus = false;
					stopStreaming();
					break;
			}
		}
	};

	public void onCreate(StreamingService service) {
		streamingService = service;
		appContext = service.getApplicationContext();
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		MainApplication app = MainApplication.getInstance();
		if (app != null) {
			okHttpClient = app.buildClient();
		}
		notify = new StreamingServiceNotification(service, app != null ? app.getIntroActivityClass() : service.getClass(),
				service.getString(R.string.app_name), useNewNotificationBehaviour);
		PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "framework:streaming");
		WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "framework:streaming");
	}

	public StreamingService getStreamingService() {
		return streamingService;
	}

	public void setSelectedStream(String streamName, String mediaUrlLowQuality, String mediaUrlHighQuality, String streamMimeType, boolean highQuality) {
		this.streamName = streamName;
		this.mediaUrlLowQuality = mediaUrlLowQuality;
		this.mediaUrlHighQuality = mediaUrlHighQuality;
		this.mimeTypeLowQuality = streamMimeType;
		this.mimeTypeHighQuality = streamMimeType;
		this.mimeType = streamMimeType;
		this.highQuality = highQuality;
		this.playlistIdx = 0;
		this.notificationLine1 = streamName;
	}

	public void setStreamParams(final String streamParams) {
		this.streamParams = streamParams;
	}

	public void startStreaming() {
		startStreaming(parseShoutcastMetaData);
	}

	public void startStreaming(boolean parseShoutcastMetaData) {
		this.parseShoutcastMetaData = parseShoutcastMetaData;
		restartOnGainedAudioFocus = true;
		tryToGetAudioFocus();
	}

	public void stopStreaming() {
		handler.removeCallbacks(restartTask);
		stopPreRoll();
		cancelBufferingTimer();
		giveUpAudioFocus();
	}

	public void pauseResumeStreaming() {
	}

	public abstract boolean isPlaying();

	public abstract boolean isPlayingOnly();

	public abstract void clean();

	public void close() {
		stopStreaming();
		hideNotification();
		fireAudioEvent(StreamingApplication.PlayerState.CLOSE);
	}

	public void nextStation() {
		MainApplication app = MainApplication.getInstance();
		if (app != null) app.nextStation();
	}

	public void previousStation() {
		MainApplication app = MainApplication.getInstance();
		if (app != null) app.previousStation();
	}

	// ---------------------------------------------------------------------------------------------
	// Seeking (only a seekable live window supports it)
	// ---------------------------------------------------------------------------------------------

	public void seekToStartOfWindow(boolean enable) {
	}

	public void rewindToStart() {
	}

	public void rewind() {
	}

	public void forward() {
	}

	public void forwardToLive() {
	}

	public void seekTo(final int ms) {
	}

	public long getPosition() {
		return 0;
	}

	public long getDuration() {
		return 0;
	}

	public long getStartTime() {
		return 0;
	}

	public long getBufferTime() {
		return bufferTime;
	}

	public void mute() {
	}

	public void unMute() {
	}

	protected AudioEvent.AudioType getCurrentAudioType() {
		return AudioEvent.AudioType.LIVE;
	}

	protected String getUserAgent() {
		return userAgent != null ? userAgent : System.getProperty("http.agent");
	}

	// ---------------------------------------------------------------------------------------------
	// Stream URL
	// ---------------------------------------------------------------------------------------------

	/**
	 * Resolves a .pls or .m3u playlist to its stream at the given index (counting round, so each
	 * retry moves on to the next one); any other URL is returned as it is.
	 */
	protected String getStreamingUrl(String url, int playlistIdx, boolean resolvePlaylist) {
		if (url == null || !resolvePlaylist) {
			return url;
		}
		List<String> urls = new GetStreamingUrl(appContext).getStreamingUrl(url);
		return urls.isEmpty() ? url : urls.get(playlistIdx % urls.size());
	}

	@Override
	public void onOnDemandUrlDecorated(final String url) {
	}

	@Override
	public void onLiveUrlDecorated(final String url) {
	}

	// ---------------------------------------------------------------------------------------------
	// Errors and buffering
	// ---------------------------------------------------------------------------------------------

	/**
	 * Restarts the stream after a short delay, moving on to the next playlist entry; after
	 * MAX_RETRIES failures in a row it stops and reports the error.
	 */
	protected void retryOnError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				cancelBufferingTimer();
				if (retryCount < MAX_RETRIES) {
					retryCount++;
					playlistIdx++;
					Log.e("Stream error, retry " + retryCount + " of " + MAX_RETRIES);
					stopStreaming();
					if (notify != null && appContext != null) {
						notify.updateNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage,
								appContext.getString(R.string.notification_restarting), notificationLine1, notificationLine2, false, false);
					}
					handler.postDelayed(restartTask, RETRY_DELAY_MS);
				} else {
					retryCount = 0;
					stopStreaming();
					String error = appContext != null ? appContext.getString(R.string.notification_failed) : "failed";
					if (notify != null) {
						notify.updateNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage,
								error, notificationLine1, notificationLine2, false, false, false);
					}
					if (streamingServiceListener != null) {
						streamingServiceListener.setError(error);
						streamingServiceListener.setState(StreamingApplication.PlayerState.ERROR);
					}
					fireAudioEvent(StreamingApplication.PlayerState.ERROR);
				}
			}
		});
	}

	protected void startBufferingTimer() {
		handler.removeCallbacks(bufferingTimeoutTask);
		handler.postDelayed(bufferingTimeoutTask, BUFFERING_TIMEOUT_MS);
	}

	protected void cancelBufferingTimer() {
		handler.removeCallbacks(bufferingTimeoutTask);
	}

	// ---------------------------------------------------------------------------------------------
	// Metadata
	// ---------------------------------------------------------------------------------------------

	protected void sendAllMetaData() {
		handler.removeCallbacks(sendMetaDataTask);
		while (!metaDataList.isEmpty()) {
			sendMetaData(metaDataList.remove(0).metadata);
		}
	}

	private void sendMetaData(String metadata) {
		if (streamingServiceListener != null) {
			streamingServiceListener.setMetadata(metadata);
		}
		Bundle data = new Bundle();
		data.putString("metadata", metadata);
		fireAudioEvent(StreamingApplication.PlayerState.METADATA, data);
	}

	// ---------------------------------------------------------------------------------------------
	// Pre-roll: an advert played before the stream
	// ---------------------------------------------------------------------------------------------

	protected void startPreRoll() {
		final String url = preRollUrl;
		preRollUrl = null;
		stopPreRoll();
		final MediaPlayer player = new MediaPlayer();
		preRollPlayer = player;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				reportPreRollProgress();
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

	private void reportPreRollProgress() {
		MediaPlayer player = preRollPlayer;
		if (player == null || !player.isPlaying()) return;
		int duration = player.getDuration();
		if (preRollListener != null && duration > 0) {
			preRollListener.setProgressPercent(player.getCurrentPosition() * 100 / duration);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reportPreRollProgress();
			}
		}, 1000);
	}

	/**
	 * When the pre-roll held the stream back, the stream starts now.
	 */
	private void endPreRoll(MediaPlayer player) {
		if (player != preRollPlayer) return;
		preRollPlayer = null;
		player.release();
		if (preRollListener != null) {
			preRollListener.setProgressPercent(100);
		}
		if (stopStreamDuringPreRoll) {
			startStreaming(parseShoutcastMetaData);
		}
	}

	private void stopPreRoll() {
		if (preRollPlayer != null) {
			preRollPlayer.release();
			preRollPlayer = null;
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
			app.fireAudioEvent(new AudioEvent(this, state, getCurrentAudioType(), data));
		}
	}

	public void updateNotification() {
		if (notify != null && appContext != null) {
			notify.updateNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage,
					appContext.getString(isPlaying() ? R.string.notification_playing : R.string.notification_connecting)
							.replace("#STREAM#", String.valueOf(notificationLine1)),
					notificationLine1, notificationLine2, isPlaying(), isPaused);
		}
	}

	public void hideNotification() {
		if (notify != null) {
			notify.cancel(NOTIFICATION_ID);
		}
	}

	/**
	 * Tells the media session whether the stream plays, so lock screens and car units show it.
	 */
	protected void refreshRemoteControls() {
		MainApplication app = MainApplication.getInstance();
		if (app == null || !remoteControlUpdated) return;
		remoteControlUpdated = false;
		int state = isPaused ? PlaybackStateCompat.STATE_PAUSED
				: isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_STOPPED;
		MediaSessionHandler session = MediaSessionHandler.getInstance(app);
		session.setPlaybackState(new PlaybackStateCompat.Builder()
				.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP
						| PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
				.setState(state, getPosition(), 1f).build());
		if (state == PlaybackStateCompat.STATE_PLAYING) {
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
