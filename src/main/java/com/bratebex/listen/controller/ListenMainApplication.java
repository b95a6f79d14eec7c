package com.bratebex.listen.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings.Secure;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.MainAggregatorActivity;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BlocksFeed;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.HighlightedShowsFeed;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.Language;
import com.bratebex.listen.model.LanguageStrings;
import com.bratebex.listen.model.LanguagesFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.LogoutFeed;
import com.bratebex.listen.model.NowPlayingFeed;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.OblenoManager;
import com.bratebex.listen.model.PremiumInfoFeed;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowsFeed;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationsNowPlayingFeed;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.model.UserInfoManager;
import com.bratebex.listen.model.migration.MigrationManager;
import com.bratebex.listen.model.migration.MigrationPromoManager;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.ChromecastMonitor;
import com.bratebex.listen.utils.SerendipityManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.view.TypefaceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The app's application: its config addresses, feeds, language strings and colours, the user's
 * login and premium state, and the playback calls it routes to the framework.
 */
public class ListenMainApplication extends com.renvolia.framework.controller.MainApplication<StationItem, OnDemandItem> implements Observer {

	private static final String TAG = "ListenMainApplication";

	public interface AppInitialisedListener {
		void onAppInitialised();
	}

	private static ListenMainApplication instance;

	public String appId;
	public ConfigFeed globalConfigFeed;
	public Settings locationSettings;
	public UserInfoManager userInfoManager;
	public Language currentLanguage;
	public String androidAdvertisingID;

	public InitFeed initFeed;
	public LanguagesFeed languagesFeed;
	public ShowsFeed showsFeed;
	public ShowsFeed brandShowsFeed;
	public HighlightedShowsFeed highlightedShowsFeed;
	public BlocksFeed blocksFeed;
	public PremiumInfoFeed premiumInfoFeed;
	public LogoutFeed logoutFeed;
	public StationListFeed appStationsFeed;
	public StationListFeed allStationsFeed;
	public StationListFeed boxSetStationsFeed;
	public StationListFeed currentStationFeed;
	public NowPlayingFeed nowPlayingFeed;
	public StationsNowPlayingFeed nowPlayingStoppedFeed;
	public StationsNowPlayingFeed appStationNowPlayingFeed;

	public StationItem currentStation;
	public StationItem postLoginStation;
	public AudibleOnDemandItem currentOnDemand;
	public ArrayList<AudibleOnDemandItem> playlist = new ArrayList<>();
	public int playlistIdx = 0;

	public boolean appInitialised = false;
	public boolean keepAppInitialised = false;

	private Class introActivityClass;
	private Class streamingServiceClass;
	private Class onDemandServiceClass;
	private PlayerState currentStreamingState = PlayerState.IDLE;
	private PlayerState currentOnDemandState = PlayerState.IDLE;
	private boolean skippedSession = false;
	private boolean promoDisplayed = false;
	private String loginRedirectUrl;
	private MediaPlayer connectionErrorPlayer;

	public static ListenMainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		locationSettings = new Settings();
		locationSettings.load(this, "LocationSettings");
		userInfoManager = new UserInfoManager(this);
		new Thread(() -> {
			try {
				androidAdvertisingID = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
			} catch (Exception e) {
				Log.w(TAG + " no advertising id: " + e);
			}
		}).start();
	}

	// ---------------------------------------------------------------------------------------------
	// Start-up
	// ---------------------------------------------------------------------------------------------

	public void initFramework(FrameworkInitialisedListener listener) {
		initFramework(listener, false);
	}

	/**
	 * Called once the framework has its config: points APIManager at the config's addresses,
	 * creates the feeds, starts the SDKs and loads the language strings; the listener hears once
	 * they are in.
	 */
	public void initApp(final AppInitialisedListener listener) {
		globalConfigFeed = config;
		APIManager.setAppId(getAppId());
		APIManager.setDeviceId(Secure.getString(getContentResolver(), Secure.ANDROID_ID));
		String group = APIManager.getBaseAppId();
		APIManager.setApiSslUrl(config.getValue(group, "apiSslUrl"));
		APIManager.setSearchUrl(config.getValue(group, "searchUrl"));
		SearchPageManager.getInstance().setEnabled(config.getValue(group, "searchEnabled"), config.getValue(group, "searchShowsEnabled"));
		APIManager.setSubscriptionsUrl(String.valueOf(config.getValue(group, "subscriptionsUrl")));
		APIManager.setVideoEventsUrl(config.getValue(group, "videoEventsUrl"));

		initFeed = new InitFeed();
		showsFeed = new ShowsFeed();
		brandShowsFeed = new ShowsFeed();
		highlightedShowsFeed = new HighlightedShowsFeed();
		blocksFeed = new BlocksFeed();
		premiumInfoFeed = new PremiumInfoFeed();
		logoutFeed = new LogoutFeed();
		appStationsFeed = new StationListFeed();
		allStationsFeed = new StationListFeed();
		boxSetStationsFeed = new StationListFeed();
		currentStationFeed = new StationListFeed();
		nowPlayingFeed = new NowPlayingFeed();
		nowPlayingStoppedFeed = new StationsNowPlayingFeed();
		appStationNowPlayingFeed = new StationsNowPlayingFeed();

		SerendipityManager.getInstance().init();
		OblenoManager.getInstance().initObleNo();
		WelredorManager.getInstance().init();
		// the managers hear their posts' answers (new ids for later deletes) once init has set them as listeners
		SubscriptionsManager.getInstance().init();
		BookmarkManager.getInstance().init();
		ListeningManager.getInstance().init();
		AnalyticsManager.getInstance().setFirebaseAnalyticsEnabled(config.getValue("analytics", "firebaseAnalyticsEnabled"));
		// the cast watcher MainActivity hears (teardown when another sender takes the device over), once the framework started the cast code
		if (AimChromecast.getInstance().isInitialised()) ChromecastMonitor.getInstance().start();

		// the migration screen's text and the segments it is on or skippable for: the config's "migration" group
		MigrationManager migration = MigrationManager.getInstance();
		migration.init();
		migration.setStatus(config.getValue("migration", "status"));
		migration.setTitle(config.getValue("migration", "title"));
		migration.setDescription(config.getValue("migration", "description"));
		migration.setAppName(config.getValue("migration", "appName"));
		migration.setAppPublisher(config.getValue("migration", "appPublisher"));
		migration.setAppIconUrl(config.getValue("migration", "appIconUrl"));
		migration.setPlayStoreUrl(config.getValue("migration", "playStoreUrl"));
		migration.setPlayStoreButtonText(config.getValue("migration", "playStoreButtonText"));
		for (String segment : config.getArray("migration", "segmentOn")) migration.addSegmentOn(segment);
		for (String segment : config.getArray("migration", "segmentSkip")) migration.addSegmentSkip(segment);
		// the migration promo's text, how often it shows and the segments it is for: the config's "migrationPromo" group
		MigrationPromoManager promo = MigrationPromoManager.getInstance();
		promo.init();
		promo.setStatus(config.getValue("migrationPromo", "status"));
		promo.setTitle(config.getValue("migrationPromo", "title"));
		promo.setDescription(config.getValue("migrationPromo", "description"));
		promo.setIconImageUrl(config.getValue("migrationPromo", "iconImageUrl"));
		promo.setImageUrl(config.getValue("migrationPromo", "imageUrl"));
		promo.setHeroImageUrl(config.getValue("migrationPromo", "heroImageUrl"));
		promo.setPromoUrl(config.getValue("migrationPromo", "promoUrl"));
		promo.setPromoButtonText(config.getValue("migrationPromo", "promoButtonText"));
		promo.setCancelButtonText(config.getValue("migrationPromo", "cancelButtonText"));
		promo.setFrequency(config.getValue("migrationPromo", "frequency"));
		for (String segment : config.getArray("migrationPromo", "segmentOn")) promo.addSegmentOn(segment);

		languagesFeed = new LanguagesFeed();
		languagesFeed.addObserver((observable, data) -> {
			observable.deleteObservers();
			currentLanguage = languagesFeed.getLanguage(settings.contains("language") ? settings.getString("language") : "en");
			if (currentLanguage == null && languagesFeed.languages != null && !languagesFeed.languages.languages.isEmpty()) {
				currentLanguage = languagesFeed.languages.languages.get(0);
			}
			handler.post(() -> {
				if (listener != null) listener.onAppInitialised();
			});
		});
		languagesFeed.setUrl(config.getValue(group, "languagesUrl"));
		languagesFeed.setMaxLoadErrors(2);
		languagesFeed.startFeed();
	}

	public boolean isAppInitialised() {
		return appInitialised;
	}

	public void setAppInitialised(boolean appInitialised) {
		this.appInitialised = appInitialised;
	}

	public void startInitFeed(Observer observer) {
		initFeed.stopFeed();
		initFeed.addObserver(observer);
		initFeed.setUpdateInterval(0);
		initFeed.setMaxLoadErrors(2);
		initFeed.setUrl(APIManager.getInitUrl(currentLocation, getUserId_2() != null ? getUserId_2() : "-1"));
		initFeed.startFeed();
	}

	/**
	 * Feeds the app reloads for itself (the shows after a premium change) need no more than the
	 * load: it stops listening once one is in.
	 */
	@Override
	public void update(Observable observable, Object data) {
		observable.deleteObserver(this);
	}

	public void startAppBlocksFeed(Observer observer) {
		startFeed(blocksFeed, observer, configValue("blocksUrl"));
	}

	public void startAppShowsFeed(Observer observer) {
		startFeed(showsFeed, observer, isAggregator() ? APIManager.getAggregatorShowsUrl() : APIManager.getShowsUrl());
		if (configValue("highlightedShowsUrl") != null) {
			startFeed(highlightedShowsFeed, null, configValue("highlightedShowsUrl"));
		}
		startFeed(premiumInfoFeed, null, APIManager.getPremiumInfoUrl());
	}

	/**
	 * Loads the app's stations, the box sets and all stations, then the now playing of the app's
	 * stations.
	 */
	public void startAppStationsNowPlayingFeed() {
		startFeed(appStationsFeed, null, isAggregator() ? APIManager.getAggregatorAppStationsUrl() : APIManager.getAppStationsUrl());
		startFeed(boxSetStationsFeed, null, isAggregator() ? APIManager.getAggregatorBoxSetStationsUrl() : APIManager.getBoxSetStationsUrl());
		startFeed(allStationsFeed, null, isAggregator() ? APIManager.getAggregatorAllStationsAndRelatedUrl() : APIManager.getAllStationsAndRelatedUrl());
		if (currentStation != null) {
			appStationNowPlayingFeed.setStationCode(currentStation.getId());
			startFeed(appStationNowPlayingFeed, null, APIManager.getNowPlayingStationsUrl(currentStation));
		}
	}

	public void startNowPlayingStoppedFeed(String url) {
		if (currentStation != null) nowPlayingStoppedFeed.setStationCode(currentStation.getId());
		startFeed(nowPlayingStoppedFeed, null, url);
	}

	/**
	 * The current station's own list entry, for its related stations and brand.
	 */
	public void updateCurrentStationBrandStations() {
		if (currentStation == null) return;
		startFeed(currentStationFeed, null, isAggregator() ? APIManager.getAggregatorCurrentStationUrl(currentStation.getId()) : APIManager.getCurrentStationUrl(currentStation.getId()));
		nowPlayingFeed.setStationCode(currentStation.getId());
		startFeed(nowPlayingFeed, null, APIManager.getNowPlayingUrl(currentStation));
	}

	private void startFeed(com.renvolia.framework.model.okhttp3.Feed feed, Observer observer, String url) {
		feed.stopFeed();
		if (observer != null) feed.addObserver(observer);
		feed.setUrl(url);
		feed.setMaxLoadErrors(2);
		feed.startFeed();
	}

	public void setIntroActivityClass(Class introActivityClass) {
		this.introActivityClass = introActivityClass;
	}

	public void setStreamingService(Class streamingServiceClass) {
		this.streamingServiceClass = streamingServiceClass;
	}

	public void setOnDemandService(Class onDemandServiceClass) {
		this.onDemandServiceClass = onDemandServiceClass;
	}

	/**
	 * Media buttons go to the given receiver.
	 */
	@SuppressWarnings("deprecation")
	public void setRemoteControl(Class receiverClass) {
		if (receiverClass != null && audioManager != null) {
			audioManager.registerMediaButtonEventReceiver(new ComponentName(this, receiverClass));
		}
	}

	@Override
	public Class getStreamingServiceClass() {
		return streamingServiceClass != null ? streamingServiceClass : super.getStreamingServiceClass();
	}

	@Override
	public Class getOnDemandServiceClass() {
		return onDemandServiceClass != null ? onDemandServiceClass : super.getOnDemandServiceClass();
	}

	@Override
	public Class getIntroActivityClass() {
		return introActivityClass != null ? introActivityClass : super.getIntroActivityClass();
	}

	public Class getMainActivityClass() {
		return isAggregator() ? MainAggregatorActivity.class : MainActivity.class;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public int getConfigResourceId() {
		return configResId;
	}

	public String getAppId() {
		return appId;
	}

	// ---------------------------------------------------------------------------------------------
	// Config
	// ---------------------------------------------------------------------------------------------

	private String configValue(String key) {
		return globalConfigFeed != null ? globalConfigFeed.getValue(APIManager.getBaseAppId(), key) : null;
	}

	private boolean configFlag(String key) {
		return "true".equalsIgnoreCase(configValue(key));
	}

	public boolean isAggregator() {
		return configFlag("aggregator");
	}

	public boolean isUnityApp() {
		return configFlag("unityApp");
	}

	public boolean isUseStaging() {
		return "true".equalsIgnoreCase(configValue("stage"));
	}

	public boolean isAppPremium() {
		return configFlag("premiumEnabled");
	}

	public boolean isAudioPreviewEnabled() {
		return configFlag("audioPreviewEnabled");
	}

	/**
	 * The current station's sign-in message, else the general reason to sign in.
	 */
	public String getAudioPreviewLoginMessage() {
		String message = currentStation != null ? currentStation.getLoginMessage() : null;
		return message != null ? message : getLanguageString("login_reason_message");
	}

	public boolean filterAudibleBlocks() {
		return configFlag("filterAudibleBlocks");
	}

	public boolean showPremiumHomeBanner() {
		return isAppPremium() && !isUserPremium();
	}

	public boolean isNielsenEnabled() {
		return config != null && "true".equalsIgnoreCase(config.getValue("analytics", "nielsenEnabled"));
	}

	public String getNielsenOptOutUrl() {
		return config != null ? config.getValue("analytics", "nielsenOptOutUrl") : null;
	}

	public String getShepherdBaseUrl() {
		return configValue("shepherdBaseUrl");
	}

	public String getPrivacyUrl() {
		return configValue("privacyUrl");
	}

	public String getTermsUrl() {
		return configValue("termsUrl");
	}

	public boolean hasAdUnitId() {
		return getAdUnitId() != null && !getAdUnitId().isEmpty();
	}

	public String getAdUnitId() {
		return configValue("adUnitId");
	}

	public int getAppIdNo() {
		return parseInt(configValue("appIdNo"));
	}

	public int getStationIdNo() {
		return currentStation != null ? parseInt(currentStation.getRootAttribute("stationIdNo")) : 0;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean displayGdprConsentMessage() {
		if (settings.contains("gdprConsentShown")) return false;
		settings.set("gdprConsentShown", true);
		settings.save();
		return true;
	}

	public boolean isAutoPlay() {
		return !settings.contains("autoplay") || settings.getBoolean("autoplay");
	}

	public void setAutoPlay(boolean autoPlay) {
		settings.set("autoplay", autoPlay);
		settings.save();
	}

	public void setHighQualityOnMobileData(boolean highQuality) {
		settings.set("hqOnMobileData", highQuality);
		settings.save();
	}

	public boolean isPromoDisplayed() {
		return promoDisplayed;
	}

	public void setPromoDisplayed(boolean promoDisplayed) {
		this.promoDisplayed = promoDisplayed;
	}

	public boolean isSkippedSession() {
		return skippedSession;
	}

	public void setSkippedSession(boolean skippedSession) {
		this.skippedSession = skippedSession;
	}

	public String getLoginRedirectUrl() {
		return loginRedirectUrl;
	}

	public void setLoginRedirectUrl(String loginRedirectUrl) {
		this.loginRedirectUrl = loginRedirectUrl;
	}

	/**
	 * Queues the last played item for the car service only when the user chose autoplay.
	 */
	public boolean preloadAndroidAutoQueue() {
		return isAutoPlay();
	}

	// ---------------------------------------------------------------------------------------------
	// Strings, fonts and colours
	// ---------------------------------------------------------------------------------------------

	/**
	 * The current language's text for the key, or an empty string when it has none.
	 */
	public String getLanguageString(String key) {
		if (currentLanguage == null || currentLanguage.strings == null) return "";
		try {
			Object value = LanguageStrings.class.getField(key).get(currentLanguage.strings);
			return value != null ? (String) value : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The key's text followed by the suffix key's (e.g. "button"), for screen readers.
	 */
	public String getLanguageString(String key, String suffixKey) {
		return (getLanguageString(key) + " " + getLanguageString(suffixKey)).trim();
	}

	/**
	 * The app's semi-bold and regular fonts, from its assets.
	 */
	public void setupFonts() {
		TypefaceManager.addTypeface(this, "Montserrat-SemiBold.ttf");
		TypefaceManager.addTypeface(this, "Montserrat-Regular.ttf");
	}

	private int parseColor(String color, int fallback) {
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			return fallback;
		}
	}

	private StationItem getColorStation() {
		StationItem station = getDefaultStation();
		return station != null ? station : currentStation;
	}

	public int getAppColor() {
		StationItem station = getColorStation();
		return parseColor(station != null ? station.getColor() : null, Color.DKGRAY);
	}

	public int getAppSemiColor() {
		return (getAppColor() & 0x00FFFFFF) | 0x80000000;
	}

	public int getAppBackgroundColor() {
		return darker(getAppColor());
	}

	public int getCurrentStationColor() {
		return currentStation != null ? parseColor(currentStation.getColor(), getAppColor()) : getAppColor();
	}

	public int getCurrentStationBackgroundColor() {
		return darker(getCurrentStationColor());
	}

	public int getStationColor(String stationId) {
		StationItem station = initFeed != null ? initFeed.getStation(stationId) : null;
		return station != null ? parseColor(station.getColor(), getAppColor()) : getAppColor();
	}

	private static int darker(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.6f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	public String getHeaderLogoUrl() {
		StationItem station = getColorStation();
		return station != null ? station.getHeaderLogoUrl() : null;
	}

	public String getSplashLogoUrl() {
		StationItem station = getColorStation();
		return station != null ? station.getSplashLogoUrl() : null;
	}

	public String getStationHeaderLogoUrl(String stationId) {
		StationItem station = initFeed != null ? initFeed.getStation(stationId) : null;
		return station != null ? station.getHeaderLogoUrl() : null;
	}

	public String getStationHeroUrl(String stationCode) {
		StationItem station = initFeed != null ? initFeed.getStation(stationCode) : null;
		return station != null ? station.getHeroUrl() : null;
	}

	public String getStationListenBarLogoUrl(String stationCode) {
		StationItem station = initFeed != null ? initFeed.getStation(stationCode) : null;
		if (station != null) return station.getLogoUrl();
		StationListItem item = allStationsFeed != null ? allStationsFeed.getStationListItem(stationCode) : null;
		return item != null ? item.stationListenBarLogo : null;
	}

	// ---------------------------------------------------------------------------------------------
	// Stations
	// ---------------------------------------------------------------------------------------------

	/**
	 * The config's default station (deepLinkDefaultStation) among the init stations.
	 */
	public StationItem getDefaultStation() {
		if (initFeed == null) return null;
		StationItem station = initFeed.getStation(configValue("deepLinkDefaultStation"));
		return station != null ? station : initFeed.getStations().isEmpty() ? null : initFeed.getStation(0);
	}

	public ArrayList<StationListItem> getAppStations() {
		ArrayList<StationListItem> stations = new ArrayList<>();
		if (appStationsFeed == null) return stations;
		for (StationListItem item : appStationsFeed.getStations()) {
			if (!item.isPremium() || isUserPremium() || isAppPremium()) stations.add(item);
		}
		return stations;
	}

	/**
	 * The app's stations whose init entry is featured; all of them when none is.
	 */
	public ArrayList<StationListItem> getFeaturedStations() {
		ArrayList<StationListItem> stations = getAppStations();
		ArrayList<StationListItem> featured = new ArrayList<>();
		for (StationListItem item : stations) {
			StationItem station = initFeed != null ? initFeed.getRootStation(item.stationCode) : null;
			if (station != null && station.isFeatured()) featured.add(item);
		}
		return featured.isEmpty() ? stations : featured;
	}

	/**
	 * The init feed's featured stations; premium-only stations only for premium users.
	 */
	public ArrayList<StationItem> getFeaturedInitStations(boolean premium) {
		ArrayList<StationItem> stations = new ArrayList<>();
		if (initFeed == null) return stations;
		for (StationItem station : initFeed.getStations()) {
			if (!station.isFeatured()) continue;
			StationListItem item = allStationsFeed != null ? allStationsFeed.getStationListItem(station.getId()) : null;
			if (premium || item == null || item.premiumOnlyStation != 1) stations.add(station);
		}
		return stations;
	}

	public String getCurrentStationName() {
		return currentStation != null ? currentStation.getName() : "";
	}

	public String getCurrentStationPlaylistUrl() {
		return currentStation != null ? currentStation.getAttribute("playlistUrl") : null;
	}

	public String getCurrentStationStudioEmail() {
		return currentStation != null ? currentStation.getStudioEmail() : null;
	}

	public String getBrandName() {
		return config != null ? config.getValue("text", "appName") : "";
	}

	public String getCurrentBrandName() {
		if (currentStation != null && currentStation.getRootAttribute("brandName") != null) {
			return currentStation.getRootAttribute("brandName");
		}
		return getBrandName();
	}

	/**
	 * The current station is one of this app's own (init feed) stations.
	 */
	public boolean isCurrentStationAppStation() {
		return currentStation != null && initFeed != null && initFeed.containsStation(currentStation.getId());
	}

	public boolean isCurrentStationNextPreviousSupported() {
		return initFeed != null && initFeed.getStations().size() > 1;
	}

	/**
	 * Saves the current station as the last played and names it in the streaming notification.
	 */
	public void setCurrentStationInfo() {
		if (currentStation == null) return;
		settings.set("lastPlayedStationId", currentStation.getId());
		settings.save();
		if (streamingServiceBinder != null) {
			streamingServiceBinder.notificationLine1 = currentStation.getName();
			streamingServiceBinder.notificationLine2 = currentStation.getDescription();
		}
	}

	public void setCurrentStationInfo(StationListItem station) {
		if (station != null && initFeed != null && initFeed.getStation(station.stationCode) != null) {
			currentStation = initFeed.getStation(station.stationCode);
			setCurrentStationInfo();
		}
	}

	public NowPlayingItem getNowPlayingItem() {
		return nowPlayingFeed != null ? nowPlayingFeed.getItem() : null;
	}

	// ---------------------------------------------------------------------------------------------
	// User, login and premium
	// ---------------------------------------------------------------------------------------------

	public boolean isUserLoggedIn() {
		return initFeed != null && initFeed.isUserLoggedIn();
	}

	public boolean isUserLogInEnabled() {
		return !configFlag("loginDisabled");
	}

	public boolean isLoginEnabled() {
		return isUserLogInEnabled();
	}

	public boolean isUserLogInRequired() {
		return currentStation != null ? currentStation.isLoginRequired() : configFlag("loginRequired");
	}

	/**
	 * The signed-in user's id, or null.
	 */
	public String getUserId_2() {
		return isUserLoggedIn() ? initFeed.getUserId() : null;
	}

	public String getAuthorizationToken() {
		return settings.contains("authorizationToken") ? settings.getString("authorizationToken") : null;
	}

	/**
	 * Keeps the token the server hands out; none clears it.
	 */
	public void setAuthorizationInfo(String token, String warning, long expiry) {
		if (warning != null) Log.w(TAG + " auth warning: " + warning);
		if (token == null || token.isEmpty()) {
			clearAuthorizationToken();
			return;
		}
		settings.set("authorizationToken", token);
		settings.set("authorizationExpiry", expiry);
		settings.save();
	}

	public void clearAuthorizationToken() {
		settings.delete("authorizationToken");
		settings.delete("authorizationExpiry");
		settings.save();
	}

	/**
	 * Premium from the server's status for the user or from a purchase.
	 */
	public boolean isUserPremium() {
		PremiumStatusItem status = initFeed != null ? initFeed.getUserPremiumStatus() : null;
		return (status != null && status.isPremium()) || RevenueCatManager.getInstance().isSubscribed();
	}

	public boolean isUserLapsedPremium() {
		PremiumStatusItem status = initFeed != null ? initFeed.getUserPremiumStatus() : null;
		return status != null && status.isLapsed() && !isUserPremium();
	}

	public boolean isTrialAvailable() {
		PremiumStatusItem status = initFeed != null ? initFeed.getUserPremiumStatus() : null;
		return status == null || status.isTrial();
	}

	// ---------------------------------------------------------------------------------------------
	// Playback
	// ---------------------------------------------------------------------------------------------

	public PlayerState getCurrentStreamingState() {
		return currentStreamingState;
	}

	public void setCurrentStreamingState(PlayerState state) {
		currentStreamingState = state;
	}

	public PlayerState getCurrentOnDemandState() {
		return currentOnDemandState;
	}

	public void setCurrentOnDemandState(PlayerState state) {
		currentOnDemandState = state;
	}

	/** A state of the live service (the on-demand service's come through setOnDemandState). */
	@Override
	public void setState(PlayerState state) {
		super.setState(state);
		currentStreamingState = state;
	}

	@Override
	protected void setOnDemandState(PlayerState state) {
		super.setState(state);
		currentOnDemandState = state;
	}

	public void pauseResumeLive() {
		if (streamingServiceBinder != null) {
			streamingServiceBinder.pauseResumeStreaming();
		}
	}

	public void seekOnDemand(int position) {
		if (onDemandServiceBinder != null) onDemandServiceBinder.seekTo(position);
	}

	public void nextOnDemand() {
		if (onDemandServiceBinder != null) onDemandServiceBinder.next();
	}

	public void previousOnDemand() {
		if (onDemandServiceBinder != null) onDemandServiceBinder.previous();
	}

	@Override
	public void nextStation() {
		StationManager.getInstance().next();
	}

	@Override
	public void previousStation() {
		StationManager.getInstance().previous();
	}

	public boolean isOnDemandSelected(OnDemandItem item) {
		if (item == null || playlist.isEmpty() || playlistIdx < 0 || playlistIdx >= playlist.size()) return false;
		return item.id != null && item.id.equals(playlist.get(playlistIdx).id);
	}

	public boolean isAudiblePlaying(OnDemandItem item) {
		return isOnDemandSelected(item) && isOnDemandPlaying();
	}

	public boolean isAudiblePlaying(AudibleItem item) {
		return item != null && !playlist.isEmpty() && playlistIdx >= 0 && playlistIdx < playlist.size()
				&& item.id != null && item.id.equals(playlist.get(playlistIdx).id) && isOnDemandPlaying();
	}

	@Override
	public void initOnDemand(List<? extends OnDemandItem> items, int idx, boolean start) {
		if (items != playlist) {
			playlist.clear();
			for (OnDemandItem item : items) {
				if (item instanceof AudibleOnDemandItem) playlist.add((AudibleOnDemandItem) item);
			}
		}
		playlistIdx = idx;
		currentOnDemand = idx >= 0 && idx < playlist.size() ? playlist.get(idx) : null;
		super.initOnDemand(playlist, idx, start);
	}

	public void initAudibleOnDemand(AudibleOnDemandItem item) {
		playlist.clear();
		playlist.add(item);
		initOnDemand(playlist, 0, false);
	}

	public void initAudible(AudibleItem item) {
		initAudibleOnDemand(item.toAudibleOnDemandItem());
	}

	public void playAudibleOnDemand(AudibleOnDemandItem item) {
		initAudibleOnDemand(item);
		stopStreaming();
		startOnDemand(0);
		settings.set("lastPlayedOnDemand", item.id);
		settings.save();
	}

	public void playAudible(AudibleItem item) {
		playAudibleOnDemand(item.toAudibleOnDemandItem());
	}

	/**
	 * The last on-demand item played, from the continue-listening store.
	 */
	public AudibleOnDemandItem retrieveLastPlayedOnDemand() {
		if (!settings.contains("lastPlayedOnDemand")) return null;
		userInfoManager.openDb();
		return userInfoManager.getAudible(settings.getString("lastPlayedOnDemand"), UserInfoManager.TABLE_CONTINUE_LISTENING);
	}

	public void updateStreamingNotification() {
		if (streamingServiceBinder != null) streamingServiceBinder.updateNotification();
	}

	public void hideStreamingNotification() {
		if (streamingServiceBinder != null) streamingServiceBinder.hideNotification();
	}

	public void hideOnDemandNotification() {
		if (onDemandServiceBinder != null) onDemandServiceBinder.hideNotification();
	}

	/**
	 * Plays the bundled no-connection notice.
	 */
	public void playConnectionErrorAudioMessage() {
		stopConnectionErrorAudioMessage();
		connectionErrorPlayer = MediaPlayer.create(this, R.raw.connection);
		if (connectionErrorPlayer != null) connectionErrorPlayer.start();
	}

	public void stopConnectionErrorAudioMessage() {
		if (connectionErrorPlayer != null) {
			connectionErrorPlayer.release();
			connectionErrorPlayer = null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Misc
	// ---------------------------------------------------------------------------------------------

	public void share(Activity activity, String subject, String body, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, url != null ? body + " " + url : body);
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	public void rateThisApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG + " rateThisApp: " + e);
		}
	}

	public void sendAccessibilityEvent(String text) {
		AccessibilityManager manager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
		if (manager == null || !manager.isEnabled()) return;
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
		event.getText().add(text);
		manager.sendAccessibilityEvent(event);
	}

	public void logAvailableMemory() {
		Runtime runtime = Runtime.getRuntime();
		Log.d(TAG + " memory free: " + runtime.freeMemory() + " of " + runtime.maxMemory());
	}
}
