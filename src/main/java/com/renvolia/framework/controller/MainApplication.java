package com.renvolia.framework.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.renvolia.framework.analytics.Analytics;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.activity.IntroActivity;
import com.renvolia.framework.model.AimAdvertFeed;
import com.renvolia.framework.model.DynamicHostManager;
import com.renvolia.framework.model.PlayoutFeed;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.model.okhttp3.StationsFeed;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandInfoManager;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.OnDemandServiceBinder;
import com.renvolia.framework.player.OnDemandServiceListener;
import com.renvolia.framework.player.StreamInfo;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingService;
import com.renvolia.framework.player.StreamingServiceBinder;
import com.renvolia.framework.receiver.StreamingIntentReceiver;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.OkHttpClient;

/**
 * The framework's application: it loads the config and stations at start-up, binds the streaming
 * and on-demand services and routes playback requests to their binders. T and U are the app's own
 * station and on-demand item types.
 */
public class MainApplication<T, U> extends StreamingApplication {

	public enum InitStatus {
		STATUS_INITIALISED, STATUS_NO_NETWORK, STATUS_OTA_UPDATE_AVAILABLE, STATUS_UNEXPECTED_ERROR,
		STATUS_NO_STATIONS, STATUS_NO_CONFIG, STATUS_FORCE_UPDATE, STATUS_DISABLED, STATUS_TIMEOUT
	}

	public interface FrameworkInitialisedListener {
		void onFrameworkInitialised(InitStatus status, Object data);
	}

	private static MainApplication instance;
	private static int startedActivities = 0;

	public boolean frameworkInitialised = false;
	public ConfigFeed config;
	public StationsFeed stations;
	public Station currentStation;
	public PlayoutFeed playoutFeed;
	public AimAdvertFeed aimAdverts;
	public Analytics analytics;
	public Handler handler = new Handler(Looper.getMainLooper());
	public StreamingServiceBinder streamingServiceBinder;
	public OnDemandServiceBinder onDemandServiceBinder;
	public Settings settings;
	public Location currentLocation;
	public AudioManager audioManager;

	protected String configUrl;
	protected int configResId;
	protected String stationsUrl;
	protected int stationsResId;
	protected StreamInfo streamInfo;

	private boolean streamingServiceBound;
	private boolean onDemandServiceBound;
	private boolean startStreamingWhenBound;
	private boolean startOnDemandWhenBound;
	private List<OnDemandItem> pendingPlaylist;
	private int pendingPlaylistIdx;
	private int pendingStartPosition;
	private List<OnDemandItem> onDemandPlaylist = new ArrayList<>();
	private int onDemandPlaylistIdx;
	protected int aacMetadataOffset;
	protected int ffmpegMetadataOffset;

	public static MainApplication getInstance() {
		return instance;
	}

	/**
	 * True while none of the app's activities is started.
	 */
	public static boolean isBackground() {
		return startedActivities == 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		settings = new Settings();
		settings.load(this, "Settings");
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Start-up
	// ---------------------------------------------------------------------------------------------

	public void setConfigLocation(String url, int resId) {
		configUrl = url;
		configResId = resId;
	}

	public void setStationsLocation(String url, int resId) {
		stationsUrl = url;
		stationsResId = resId;
	}

	/**
	 * Loads the config (network, else cache, else the bundled resource; the network is skipped when
	 * the cache is prioritised) and the stations off the main thread, then sets up analytics and
	 * tells the listener on the main thread. With no config from any source it reports
	 * STATUS_NO_NETWORK when offline and STATUS_UNEXPECTED_ERROR otherwise.
	 */
	public void initFramework(final FrameworkInitialisedListener listener, final boolean prioritiseCache) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InitStatus status;
				try {
					final boolean online = Utils.isNetworkConnected(MainApplication.this);
					DynamicHostManager.getInstance().initHosts(MainApplication.this);
					final boolean[] configParsed = {false};
					ConfigFeed configFeed = new ConfigFeed();
					configFeed.addObserver((observable, data) -> configParsed[0] |= data instanceof Map);
					configFeed.load(MainApplication.this, configUrl, configResId, !prioritiseCache);
					if (!configParsed[0]) {
						status = online ? InitStatus.STATUS_UNEXPECTED_ERROR : InitStatus.STATUS_NO_NETWORK;
					} else {
						config = configFeed;
						stations = new StationsFeed();
						if (stationsUrl != null || stationsResId != 0) {
							stations.load(MainApplication.this, stationsUrl, stationsResId, !prioritiseCache);
						}
						aimAdverts = new AimAdvertFeed(MainApplication.this);
						analytics = new Analytics(MainApplication.this, config);
						analytics.setAppName(config.getValue("text", "appName"));
						analytics.configureAnalytics();
						frameworkInitialised = true;
						status = InitStatus.STATUS_INITIALISED;
					}
				} catch (Exception e) {
					Log.e("initFramework: " + e);
					status = InitStatus.STATUS_UNEXPECTED_ERROR;
				}
				final InitStatus result = status;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the cast backend, when the config's app group enables casting (as AimChromecastActivity reads it)
						if (result == InitStatus.STATUS_INITIALISED && "true".equalsIgnoreCase(config.getValue("app", "chromecastEnabled"))) {
							AimChromecast.getInstance().initialise(MainApplication.this, null, null);
						}
						if (listener != null) listener.onFrameworkInitialised(result, null);
					}
				});
			}
		}).start();
	}

	/**
	 * One OkHttp client for the framework's requests, shared with the feeds.
	 */
	public OkHttpClient buildClient() {
		return Feed.getOkHttpClient();
	}

	// ---------------------------------------------------------------------------------------------
	// Components; subclasses name their own
	// ---------------------------------------------------------------------------------------------

	public Class getStreamingServiceClass() {
		return StreamingService.class;
	}

	public Class getOnDemandServiceClass() {
		return OnDemandService.class;
	}

	public Class getStreamingIntentReceiverClass() {
		return StreamingIntentReceiver.class;
	}

	public Class getIntroActivityClass() {
		return IntroActivity.class;
	}

	// ---------------------------------------------------------------------------------------------
	// Live streaming
	// ---------------------------------------------------------------------------------------------

	public void initStream(String name, String description, String hqUrl, String lqUrl, boolean highQuality, boolean parseShoutcastMetaData) {
		streamInfo = new StreamInfo(null, name, description, hqUrl, lqUrl, highQuality, parseShoutcastMetaData);
	}

	/**
	 * Plays the stream set by initStream, stopping any on-demand item; the first call binds the
	 * streaming service and plays once it is connected. While a cast session is connected the
	 * stream goes to the cast device instead (the streaming service ignores requests then).
	 */
	public void startStreaming() {
		if (streamInfo == null) return;
		if (isOnDemandPlaying() || isOnDemandPaused()) {
			stopOnDemand();
		}
		AimChromecast chromecast = AimChromecast.getInstance();
		if (chromecast.isConnected()) {
			String url = streamInfo.hq ? streamInfo.hqStream : streamInfo.lqStream;
			chromecast.setSelectedStream(streamInfo.stationName, streamInfo.stationDesc, streamInfo.hqStream, streamInfo.lqStream);
			MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
			metadata.putString(MediaMetadata.KEY_TITLE, streamInfo.stationName);
			metadata.putString(MediaMetadata.KEY_SUBTITLE, streamInfo.stationDesc);
			String type = URLConnection.guessContentTypeFromName(url);
			chromecast.cast(new MediaInfo.Builder(url).setContentType(type != null ? type : "audio/mpeg").setStreamType(MediaInfo.STREAM_TYPE_LIVE)
					.setMetadata(metadata).build(), true, 0, new JSONObject());
			return;
		}
		if (streamingServiceBinder == null) {
			startStreamingWhenBound = true;
			bindStreamingService();
			return;
		}
		streamingServiceBinder.setSelectedStream(streamInfo.stationName, streamInfo.lqStream, streamInfo.hqStream, null, streamInfo.hq);
		streamingServiceBinder.notificationLine2 = streamInfo.stationDesc;
		streamingServiceBinder.startStreaming(streamInfo.parseShoutcastMetaData);
	}

	public void stopStreaming() {
		startStreamingWhenBound = false;
		if (streamingServiceBinder != null) {
			streamingServiceBinder.stopStreaming();
		}
	}

	/**
	 * Delays (ms) between the stream's metadata and the audio it belongs to, for each decoder.
	 */
	public void setMetadataOffset(int aacOffset, int ffmpegOffset) {
		aacMetadataOffset = aacOffset;
		ffmpegMetadataOffset = ffmpegOffset;
	}

	/**
	 * True while the live stream is paused (a seekable stream keeps its place).
	 */
	public boolean isLivePaused() {
		return playerState == PlayerState.PAUSED && !isOnDemandPlaying() && !isOnDemandPaused();
	}

	public boolean isPlaying() {
		return streamingServiceBinder != null && streamingServiceBinder.isPlaying();
	}

	/**
	 * Moves to the next station of the stations feed; apps with their own station list override it.
	 */
	public void nextStation() {
		moveStation(1);
	}

	public void previousStation() {
		moveStation(-1);
	}

	private void moveStation(int step) {
		if (stations == null || stations.getTotalStations() == 0) return;
		List<Station> list = stations.getStations();
		int idx = list.indexOf(currentStation);
		currentStation = list.get(Math.floorMod(idx + step, list.size()));
	}

	private final ServiceConnection streamingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			streamingServiceBinder = (StreamingServiceBinder) service;
			streamingServiceBinder.streamingServiceListener = MainApplication.this;
			if (startStreamingWhenBound) {
				startStreamingWhenBound = false;
				startStreaming();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			streamingServiceBinder = null;
			streamingServiceBound = false;
		}
	};

	protected void bindStreamingService() {
		if (streamingServiceBound) return;
		Intent intent = new Intent(this, getStreamingServiceClass());
		startService(intent);
		streamingServiceBound = bindService(intent, streamingConnection, Context.BIND_AUTO_CREATE);
	}

	// ---------------------------------------------------------------------------------------------
	// On demand
	// ---------------------------------------------------------------------------------------------

	/**
	 * Plays the playlist from the given item, stopping the live stream; the first call binds the
	 * on-demand service and plays once it is connected. While a cast session is connected the
	 * playlist goes to the cast device instead (the on-demand service ignores requests then).
	 */
	public void startOnDemand(List<OnDemandItem> playlist, int playlistIdx) {
		stopStreaming();
		if (AimChromecast.getInstance().isConnected()) {
			AimChromecast.getInstance().setSelectedStreamList(new ArrayList<>(playlist), playlistIdx, true);
			return;
		}
		if (onDemandServiceBinder == null) {
			pendingPlaylist = playlist;
			pendingPlaylistIdx = playlistIdx;
			pendingStartPosition = 0;
			startOnDemandWhenBound = true;
			bindOnDemandService();
			return;
		}
		onDemandServiceBinder.stopStreaming();
		onDemandServiceBinder.setPlaylist(playlist, playlistIdx);
		onDemandServiceBinder.startStreaming();
	}

	/**
	 * Sets the playlist that startOnDemand(int) plays; with start it plays at once.
	 */
	public void initOnDemand(List<? extends OnDemandItem> playlist, int playlistIdx, boolean start) {
		onDemandPlaylist = new ArrayList<>(playlist);
		onDemandPlaylistIdx = playlistIdx;
		if (start) startOnDemand(0);
	}

	/**
	 * Plays the playlist set by initOnDemand from the given position (ms).
	 */
	public void startOnDemand(int startPosition) {
		startOnDemand(onDemandPlaylist, onDemandPlaylistIdx);
		if (startPosition > 0 && onDemandServiceBinder != null) {
			onDemandServiceBinder.seekTo(startPosition);
		} else if (onDemandServiceBinder == null && startOnDemandWhenBound) {
			pendingStartPosition = startPosition;
		}
	}

	public int getOnDemandPlaylistIdx() {
		return onDemandServiceBinder != null ? onDemandServiceBinder.playlistIdx : onDemandPlaylistIdx;
	}

	public boolean isOnDemandPlaying() {
		return onDemandServiceBinder != null && onDemandServiceBinder.isPlaying() && !onDemandServiceBinder.isPaused();
	}

	public boolean isOnDemandPaused() {
		return onDemandServiceBinder != null && onDemandServiceBinder.isPaused();
	}

	public int getOnDemandPosition() {
		return onDemandServiceBinder != null ? onDemandServiceBinder.getPosition() : 0;
	}

	public void pauseResumeOnDemand() {
		if (onDemandServiceBinder != null) {
			onDemandServiceBinder.pauseResumeStreaming();
		}
	}

	public void stopOnDemand() {
		startOnDemandWhenBound = false;
		if (onDemandServiceBinder != null) {
			onDemandServiceBinder.stopStreaming();
		}
	}

	/**
	 * Saved progress of an on-demand item, or null when none is saved.
	 */
	public OnDemandInfo getOnDemandInfo(String id) {
		OnDemandInfoManager infoManager = OnDemandInfoManager.getInstance(this);
		infoManager.openDb();
		return infoManager.getOnDemandInfo(id);
	}

	/**
	 * A state the on-demand service reports. Both services report to the application, so the
	 * on-demand service is given a listener that hands its states on here and all else as is.
	 */
	protected void setOnDemandState(PlayerState state) {
		setState(state);
	}

	private final OnDemandServiceListener onDemandListener = new OnDemandServiceListener() {
		public void setState(PlayerState state) { setOnDemandState(state); }
		public void setError(String error) { MainApplication.this.setError(error); }
		public Context getContext() { return MainApplication.this; }
		public void setMetadata(String metadata) { MainApplication.this.setMetadata(metadata); }
		public void setBufferPercent(int bufferPercent) { MainApplication.this.setBufferPercent(bufferPercent); }
		public void setProgressPercent(int progressPercent) { MainApplication.this.setProgressPercent(progressPercent); }
		public void setPlaylistIdx(int idx) { MainApplication.this.setPlaylistIdx(idx); }
	};

	private final ServiceConnection onDemandConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			onDemandServiceBinder = (OnDemandServiceBinder) service;
			onDemandServiceBinder.onDemandServiceListener = onDemandListener;
			if (startOnDemandWhenBound) {
				startOnDemandWhenBound = false;
				startOnDemand(pendingPlaylist, pendingPlaylistIdx);
				if (pendingStartPosition > 0) {
					onDemandServiceBinder.seekTo(pendingStartPosition);
				}
				pendingStartPosition = 0;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			onDemandServiceBinder = null;
			onDemandServiceBound = false;
		}
	};

	protected void bindOnDemandService() {
		if (onDemandServiceBound) return;
		Intent intent = new Intent(this, getOnDemandServiceClass());
		startService(intent);
		onDemandServiceBound = bindService(intent, onDemandConnection, Context.BIND_AUTO_CREATE);
	}

	// ---------------------------------------------------------------------------------------------
	// Exit
	// ---------------------------------------------------------------------------------------------

	/**
	 * Stops all playback, releases the players and unbinds the services.
	 */
	public void exit() {
		stopStreaming();
		stopOnDemand();
		if (streamingServiceBinder != null) {
			streamingServiceBinder.clean();
			streamingServiceBinder = null;
		}
		if (onDemandServiceBinder != null) {
			onDemandServiceBinder.clean();
			onDemandServiceBinder = null;
		}
		if (streamingServiceBound) {
			unbindService(streamingConnection);
			streamingServiceBound = false;
		}
		if (onDemandServiceBound) {
			unbindService(onDemandConnection);
			onDemandServiceBound = false;
		}
	}
}
