/*
 * Turns app actions and screen changes into analytics calls. Callers choose strings from the
 * nested Action, Category, Label and ScreenUrl holders. sendEvent maps an action to an event name
 * and packs the other three values into a Bundle under the FirebaseAnalyticsParam keys. The
 * multi-argument sendPageView overloads only build a path string and pass it to the one-argument
 * form, which does the reporting. Every Firebase call tests the single firebaseAnalytics field, so
 * events sent before it is set are only written to the debug log.
 */
package com.bratebex.listen.utils;

import android.os.Bundle;
import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Singleton wrapper around Firebase Analytics. Every call does nothing in Firebase until
 * setFirebaseAnalyticsEnabled gets "true". Page views are still sent to Welredor either way.
 */
public class AnalyticsManager
{
    private static final String TAG = AnalyticsManager.class.getSimpleName ();

    // ######################## //
    // ######################## //
    // #### Global Variables #### ###
    // ######################## //
    // ######################## //
    private static AnalyticsManager instance = null;

    // ######################## //
    // ######################## //
    // ####### Variables ####### ###
    // ######################## //
    // ######################## //
    private FirebaseAnalytics firebaseAnalytics;

    // ######################## //
    // ######################## //
    // ###### Constructor ###### ###
    // ######################## //
    // ######################## //
    protected AnalyticsManager ()
    {
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static AnalyticsManager getInstance ()
    {
        if ( instance == null )
            instance = new AnalyticsManager ();

        return instance;
    }

    /**
     * Any casing of "true" enables Firebase. Null or any other text is ignored rather than
     * disabling it, and nothing here sets the field back to null, so once enabled it stays on for
     * the life of the process.
     */
    public void setFirebaseAnalyticsEnabled ( String firebaseAnalyticsEnabled )
    {
        Log.d ( TAG, "FA firebaseAnalyticsEnabled: " + firebaseAnalyticsEnabled );

        // Writes through the static instance, which is this object whenever the method is reached
        // via getInstance.
        if ( firebaseAnalyticsEnabled != null && firebaseAnalyticsEnabled.equalsIgnoreCase ( "true" ) )
            instance.firebaseAnalytics = FirebaseAnalytics.getInstance ( ListenMainApplication.getInstance ().getApplicationContext () );
    }

    /**
     * Before Firebase is enabled, the id is only logged and never reaches Firebase, so it has to
     * be set again after enabling to take effect.
     */
    public void setFirebaseAnalyticsUserId ( String userId )
    {
        Log.d ( TAG, "FA setFirebaseAnalyticsUserId(" + userId + ")" );

        if ( firebaseAnalytics != null )
            firebaseAnalytics.setUserId ( userId );
    }

    /**
     * The event name is the action with spaces turned into underscores; other characters stay.
     * Examples: "sleep timer" becomes "sleep_timer", and Action.STATION_SKIPPED_AT becomes
     * "Station_Skipped_Arist_&_Track". Once Firebase is on, action must be non-null, because
     * replace is called on it.
     */
    public void sendEvent ( String category, String action, String label, long value )
    {
        Log.d ( TAG, "sendEvent(" + category + ", " + action + ", " + label + ", " + value + ")" );

        if ( firebaseAnalytics != null )
        {
            String eventName = action.replace ( " ", "_" );

            Bundle params = new Bundle ();
            params.putString ( FirebaseAnalyticsParam.CATEGORY, category );
            params.putString ( FirebaseAnalyticsParam.LABEL, label );
            // The value is always included, so an event with no meaningful value still sends
            // whatever number the caller passed, such as 0.
            params.putLong ( FirebaseAnalyticsParam.VALUE, value );

            // The match uses the raw action, before spaces become underscores, so only exactly
            // "session start" and "session duration" are dropped.
            if ( action.equals ( Action.SESSION_START ) == false && action.equals ( Action.SESSION_DURATION ) == false )
            {
                Log.d ( TAG, "FA " + eventName + " " + params.toString () );

                firebaseAnalytics.logEvent ( eventName, params );
            }
            else
            {
                Log.e ( TAG, "FA Blocking " + eventName + " as this is handled by default in Firebase Analytics" );
            }
        }
    }

    public void sendPageView ( String screenName )
    {
        // Screen tracking needs a live MainActivity. Without one, only Welredor gets the page
        // view.
        if ( firebaseAnalytics != null && MainActivity.getMainActivityInstance () != null )
        {
            Log.d ( TAG, "FA setCurrentScreen(" + MainActivity.getMainActivityInstance ().getClass ().getSimpleName () + ", " + screenName + ")" );
            // The activity is fetched again here rather than held, and no screen class override is
            // given.
            firebaseAnalytics.setCurrentScreen ( MainActivity.getMainActivityInstance (), screenName, null );
        }

        WelredorManager.getInstance ().trackPageView ( screenName );
    }

    /**
     * Appends the sub-screen and then a trailing slash, with no separator in between, so
     * screenName must already end in "/". For example, ScreenUrl.SHOWS with "abc" gives
     * "/shows/abc/".
     */
    public void sendPageView ( String screenName, String subScreenName )
    {
        sendPageView ( new StringBuilder ( screenName ).append ( subScreenName ).append ( "/" ).toString () );
    }

    /**
     * Same joining with one more segment: ScreenUrl.BRAND, "abc" and ScreenUrl.BRAND_SHOWS give
     * "/brand/abc/shows/".
     */
    public void sendPageView ( String screenName, String subScreenName, String subScreenExtra )
    {
        sendPageView ( new StringBuilder ( screenName ).append ( subScreenName ).append ( "/" ).append ( subScreenExtra ).append ( "/" ).toString () );
    }

    // ######################## //
    // ######################## //
    // ### Inner/Nested Classes ## ###
    // ######################## //
    // ######################## //
    public static class Action
    {
        /**
         * Action values become Firebase event names after sendEvent replaces spaces with
         * underscores, so renaming a value renames the event that is sent.
         */
        protected Action ()
        {
        }

        public static final String AUTO_START = "auto start";
        public static final String BUTTON = "button";
        public static final String CAR_MODE = "car mode";
        public static final String DELETE = "delete";
        public static final String DRAWER = "drawer";
        public static final String FORGOT_PASSWORD = "forgot password";
        public static final String GENERIC_ONBOARDING = "generic onboarding";
        public static final String LATER = "later";
        public static final String LOGGED_IN = "logged in";
        public static final String LOGIN_SKIP_BUCKET = "login_skip_bucket";
        public static final String MESSAGE_STUDIO = "message studio";
        public static final String PLAY = "play";
        public static final String PLAYLIST = "playlist";
        public static final String REGION_SELECTION = "region selection";
        public static final String REGISTERED = "registered";
        public static final String REORDER = "reorder";
        /**
         * These two are the only actions sendEvent refuses to forward to Firebase.
         */
        public static final String SESSION_DURATION = "session duration";
        public static final String SESSION_START = "session start";
        public static final String SETTINGS_PROMO = "settings promo";
        public static final String SHARE = "share";
        public static final String SHOW = "show";
        public static final String SKIP = "skip";
        public static final String TAB = "tab";
        public static final String VIEW = "view";
        /**
         * Both values contain "&" and underscores, which sendEvent keeps as they are in the event
         * name.
         */
        public static final String STATION_SKIPPED_AT = "Station Skipped Arist_&_Track";
        public static final String SKIPPED_AT = "Skipped Arist_&_Track";
        public static final String SKIP_TYPE = "Skip Type";
        public static final String SKIP_STATION = "Skip Station";
        public static final String STREAM_DURATION= "stream duration";
        public static final String STREAM_START= "stream start";
        public static final String STREAM_ERROR= "stream error";
        public static final String STREAM_STOP= "stream stop";
        public static final String ALEXA_LINKED_PROMPT_1 = "alexa_linked_prompt_1";
        public static final String ALEXA_LINKED_PROMPT_2 = "alexa_linked_prompt_2";
        public static final String ALEXA_LINKED_SETTINGS = "alexa_linked_settings";
        public static final String ALEXA_NO_DEVICE = "alexa_no_device";
        public static final String ALEXA_DISMISSED = "alexa_dismissed";
        public static final String HEADPHONES = "headphones";
        /**
         * "Play" differs from PLAY's "play" only by case, and sendEvent keeps case, so the two
         * produce separate event names.
         */
        public static final String PLAY_SEARCH = "Play";
        public static final String CLICK = "Click";
        public static final String SLEEP_TIMER = "sleep timer";
        public static final String STATION = "station";
        public static final String ROUTES = "routes";
        public static final String CAST = "cast";
        public static final String CLOSE = "close";
        public static final String HQ_AUDIO = "hq audio";
        public static final String MIGRATION_PROMO_CLICK = "promo_webpage_click";
        public static final String MIGRATION_PROMO_VIEW = "promo_prompt_view";
        public static final String MIGRATION_PROMO_DISMISSED = "promo_dismissed";
        public static final String MIGRATION_STORE_CLICK = "migration_store_click";
        public static final String MIGRATION_SKIP_PROMPT = "migration_skip_prompt";
        public static final String CLICK_EVENT_SIGNPOSTING_HOME = "click_event_signposting_homescreen";
        public static final String CLICK_EVENT_SIGNPOSTING_SHOWS = "click_event_signposting_shows";
        public static final String CLICK_CHROMECAST_VIDEO = "click_chromecast_video";
        public static final String VIEW_LOGIN_SCREEN = "view_login_screen";
        public static final String VIEW_EVENT_LOGIN_SCREEN = "view_event_login_screen";
        public static final String PLAY_VIDEO = "play_video";
        public static final String OPEN = "open";
        public static final String CLOSED = "closed";
        public static final String TIMEOUT = "timeout";
        public static final String SKIPPED = "skipped";
    }

    /**
     * Category values go into the "category" parameter unchanged; unlike event names, their spaces
     * are kept.
     */
    public static class Category
    {
        protected Category ()
        {
        }

        public static final String STREAM = "stream";
        public static final String ALEXA = "alexa";
        public static final String SESSION = "session";
        public static final String LOGIN = "login";
        public static final String SEARCH = "Search";
        public static final String BOX_SET = "box set";
        public static final String STATION_LIST = "station list";
        public static final String LISTEN_AGAIN = "listen again";
        public static final String DRAWER = "drawer";
        public static final String MENU = "menu";
        public static final String EVENT = "event";
        public static final String HARDWARE = "hardware";
        public static final String ADVERT = "advert";
        public static final String FEED = "feed";
        public static final String PREMIUM_PROMPT = "premium_prompt";
        public static final String PREMIUM_SOURCE = "premium_source";
        public static final String SETTINGS = "settings";
        public static final String LISTEN = "Listen";
        public static final String PODCAST = "podcast";
        public static final String QUEUE = "queue";
        public static final String MIGRATION = "migration";
        public static final String SKIP = "skip";
    }

    /**
     * Label values go into the "label" parameter unchanged, including their spaces and mixed case.
     */
    public static class Label
    {
        protected Label ()
        {
        }

        public static final String DETECTED = "detected";
        public static final String TRIAL = "Trial";
        public static final String OPEN = "open";
        public static final String CLOSE = "close";
        public static final String LATER = "later";
        public static final String HOME = "home";
        public static final String APP_TOP_MENU_SEARCH_BOX = "AppTopMenuSearchBox";
        public static final String APP_SEARCH_SHOW_EPISODE = "AppSearchShowEpisode";
        public static final String APP_SEARCH_PODCAST_EPISODE = "AppSearchPodcastEpisode";
        public static final String APP_SEARCH_STATION = "AppsSearchStation";
        public static final String ANDROID_AUTO = "Android Auto";
        public static final String PAYMENT = "Payment";
        public static final String ON = "on";
        public static final String OFF = "off";
        public static final String PLAY_ALL = "play all";
        public static final String RCS_SKIP = "RCSSkip";
        public static final String HLS_SKIP= "HLSSkip";
        public static final String MIGRATION_ON= "migration_on";
        public static final String MIGRATION_SKIP = "migration_skip";
        public static final String STATIONS = "stations";
        public static final String SHOWS = "shows";
        public static final String PODCASTS = "podcasts";
        public static final String SETTINGS = "settings";
        public static final String INTERSTITIAL = "interstitial";
        public static final String INSTREAM = "instream";
    }

    /**
     * Path pieces for sendPageView. Most begin and end with "/" so the overloads can append
     * sub-screens directly.
     */
    public static class ScreenUrl
    {
        protected ScreenUrl ()
        {
        }

        public static final String STATIONS = "/stations/";
        public static final String SHOWS = "/shows/";
        public static final String PODCAST = "/podcast/";
        public static final String BRAND = "/brand/";
        public static final String BOX_SET = "/boxset/";
        public static final String LISTEN_AGAIN = "/listenagain/";
        public static final String QUEUE = "/queue/";
        public static final String HOME = "/home/";
        public static final String HOME_STATIONS = "/home/stations/";
        public static final String SETTINGS = "/settings/";
        public static final String LOGIN = "/login/";
        public static final String LOGIN_FORGOT_PASSWORD = "/login/password/forgot/";
        public static final String LOGIN_REGISTER = "/login/register/";
        public static final String LOGIN_CONSENT = "/login/register/consent/";
        public static final String LOGIN_PASSWORD = "/login/password/";
        public static final String CAR_MODE = "/carmode/";
        public static final String DRAWER = "/drawer/";
        /**
         * Ends in a query key rather than a slash, so the web address is appended as its value.
         * Through the two-argument overload, a "/" then follows the address.
         */
        public static final String WEB = "/web/?url=";
        public static final String SLEEP_TIMER = "/sleeptimer/";
        /**
         * Has no slashes and serves as a middle or last segment; the overloads add the trailing
         * slash.
         */
        public static final String BRAND_SHOWS = "shows";
        public static final String INTERSTITIAL = "/interstitial/";
        public static final String INSTREAM = "/instream/";
        public static final String MIGRATION = "/migration/";
    }

    /**
     * Bundle keys used by sendEvent; changing them renames the parameters that Firebase receives.
     */
    public static class FirebaseAnalyticsParam
    {
        protected FirebaseAnalyticsParam ()
        {
        }

        public static final String CATEGORY = "category";

        public static final String LABEL = "label";

        public static final String VALUE = "value";
    }
}
