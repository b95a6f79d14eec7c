/*
 * Serves the app's content to Android Auto as a media browser service: it builds the browse tree
 * of home stations, region locations, station lists, shows and their audibles, bookmarks and
 * continue-listening items, and turns a chosen item back into a station or on-demand item to play.
 * Start-up runs through initialiseFramework, initialiseApp and onAppInitialised, which start the
 * init, shows and all-stations feeds; update() receives their Observable notifications, sets the
 * three loaded flags and calls checkAppInitialised. Each browse list that getChildren builds also
 * refills one per-list map of MediaMetadataCompat keyed as id plus "|" plus music type.
 * playFromMediaId uses the category root of the chosen ID to make one of those maps the queue and
 * mCurrentList, and playRequestFromQueue resolves the item ID against the app's models and calls a
 * live or on-demand play handler. Playing an item therefore depends on its list having been
 * browsed earlier in the same service instance.
 */
package com.bratebex.listen.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.bratebex.listen.androidautoutils.BauerMetaDataHelper;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.OblenoManager;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.renvolia.framework.androidauto.AimAndroidAutoService;
import com.renvolia.framework.androidauto.MediaIDHelper;
import com.renvolia.framework.androidauto.MetaDataHelper;
import com.renvolia.framework.androidauto.QueueHelper;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.utils.MediaSessionHandler;
import com.renvolia.framework.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

/**
 * Framework Android Auto service typed with StationItem for live content and OnDemandItem for
 * on-demand content; it also listens for the app's own initialisation through
 * AppInitialisedListener.
 */
public class BauerAndroidAutoService extends AimAndroidAutoService<StationItem, OnDemandItem> implements ListenMainApplication.AppInitialisedListener
{

    private static final String TAG = "AA";
    /**
     * Root of every analytics page path sent by onPageView, joined with File.separator, e.g.
     * "android auto/home/shows".
     */
    private static final String ANALYTIC_PATH_PREFIX = "android auto";

    private ListenMainApplication listenApp;

    /**
     * Replaced by the app's feed in onCreate when the app is already initialised; otherwise
     * onAppInitialised hands this same object to the app, so the service and the app read one
     * feed.
     */
    private StationListFeed allStationsFeed = new StationListFeed();
    /**
     * Audibles feeds keyed by show id; startAudiblesFeed creates an entry the first time a show is
     * opened and reuses it later, and haveLoadedAudibles and getAudibles read from it.
     */
    private final HashMap<String, AudiblesFeed> audiblesFeeds = new LinkedHashMap<>();

    /**
     * At most one of these two image URLs is set at a time: the live play handler clears the
     * on-demand one and the AudibleItem handler clears the live one.
     */
    private String nowPlayingLiveImageUrl;
    private String nowPlayingOnDemandImageUrl;

    /**
     * Holds only the current station, filled by preLoadQueue, keyed "stationId|" plus the live
     * music type.
     */
    private HashMap<String, MediaMetadataCompat> lastPlayedStationMediaItem;
    private HashMap<String, MediaMetadataCompat> lastPlayedODMediaItem;
    /**
     * Each map below is made anew whenever its list is built and holds that list's playable items
     * in browse order (LinkedHashMap keeps insertion order), so the queue made from its values
     * lines up with what the user saw.
     */
    private HashMap<String, MediaMetadataCompat> topLevelStationMediaItems;
    private HashMap<String, MediaMetadataCompat> allStationMediaItems;
    /**
     * Keys here and in the bookmark, continue and location maps carry two ids joined by "&" before
     * the "|" type suffix; playRequestFromQueue splits on "&" to get them back.
     */
    private HashMap<String, MediaMetadataCompat> audiblesMediaItems;
    private HashMap<String, MediaMetadataCompat> listenLaterMediaItems;
    private HashMap<String, MediaMetadataCompat> continueMediaItems;
    private HashMap<String, MediaMetadataCompat> locationMediaItems;

    /**
     * Within this class it is only read and written in playFromMediaId, where a paused state is
     * turned into stopped before a new item starts.
     */
    private int mState;

    /**
     * Guards the once-per-service-instance route analytics event sent from the root browse.
     */
    private boolean routeAnalyticsSent = false;

    /**
     * The three start-up feeds; checkAppInitialised marks the app initialised only when all three
     * are true.
     */
    private boolean initLoaded = false;
    private boolean showsLoaded = false;
    private boolean stationsLoaded = false;


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();

        listenApp = ListenMainApplication.getInstance();
        // When the phone app has already finished starting, its all-stations feed is reused and
        // all three flags are set, so no feed callback has to arrive before browsing works.
        if (listenApp.isAppInitialised())
        {
            allStationsFeed = listenApp.allStationsFeed;
            initLoaded = true;
            showsLoaded = true;
            stationsLoaded = true;
        }
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        Log.d(TAG, "onBind()");
        // Observers registered here are removed in onUnbind, so the service only hears feed
        // changes while a client is bound.
        if (listenApp != null)
        {
            // The station feeds may not exist yet on a cold start; initialiseApp registers on them
            // once the app has made them.
            if (listenApp.currentStationFeed != null)
                listenApp.currentStationFeed.addObserver(this);
            if (listenApp.nowPlayingFeed != null)
                listenApp.nowPlayingFeed.addObserver(this);
            BookmarkManager.getInstance().addObserver(this);
            ListeningManager.getInstance().addObserver(this);
            // The three subscription managers are told they are running for a background client
            // while Android Auto is bound; onUnbind sets this back to false.
            BookmarkManager.getInstance().setSubscriptionsBackground(true);
            ListeningManager.getInstance().setSubscriptionsBackground(true);
            SubscriptionsManager.getInstance().setSubscriptionsBackground(true);
        }
        return super.onBind( intent );
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        if (listenApp != null)
        {
            // java.util.Observable.deleteObserver does nothing for an observer that was never
            // added, so this mirror of onBind is harmless when onBind skipped a feed.
            if (listenApp.currentStationFeed != null)
                listenApp.currentStationFeed.deleteObserver(this);
            if (listenApp.nowPlayingFeed != null)
                listenApp.nowPlayingFeed.deleteObserver(this);
            BookmarkManager.getInstance().deleteObserver(this);
            ListeningManager.getInstance().deleteObserver(this);
            BookmarkManager.getInstance().setSubscriptionsBackground(false);
            ListeningManager.getInstance().setSubscriptionsBackground(false);
            SubscriptionsManager.getInstance().setSubscriptionsBackground(false);
        }
        return super.onUnbind(intent);
    }

    @Override
    protected void initialiseFramework()
    {
        Log.d(TAG, "initialiseFramework()");
        if (listenApp == null)
            return;
        // Copies the app's service classes, app id, intro activity and fonts, then sets configUrl
        // and configResId, so they are in place when the framework's own initialisation runs on
        // the next step.
        listenApp.setStreamingService(listenApp.getStreamingServiceClass());
        listenApp.setOnDemandService(listenApp.getOnDemandServiceClass());
        listenApp.setRemoteControl(listenApp.getStreamingIntentReceiverClass());
        listenApp.appId = listenApp.getAppId();
        listenApp.setIntroActivityClass(listenApp.getIntroActivityClass());
        listenApp.setupFonts();
        configUrl = listenApp.getConfigUrl();
        configResId = listenApp.getConfigResourceId();

        super.initialiseFramework();
    }

    @Override
    public boolean isAppInitialised()
    {
        // Needs both the app's flag and a parsed init feed; a set flag with an unparsed init feed
        // still counts as not initialised.
        return listenApp != null && listenApp.appInitialised && initFeedParsed();
    }

    private boolean initFeedParsed()
    {
        // Precondition: listenApp must be non-null, which isAppInitialised checks before calling
        // this.
        return listenApp.initFeed != null && listenApp.initFeed.dataParsed;
    }

    @Override
    protected void initialiseApp()
    {
        Log.d(TAG, "initialiseApp()");
        if (listenApp == null)
            return;

        // The service is passed as the AppInitialisedListener, so onAppInitialised is the
        // follow-up step that starts the feeds.
        listenApp.initApp(this);
        // initApp makes the station feeds after a cold bind, which found none to observe
        listenApp.currentStationFeed.addObserver(this);
        listenApp.nowPlayingFeed.addObserver(this);
    }

    @Override
    public void onAppInitialised()
    {
        Log.d(TAG, "onAppInitialised()");
        if (listenApp == null)
            return;

        // Both feeds are started with this service passed in; update() handles the init feed by
        // choosing the current station and the shows feed by setting showsLoaded.
        listenApp.startInitFeed(this);
        listenApp.startAppShowsFeed(this);
        // the app's lists (featured shows and stations) read all stations from this feed too
        listenApp.allStationsFeed = allStationsFeed;
        // The all-stations feed reports to update(), which sets stationsLoaded and removes this
        // observer after the first notification.
        startAllStationsFeed();
        BookmarkManager.getInstance().startSubscriptionsFeed();
        ListeningManager.getInstance().startSubscriptionsFeed();
        SubscriptionsManager.getInstance().startSubscriptionsFeed();
        OblenoManager.getInstance().setUrlDecorationListener();
    }

    @Override
    public void preLoadQueue(ArrayList mediaItems, String mediaID)
    {
        Log.d(TAG, "preLoadQueue()");
        if (listenApp == null)
            return;
        Log.d(TAG, "preloadAndroidAutoQueue: " + listenApp.preloadAndroidAutoQueue());
        // Only when the app asks for it is a one-entry queue made from the current station;
        // otherwise the framework's preload runs with the given items unchanged.
        if (listenApp.preloadAndroidAutoQueue())
        {
            // With no current station yet, the first station of the init feed is used.
            if (listenApp.currentStation == null)
                listenApp.currentStation = listenApp.initFeed.getStation(0);
            if (listenApp.currentStation != null)
            {
                MediaMetadataCompat station = BauerMetaDataHelper.createMediaMetaData(listenApp.currentStation, allStationsFeed.getStationListItem(listenApp.currentStation.getId()));
                lastPlayedStationMediaItem = new LinkedHashMap<>();
                // The key is the station id plus "|" plus the live type, the same form
                // playFromMediaId builds from itemId and musicType to find the queue index.
                lastPlayedStationMediaItem.put(listenApp.currentStation.getId() + "|" + MetaDataHelper.MUSIC_TYPE_LIVE, station);

                ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
                tracks.add(station);
                mediaItems = new ArrayList<>(QueueHelper.convertToQueue(tracks));
                MediaSessionHandler.getInstance(MainApplication.getInstance()).setQueue(nowPlayingQueue.getPlayingQueue());
                // Making this map the current list lets the framework find the station's metadata
                // by the same key.
                mCurrentList = lastPlayedStationMediaItem;

                nowPlayingLiveImageUrl = listenApp.currentStation.getLockscreenUrl();

                try
                {
                    // A failure while switching station is only logged, so the preload still goes
                    // on to the framework call.
                    StationManager.getInstance().changeStation((StationItem) listenApp.currentStation, false);
                } catch (Exception e)
                {
                    Log.e(TAG, "Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // The fixed last-played root is passed instead of the mediaID argument, which is the root
        // that playFromMediaId and playRequestFromQueue map to the live station queue.
        super.preLoadQueue(mediaItems, "__LAST_PLAYED_STATION__");
    }

    /**
     * Returns the pending flag and the children of a browse node; any unknown mediaID gives an
     * empty, non-pending list.
     */
    @Override
    protected Pair<Boolean, List<MediaBrowserCompat.MediaItem>> getChildren(String mediaID)
    {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        // only a show whose audibles are still loading gives a pending result
        boolean pendingResult = false;

        if ("__ROOT__".equals(mediaID))
        {
            Log.d(TAG, "MEDIA_ID_ROOT");
            try
            {
                if (listenApp != null)
                {
                    if (!routeAnalyticsSent)
                    {
                        // sends the Android Auto route event once
                        AnalyticsManager.getInstance().sendEvent("drawer", "routes", "Android Auto",
                                0L);
                        routeAnalyticsSent = true;
                    }

                    // Root order is Home, Stations, then Shows when there is content, then My List
                    // when the user is logged in or login is turned off.
                    mediaItems.add(generateBrowsableMediaItem("__HOME__", listenApp.getLanguageString("main_navbar_home"), "/drawable/home_menu_aa"));

                    // Aggregator apps show the Shows entry only when there are podcasts and label
                    // it as all podcasts; other apps need any show and use the shows label.
                    if (listenApp.isAggregator())
                    {
                        mediaItems.add(generateBrowsableMediaItem("__MORE_STATIONS__", listenApp.getLanguageString("main_navbar_stations"), "/drawable/stations_menu_aa"));

                        if (hasPodcasts())
                            mediaItems.add(generateBrowsableMediaItem("__SHOWS__", listenApp.getLanguageString("podcasts_all_podcasts_header"), "/drawable/shows_menu_aa"));

                        if (listenApp.isUserLoggedIn() || !listenApp.isUserLogInEnabled()) {
                            mediaItems.add(generateBrowsableMediaItem("__MY_LIST__", listenApp.getLanguageString("main_navbar_my_list"), "/drawable/my_list_menu_aa"));
                        }
                    }
                    else
                    {
                        mediaItems.add(generateBrowsableMediaItem("__MORE_STATIONS__", listenApp.getLanguageString("main_navbar_stations"), "/drawable/stations_menu_aa"));
                        if (hasShows())
                            mediaItems.add(generateBrowsableMediaItem("__SHOWS__", listenApp.getLanguageString("main_navbar_shows"), "/drawable/shows_menu_aa"));

                        if (listenApp.isUserLoggedIn() || !listenApp.isUserLogInEnabled()) {
                            mediaItems.add(generateBrowsableMediaItem("__MY_LIST__", listenApp.getLanguageString("main_navbar_my_list"), "/drawable/my_list_menu_aa"));
                        }
                    }
                }
            } catch (Exception e)
            {
                Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            }
        } else if (mediaID.contains("__REGIONS__"))
        {
            Log.d(TAG, "MEDIA_ID_REGIONS");
            if (listenApp != null && listenApp.initFeed != null)
            {
                String[] categoryAndId;
                categoryAndId = mediaID.split("\\|");
                if (!Utils.isEmpty(categoryAndId) && categoryAndId.length == 2)
                {
                    StationItem station = listenApp.initFeed.getRootStation(categoryAndId[1]);
                    mediaItems.addAll(getLocations(station));
                }
            }
        } else if ("__SHOWS__".equals(mediaID))
        {
            Log.d(TAG, "MEDIA_ID_SHOWS");
            mediaItems.addAll(getShowItems());
        } else if (mediaID.contains("__SHOWS__"))
        {
            Log.d(TAG, mediaID);
            String[] categoryAndId;
            categoryAndId = mediaID.split("\\|");
            // Show IDs are "__SHOWS__|title"; a title that itself contains "|" splits into more
            // than two parts and the node stays empty.
            if (!Utils.isEmpty(categoryAndId) && categoryAndId.length == 2)
            {
                ShowItem item = getShowByName(categoryAndId[1]);
                if (item == null)
                    mediaItems.addAll(new ArrayList<MediaBrowserCompat.MediaItem>());
                else if (!haveLoadedAudibles(item))
                {
                    // The result is left pending while the show's audibles load; when that feed
                    // notifies, update() calls executePendingOperations.
                    startAudiblesFeed(item);
                    pendingResult = true;
                } else
                {
                    mediaItems.addAll(getAudibles(item));
                }
            }
        } else if ("__HOME__".equals(mediaID))
        {
            Log.d(TAG, "MEDIA_ID_HOME");
            // Called each time Home is opened, before the home list is built.
            OblenoManager.getInstance().initObleNo();
            mediaItems.addAll(getHome());
        } else if ("__MORE_STATIONS__".equals(mediaID))
        {
            Log.d(TAG, "MEDIA_ID_MORE_STATIONS");
            mediaItems.addAll(getMoreStations());
        } else if ("__MY_LIST__".equals(mediaID))
        {
            Log.d(TAG, "MEDIA_ID_MORE_MY_LIST");
            // My List has three fixed entries whose IDs are handled by the branches below.
            mediaItems.add(generateBrowsableMediaItem("__CONTINUE__", listenApp.getLanguageString("my_list_continue_listening"), "/drawable/my_list_continue_aa"));
            mediaItems.add(generateBrowsableMediaItem("__FOLLOWING__", listenApp.getLanguageString("show_subscriptions"), "/drawable/my_list_following_aa"));
            mediaItems.add(generateBrowsableMediaItem("__BOOKMARKS__", listenApp.getLanguageString("my_list_bookmarks"), "/drawable/my_list_bookmarks_aa"));
        } else if ("__CONTINUE__".equals(mediaID))
        {
            Log.d(TAG, "MEDIA_ID_CONTINUE");
            mediaItems.addAll(getContinueListening());
        } else if ("__FOLLOWING__".equals(mediaID))
        {
            Log.d(TAG, "MEDIA_ID_FOLLOWING");
            mediaItems.addAll(getFollowingItems());
        } else if ("__BOOKMARKS__".equals(mediaID))
        {
            Log.d(TAG, "MEDIA_ID_BOOKMARKS");
            mediaItems.addAll(getBookmarks());
        }
        Log.d(TAG, "pendingResult: " + pendingResult);
        Log.d(TAG, "mediaItems: " + mediaItems);
        return new Pair<>(pendingResult, mediaItems);
    }

    private boolean hasShows()
    {
        if (listenApp == null)
            return false;
        else
            return !Utils.isEmpty(listenApp.showsFeed.shows);
    }

    private boolean hasPodcasts()
    {
        if (listenApp == null)
            return false;
        else
            return listenApp.showsFeed.hasPodcasts();
    }

    private AudibleItem getAudibleItemById(String mediaId)
    {
        if (listenApp != null && !Utils.isEmpty(mediaId))
        {
            // Expects "audibleId&showId", the form of audiblesMediaItems keys before the "|" type;
            // e.g. "a12&s3" looks up audible a12 in the feed of show s3.
            String[] audibleAndShowId = mediaId.split("&");
            if (!Utils.isEmpty(audibleAndShowId) && audibleAndShowId.length == 2)
            {
                String audibleId = audibleAndShowId[0];
                String showId = audibleAndShowId[1];
                AudiblesFeed feed = audiblesFeeds.get(showId);
                // Null when that show's audibles were never requested in this service instance.
                if (feed == null)
                    return null;
                return feed.getAudibleById(audibleId);
            }
        }
        return null;
    }

    private StationItem getStationById(String mediaId)
    {
        if (listenApp != null && listenApp.initFeed != null)
            return listenApp.initFeed.getStation(mediaId);
        return null;
    }

    private List<MediaBrowserCompat.MediaItem> getAudibles(ShowItem item)
    {
        // Empty when the show has no id, its feed was never started, or the feed holds no
        // audibles.
        if (item == null || item.id == null)
            return new ArrayList<>();

        AudiblesFeed feed = audiblesFeeds.get(item.id);
        if (feed == null || Utils.isEmpty(feed.allAudibles))
            return new ArrayList<>();

        List<MediaBrowserCompat.MediaItem> audibles = new ArrayList<>();
        List<AudibleItem> items = feed.allAudibles;

        // Made anew each time, so the audibles queue always belongs to the show browsed last.
        audiblesMediaItems = new LinkedHashMap<>();

        for (AudibleItem i : items)
        {
            MediaMetadataCompat audible = BauerMetaDataHelper.createMediaMetaData(i, item);
            // Premium-only audibles are left out of both the list and the map for non-premium
            // users, e.g. with a1 free and a2 premium only a1 gets key "a1&" plus the show id plus
            // "|" and the on-demand type.
            if (listenApp.isUserPremium() || !i.isPremiumOnly)
            {
                audiblesMediaItems.put(i.id + "&" + item.id + "|" + MetaDataHelper.MUSIC_TYPE_OD, audible);
                audibles.add(MetaDataHelper.createPlayableItem(audible, "__AUDIBLES__"));
            }
        }
        return audibles;
    }

    private List<MediaBrowserCompat.MediaItem> getShowItems()
    {
        if (listenApp == null || listenApp.showsFeed == null || Utils.isEmpty(listenApp.showsFeed.shows))
            return new ArrayList<>();
        List<MediaBrowserCompat.MediaItem> showsList = new ArrayList<>();
        // The Android Auto group title hint puts the highlighted shows and the full list under two
        // headings, each taken from the language strings.
        Bundle extrasFeatured = new Bundle();
        extrasFeatured.putString(
                "android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT",
                listenApp.getLanguageString("shows_highlighted_header"));
        Bundle extras = new Bundle();
        extras.putString(
                "android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT",
                listenApp.getLanguageString("shows_header"));
        // Aggregator apps list highlighted podcasts and then all shows, but only shows with a
        // podcast channel; other apps use highlighted shows and take every show.
        if (listenApp.isAggregator())
        {
            ArrayList<ShowItem> showsFeatured = listenApp.showsFeed.getHighlightedPodcasts();
            for (int i = 0; i < showsFeatured.size(); i++)
            {
                ShowItem item = showsFeatured.get(i);
                if (listenApp.isUserPremium() || !item.isPremiumOnly)
                {
                    if (item.podcastChannel != null)
                    {
                        String title = item.title;
                        // Premium-only shows that a premium user can see get a fixed prefix on
                        // their title; the media ID keeps the plain title.
                        if (item.isPremiumOnly)
                                title = "\uD83D\uDC51 " + title;
                        // Only highlighted entries carry an image; a show in both lists appears
                        // twice with the same media ID.
                        showsList.add(generateBrowsableShowMediaItem("__SHOWS__" + "|" + item.title, title, item.getDescription(), item.getHighlightedImageUrl(), extrasFeatured));
                    }
                }
            }
            for (int i = 0; i < listenApp.showsFeed.shows.size(); i++)
            {
                ShowItem item = listenApp.showsFeed.shows.get(i);
                if (listenApp.isUserPremium() || !item.isPremiumOnly)
                {
                    if (item.podcastChannel != null)
                    {
                        String title = item.title;
                        if (item.isPremiumOnly)
                            title = "\uD83D\uDC51 " + title;
                        // The media ID uses the show title, so getShowByName later resolves it;
                        // shows sharing a title resolve to whichever the feed returns for that
                        // name.
                        showsList.add(generateBrowsableShowMediaItem("__SHOWS__" + "|" + item.title, title, item.getDescription(), null, extras));
                    }
                }
            }
        } else
        {
            ArrayList<ShowItem> showsFeatured = listenApp.showsFeed.getHighlightedShows();
            for (int i = 0; i < showsFeatured.size(); i++)
            {
                ShowItem item = showsFeatured.get(i);
                if (listenApp.isUserPremium() || !item.isPremiumOnly)
                {
                    String title = item.title;
                    if (item.isPremiumOnly)
                            title = "\uD83D\uDC51 " + title;
                    showsList.add(generateBrowsableShowMediaItem("__SHOWS__" + "|" + item.title, title, item.getDescription(), item.getHighlightedImageUrl(), extrasFeatured));
                }
            }
            for (int i = 0; i < listenApp.showsFeed.shows.size(); i++)
            {
                ShowItem item = listenApp.showsFeed.shows.get(i);
                if (listenApp.isUserPremium() || !item.isPremiumOnly)
                {
                    String title = item.title;
                    if (item.isPremiumOnly)
                        title = "\uD83D\uDC51 " + title;
                    showsList.add(generateBrowsableShowMediaItem("__SHOWS__" + "|" + item.title, title, item.getDescription(), null, extras));
                }
            }
        }
        return showsList;
    }

    private List<MediaBrowserCompat.MediaItem> getFollowingItems()
    {
        // An empty shows feed gives no following items, even when subscriptions exist, since names
        // could not be resolved to shows when opened.
        if (listenApp == null || listenApp.showsFeed == null || Utils.isEmpty(listenApp.showsFeed.shows))
            return new ArrayList<>();
        List<ShowItem> followingShows = SubscriptionsManager.getInstance().getSubscribedShows(false);
        List<MediaBrowserCompat.MediaItem> showsList = new ArrayList<>();
        for (ShowItem item : followingShows)
        {
            if (listenApp.isUserPremium() || !item.isPremiumOnly)
            {
                String title = item.title;
                if (item.isPremiumOnly)
                    title = "\uD83D\uDC51 " + title;
                // Following entries reuse the "__SHOWS__|title" ID, so opening one goes through
                // the same show branch of getChildren as the shows list.
                showsList.add(generateBrowsableMediaItem("__SHOWS__" + "|" + item.title, title, item.getHighlightedImageUrl()));
            }
        }
        return showsList;
    }

    private ShowItem getShowByName(String showName)
    {
        // Show titles serve as IDs in the browse tree, so this is the lookup behind every
        // "__SHOWS__|title" node.
        if (listenApp != null && listenApp.showsFeed != null && !Utils.isEmpty(showName))
        {
            Log.d(TAG, "name: " + showName);
            ShowItem i = listenApp.showsFeed.getShowItemByName(showName);
            // When getShowItemByName finds no show, null is returned to the caller.
            Log.d(TAG, "item: " + i);
            return i;
        }
        return null;
    }

    private AudibleOnDemandItem getBookmarkById(String mediaId)
    {
        Log.d(TAG, "getBookmarkById(" + mediaId + ")");
        if (listenApp == null)
            return null;

        // Takes the text before the first "&", e.g. "e55&s3" gives "e55"; an ID without "&" makes
        // substring throw, which playRequestFromQueue's catch absorbs.
        String audibleId = mediaId.substring(0, mediaId.indexOf("&"));
        Log.d(TAG, "audibleId: " + audibleId);
        return BookmarkManager.getInstance().getBookmarkAudible(audibleId);
    }

    private List<MediaBrowserCompat.MediaItem> getBookmarks()
    {
        Log.d(TAG, "getBookmarks()");
        if (listenApp == null)
            return new ArrayList<>();

        List<MediaBrowserCompat.MediaItem> audibles = new ArrayList<>();

        final ArrayList<AudibleOnDemandItem> items = BookmarkManager.getInstance().getBookmarkAudibles();
        // Rebuilt each time the bookmarks list is opened, so the bookmarks queue matches that
        // list.
        listenLaterMediaItems = new LinkedHashMap<>();
        for (AudibleOnDemandItem item : items)
        {
            // Bookmarks are tied to shows by show name; one whose show is not found is left out of
            // the list and the map.
            ShowItem show = listenApp.showsFeed.getShowItemByName(item.show);

            MediaMetadataCompat audible = BauerMetaDataHelper.createMediaMetaData(item, show);
            if (show != null)
            {
                // The key starts with the analytics id, which getBookmarkById then passes to
                // BookmarkManager.
                listenLaterMediaItems.put(item.getAnalyticsId() + "&" + show.id + "|" + MetaDataHelper.MUSIC_TYPE_OD, audible);
                audibles.add(MetaDataHelper.createPlayableItem(audible, "__BOOKMARKS__"));
            }
        }

        return audibles;

    }

    private AudibleOnDemandItem getContinueListeningById(String mediaId)
    {
        Log.d(TAG, "getContinueListeningById(" + mediaId + ")");
        if (listenApp == null)
            return null;

        // Same ID form as bookmarks: the part before "&" is the audible id looked up in
        // ListeningManager.
        String audibleId = mediaId.substring(0, mediaId.indexOf("&"));
        Log.d(TAG, "audibleId: " + audibleId);
        return ListeningManager.getInstance().getAudible(audibleId);
    }

    private List<MediaBrowserCompat.MediaItem> getContinueListening()
    {
        Log.d(TAG, "getContinueListening()");
        if (listenApp == null)
            return new ArrayList<>();

        List<MediaBrowserCompat.MediaItem> audibles = new ArrayList<>();

        final ArrayList<AudibleOnDemandItem> items = ListeningManager.getInstance().getAudibles();
        // This list has its own map, so the bookmarks queue is not affected by browsing it.
        continueMediaItems = new LinkedHashMap<>();
        for (AudibleOnDemandItem item : items)
        {
            // As with bookmarks, items whose show name does not match a show are dropped.
            ShowItem show = listenApp.showsFeed.getShowItemByName(item.show);

            MediaMetadataCompat audible = BauerMetaDataHelper.createMediaMetaData(item, show);
            if (show != null)
            {
                continueMediaItems.put(item.getAnalyticsId() + "&" + show.id + "|" + MetaDataHelper.MUSIC_TYPE_OD, audible);
                audibles.add(MetaDataHelper.createPlayableItem(audible, "__CONTINUE__"));
            }
        }

        return audibles;
    }

    private List<MediaBrowserCompat.MediaItem> getHome()
    {
        List<MediaBrowserCompat.MediaItem> homeItems = new ArrayList<>();
        if (listenApp.isAggregator())
        {
            ArrayList<StationItem> topLevelStations = null;
            if (listenApp.initFeed != null)
                topLevelStations = listenApp.getFeaturedInitStations(listenApp.isUserPremium());
            if (!Utils.isEmpty(topLevelStations))
            {

                // The map is only made anew when there are featured stations; with none, the
                // previous map stays.
                topLevelStationMediaItems = new LinkedHashMap<>();

                for (StationItem item : topLevelStations)
                {
                    // A station for which isLocationSet() is false becomes a folder of its
                    // locations with its listenbar attribute as icon; any other becomes a playable
                    // item added to topLevelStationMediaItems.
                    if (item != null && !item.isLocationSet())
                        homeItems.add(generateBrowsableMediaItem("__REGIONS__" + "|" + item.getRootAttribute("id"), item.getName(), item.getAttribute("listenbar")));
                    else
                        homeItems.add(getStationMediaItem(item));
                }
            }

        } else{
            ArrayList<StationItem> topLevelStations = null;
            if (listenApp.initFeed != null)
                topLevelStations = listenApp.getFeaturedInitStations(listenApp.isUserPremium());
            if (!Utils.isEmpty(topLevelStations))
            {

                topLevelStationMediaItems = new LinkedHashMap<>();

                for (StationItem item : topLevelStations)
                {
                    if (item != null && !item.isLocationSet())
                        homeItems.add(generateBrowsableMediaItem("__REGIONS__" + "|" + item.getRootAttribute("id"), item.getName(), item.getAttribute("listenbar")));
                    else
                        homeItems.add(getStationMediaItem(item));
                }
            }

        }
        return homeItems;
    }

    private List<MediaBrowserCompat.MediaItem> getMoreStations()
    {
        // Empty until the all-stations feed has loaded some stations.
        if (allStationsFeed == null || Utils.isEmpty(allStationsFeed.stations))
            return new ArrayList<>();
        List<MediaBrowserCompat.MediaItem> stations = new ArrayList<>();
        allStationMediaItems = new LinkedHashMap<>();
        for (StationListItem item : allStationsFeed.stations)
        {
            // Premium-only stations are left out for non-premium users.
            if (listenApp.isUserPremium() || !item.isPremium())
            {
                // List entries are tied to init stations by name; one the init feed does not hold
                // cannot be played and is left out.
                StationItem station = listenApp.initFeed.getRootStationByName(item.stationName);
                // Same folder rule as Home: stations without a location set open as region
                // folders, the rest play through the all-stations queue.
                if (station != null && !station.isLocationSet())
                    stations.add(generateBrowsableMediaItem("__REGIONS__" + "|" + station.getRootAttribute("id"), station.getName(), station.getAttribute("listenbar")));
                else if (station != null)
                    stations.add(getAllStationMediaItem(station));
            }
        }
        return stations;
    }

    private StationListItem getMoreStationById(String mediaId)
    {
        // The ID passed in is an allStationMediaItems key, an init-feed station id, so a list item
        // is found only where both feeds use the same id.
        if (allStationsFeed == null || Utils.isEmpty(allStationsFeed.stations))
            return null;

        return allStationsFeed.getStationListItem(mediaId);
    }

    private List<MediaBrowserCompat.MediaItem> getLocations(StationItem station)
    {
        if (station == null)
            return new ArrayList<>();
        // Each location is a map of attributes that becomes its own StationItem through add().
        List<Map<String, String>> locations = station.getLocations();
        if (Utils.isEmpty(locations))
            return new ArrayList<>();
        List<MediaBrowserCompat.MediaItem> locationItems = new ArrayList<>();
        locationMediaItems = new LinkedHashMap<>();
        for (Map<String, String> map : locations)
        {
            if (map != null)
            {
                StationItem item = new StationItem();
                item.add(map);
                MediaMetadataCompat location = BauerMetaDataHelper.createMediaMetaData(item, station.getRootAttribute("id"));
                // Keys are "locationId&rootId|" plus the live type, e.g. "l1&r1|..." for location
                // l1 of root r1; playRequestFromQueue splits on "&" to save and play that choice.
                locationMediaItems.put(item.getId() + "&" + station.getRootAttribute("id") + "|" + MetaDataHelper.MUSIC_TYPE_LIVE, location);
                locationItems.add(MetaDataHelper.createPlayableItem(location, "__LOCATIONS__"));
            }
        }
        return locationItems;
    }

    /**
     * Precondition: topLevelStationMediaItems must already exist, which getHome makes before
     * calling; returns null for a null station.
     */
    private MediaBrowserCompat.MediaItem getStationMediaItem(StationItem item)
    {
        if (item == null)
            return null;

        MediaMetadataCompat station = BauerMetaDataHelper.createMediaMetaData(item, allStationsFeed.getStationListItem(item.getId()));

        topLevelStationMediaItems.put(item.getId() + "|" + MetaDataHelper.MUSIC_TYPE_LIVE, station);

        // The "___STATION__" category is what playFromMediaId and playRequestFromQueue match to
        // play from the home queue.
        return MetaDataHelper.createPlayableItem(station, "___STATION__");
    }

    /**
     * Precondition: getMoreStations makes allStationMediaItems before calling this.
     */
    private MediaBrowserCompat.MediaItem getAllStationMediaItem(StationItem item)
    {
        if (item == null)
            return null;

        MediaMetadataCompat station = BauerMetaDataHelper.createMediaMetaData(item, allStationsFeed.getStationListItem(item.getId()));

        allStationMediaItems.put(item.getId() + "|" + MetaDataHelper.MUSIC_TYPE_LIVE, station);

        return MetaDataHelper.createPlayableItem(station, "__ALL_STATION__");
    }

    private MediaBrowserCompat.MediaItem generateBrowsableMediaItem(String mediaId, String title, String image)
    {
        if (image != null && image.startsWith("http")) // image url
            return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(mediaId)
                    .setTitle(title)
                    .setIconUri(Uri.parse(image))
                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
        else
            return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(mediaId)
                    .setTitle(title)
                    .setIconUri(Uri.parse(
                            "android.resource://" +
                                    getApplicationContext().getPackageName() + image))
                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private MediaBrowserCompat.MediaItem generateBrowsableShowMediaItem(String mediaId, String title, String description, String image, Bundle extras)
    {
        // Unlike generateBrowsableMediaItem, a non-http image gives no icon, and the description
        // and group-title extras are attached.
        if (image != null && image.startsWith("http")) // image url
            return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(mediaId)
                    .setTitle(title)
                    .setDescription(description)
                    .setIconUri(Uri.parse(image))
                    .setExtras(extras).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
        else
            return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(mediaId)
                    .setTitle(title)
                    .setDescription(description)
                    .setExtras(extras).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    @Override
    protected String getNowPlayingImage()
    {
        // Set by preLoadQueue and handlePlayLiveRequest, and null while on-demand content plays.
        return nowPlayingLiveImageUrl;
    }

    @Override
    protected String getODNowPlayingImage()
    {
        // Set from the audible's wide image, and null while a live station plays.
        return nowPlayingOnDemandImageUrl;
    }

    @Override
    protected Pair<String, String> getNowPlayingText()
    {
        // Returns the station name as title and a subtitle from track info, else the current
        // show's info, else the station description; null when neither feed has an item.
        if (listenApp == null)
            return null;

        Pair<String, String> text = null;

        NowPlayingItem nowPlaying = null;
        if (listenApp.nowPlayingFeed != null)
            nowPlaying = listenApp.nowPlayingFeed.getItem();

        StationListItem currentShow = null;
        if (listenApp.currentStationFeed != null)
            currentShow = listenApp.currentStationFeed.getStationListItem(listenApp.currentStation.getId());
        if (nowPlaying != null)
        {
            String info = nowPlaying.getTrackInfo();
            text = new Pair<>(listenApp.currentStation.getRootAttribute("name"), info == null ? listenApp.currentStation.getDescription() : info);
        } else if (currentShow != null)
        {
            String info = currentShow.getShowInfo();
            text = new Pair<>(listenApp.currentStation.getRootAttribute("name"), info == null ? listenApp.currentStation.getDescription() : info);
        }
        return text;
    }

    @Override
    protected Pair<String, String> getODNowPlaying() {
        // Reads the queue item at mCurrentIndexOnQueue, so the index must be valid for the playing
        // queue; the title comes from its metadata and the subtitle from the app's current
        // on-demand item.
        MediaMetadataCompat metadata = getCurrentContentMetaData(((MediaSessionCompat.QueueItem) nowPlayingQueue.getPlayingQueue().get(mCurrentIndexOnQueue)).getDescription().getMediaId());
        Pair<String, String> text = null;
        if (listenApp.currentOnDemand != null) {
            text = new Pair<>(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE), listenApp.currentOnDemand.description);
        }
        return text;
    }

    @Override
    protected void playRequestFromQueue(String mediaId, QueueHelper.QueueWrapper queue, String type)
    {
        Log.d(TAG, "playRequestFromQueue(" + mediaId + ", " + type + ")");
        if (mediaId == null)
            return;
        try
        {
            // The dispatch uses the queue's media ID set in playFromMediaId, not the type
            // argument; any exception in a branch is absorbed, leaving playback unchanged.
            if ("___STATION__".equals(nowPlayingQueue.getMediaId()) || ("__LAST_PLAYED_STATION__".equals(nowPlayingQueue.getMediaId())))
            {
                StationItem station = getStationById(mediaId);
                handlePlayLiveRequest(station);
            } else if ("__AUDIBLES__".equals(nowPlayingQueue.getMediaId()))
            {
                AudibleItem item = getAudibleItemById(mediaId);
                handlePlayODRequest(item);
            } else if ("__ALL_STATION__".equals(nowPlayingQueue.getMediaId()))
            {
                StationListItem moreStation = getMoreStationById(mediaId);
                // All-stations entries are resolved to their init root station by name before
                // playing.
                StationItem rootStation = listenApp.initFeed.getRootStationByName(moreStation.stationName);
                handlePlayLiveRequest(rootStation);
            } else if ("__LOCATIONS__".equals(nowPlayingQueue.getMediaId()))
            {
                String[] locationAndId = mediaId.split("&");
                if (!Utils.isEmpty(locationAndId) && locationAndId.length == 2)
                {
                    String locationId = locationAndId[0];
                    String rootId = locationAndId[1];
                    // The chosen location is saved for its root station before playing, so that
                    // root reopens on this location.
                    listenApp.locationSettings.set(rootId, locationId);
                    listenApp.locationSettings.save();

                    // The next line acts on listenApp.currentStation, which it expects to be the
                    // root station just given to StationManager.
                    StationManager.getInstance().setCurrentStation(listenApp.initFeed.getRootStation(rootId));
                    listenApp.currentStation.setCurrentStation(locationId);
                    listenApp.settings.set("lastPlayedStationId", listenApp.currentStation.getId());
                    // Recording the station and removing the last on-demand item makes the
                    // location the last thing played in settings.
                    listenApp.settings.delete("lastPlayedOd");
                    listenApp.settings.save();

                    handlePlayLiveRequest(listenApp.currentStation);
                }
            } else if ("__BOOKMARKS__".equals(nowPlayingQueue.getMediaId()))
            {
                AudibleOnDemandItem item = getBookmarkById(mediaId);
                handlePlayODRequest(item);
            } else if ("__CONTINUE__".equals(nowPlayingQueue.getMediaId()))
            {
                AudibleOnDemandItem item = getContinueListeningById(mediaId);
                handlePlayODRequest(item);
            }
        }
        catch(Exception ignore){}
    }

    @Override
    protected void playFromMediaId(String mediaId, Bundle extras)
    {
        Log.d(TAG, "playFromMediaId(" + mediaId + ", " + extras + ")");

        // A paused player is treated as stopped, so the new item starts fresh.
        if (mState == PlaybackStateCompat.STATE_PAUSED)
            mState = PlaybackStateCompat.STATE_STOPPED;

        String[] categoryAndId;
        String itemId = null;
        String musicType = null;
        categoryAndId = MediaIDHelper.extractBrowseCategoryFromMediaID(mediaId);
        itemId = MediaIDHelper.extractMusicIDFromMediaID(mediaId);
        musicType = MediaIDHelper.extractMusicTypeFromMediaID(mediaId);

        // The category root picks which list map becomes the queue; with a null map or unknown
        // root the previous queue and its media ID stay in place.
        if (categoryAndId.length >= 2)
        {
            String root = categoryAndId[0];
            if ("__LAST_PLAYED_STATION__".equals(root))
            {
                Log.d(TAG, "MEDIA_ID_LAST_PLAYED_STATION");
                mCurrentList = lastPlayedStationMediaItem;
                // Assumes preLoadQueue has filled lastPlayedStationMediaItem, since this branch
                // does not check it for null.
                nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(lastPlayedStationMediaItem.values())));
                nowPlayingQueue.setMediaId("__LAST_PLAYED_STATION__");
            } else if ("___STATION__".equals(root))
            {
                Log.d(TAG, "MEDIA_ID_STATION");
                if (topLevelStationMediaItems != null)
                {
                    mCurrentList = topLevelStationMediaItems;
                    nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(topLevelStationMediaItems.values())));
                    nowPlayingQueue.setMediaId("___STATION__");
                }
            } else if ("__ALL_STATION__".equals(root))
            {
                Log.d(TAG, "MEDIA_ID_ALL_STATION");
                if (allStationMediaItems != null)
                {
                    mCurrentList = allStationMediaItems;
                    nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(allStationMediaItems.values())));
                    nowPlayingQueue.setMediaId("__ALL_STATION__");
                }
            } else if ("__BOOKMARKS__".equals(root))
            {
                Log.d(TAG, "MEDIA_ID_BOOKMARKS");
                if (listenLaterMediaItems != null)
                {
                    mCurrentList = listenLaterMediaItems;
                    nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(listenLaterMediaItems.values())));
                    nowPlayingQueue.setMediaId("__BOOKMARKS__");
                }
            } else if ("__CONTINUE__".equals(root))
            {
                Log.d(TAG, "MEDIA_ID_CONTINUE");
                if (continueMediaItems != null)
                {
                    mCurrentList = continueMediaItems;
                    nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(continueMediaItems.values())));
                    nowPlayingQueue.setMediaId("__CONTINUE__");
                }
            } else if ("__ALL_STATIONS__".equals(root))
            {
                Log.d(TAG, "MEDIA_ID_ALL_STATIONS");
                if (allStationMediaItems != null)
                {
                    mCurrentList = allStationMediaItems;
                    nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(allStationMediaItems.values())));
                    nowPlayingQueue.setMediaId("__ALL_STATIONS__");
                }
            } else if ("__LOCATIONS__".equals(root))
            {
                Log.d(TAG, "MEDIA_ID_LOCATIONS");
                if (locationMediaItems != null)
                {
                    mCurrentList = locationMediaItems;
                    nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(locationMediaItems.values())));
                    nowPlayingQueue.setMediaId("__LOCATIONS__");
                }
            } else if ("__AUDIBLES__".equals(root))
            {
                Log.d(TAG, "MEDIA_ID_AUDIBLES");
                if (audiblesMediaItems != null)
                {
                    mCurrentList = audiblesMediaItems;
                    nowPlayingQueue.setPlayingQueue(QueueHelper.convertToQueue(new ArrayList<>(audiblesMediaItems.values())));
                    nowPlayingQueue.setMediaId("__AUDIBLES__");
                }
            }
            ArrayList<MediaSessionCompat.QueueItem> queue = nowPlayingQueue.getPlayingQueue();

            if (queue != null && !queue.isEmpty())
            {
                Log.d(TAG, "Queue is not empty");
                MediaSessionHandler.getInstance(MainApplication.getInstance()).setQueue(queue);
                // The index is found with itemId plus "|" plus musicType, the same form as the map
                // keys.
                mCurrentIndexOnQueue = QueueHelper.getMusicIndexOnQueue(queue, itemId + "|" + musicType);
                // The item ID without its type is then resolved by the branch matching the queue's
                // media ID.
                playRequestFromQueue(itemId, nowPlayingQueue, musicType);
            }
        }
    }

    @Override
    protected void handlePlayLiveRequest(StationItem content)
    {
        Log.d(TAG, "handlePlayLiveRequest(" + content + ")");
        if (content == null)
            return;

        // Switching to live clears the on-demand image so getODNowPlayingImage no longer reports
        // it.
        nowPlayingOnDemandImageUrl = null;
        nowPlayingLiveImageUrl = content.getLockscreenUrl();

        // Both players are stopped and the current on-demand item is cleared before the station
        // changes.
        listenApp.stopOnDemand();
        listenApp.stopStreaming();
        listenApp.currentOnDemand = null;

        Log.d(TAG, "content: " + content);
        Log.d(TAG, "streamingServiceBinder: " + listenApp.streamingServiceBinder);
        try
        {
            // A failed station change is only logged; the framework play call still runs.
            StationManager.getInstance().changeStation(content, false);
        } catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "content: " + content);
        Log.d(TAG, "streamingServiceBinder: " + listenApp.streamingServiceBinder);
        super.handlePlayLiveRequest(content);
    }

    private void handlePlayODRequest(AudibleOnDemandItem item)
    {
        Log.d(TAG, "handlePlayODRequest(" + item + ")");
        // The app makes its current on-demand item from the bookmark or continue item, and that
        // item is what gets played; unlike the AudibleItem overload, the image URLs are left as
        // they were.
        listenApp.initAudibleOnDemand(item);
        handlePlayODRequest((OnDemandItem) listenApp.currentOnDemand);
    }

    private void handlePlayODRequest(AudibleItem item)
    {
        Log.d(TAG, "handlePlayODRequest(" + item + ")");
        if (item == null)
            return;

        // Switching to on-demand clears the live image and uses the audible's wide image.
        nowPlayingLiveImageUrl = null;
        nowPlayingOnDemandImageUrl = item.getImageWideUrl();

        listenApp.initAudible(item);
        handlePlayODRequest((OnDemandItem) listenApp.currentOnDemand);
    }

    @Override
    protected void handlePlayODRequest(OnDemandItem item)
    {
        Log.d(TAG, "handlePlayODRequest(" + item + ")");
        // Both players are stopped before the framework starts the new on-demand item.
        listenApp.stopOnDemand();
        listenApp.stopStreaming();

        super.handlePlayODRequest(item);
    }

    @Override
    protected int getOnDemandStartPosition(OnDemandItem item)
    {
        Log.d(TAG, "getOnDemandStartPosition(" + item + ")");
        int startPosition = 0;
        try
        {
            // Only items from continue-listening or bookmarks resume; any other type starts at 0.
            if (item instanceof AudibleOnDemandItem)
            {
                startPosition = ListeningManager.getInstance().getProgressMs(item.id);
                // Resumes 15 s before saved progress, e.g. 95000 ms starts at 80000 ms, while
                // 12000 ms stays at 12000 ms.
                if (startPosition > 15000)
                    startPosition -= 15000;
            }
        } catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "startPosition: " + startPosition);
        return startPosition;
    }

    /**
     * Adds no custom actions, so the builder keeps only what the framework put in it.
     */
    @Override
    public void addCustomActions(PlaybackStateCompat.Builder playbackStateBuilder) {

    }

    private void startAllStationsFeed()
    {
        Log.d(TAG, "startAllStationsFeed()");
        // Stopping first lets the feed start again with fresh settings and URL when this runs more
        // than once.
        allStationsFeed.stopFeed();
        allStationsFeed.setUpdateInterval(-1);
        allStationsFeed.setMaxLoadErrors(0);
        allStationsFeed.addObserver(this);
        allStationsFeed.setBackgroundUpdate(true);
        // Aggregator apps read a different all-stations URL from the API manager.
        if (listenApp.isAggregator())
        {
            allStationsFeed.setUrl(APIManager.getAggregatorAllStationsUrl());
            Log.d(TAG, "allStationsUrl: " + APIManager.getAggregatorAllStationsUrl());
        } else
        {
            allStationsFeed.setUrl(APIManager.getAllStationsUrl());
            Log.d(TAG, "allStationsUrl: " + APIManager.getAllStationsUrl());
        }
        allStationsFeed.startFeed();
    }

    private boolean haveLoadedAudibles(ShowItem item)
    {
        Log.d(TAG, "haveLoadedAudibles(" + (item != null ? item.toString() : "null") + ")");
        boolean loaded = false;
        if (item != null && item.id != null)
        {
            AudiblesFeed feed = audiblesFeeds.get(item.id);
            // True only when a feed exists for the show and it has set its loaded flag.
            loaded = feed != null && feed.loaded;
        }
        return loaded;
    }

    private void startAudiblesFeed(ShowItem item)
    {
        Log.d(TAG, "startAudiblesFeed(" + (item != null ? item.toString() : "null") + ")");
        if (item == null || item.id == null)
            return;

        // The feed for a show is reused; opening a show again while it loads stops and restarts
        // the same feed.
        AudiblesFeed feed = audiblesFeeds.get(item.id);
        if (feed == null)
        {
            feed = new AudiblesFeed();
            audiblesFeeds.put(item.id, feed);
        }
        feed.setShow(item);

        feed.stopFeed();
        feed.setUpdateInterval(-1);
        feed.setMaxLoadErrors(0);
        // update() removes this observer after the first notification from any audibles feed.
        feed.addObserver(this);
        feed.setBackgroundUpdate(true);
        feed.setUrl(APIManager.getAudiblesUrl(item));
        Log.d(TAG, "audiblesUrl: " + APIManager.getAudiblesUrl(item));
        feed.startFeed();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The framework's own handling runs first; nothing else is done until the app has an init
        // feed.
        super.update(observable, data);

        if (listenApp == null || listenApp.initFeed == null)
            return;

        if (observable == allStationsFeed)
        {
            // The all-stations feed is heard once; later updates of it do not reach the service.
            observable.deleteObserver(this);
            stationsLoaded = true;
            checkAppInitialised();
        } else if (observable instanceof AudiblesFeed)
        {
            // Any audibles feed ends the wait of a pending getChildren, which then finds the
            // loaded audibles.
            observable.deleteObserver(this);
            executePendingOperations();
        } else if (observable == listenApp.nowPlayingFeed || observable == listenApp.currentStationFeed)
        {
            // Changes to the now-playing or current station feed refresh the car's now-playing
            // metadata.
            updateMetadata(getCurrentMetadata());
        } else if (observable == listenApp.initFeed)
        {
            initLoaded = true;

            Log.d(TAG, "appId: " + listenApp.getAppId());
            Log.d(TAG, "listenApp.settings.contains(\"lastPlayedStationId\"): " + listenApp.settings.contains("lastPlayedStationId"));
            // The last played station in settings wins; otherwise the deep-link default station
            // from the global config for the base app id is used.
            if (listenApp.settings.contains("lastPlayedStationId"))
            {
                Log.d(TAG, "lastPlayedStationId: " + listenApp.settings.getString("lastPlayedStationId"));
                listenApp.currentStation = (StationItem) listenApp.initFeed.getStation(listenApp.settings.getString("lastPlayedStationId"));
            } else
            {
                Log.d(TAG, "deepLinkDefaultStation: " + listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation"));
                listenApp.currentStation = (StationItem) listenApp.initFeed.getStation(listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation"));
            }

            // The language named in the init feed's settings becomes the current language.
            if (listenApp.initFeed.settingsItem.appLanguage != null)
                listenApp.currentLanguage = listenApp.languagesFeed.getLanguage(listenApp.initFeed.settingsItem.appLanguage);

            checkAppInitialised();
        } else if (observable == listenApp.showsFeed)
        {
            // The shows feed is heard once, like the all-stations feed.
            observable.deleteObserver(this);
            showsLoaded = true;
            checkAppInitialised();
        }
    }

    private void checkAppInitialised()
    {
        Log.d(TAG, "checkAppInitialised()");
        Log.d(TAG, "initLoaded: " + initLoaded);
        Log.d(TAG, "showsLoaded: " + showsLoaded);
        Log.d(TAG, "stationsLoaded: " + stationsLoaded);
        // Each call with all three flags set, such as a later init-feed notification, repeats both
        // initialisation calls.
        if (initLoaded && showsLoaded && stationsLoaded)
        {
            listenApp.setAppInitialised(true);
            appInitialised();
        }
    }

    @Override
    protected void search(String query, Bundle extras)
    {
        Log.d(TAG, "search(" + query + ")");
        // An empty or null query gets a spoken reply and plays nothing.
        if (query == null || query.isEmpty())
        {
            speak("No results found");
            return;
        }

        List<StationItem> items = searchForStation(query);

        // The best-scoring station is resolved to its root by name and played; no match gets a
        // spoken reply naming the query.
        if (items.size() > 0)
        {
            StationItem rootStation = listenApp.initFeed.getRootStationByName(items.get(0).getName());
            handlePlayLiveRequest(rootStation);
        } else
        {
            speak("No results found for " + query);
        }
    }


    private ArrayList<StationItem> searchForStation(String queryStationName)
    {
        final List<Pair<Integer, StationItem>> allResults = new ArrayList<>();
        ArrayList<StationItem> resultStations = new ArrayList<>();
        if (TextUtils.isEmpty(queryStationName))
            return resultStations;

        // Query words are split on runs of whitespace for the per-word scores.
        String[] queryWords = queryStationName.split("\\s+");
        for (StationItem station : listenApp.initFeed.stationItems)
        {
            int score = 0;
            String stationName = station.getName();
            // Symbols are removed from the station name before matching, but the query is used as
            // given.
            if (stationName != null)
                stationName = stationName.replaceAll("[^A-Za-z0-9 ]", "").trim();

            // full phrase match
            if (stationName != null && stationName.equalsIgnoreCase(queryStationName))
            {
                // An equal name scores 200 and a name containing the query scores 100; e.g. query
                // "heart london" on "Heart London" gives 200.
                score += 200;
            } else if (stationName != null && stationName.toLowerCase(Locale.getDefault()).contains(queryStationName.toLowerCase(Locale.getDefault())))
            {
                score += 100;
            }

            // word by word match
            for (String q : queryWords)
            {
                // name equals or contains a word of the query
                if (stationName != null && stationName.equals(q))
                {
                    // A word equal to the whole name (case-sensitive) scores 10, else a name
                    // containing the word scores 5; "Heart London" with "heart london" gets 5 per
                    // word, 210 in all, while "Heart 80s" gets 5.
                    score += 10;
                } else if (stationName != null && stationName.toLowerCase(Locale.getDefault()).contains(q.toLowerCase(Locale.getDefault())))
                {
                    score += 5;
                }
            }

            // Stations that score 0 are left out of the results.
            if (score > 0)
            {
                allResults.add(new Pair<>(score, station));
            }

        }

        // Collections.sort is stable, so stations with equal scores keep their init-feed order.
        Collections.sort(allResults, comparator);

        // fill resultStations from the sorted results
        for (Pair<Integer, StationItem> entry : allResults)
        {
            resultStations.add(entry.second);
        }

        return resultStations;
    }

    // highest score first
    private final Comparator<Pair<Integer, StationItem>> comparator =
            new Comparator<Pair<Integer, StationItem>>()
            {
                @Override
                public int compare(Pair<Integer, StationItem> stationOne,
                                   Pair<Integer, StationItem> stationTwo)
                {
                    // Comparing the second score to the first gives descending order without
                    // subtraction, so large scores cannot overflow.
                    return stationTwo.first.compareTo(stationOne.first);
                }
            };

    @Override
    protected void onPageView(String mediaId)
    {
        // Sends one page view per known node; e.g. "__REGIONS__|r1" sends "android auto/home/r1",
        // and Home, My List and Continue send nothing.
        if ("__ROOT__".equals(mediaId))
        {
            AnalyticsManager.getInstance().sendPageView(getHomeAnalyticPath());
        } else if (mediaId.contains("__REGIONS__"))
        {
            String[] categoryAndId = mediaId.split("\\|");
            if (!Utils.isEmpty(categoryAndId) && categoryAndId.length == 2)
                AnalyticsManager.getInstance().sendPageView(getHomeAnalyticPath() + File.separator + categoryAndId[1]);
        } else if ("__SHOWS__".equals(mediaId))
        {
            AnalyticsManager.getInstance().sendPageView(getShowsAnalyticPath());
        } else if (mediaId.contains("__SHOWS__"))
        {
            String[] categoryAndId;
            categoryAndId = mediaId.split("\\|");
            if (!Utils.isEmpty(categoryAndId) && categoryAndId.length == 2)
            {
                // A show page is sent only when its title resolves to a show, under the shows path
                // plus the title.
                ShowItem item = getShowByName(categoryAndId[1]);
                if (item != null)
                    AnalyticsManager.getInstance().sendPageView(getShowsAnalyticPath() + File.separator + item.title);
            }
        } else if ("__BOOKMARKS__".equals(mediaId))
            AnalyticsManager.getInstance().sendPageView(getListenLateranalyticPath());
        else if ("__MORE_STATIONS__".equals(mediaId))
            AnalyticsManager.getInstance().sendPageView(getMoreStationAnalyticPath());
    }


    private String getMoreStationAnalyticPath()
    {
        return getHomeAnalyticPath() + File.separator + "more stations" ;
    }

    private String getListenLateranalyticPath()
    {
        return getHomeAnalyticPath() + File.separator + "listen later" ;
    }


    private String getShowsAnalyticPath()
    {
        return getHomeAnalyticPath() + File.separator + "shows" ;
    }

    /**
     * Base of all page paths; the three paths above append one fixed segment each.
     */
    private String getHomeAnalyticPath()
    {
        return ANALYTIC_PATH_PREFIX + File.separator + "home" ;
    }

    @Override
    public Context getContext()
    {
        // The service itself serves as the Context.
        return this;
    }

}
