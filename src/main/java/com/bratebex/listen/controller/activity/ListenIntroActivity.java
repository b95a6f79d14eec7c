/*
 * Runs app startup behind an intro layout, then hands off to the next screen. onCreate records any
 * incoming deep link and starts framework setup, or goes straight to startListening when the
 * framework is already initialised. It also starts a location lookup bounded by a timer. Framework
 * and app initialisation callbacks, together with the location result, lead to startInitFeed. The
 * init feed result starts the blocks, shows, video and RevenueCat loads, each of which sets a flag
 * and calls checkFeedsLoaded; when every flag is set, a station, a deferred deep link and a
 * language are chosen, an optional interstitial ad is shown, and onInitialised routes to
 * migration, login or the main activity, unless the startupFailed latch was set by a No Internet
 * or No Data screen.
 */
package com.bratebex.listen.controller.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.OblenoManager;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.migration.MigrationManager;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AlexaAccountManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.SerendipityManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welredor.android.ads.WelredorAdManagerAdRequestBuilder;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.activity.FrameworkActivity;
import com.renvolia.framework.controller.fragment.MessageDialogFragment;
import com.renvolia.framework.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Implements the listener interfaces through which the framework, the application and the
 * RevenueCat manager call back during startup; feed and video progress arrive through update,
 * which extends the base class's observer handling.
 */
public class ListenIntroActivity extends FrameworkActivity implements MainApplication.FrameworkInitialisedListener, MessageDialogFragment.MessageDialogListener, ListenMainApplication.AppInitialisedListener, RevenueCatManager.RevenueCatListener {

    private static final String TAG = "ListenIntroActivity";

    /**
     * 1000 * 10 = 10000 ms; if no ad outcome arrives in that time, cancelAdCheckTask carries on
     * with startup without the ad.
     */
    private static final int AD_CHECK_TIMEOUT_MSEC = 1000 * 10; // timeout for displaying interstitial ad
    /**
     * Seconds, multiplied by 1000 in setInitTimer. It is armed when the framework reports
     * STATUS_INITIALISED and cleared when all loads finish; if it runs out first, the user is sent
     * to the No Data screen.
     */
    private static final int INIT_TIMEOUT_SECS = 60; // timeout when starting app
    /**
     * Seconds; after 5000 ms the location step counts as done even without a fix, so a slow
     * location provider cannot hold up the init feed.
     */
    private static final int LOCATION_CHECK_TIMEOUT_SECS = 5; // timeout for getting user's location
    /**
     * Used when the global config has no parseable "initRetryCount" in its "all" section.
     */
    private static final int DEFAULT_MAX_INIT_RETRY_COUNT = 3; // used if not set in config

    // test deep links
    private static final Uri TEST_DEEP_LINK_BASE = Uri.parse("kisapp://");
    private static final Uri TEST_DEEP_LINK_LEGACY = Uri.parse("kisapp://ki2");
    private static final Uri TEST_DEEP_RADIO = Uri.parse("kisapp://radio/ki1/play");
    private static final Uri TEST_DEEP_LINK_HOME = Uri.parse("kisapp://home");
    private static final Uri TEST_DEEP_LINK_SHOWS = Uri.parse("kisapp://shows");
    private static final Uri TEST_DEEP_LINK_QUEUE = Uri.parse("kisapp://queue");
    private static final Uri TEST_DEEP_LINK_SETTINGS = Uri.parse("kisapp://settings");
    private static final Uri TEST_DEEP_LINK_WEB = Uri.parse("kisapp://web?url=https%3A%2F%2Fwww.radio.example%2Fstation%2F");
    private static final Uri TEST_DEEP_BOX_SET = Uri.parse("kisapp://boxset/kfe");
    private static final Uri TEST_DEEP_PODCAST = Uri.parse("kisapp://podcast/kiss-squad-goals");
    private static final Uri TEST_DEEP_LISTENAGAIN_EPISODE = Uri.parse("kisapp://listenagain/2805/37095378/play/");
    private static final Uri TEST_DEEP_BOX_SET_EPISODE = Uri.parse("kisapp://boxset/kfe/315927/play/");
    private static final Uri TEST_DEEP_MY_LIST = Uri.parse("kisapp://mylist");
    private static final Uri TEST_DEEP_AGG_ALL_PODCASTS = Uri.parse("rpdapp://podcast/");
    private static final Uri TEST_DEEP_AGG_ALL_STATIONS = Uri.parse("rpdapp://radio/");
    private static final Uri TEST_DEEP_AGG_BRAND = Uri.parse("rpdapp://brand/DK_NOVA/");
    private static final Uri TEST_DEEP_AGG_BRAND_SHOWS = Uri.parse("rpdapp://brand/DK_NOVA/shows/");
    private static final Uri TEST_DEEP_AGG_STATION = Uri.parse("rpdapp://the");
    private static final Uri TEST_DEEP_AGG_PODCAST_PLAY = Uri.parse("rpdapp://podcast/sex-om-dagen/9973182/play/");
    private static final Uri TEST_AGG_DEEP_RADIO = Uri.parse("kisapp://radio/nov/play");
    private static final Uri TEST_DEEP_EVENT = Uri.parse("kisapp://event/9999999");
    private static final Uri TEST_DEEP_LINK_MGC = Uri.parse("mgcapp://shows");
    private static final Uri TEST_DEEP_LINK_ALEXA_FLOW = Uri.parse("kisapp://alexa-flow");
    private static final Uri TEST_DEEP_LINK_PREMIUM = Uri.parse("rpnapp://premium");

    /**
     * Set in onCreate and nulled in onDestroy; async callbacks check it for null so that work
     * arriving after destruction is dropped.
     */
    protected ListenMainApplication listenApp;

    // Location services client
    private FusedLocationProviderClient fusedLocationClient;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 1000;

    // Ad
    private AdManagerInterstitialAd mPublisherInterstitialAd;

    // Clear Activity Stack Receiver
    BroadcastReceiver clearActivityStackReceiver = new BroadcastReceiver() {
        // Registered at the end of onCreate with RECEIVER_NOT_EXPORTED, so only broadcasts from
        // within the app reach it; it finishes this activity and is unregistered in onDestroy.
        @Override
        public void onReceive (Context context, Intent intent) {
            Log.d(TAG, "onReceive()");

            // close activity
            Log.d(TAG, "Closing Activity...");
            finish();
        }
    };

    // flags to check loaded data
    private boolean adDisplayed = false;
    /**
     * Set by onAppInitialised. Together with locationChecked it gates startInitFeed: whichever of
     * the two becomes true last makes the call.
     */
    private boolean appInitialised = false;
    /**
     * True at once when fine location permission is missing; otherwise the first of the location
     * success, failure or timer callbacks sets it.
     */
    private boolean locationChecked = false;
    /**
     * This flag and the next three are set when their load reports and are read by
     * checkFeedsLoaded; videoEventsLoaded and premiumProductsLoaded are also set directly when
     * video or RevenueCat is not in use.
     */
    private boolean blocksLoaded = false;
    private boolean showsLoaded = false;
    private boolean videoEventsLoaded = false;
    private boolean premiumProductsLoaded = false;
    /**
     * Latch so the completion work in checkFeedsLoaded runs once even if more results arrive
     * afterwards.
     */
    private boolean allFeedsLoaded = false;
    /**
     * Set by the first of startNoInternetActivity or startNoDataActivity; later failures only log,
     * and startNextActivity refuses to launch anything once it is true.
     */
    private boolean startupFailed = false;

    /**
     * Failed init feed attempts so far; only incremented, never reset in this class.
     */
    private int initRetryCount = 0;

    // AD callbacks
    private FullScreenContentCallback fullScreenContentCallback =
            new FullScreenContentCallback() {
                // adDisplayed guards every path out of the ad step (dismissal, failure to show,
                // failure to load, exception, timeout), so onInitialised runs once however many of
                // them fire.
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Ad Dismissed
                    Log.d("TAG", "The ad was dismissed.");
                    mPublisherInterstitialAd = null;
                    if (!adDisplayed) {
                        AnalyticsManager.getInstance().sendEvent("advert", "close", "interstitial", 0L);
                        adDisplayed = true;
                        onInitialised();
                    }
                }

                // Treated like a dismissal so startup continues, but no close analytics event is
                // sent.
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Ad Failed to show
                    Log.d("TAG", "The ad failed to show.");
                    mPublisherInterstitialAd = null;
                    if (!adDisplayed) {
                        adDisplayed = true;
                        onInitialised();
                    }
                }

                // Only clears the reference; startup continues from onAdDismissedFullScreenContent
                // when the user closes the ad.
                @Override
                public void onAdShowedFullScreenContent() {
                    // Ad Showing
                    mPublisherInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            };

    /**
     * Posted by setAdCheckTimer. If an ad callback has already set adDisplayed it does nothing,
     * and the null checks skip it after onDestroy has cleared the app references.
     */
    private Runnable cancelAdCheckTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "cancelAdCheckTask()");
            if (listenApp != null && app != null) {
                if (!adDisplayed) {
                    adDisplayed = true;
                    onInitialised();
                }
            }
        }
    };

    /**
     * Posted by setInitTimer; runs only if neither checkFeedsLoaded nor the init feed failure path
     * stopped it within 60 seconds. The startupFailed latch in startNoDataActivity keeps it from
     * launching a second failure screen.
     */
    private Runnable onInitTimerTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onInitTimerTask()");
            startNoDataActivity();
        }
    };

    /**
     * Fallback for a location request that has not answered in 5 seconds. A result arriving later
     * sees locationChecked already true and does not start the init feed a second time.
     */
    private Runnable onLocationTimerTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onLocationTimerTask()");
            locationChecked = true;

            // check all data loaded
            if (appInitialised) {
                startInitFeed();
            }
        }
    };

    /**
     * Set just before each startActivity. onRestart uses it to re-launch the next screen if the user
     * comes back to this activity.
     */
    private Intent nextActivityIntent = null;

    /**
     * onCreate()
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(IntroActivity)");

        super.onCreate(savedInstanceState);

        // set activity stop/start flag
        LoginSkipActivity.exiting = false;

        // app
        listenApp = ListenMainApplication.getInstance();

        // The launch intent's data is treated as a deep link; without data, a "url" or "app_url"
        // extra is used instead.
        Intent intent = getIntent();
        if (intent.getData() != null) {
            Log.d(TAG, "DEEP Starting from intent (" + intent.getData().toString() + ")");
            // Links containing "/alexa/" are not given to DeepLinkManager; startListening hands
            // them to AlexaAccountManager instead.
            if (!intent.getDataString().contains("/alexa/")) {
                String scheme = intent.getData().getScheme();
                if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                    DeepLinkManager.getInstance().setUniversalLinkId(getIntent().getData().getPath());
                }
                else {
                    DeepLinkManager.getInstance().setLink(getIntent().getData());
                }
            }

            if (intent != null && intent.getDataString() != null && intent.getDataString().contains("/alexa/")) {
                Log.d(TAG, "Found Alexa link data...");
                Log.d(TAG, "intent: " + intent.getDataString());
            }
        } else if (intent.hasExtra("url") || intent.hasExtra("app_url")) {
            // "url" wins when both extras are present; "app_url" is read only when "url" is
            // absent.
            String appUrl = intent.getStringExtra("url");
            if (appUrl == null) {
                appUrl = intent.getStringExtra("app_url");
            }
            DeepLinkManager.getInstance().setLink(Uri.parse(appUrl));
        }

        Log.d(TAG, "listenApp.frameworkInitialised: " + listenApp.frameworkInitialised);
        // Only a fresh start shows the intro layout and sets up the framework; when it is already
        // initialised in this process, startup goes straight to startListening without waiting for
        // the framework callbacks or the feed loads.
        if (!listenApp.frameworkInitialised) {
            // check network available
            if (!Utils.isNetworkConnected(this)) {
                // Without a network the framework is never set up, so no init callbacks follow;
                // the location, RevenueCat, ads and app-start steps further down still run.
                startNoInternetActivity();
            }
            else {
                // show intro screen
                setContentView(R.layout.activity_intro);

                // app version
                ((TextView)findViewById(R.id.txtVersion)).setText("");

                // setup framework
                setupFramework();

                // migrate user id
                migrateUserId();
            }
        }
        else {
            startListening();
        }

        // check location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Location is requested only when fine location permission is granted; the timer is
            // armed before the request so the 5-second bound covers it.
            Log.d(TAG, "Check location...");

            locationChecked = false;
            Log.d(TAG, "locationChecked: " + locationChecked);

            // Get a reference to the location services
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // set location timer
            setLocationTimer();

            // get last location
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            Log.d(TAG, "onSuccess(" + ((location != null) ? location.toString() : "null") + ")");

                            // save the last location
                            listenApp.currentLocation = location;

                            Log.d(TAG, "locationChecked: " + locationChecked);
                            // The first of success, failure and timer to arrive sets the flag and,
                            // if the app is already initialised, starts the init feed; a null
                            // location is still stored in currentLocation and counts as checked.
                            if (!locationChecked) {
                                locationChecked = true;

                                // check all data loaded
                                if (appInitialised) {
                                    startInitFeed();
                                }
                            }

                            // stop location timer
                            stopLocationTimer();
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e(TAG, "onFailure(" + e.getMessage() + ")");
                            Log.e(TAG, "locationChecked: " + locationChecked);
                            // A failed lookup ends the location step the same way as a success,
                            // leaving currentLocation unchanged.
                            if (!locationChecked) {
                                locationChecked = true;

                                // check all data loaded
                                if (appInitialised) {
                                    startInitFeed();
                                }
                            }

                            // stop location timer
                            stopLocationTimer();
                        }
                    });
        }
        else {
            // Without permission the init feed waits only on onAppInitialised.
            locationChecked = true;
        }

        // RevenueCat
        RevenueCatManager.getInstance().addEventListener(this);

        // init Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // Only logs the status; loadInterstitialAd does not wait for this callback.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete(" + initializationStatus.toString() + ")");
            }
        });

        // track appStarts
        int appStarts = 1;
        // Counts launches: a missing key gives 1, a stored 4 becomes 5, and the value is saved at
        // once.
        if (app.settings.contains("appStarts")) {
            appStarts = app.settings.getInt("appStarts") + 1;
        }
        app.settings.set("appStarts", appStarts);
        app.settings.save();

        // registerReceiver
        Log.d(TAG, "registerReceiver()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        registerReceiver(clearActivityStackReceiver, intentFilter, RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onDestroy() {
        // Timers are cancelled before the app references are nulled; callbacks that arrive
        // afterwards return early from their null checks on listenApp, app or thisActivity.
        Log.d(TAG, "onDestroy(IntroActivity)");

        cancelAdCheckTimer();
        stopInitTimer();

        super.onDestroy();

        app = null;
        listenApp = null;
        fusedLocationClient = null;

        // onInitialised checks this so that no screen is started from a destroyed activity.
        thisActivity = null;

        unregisterReceiver(clearActivityStackReceiver);

        // RevenueCat
        RevenueCatManager.getInstance().removeEventListener(this);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause(IntroActivity)");
        super.onPause();
    }

    /**
     * onResume()
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume(IntroActivity)");
        super.onResume();
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        Log.d(TAG, "onNewIntent(IntroActivity)");
        super.onNewIntent(intent);

        // Only logs; setIntent is not called, so getIntent in startListening still returns the
        // launch intent.
        if (intent != null && intent.getDataString() != null && intent.getDataString().contains("/alexa/")) {
            Log.d(TAG, "Found Alexa link data...");
            Log.d(TAG, "intent: " + intent.getDataString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult() [Migration]");
        super.onActivityResult(requestCode, resultCode, data);

        // migration activity request code
        if (requestCode == 1243) {
            Log.d(TAG, "requestCode == MIGRATION_ACTIVITY_ID [Migration]");
            onInitialised();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {
        Log.d(TAG, "onRestart(IntroActivity)");

        // Non-null only after a next screen was started. Coming back here re-launches it, or
        // launches the main activity while live or on-demand audio is playing. The first start
        // does not pass here, so a next screen that onCreate started is not started twice.
        if (nextActivityIntent != null) {
            if (!app.isPlaying() && !app.isOnDemandPlaying()) {
                startNextActivity(nextActivityIntent);
            } else {
                Intent mainIntent =  new Intent(thisActivity, listenApp.getMainActivityClass());
                startNextActivity(mainIntent);
            }
        }

        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the menu key so the base class never handles it on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
     * FrameworkInitialisedListener Implementation
     */

    /**
     * Called automatically at startup when the framework has been initialised.
     *
     * @param initStatus The status of the framework initialisation.
     * @param data       Extra data for the status (the update details for STATUS_OTA_UPDATE_AVAILABLE).
     */
    @Override
    public void onFrameworkInitialised(MainApplication.InitStatus initStatus, Object data) {
        Log.d(TAG, "onFrameworkInitialised()");

        switch (initStatus) {
            // The init timer is armed before initApp so the 60 seconds cover app initialisation
            // and the loads that follow; success arrives through onAppInitialised.
            case STATUS_INITIALISED: {
                Log.d(TAG, "STATUS_INITIALISED");

                // set init timer
                setInitTimer();

                // init app
                listenApp.initApp(this);

                break;
            }
            case STATUS_OTA_UPDATE_AVAILABLE:
                Log.d(TAG, "STATUS_OTA_UPDATE_AVAILABLE");

                // For this status the data argument carries the update details, cast to
                // JSONObject.
                downloadUpdatedApk((JSONObject) data);
                break;
            case STATUS_NO_NETWORK:
                // no internet connection
                Log.d(TAG, "STATUS_NO_NETWORK");

                showNetworkErrorDialog();
                break;
            // This status and STATUS_NO_CONFIG are only logged; no timer, dialog or screen is
            // started from here.
            case STATUS_NO_STATIONS:
                Log.d(TAG, "STATUS_NO_STATIONS");
                // network available, but there's a problem getting stations
                break;
            case STATUS_NO_CONFIG:
                Log.d(TAG, "STATUS_NO_CONFIG");
                break;
            case STATUS_FORCE_UPDATE:
                Log.d(TAG, "STATUS_FORCE_UPDATE");

                showForceUpdateDialog();
                break;
            case STATUS_DISABLED:
                Log.d(TAG, "STATUS_DISABLED");

                showDisabledDialog();
                break;
            case STATUS_TIMEOUT:
                Log.d(TAG, "STATUS_TIMEOUT");

                showTimeoutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * AppInitialisedListener Implementation
     *
     */

    @Override
    public void onAppInitialised() {
        Log.d(TAG, "onAppInitialised()");

        Log.d(TAG, "locationChecked: " + locationChecked);

        // If location is already done (no permission, or a fast result), the init feed starts now;
        // otherwise the location callback or timer starts it.
        appInitialised = true;
        if (locationChecked) {
            startInitFeed();
        }
    }

    /**
     * Override these functions to plug into the main framework
     */

    // setup the fonts
    private void setupFonts() {
        // Skipped once the activity has been destroyed.
        if (listenApp == null) {
            return;
        }

        listenApp.setupFonts();
    }

    // Override these functions to plug into the main framework
    public String getAppId() {
        // Hook for subclasses; this class returns null here, as the hooks below return null or 0.
        // setupFramework passes their values to the application before initFramework.
        return null;
    }

    public Class getStreamingService() {
        return null;
    }

    public Class getOnDemandService() {
        return null;
    }

    public Class getOnDemandIntentReceiver() {
        return null;
    }

    public Class getStreamingIntentReceiver() {
        return null;
    }

    public String getConfigUrl() {
        return null;
    }

    public int getDefaultConfigRes() {
        return 0;
    }

    public Class getIntroActivity() {
        return null;
    }

    // setup the framework
    protected void setupFramework() {
        // Configuration is pushed into the application first; initFramework runs last and reports
        // back through onFrameworkInitialised.
        listenApp.setStreamingService(getStreamingService());
        listenApp.setOnDemandService(getOnDemandService());
        listenApp.setRemoteControl(getStreamingIntentReceiver());
        listenApp.appId = getAppId();
        listenApp.setIntroActivityClass(getIntroActivity());
        listenApp.setConfigLocation(getConfigUrl(), getDefaultConfigRes());
        setupFonts();

        listenApp.initFramework(this);
    }

    protected void startInitFeed() {
        Log.d(TAG, "startInitFeed()");

        // The null checks make a late location or app callback after onDestroy do nothing.
        if (listenApp == null || app == null) {
            return;
        }

        // set metadata delay
        try {
            // Both offsets come from the config's "misc" section; if either value is missing or
            // not an integer, parseInt throws and both fall back to 10000.
            app.setMetadataOffset(Integer.parseInt(app.config.getValue("misc", "aacDecoderMetadataDelay")), Integer.parseInt(app.config.getValue("misc", "ffmpegDecoderMetadataDelay")));
        } catch (Exception e) {
            app.setMetadataOffset(10000, 10000);
        }

        // start init feed
        try {
            // A failure to start the feed is only logged; the init timer armed earlier still
            // bounds the wait.
            if (listenApp != null) {
                listenApp.startInitFeed(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        // Routes a notification by which observable sent it; each branch removes this observer
        // first so a source is handled once.
        super.update(observable, data);

        if (listenApp == null) {
            return;
        }

        if (observable == listenApp.initFeed) {
            Log.d(TAG, "observable == listenApp.initFeed");

            // delete observers
            listenApp.initFeed.deleteObservers();

            // check error
            if (data != null && data instanceof Exception) {
                // An Exception as data means the init feed request failed; retryInitFeed decides
                // between another attempt and the No Data screen.
                retryInitFeed();
                return;
            }

            // A parsed feed without error starts the remaining loads in parallel: blocks, shows
            // and video report back to this method, RevenueCat through onOfferings or
            // onOfferingsError, and the stations now-playing feed is started with no flag waiting
            // on it. Otherwise the init timer is stopped and No Data is shown at once, without
            // retrying.
            if (listenApp.initFeed.dataParsed && !listenApp.initFeed.error) {
                // start blocks feeds
                listenApp.startAppBlocksFeed(this);
                listenApp.startAppShowsFeed(this);
                // start stations now playing feed once init feed has completed
                listenApp.startAppStationsNowPlayingFeed();

                // start video events feed
                if (VideoManager.getInstance().isEnabled()) {
                    // Registers before starting the feed so its completion cannot be missed.
                    VideoManager.getInstance().addObserver(this);
                    VideoManager.getInstance().startVideoEventsFeed();
                }
                else {
                    // Video disabled: the flag is set directly so checkFeedsLoaded does not wait
                    // for it.
                    videoEventsLoaded = true;
                }

                // get premium products
                String revenueCatApiKey = listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), listenApp.isUseStaging() ? "revenueCatApiKey" : "revenueCatApiKeyLive");
                if (revenueCatApiKey != null) {
                    RevenueCatManager.getInstance().init(revenueCatApiKey, listenApp.initFeed.getBrandCode());
                }
                else {
                    // No key: premium products are not loaded and the flag is set so startup does
                    // not wait for them.
                    premiumProductsLoaded = true;
                }
            } else {
                // stop timer
                stopInitTimer();

                // show "No Data" activity
                startNoDataActivity();
            }
        } else if (observable == listenApp.blocksFeed) {
            // Blocks and shows each remove only this observer, unlike the init feed branch, which
            // removes all observers.
            Log.d(TAG, "observable == listenApp.blocksFeed");

            // delete observer
            listenApp.blocksFeed.deleteObserver(this);

            // update flag
            blocksLoaded = true;

            checkFeedsLoaded();
        } else if (observable == listenApp.showsFeed) {
            Log.d(TAG, "observable == listenApp.showsFeed");

            // delete observer
            listenApp.showsFeed.deleteObserver(this);

            // update flag
            showsLoaded = true;

            checkFeedsLoaded();
        }
        else if (observable == VideoManager.getInstance()) {
            // Video notifications come from the VideoManager singleton rather than from a
            // listenApp feed.
            Log.d(TAG, "observable == VideoManager.getInstance()");

            // delete observer
            VideoManager.getInstance().deleteObserver(this);

            // update flag
            videoEventsLoaded = true;

            checkFeedsLoaded();
        }
    }

    /**
     * Called after each async load. It proceeds only when all five flags are true, so only the
     * last load to finish does the startup work. The loads report on their own threads, so the
     * check is synchronized and latched: two loads that finish together do it once.
     */
    private synchronized void checkFeedsLoaded() {
        Log.d(TAG, "checkFeedsLoaded()");
        Log.d(TAG, "blocksLoaded: " + blocksLoaded);
        Log.d(TAG, "showsLoaded: " + showsLoaded);
        Log.d(TAG, "videoEventsLoaded: " + videoEventsLoaded);
        Log.d(TAG, "locationChecked: " + locationChecked);
        Log.d(TAG, "premiumProductsLoaded: " + premiumProductsLoaded);

        try {
            // if all data has loaded
            // (get location, if location services present)
            if (!allFeedsLoaded && blocksLoaded && showsLoaded && locationChecked && premiumProductsLoaded && videoEventsLoaded) {
                // The latch is set before any other work, so an exception later in the block still
                // prevents a second run.
                allFeedsLoaded = true;
                listenApp.setAppInitialised(true);


                Log.d(TAG, "appId: " + getAppId());

                Log.d(TAG, "listenApp.settings.contains(\"lastPlayedStationId\"): " + listenApp.settings.contains("lastPlayedStationId"));
                // Station choice: the last played station if one was saved; otherwise the global
                // config's "deepLinkDefaultStation", except in aggregator apps, which start with
                // no current station.
                if (listenApp.settings.contains("lastPlayedStationId")) {
                    Log.d(TAG, "lastPlayedStationId: " + listenApp.settings.getString("lastPlayedStationId"));
                    StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(listenApp.settings.getString("lastPlayedStationId")));
                } else {
                    if (!listenApp.isAggregator()) {
                        Log.d(TAG, "deepLinkDefaultStation: " + listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation"));
                        StationManager.getInstance().setCurrentStation(listenApp.initFeed.getStation(listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation")));
                    }
                    else {
                        Log.d(TAG, "Don't set initial station for aggregator apps");
                    }
                }

                // stop timer
                stopInitTimer();

                // check for a deferred deep link
                Log.d(TAG, "Check for a deferred deep link");
                Log.d(TAG, "DeepLinkManager.getInstance().hasLink(): " + DeepLinkManager.getInstance().hasLink());
                Log.d(TAG, "listenApp.initFeed.settingsItem.deeplink: " + listenApp.initFeed.settingsItem.deeplink);
                // A deep link from the init feed settings is used only when the launch intent
                // supplied none; a value that fails to parse is logged and ignored.
                if (!DeepLinkManager.getInstance().hasLink() && listenApp.initFeed.settingsItem.deeplink != null) {
                    try {
                        DeepLinkManager.getInstance().setLink(Uri.parse(listenApp.initFeed.settingsItem.deeplink));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // set current language
                if (listenApp.initFeed.settingsItem.appLanguage != null) {
                    // The language code from the init feed settings is looked up in the languages
                    // feed; when unset, the current language is left as is.
                    listenApp.currentLanguage = listenApp.languagesFeed.getLanguage(listenApp.initFeed.settingsItem.appLanguage);
                }

                // load interstitial ad
                if (listenApp.settings.contains("firstRun") && listenApp.initFeed.adCallItem != null && listenApp.hasAdUnitId() && !DeepLinkManager.getInstance().hasLink()) {
                    // The interstitial is tried only when the "firstRun" setting exists, an ad
                    // call item and ad unit id are present, and no deep link is pending; otherwise
                    // startup goes straight to onInitialised.
                    loadInterstitialAd();
                } else {
                    onInitialised();
                }

                // init ads
                runOnUiThread(new Runnable() {
                    // Runs on the UI thread on both paths, independently of the ad outcome.
                    public void run() {
                        OblenoManager.getInstance().initObleNo();
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The maximum comes from the global config "all" section and falls back to 3 when missing or
     * unparseable. Each retry waits 2 seconds on a new background thread, then restarts the init
     * feed, whose result returns through update.
     */
    private void retryInitFeed() {
        Log.d(TAG, "retryInitFeed()");

        initRetryCount++;

        Log.d(TAG, "initRetryCount:" + initRetryCount);

        int maxRetryCount = DEFAULT_MAX_INIT_RETRY_COUNT;
        try {
            maxRetryCount = Integer.parseInt(listenApp.globalConfigFeed.getValue("all", "initRetryCount"));
        } catch (Exception e) {
        }
        Log.d(TAG, "maxRetryCount:" + maxRetryCount);
        // With a maximum of 3, the first failure makes the count 1 and retries, the second makes
        // it 2 and retries, and the third makes it 3 and shows No Data, so there are three
        // attempts in all.
        if (initRetryCount < maxRetryCount) {
            // retry after 2 secs
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try { Thread.sleep(2 * 1000); } catch (Exception e) {}
                    // Checked after the sleep because the activity may have been destroyed
                    // meanwhile.
                    if (listenApp != null) {
                        listenApp.startInitFeed(ListenIntroActivity.this);
                    }
                }
            }).start();
        }
        else {
            // show "No Data" activity
            startNoDataActivity();
        }
    }

    /**
     * Called once the startup data is ready and the ad step is over, and again when
     * MigrationActivity returns. It opens the user database and sets the Welredor identity, then
     * picks the next screen: migration, login or startListening.
     */
    public void onInitialised() {
        Log.d(TAG, "onInitialised() [Migration]");

        if (listenApp == null) return;

        Log.d(TAG, "listenApp.isUserLoggedIn(): " + listenApp.isUserLoggedIn());
        Log.d(TAG, "listenApp.isUserLogInEnabled(): " + listenApp.isUserLogInEnabled());

        listenApp.userInfoManager.openDb();

        // WELREDOR SET USER ID
        if (!listenApp.isUserLoggedIn()) {
            // Only users who are not logged in get this identity set.
            WelredorManager.getInstance().setIdentity();
        }

        try {
            // Failures are ignored so they cannot block routing.
            listenApp.updateCurrentStationBrandStations();
        } catch (Exception e) {}

        // Null once onDestroy has run, so a late call starts no screen.
        if (thisActivity != null) {
            if (!listenApp.settings.contains("autoplay")) {
                // Applied only when the user has no stored choice; a missing settings item
                // defaults autoplay to true.
                listenApp.setAutoPlay(listenApp.initFeed.settingsItem == null || listenApp.initFeed.settingsItem.autoplay);
            }

            Log.d(TAG, "isOff: " + MigrationManager.getInstance().isOff() + " [Migration]");
            Log.d(TAG, "isSkipping: " + MigrationManager.getInstance().isSkipping() + " [Migration]");
            // When migration is off or being skipped, the skip flag is cleared and routing
            // continues here; otherwise MigrationActivity runs, and its result re-enters this
            // method through onActivityResult.
            if (MigrationManager.getInstance().isOff() || MigrationManager.getInstance().isSkipping()) {
                // clear skipping flag
                MigrationManager.getInstance().setSkipping(false);

                // check login
                if (listenApp.isUserLogInRequired() && !listenApp.isUserLoggedIn()) {
                    // login/register
                    if (listenApp.initFeed.hasSignInIncentiveItem()) {
                        // Login is required: the sign-in incentive decides between the skippable
                        // login screen and the plain one.
                        Log.d(TAG, "LoginSkipActivity [Migration]");
                        startNextActivity(new Intent(thisActivity, LoginSkipActivity.class));
                    } else {
                        Log.d(TAG, "LoginActivity [Migration]");
                        startNextActivity(new Intent(thisActivity, LoginActivity.class));
                    }
                } else if (app.settings.contains("firstRun") && !listenApp.isUserLoggedIn() && listenApp.isUserLogInEnabled() && !DeepLinkManager.getInstance().hasLink()) {
                    // login/register
                    Log.d(TAG, "LoginActivity [Migration]");
                    // Optional login is offered only when the "firstRun" setting exists, login is
                    // enabled, the user is not logged in and no deep link is pending.
                    startNextActivity(new Intent(thisActivity, LoginActivity.class));
                }
                else {
                    // start listening
                    Log.d(TAG, "startListening()");
                    startListening();
                }
            } else {
                // start migration
                Log.d(TAG, "MigrationActivity [Migration]");
                startActivityForResult(new Intent(thisActivity, MigrationActivity.class), 1243);
            }
        }
    }

    /**
     * Reached from onInitialised and also directly from onCreate when the framework was already
     * initialised, so it repeats the required-login check itself.
     */
    private void startListening() {
        Log.d(TAG, "startListening()");

        if (app == null || listenApp == null) return;

        // The user id is stored under "userIdv9" and saved before the RevenueCat login below reads
        // it back; this overwrites any value migrateUserId wrote.
        app.settings.set("userIdv9", listenApp.getUserId_2());
        app.settings.save();

        // check for alexa deep link
        Intent launchIntent = getIntent();
        // Alexa links that onCreate kept away from DeepLinkManager are handed over here.
        if (launchIntent != null && launchIntent.getDataString() != null && launchIntent.getDataString().contains("/alexa/")) {
            Log.d(TAG, "Found Alexa link data...");
            Log.d(TAG, "launchIntent: " + launchIntent.getDataString());
            AlexaAccountManager.getInstance().setLink(launchIntent.getData());
        }

        if (listenApp.isUserLogInRequired() && !listenApp.isUserLoggedIn()) {
            // login/register
            if (listenApp.initFeed.hasSignInIncentiveItem()) {
                Log.d(TAG, "LoginSkipActivity [Migration]");
                startNextActivity(new Intent(thisActivity, LoginSkipActivity.class));
            } else {
                startNextActivity(new Intent(thisActivity, LoginActivity.class));
            }
        } else {
            // RevenueCat login
            RevenueCatManager.getInstance().login(app.settings.getString("userIdv9"), listenApp.initFeed.getBrandCode());

            // Start Main Activity
            Intent mainIntent =  new Intent(thisActivity, listenApp.getMainActivityClass());
            // Launch extras carry over to the main activity.
            if (getIntent().getExtras() != null) {
                mainIntent.putExtras(getIntent().getExtras());
            }

            // Update Serendipity Metadata
            SerendipityManager.getInstance().updateMetadata();

            startNextActivity(mainIntent);
        }
    }

    /**
     * Load interstitial ad
     */
    private void loadInterstitialAd() {
        // The timeout is armed before posting to the UI thread, so the 10 seconds include any wait
        // for that thread.
        Log.d(TAG, "loadInterstitialAd()");

        // check ad loaded
        setAdCheckTimer();

        runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "adUnitId: " + listenApp.getAdUnitId());

                // Without an ad unit id nothing loads, and the timer alone continues startup after
                // 10 seconds.
                if (!listenApp.hasAdUnitId()) {
                    return;
                }


                try {
                    // Request an ad
                    AdManagerAdRequest adRequest = new WelredorAdManagerAdRequestBuilder(WelredorManager.getInstance().getWelredor()).build();
                    AdManagerInterstitialAd.load(ListenIntroActivity.this, listenApp.getAdUnitId(), adRequest,
                            new AdManagerInterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                                    // The mPublisherInterstitialAd reference will be null until
                                    // an ad is loaded.
                                    mPublisherInterstitialAd = interstitialAd;
                                    Log.i(TAG, "onAdLoaded");

                                    // If the timeout or another path has already continued
                                    // startup, the loaded ad is kept in the field but not shown;
                                    // otherwise the timer is cancelled, the ad is shown, and its
                                    // display callbacks continue startup.
                                    if (!adDisplayed) {
                                        // send ad analytics
                                        AnalyticsManager.getInstance().sendPageView("/interstitial/");

                                        // cancel timer
                                        cancelAdCheckTimer();

                                        // assign display callbacks
                                        mPublisherInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);

                                        // show ad
                                        mPublisherInterstitialAd.show(ListenIntroActivity.this);
                                    }
                                }

                                // A load failure cancels the timeout and continues startup at once
                                // rather than waiting the full 10 seconds.
                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    // Handle the error
                                    Log.i(TAG, loadAdError.getMessage());
                                    mPublisherInterstitialAd = null;

                                    // cancel timer
                                    cancelAdCheckTimer();

                                    // perform callback
                                    if (!adDisplayed) {
                                        adDisplayed = true;
                                        onInitialised();
                                    }
                                }
                            });
                } catch (Exception e) {
                    // stop timer
                    cancelAdCheckTimer();

                    // perform callback
                    if (!adDisplayed) {
                        // An exception while building or requesting the ad is handled like a load
                        // failure.
                        adDisplayed = true;
                        onInitialised();
                    }
                }
            }
        });
    }

    /**
     * Removing before posting keeps at most one pending check; if the base class's handler is
     * null, no timeout runs. setInitTimer and setLocationTimer follow the same pattern.
     */
    protected void setAdCheckTimer() {
        Log.d(TAG, "setAdCheckTimer()");

        if (handler != null) {
            handler.removeCallbacks(cancelAdCheckTask);
            handler.postDelayed(cancelAdCheckTask, AD_CHECK_TIMEOUT_MSEC);
        }
    }

    protected void cancelAdCheckTimer() {
        Log.d(TAG, "cancelAdCheckTimer()");

        if (handler != null) {
            handler.removeCallbacks(cancelAdCheckTask);
        }
    }

    /**
     * Replaces any pending init timeout with a fresh 60-second one.
     */
    protected void setInitTimer() {
        Log.d(TAG, "setInitTimer()");

        if (handler != null) {
            handler.removeCallbacks(onInitTimerTask);
            handler.postDelayed(onInitTimerTask, INIT_TIMEOUT_SECS * 1000);
        }
    }

    protected void stopInitTimer() {
        Log.d(TAG, "stopInitTimer()");

        if (handler != null) {
            handler.removeCallbacks(onInitTimerTask);
        }
    }

    /**
     * Replaces any pending location timeout with a fresh 5-second one.
     */
    protected void setLocationTimer() {
        Log.d(TAG, "setLocationTimer()");

        if (handler != null) {
            handler.removeCallbacks(onLocationTimerTask);
            handler.postDelayed(onLocationTimerTask, LOCATION_CHECK_TIMEOUT_SECS * 1000);
        }
    }

    protected void stopLocationTimer() {
        Log.d(TAG, "stopLocationTimer()");

        if (handler != null) {
            handler.removeCallbacks(onLocationTimerTask);
        }
    }

    /**
     * Start No Internet Activity
     */
    private void startNoInternetActivity() {
        // The latch lets only the first failure screen launch. The init feed is stopped and loses
        // its observers so a late result cannot continue startup, and the screen is started
        // through runOnUiThread.
        Log.d(TAG, "INIT startNoInternetActivity()");

        if (startupFailed == false) {
            startupFailed = true;

            // stop initFeed
            if (listenApp != null && listenApp.initFeed != null) {
                listenApp.initFeed.stopFeed();
                listenApp.initFeed.deleteObservers();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    Intent noInternetActivity = new Intent(ListenIntroActivity.this, NoInternetActivity.class);
                    startActivity(noInternetActivity);
                }
            });
        }
        else {
            Log.e(TAG, "INIT startupFailed = true");
        }
    }

    /**
     * Start No Data Activity
     */
    private void startNoDataActivity() {
        Log.d(TAG, "INIT startNoDataActivity()");

        // Shares the startupFailed latch with startNoInternetActivity, so at most one of the two
        // screens ever starts; the init feed is stopped the same way.
        if (startupFailed == false) {
            startupFailed = true;

            // stop initFeed
            if (listenApp != null && listenApp.initFeed != null) {
                listenApp.initFeed.stopFeed();
                listenApp.initFeed.deleteObservers();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    Intent noDataActivity = new Intent(ListenIntroActivity.this, NoDataActivity.class);
                    startActivity(noDataActivity);
                }
            });
        }
        else {
            Log.e(TAG, "INIT startupFailed = true");
        }
    }

    /**
     * Start Next Activity
     */
    private void startNextActivity(final Intent intent) {
        // StationManager init runs on every call, even when the launch is then refused because
        // startup already failed.
        Log.d(TAG, "startNextActivity()");

        try {
            // init station manager
            StationManager.getInstance().init();

            Log.d(TAG, "startupFailed: " + startupFailed);
            if (startupFailed == false) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(TAG, "startActivity()");
                        Log.d(TAG, "intent: " + String.valueOf(intent));

                        // Assigned inside the UI-thread runnable just before startActivity, so it
                        // is only set for launches that actually happen.
                        nextActivityIntent = intent;

                        startActivity(intent);
                    }
                });
            } else {
                Log.e(TAG, "startupFailed = true");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Converts a legacy integer "userId" into the string setting "userIdv9", so 42 becomes "42";
     * it does nothing when the old key is absent. Called only on the fresh-start path in onCreate.
     */
    private void migrateUserId() {
        if (app.settings.contains("userId")) {
            int userId = app.settings.getInt("userId");

            app.settings.set("userIdv9", String.valueOf(userId));
            app.settings.save();
        }
    }

    // RevenueCatListener
    @Override
    public void onInitComplete(final boolean silent, final boolean success) {

        // SUBSCRIPTIONS
        List<String> subscriptionIdentifiers = new ArrayList<>();
        // The silent and success arguments are ignored: the "premium" subscription and then the
        // offerings are requested either way, and the offerings reply releases the premium flag.
        subscriptionIdentifiers.add("premium");
        RevenueCatManager.getInstance().checkSubscriptions(subscriptionIdentifiers);

        // OFFERINGS
        RevenueCatManager.getInstance().checkOfferings();
    }

    /**
     * Empty, like the other purchase callbacks below; startup waits only on the offerings result.
     */
    @Override
    public void onLogin(@NonNull CustomerInfo customerInfo) {

    }

    @Override
    public void onPurchase(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {

    }

    @Override
    public void onPurchaseError(@NonNull PurchasesError purchasesError, boolean userCancelled) {

    }

    @Override
    public void onRestore(@NonNull CustomerInfo customerInfo) {

    }

    @Override
    public void onRestoreError(@NonNull PurchasesError purchasesError) {

    }

    @Override
    public void onSubscriptions(final List<StoreProduct> iap) {
    }

    @Override
    public void onSubscriptionsError(@NonNull PurchasesError error) {

    }

    @Override
    public void onOfferings(@NonNull Offerings offerings) {
        // The guard means only the first offerings reply releases the flag and rechecks the loads;
        // later replies do nothing here.
        if (!premiumProductsLoaded) {
            premiumProductsLoaded = true;
            checkFeedsLoaded();
        }
    }

    @Override
    public void onOfferingsError(@NonNull PurchasesError error) {
        // An error releases the flag the same way, so a RevenueCat failure does not hold up
        // startup.
        if (!premiumProductsLoaded) {
            premiumProductsLoaded = true;
            checkFeedsLoaded();
        }
    }
}
