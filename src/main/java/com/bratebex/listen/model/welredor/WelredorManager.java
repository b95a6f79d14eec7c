/*
 * Holds one shared tracking client and feeds it user, page and audio context. init reads the
 * global config feed to decide whether tracking is on and to build the client; startUserFeed then
 * loads the user's profile through ShepherdUserFeed, and update, called when that feed reports,
 * stops the feed and sends the identity aliases. trackStationPlay and trackOnDemandPlay store
 * audio properties that each following trackPageView nests under "radio" until
 * clearAudioEventProperties drops them. Each tracking method does nothing unless enabled is true
 * and the client was built, and getSegmentsParameterEncoded turns the client's current cohorts
 * into a query-string suffix.
 */
package com.bratebex.listen.model.welredor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.SerendipityManager;
import com.welredor.android.Alias;
import com.welredor.android.EventProperties;
import com.welredor.android.PageTracker;
import com.welredor.android.Welredor;
import com.renvolia.framework.analytics.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Singleton that wraps the Welredor SDK. It loads the signed-in user's profile from the Shepherd
 * user feed and builds page-view events, identity aliases and the ad-request segment parameters.
 */
public class WelredorManager implements Observer {
    private static final String TAG = "WelredorManager";

    /**
     * Both names carry the same encoded cohort list: the second is added whenever cohorts exist,
     * the first only when sendOctaveSegments is true.
     */
    private static final String WELREDOR_URL_PARAM = "aw_0_1st.octave_welredor";
    private static final String WELREDOR_XI_URL_PARAM = "aw_0_1st.xi_welredor";

    private static WelredorManager instance;
    private Welredor welredor;

    private WelredorManager() {}

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static WelredorManager getInstance() {
        if (instance == null) {
            instance = new WelredorManager();

        }

        return instance;
    }

    /**
     * Field initializers run when the instance is constructed, so app is captured on the first
     * getInstance call and ListenMainApplication.getInstance must already return the application
     * by then.
     */
    private ListenMainApplication app = ListenMainApplication.getInstance();
    /**
     * One feed object is reused for every startUserFeed call.
     */
    private ShepherdUserFeed shepherdUserFeed = new ShepherdUserFeed();
    /**
     * Set by the two play-tracking methods, read by trackPageView and reset to null by
     * clearAudioEventProperties; each play call replaces the previous value.
     */
    private EventProperties audioEventProperties = null;
    /**
     * The tracker returned by the most recent trackPage call, closed before the next page is
     * tracked.
     */
    private PageTracker pageTracker = null;
    /**
     * Remembers the last title so trackPageView(null) can report the same page again.
     */
    private String lastPageTitle = null;

    /**
     * Becomes true only in init, once both workspace values are non-null.
     */
    private boolean enabled = false;
    /**
     * This defaults to on. Only an explicit "false" for the app's welredorSegmentsEnabled key
     * turns segments off, and a missing or other value leaves them on.
     */
    private boolean segmentsEnabled = true; // set to true, will check with "welredorSegmentsEnabled"
    /**
     * Stays false unless the config value "sendOctaveWelredorSegments" under "all" equals "true"
     * ignoring case.
     */
    private boolean sendOctaveSegments = false;

    public Welredor getWelredor() {
        return welredor;
    }

    /**
     * This assumes welredor is non-null. Its only caller checks that first.
     */
    private String getId() {
        Log.d(TAG, "getId()");

        Log.d(TAG, "currentUserId: " + welredor.currentUserId());

        return welredor.currentUserId();
    }

    /**
     * This does nothing unless the app's welredorEnabled value is exactly "true", which is
     * case-sensitive. Segments are instead compared with equalsIgnoreCase.
     */
    public void init() {
        Log.d(TAG, "init()");

        // A missing value leaves the manager disabled, with no client built.
        String welredorEnabled = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "welredorEnabled");
        if (welredorEnabled != null) {
            if (welredorEnabled.equals("true")) {
                // Check if segments are enabled
                String _welredorSegmentsEnabled = null;
                if (app.globalConfigFeed.hasValue(APIManager.getBaseAppId(), "welredorSegmentsEnabled")) {
                    _welredorSegmentsEnabled = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "welredorSegmentsEnabled");

                    if (_welredorSegmentsEnabled != null) {
                        // update segmentsEnabled
                        if (_welredorSegmentsEnabled.equalsIgnoreCase("false")) {
                            segmentsEnabled = false;
                        }
                    }
                }

                // The shared "welredor" workspace values are the defaults. An app-specific key,
                // when present, overrides each of them independently.
                String workspaceId = app.globalConfigFeed.getValue("welredor", "workspaceId");
                if (app.globalConfigFeed.hasValue(APIManager.getBaseAppId(), "welredorWorkspaceId")) {
                    workspaceId = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "welredorWorkspaceId");
                    Log.w(TAG, "Using app specific workspaceId");
                }
                String workspaceApiKey = app.globalConfigFeed.getValue("welredor", "workspaceApiKey");
                if (app.globalConfigFeed.hasValue(APIManager.getBaseAppId(), "welredorWorkspaceApiKey")) {
                    workspaceApiKey = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "welredorWorkspaceApiKey");
                    Log.w(TAG, "Using app specific workspaceApiKey");
                }

                // If either value is missing, enabled stays false and no client is built.
                if ((workspaceId != null) && (workspaceApiKey != null)) {
                    Log.d(TAG, "workspaceId: " + workspaceId);
                    Log.d(TAG, "workspaceApiKey: <set>");

                    // enabled is set before the builder runs. If UUID.fromString rejects a
                    // malformed id or key, enabled stays true but welredor stays null, which is
                    // why every tracking method checks both.
                    enabled = true;

                    try {
                        Welredor.Builder builder = new Welredor.Builder()
                                .context(app)
                                .workspaceId(UUID.fromString(workspaceId))
                                .apiKey(UUID.fromString(workspaceApiKey));
                        // The base URL is overridden only when the shared config supplies one;
                        // otherwise the builder keeps its own default.
                        if (app.globalConfigFeed.hasValue("welredor", "baseUrl")) {
                            builder.baseUrl(app.globalConfigFeed.getValue("welredor", "baseUrl"));
                        }
                        welredor = builder.build();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // sendOctaveWelredorSegments
                try {
                    // This runs even when no client was built. A null value makes equalsIgnoreCase
                    // throw, and the catch then leaves sendOctaveSegments as it was.
                    String sendOctaveWelredorSegments = app.globalConfigFeed.getValue("all", "sendOctaveWelredorSegments");
                    if (sendOctaveWelredorSegments.equalsIgnoreCase("true")) {
                        sendOctaveSegments = true;
                    } else {
                        sendOctaveSegments = false;
                    }
                } catch (Exception e) {
                    // Catch all exceptions
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAlexaLinked() {
        // Reads the last loaded profile, so this is false until the feed has parsed a response
        // containing a clients list.
        if (shepherdUserFeed != null) {
            return shepherdUserFeed.isAlexaLinked();
        }

        return false;
    }

    public void startUserFeed() {
        Log.d(TAG, "startUserFeed()");

        shepherdUserFeed.setMaxLoadErrors(0);
        shepherdUserFeed.setUpdateInterval(-1);
        // The observer is added before the feed starts so the first notification reaches update;
        // Observable ignores an observer already registered, so repeated calls add it only once.
        shepherdUserFeed.addObserver(this);

        // The URL is the base URL plus "/users/" plus the user id, e.g. an id of 42 gives
        // "<base>/users/42"; a null id is concatenated as "null".
        shepherdUserFeed.setUrl(app.getShepherdBaseUrl() + "/users/" + app.getUserId_2());
        shepherdUserFeed.startFeed();
    }

    /**
     * Called from update, so each startUserFeed results in one profile notification handled here.
     */
    public void stopUserFeed() {
        shepherdUserFeed.deleteObserver(this);
        shepherdUserFeed.stopFeed();
    }

    public void setIdentity() {
        try {
            if (enabled) {
                if (welredor != null) {
                    Log.d(TAG, "setIdentity()");

                    // Both hashes are "" rather than null when no user is loaded, so the logged-in
                    // branch below still runs then and sends empty hash aliases.
                    String hash = shepherdUserFeed.getHash();
                    String saltedHash = shepherdUserFeed.getSaltedHash();
                    String gpsadid = getAndroidAdvertisingId();

                    Log.d(TAG, "user: " + shepherdUserFeed.getUserInfo());
                    Log.d(TAG, "gpsadid: " + gpsadid);
                    Log.d(TAG, "hash: " + hash);
                    Log.d(TAG, "saltedHash: " + saltedHash);

                    Log.d(TAG, "app.isUserLoggedIn(): " + app.isUserLoggedIn());

                    ArrayList<Alias> alias = new ArrayList<Alias>();

                    // The advertising-id alias is always sent, signed in or not.
                    alias.add(Alias.create("gpsadid", gpsadid));

                    // Adds the user-id, hashed-email and salted-hash aliases only for a signed-in
                    // user whose hash is non-null; a null user id becomes "".
                    if ((hash != null) && (app.isUserLoggedIn() == true)) {
                        final String internalValue = (app.getUserId_2() != null) ? app.getUserId_2() : "";

                        alias.add(Alias.create("internal", internalValue));
                        alias.add(Alias.create("email_sha256", hash));
                        alias.add(Alias.create("bauer_id", saltedHash));
                    }

                    welredor.setIdentity(alias);

                    // Pass the loaded user info on to SerendipityManager
                    SerendipityManager.getInstance().setDmpInfo(shepherdUserFeed.getUser());
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the client, is logged and swallowed, so it never
            // escapes into update or other callers.
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public ShepherdUserFeed.User getUser() {
        return shepherdUserFeed.getUser();
    }

    public void trackStationPlay(StationListItem stationListItem) {
        try {
            if (enabled) {
                if (welredor != null) {
                    if (stationListItem != null) {
                        Log.d(TAG, "trackStationPlay()");

                        Log.d(TAG, "app_name: " + app.getString(R.string.app_name));
                        Log.d(TAG, "brand_name: " + app.getBrandName());
                        Log.d(TAG, "app_version: " + getAppVersionName());
                        Log.d(TAG, "app_code: " + APIManager.getBaseAppId());
                        Log.d(TAG, "stationListItem: " + stationListItem);
                        Log.d(TAG, "station_code: " + (stationListItem.stationCode != null ? stationListItem.stationCode : ""));
                        Log.d(TAG, "show_name: " + (stationListItem.getShow() != null ? stationListItem.getShow() : ""));

                        // Nothing is sent here: the properties wait for the next trackPageView,
                        // and null station code or show become "". When disabled or given null,
                        // the previous properties stay as they were.
                        audioEventProperties = new EventProperties.Builder()
                                .with("app_name", app.getString(R.string.app_name))
                                .with("brand_name", app.getBrandName())
                                .with("app_version", getAppVersionName())
                                .with("app_code", APIManager.getBaseAppId())
                                .with("station_code", stationListItem.stationCode != null ? stationListItem.stationCode : "")
                                .with("show_name", stationListItem.getShow()  != null ? stationListItem.getShow(): "")
                                .build();

                        Log.d(TAG, "audioEventProperties: " + audioEventProperties.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void trackOnDemandPlay(AudibleOnDemandItem audibleOnDemandItem) {
        try {
            if (enabled) {
                if (welredor != null) {
                    if (audibleOnDemandItem != null) {
                        Log.d(TAG, "trackStationPlay()");

                        Log.d(TAG, "app_name: " + app.getString(R.string.app_name));
                        Log.d(TAG, "brand_name: " + app.getBrandName());
                        Log.d(TAG, "app_version: " + getAppVersionName());
                        Log.d(TAG, "app_code: " + APIManager.getBaseAppId());
                        Log.d(TAG, "audibleOnDemandItem: " + audibleOnDemandItem.toString());
                        Log.d(TAG, "station_code: " + (audibleOnDemandItem.stationCode != null ? audibleOnDemandItem.stationCode : ""));
                        Log.d(TAG, "show_name: " + (audibleOnDemandItem.show != null ? audibleOnDemandItem.show : ""));
                        Log.d(TAG, "episode_name: " + (audibleOnDemandItem.title != null ? audibleOnDemandItem.title : ""));

                        // Same as for stations, with the item's title added as episode_name; the
                        // result replaces any stored station properties.
                        audioEventProperties = new EventProperties.Builder()
                                .with("app_name", app.getString(R.string.app_name))
                                .with("brand_name", app.getBrandName())
                                .with("app_version", getAppVersionName())
                                .with("app_code", APIManager.getBaseAppId())
                                .with("station_code", audibleOnDemandItem.stationCode != null ? audibleOnDemandItem.stationCode : "")
                                .with("show_name", audibleOnDemandItem.show != null ? audibleOnDemandItem.show : "")
                                .with("episode_name", audibleOnDemandItem.title != null ? audibleOnDemandItem.title : "")
                                .build();

                        Log.d(TAG, "audioEventProperties: " + audioEventProperties.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

    }

    public void clearAudioEventProperties() {
        Log.d(TAG, "clearAudioEventProperties()");

        // Page views after this carry no "radio" block until another play is tracked.
        audioEventProperties = null;
    }

    public void closePageTracker() {
        try {
            if (pageTracker != null) {
                Log.d(TAG, "closePageTracker()");

                pageTracker.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void trackPageView(String pageTitle) {
        // A null title reuses the last one, or returns if there is none. This happens before the
        // enabled check, so lastPageTitle is recorded even while tracking is off.
        if (pageTitle == null) {
            // no pageTitle param, so check lastPageTitle variable
            if (lastPageTitle != null) {
                // use this variable instead
                pageTitle = lastPageTitle;
            } else {
                return;
            }
        }

        lastPageTitle = pageTitle; // set for next time

        try {
            if (enabled) {
                if (welredor != null) {
                    Log.d(TAG, "trackPageView()");

                    Log.d(TAG, "pageTitle: " + pageTitle);

                    EventProperties eventProperties = null;

                    // Page view tracking
                    closePageTracker();

                    // The carrier name is URL-encoded, and a null result falls back to "None".
                    String mobileCarrierName = Uri.encode(AnalyticsUtils.getCarrierName(app.getApplicationContext()));
                    if (mobileCarrierName == null) {
                        mobileCarrierName = "None";
                    }

                    // With a loaded profile the user block carries age (0 when unparseable),
                    // gender, both premium flags and the salted hash; without one it only sends
                    // is_premium as false, plus OS and carrier.
                    if (shepherdUserFeed.isUserInfoLoaded()) {
                        Log.d(TAG, "age: " + shepherdUserFeed.getAge());

                        eventProperties = new EventProperties.Builder()
                                .with("age", shepherdUserFeed.getAge())
                                .with("gender", shepherdUserFeed.getGender())
                                .with("is_premium", shepherdUserFeed.isPremium())
                                .with("used_premium_trial", shepherdUserFeed.isPremiumTrialUsed())
                                .with("bauer_id", shepherdUserFeed.getSaltedHash())
                                .with("os", Build.VERSION.RELEASE)
                                .with("mobile_carrier", mobileCarrierName)
                                .build();
                    } else {
                        eventProperties = new EventProperties.Builder()
                                .with("is_premium", false)
                                .with("os", Build.VERSION.RELEASE)
                                .with("mobile_carrier", mobileCarrierName)
                                .build();
                    }

                    Log.d(TAG, "userEventProperties: " + eventProperties.toString());

                    // The "radio" block is nested only when a play has been tracked and not yet
                    // cleared.
                    if (audioEventProperties != null) {
                        Log.d(TAG, "audioEventProperties: " + audioEventProperties.toString());

                        // The page URI comes from getAppUri, built from the app name and this
                        // title.
                        pageTracker = welredor.trackPage(new EventProperties.Builder()
                                .with("isp_info", EventProperties.getISP_INFO())
                                .with("geo_info", EventProperties.getGEO_INFO())
                                .with("user", eventProperties)
                                .with("radio", audioEventProperties)
                                .build(), pageTitle, getAppUri(pageTitle), null);
                    } else {
                        pageTracker = welredor.trackPage(new EventProperties.Builder()
                                .with("isp_info", EventProperties.getISP_INFO())
                                .with("geo_info", EventProperties.getGEO_INFO())
                                .with("user", eventProperties)
                                .build(), pageTitle, getAppUri(pageTitle), null);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This returns "" when disabled or when segments are off. Otherwise it always ends with
     * &permutiveid=<id>, even when there are no cohorts. Example: with cohorts [12, 34] and octave
     * off, the result is "&aw_0_1st.xi_welredor=12%2C34&permutiveid=<id>".
     */
    public String getSegmentsParameterEncoded() {
        StringBuilder segmentsParameter = new StringBuilder();

        if (enabled) {
            if (segmentsEnabled) {
                if (welredor != null) {
                    Log.d(TAG, "getSegmentsParameterEncoded()");

                    // Cohorts ["12", "34"] join to "12,34", and Uri.encode turns the comma into
                    // %2C, giving "12%2C34"; no cohorts give "", so only the id parameter is
                    // added.
                    String segmentsString = String.join(",", welredor.getCurrentCohorts());
                    Log.i(TAG, "segments: " + segmentsString);

                    String segmentsStringEncoded = Uri.encode(segmentsString);
                    Log.i(TAG, "encodedSegments: " + segmentsStringEncoded);

                    if (!segmentsStringEncoded.isEmpty()) {
                        // With octave on and cohorts ["12", "34"], the result starts
                        // "&aw_0_1st.octave_welredor=12%2C34&aw_0_1st.xi_welredor=12%2C34".
                        if (sendOctaveSegments) {
                            segmentsParameter.append("&" + WELREDOR_URL_PARAM + "=" + segmentsStringEncoded);
                        }
                        segmentsParameter.append("&" + WELREDOR_XI_URL_PARAM + "=" + segmentsStringEncoded);

                        Log.d(TAG, "segmentsParameter: " + segmentsParameter);
                    }

                    // The id parameter is appended whether or not any cohorts were found.
                    segmentsParameter.append("&permutiveid=" + getId());

                    Log.d(TAG, "segmentsParameter: " + segmentsParameter + " (plus Welredor ID) [Welredor]");
                }
            }
        }

        return segmentsParameter.toString();
    }

    /**
     * [12, 34] gives ["12", "34"]; a null element becomes "null" through String.valueOf, and a
     * null list throws.
     */
    public List<String> encodeNumericalSegments(List<Integer> segmentsList) {
        List<String> segmentsStringList = new ArrayList<>();

        for (Integer segment : segmentsList) {
            segmentsStringList.add(String.valueOf(segment));
        }

        return segmentsStringList;
    }

    /**
     * Returns this package's versionName, or "Unknown" only when the package lookup fails.
     */
    private String getAppVersionName() {
        try {
            PackageManager manager = app.getPackageManager();
            PackageInfo info = manager.getPackageInfo(app.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "Unknown";
    }

    private Uri getAppUri(String pageTitle) {
        Uri uri = Uri.parse("https://" + app.getString(R.string.app_name).toLowerCase(Locale.ROOT).replace(" ", "_") + pageTitle);

        Log.d(TAG, "uri: " + uri);

        return uri;
    }

    private String getAndroidAdvertisingId() {
        // Falls back to a fixed constant string when the app has no advertising id.
        if (app.androidAdvertisingID != null) {
            return app.androidAdvertisingID;
        } else {
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        Log.d(TAG, "update()");

        // Only this manager's own feed is handled. parseData notifies on success and on a parse
        // error alike, so setIdentity also runs after a failed parse, using whatever user the feed
        // still holds.
        if (observable == shepherdUserFeed) {
            Log.d(TAG, "observable == shepherdUserFeed");

            // The feed is stopped and unobserved before sending identity, so one startUserFeed
            // leads to one setIdentity.
            stopUserFeed();

            setIdentity();
        }
    }
}
