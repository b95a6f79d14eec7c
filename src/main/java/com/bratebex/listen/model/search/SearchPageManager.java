/*
 * Runs one search query against up to five SearchFeeds: stations, podcasts and podcast episodes,
 * plus shows and show episodes when show search is enabled. Each feed has this manager as an
 * observer, and every feed notification is passed on to this manager's own observers. The per-type
 * getters turn raw hits into PageItems by looking them up in the app's station and show catalogs,
 * and they drop hits that are not found there. The *Items methods build display lists framed by
 * dividers. The combined view caps each section at MAX_ALL_RESULTS and adds "more" buttons. clear
 * stops and detaches all feeds and drops their results.
 */
package com.bratebex.listen.model.search;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.utils.APIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SearchPageManager extends Observable implements Observer {

    private static final String TAG = "SearchPageManager";

    /**
     * getInstance hands out one shared instance. The constructor is public, though, so any other
     * instance made with it gets its own five feeds.
     */
    private static SearchPageManager instance = null;
    private SearchFeed stationsFeed;
    private SearchFeed podcastsFeed;
    private SearchFeed podcastsEpisodesFeed;
    private SearchFeed showsFeed;
    private SearchFeed showsEpisodesFeed;
    private ListenMainApplication app;
    private String latestQuery;

    /**
     * Per-section cap, applied only in getAllItems. The single-type *Items lists are not capped.
     */
    private static final int MAX_ALL_RESULTS = 10;

    /**
     * Both are false until setEnabled. Only enabledShows changes what search() does; enabled is
     * only reported through isEnabled.
     */
    private boolean enabled = false;
    private boolean enabledShows = false;

    public static SearchPageManager getInstance() {
        if (instance == null) {
            instance = new SearchPageManager();
        }
        return instance;
    }

    public SearchPageManager() {
        latestQuery = "";
        stationsFeed = new SearchFeed();
        podcastsFeed = new SearchFeed();
        podcastsEpisodesFeed = new SearchFeed();
        showsFeed = new SearchFeed();
        showsEpisodesFeed = new SearchFeed();
        app = ListenMainApplication.getInstance();
    }

    /**
     * Only the exact lowercase string "true" turns a flag on. Null, "TRUE" or any other value
     * turns it off.
     */
    public void setEnabled(String enabled, String enabledShows) {
        Log.d(TAG, "setEnabled(" + enabled + ")");
        this.enabled = enabled != null && enabled.equals("true");
        this.enabledShows = enabledShows != null && enabledShows.equals("true");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnabledShows() {
        return enabledShows;
    }

    /**
     * Each feed goes through the same steps. It is stopped, pointed at the URL for the new query,
     * configured and restarted, so a load still running for the previous query is replaced.
     */
    public void search(String query) {
        Log.d(TAG, "search(" + query + ")");
        // Stored before any feed starts, so getLatestQuery already returns this query while its
        // results are still loading.
        latestQuery = query;

        stationsFeed.stopFeed();
        stationsFeed.setUrl(APIManager.getSearchStationsUrl(query));
        Log.d(TAG, "stationsFeed: " + APIManager.getSearchStationsUrl(query));
        stationsFeed.setMaxLoadErrors(1);
        stationsFeed.setConnectTimeout(40 * 1000);
        stationsFeed.setLoadTimeout(40 * 1000);
        stationsFeed.setReadTimeout(40 * 1000);
        stationsFeed.setUpdateInterval(-1);
        // Removing and then adding keeps this manager registered exactly once per feed across
        // repeated searches.
        stationsFeed.deleteObserver(this);
        stationsFeed.addObserver(this);
        stationsFeed.startFeed();

        podcastsFeed.stopFeed();
        podcastsFeed.setUrl(APIManager.getSearchPodcastsUrl(query));
        Log.d(TAG, "podcastsFeed: " + APIManager.getSearchPodcastsUrl(query));
        podcastsFeed.setMaxLoadErrors(1);
        podcastsFeed.setConnectTimeout(40 * 1000);
        podcastsFeed.setLoadTimeout(40 * 1000);
        podcastsFeed.setReadTimeout(40 * 1000);
        podcastsFeed.setUpdateInterval(-1);
        podcastsFeed.deleteObserver(this);
        podcastsFeed.addObserver(this);
        podcastsFeed.startFeed();

        podcastsEpisodesFeed.stopFeed();
        podcastsEpisodesFeed.setUrl(APIManager.getSearchPodcastsEpisodesUrl(query));
        Log.d(TAG, "podcastsEpisodesFeed: " + APIManager.getSearchPodcastsEpisodesUrl(query));
        podcastsEpisodesFeed.setMaxLoadErrors(1);
        podcastsEpisodesFeed.setConnectTimeout(40 * 1000);
        podcastsEpisodesFeed.setLoadTimeout(40 * 1000);
        podcastsEpisodesFeed.setReadTimeout(40 * 1000);
        podcastsEpisodesFeed.setUpdateInterval(-1);
        podcastsEpisodesFeed.deleteObserver(this);
        podcastsEpisodesFeed.addObserver(this);
        podcastsEpisodesFeed.startFeed();

        // When show search is off, these two feeds are not stopped or restarted here.
        if (isEnabledShows()) {

            showsFeed.stopFeed();
            showsFeed.setUrl(APIManager.getSearchShowsUrl(query));
            Log.d(TAG, "showsFeed: " + APIManager.getSearchShowsUrl(query));
            showsFeed.setMaxLoadErrors(1);
            showsFeed.setConnectTimeout(40 * 1000);
            showsFeed.setLoadTimeout(40 * 1000);
            showsFeed.setReadTimeout(40 * 1000);
            showsFeed.setUpdateInterval(-1);
            showsFeed.deleteObserver(this);
            showsFeed.addObserver(this);
            showsFeed.startFeed();

            showsEpisodesFeed.stopFeed();
            showsEpisodesFeed.setUrl(APIManager.getSearchShowsEpisodesUrl(query));
            Log.d(TAG, "showsEpisodesFeed: " + APIManager.getSearchShowsEpisodesUrl(query));
            showsEpisodesFeed.setMaxLoadErrors(1);
            showsEpisodesFeed.setConnectTimeout(40 * 1000);
            showsEpisodesFeed.setLoadTimeout(40 * 1000);
            showsEpisodesFeed.setReadTimeout(40 * 1000);
            showsEpisodesFeed.setUpdateInterval(-1);
            showsEpisodesFeed.deleteObserver(this);
            showsEpisodesFeed.addObserver(this);
            showsEpisodesFeed.startFeed();
        }
    }

    /**
     * All five feeds are detached as well as stopped, so notifications that arrive later no longer
     * reach update. After clearing, every getter returns empty lists.
     */
    public void clear() {
        Log.d(TAG, "clear()");
        latestQuery = "";

        stationsFeed.stopFeed();
        stationsFeed.deleteObserver(this);
        stationsFeed.clear();

        podcastsFeed.stopFeed();
        podcastsFeed.deleteObserver(this);
        podcastsFeed.clear();

        podcastsEpisodesFeed.stopFeed();
        podcastsEpisodesFeed.deleteObserver(this);
        podcastsEpisodesFeed.clear();

        showsFeed.stopFeed();
        showsFeed.deleteObserver(this);
        showsFeed.clear();

        showsEpisodesFeed.stopFeed();
        showsEpisodesFeed.deleteObserver(this);
        showsEpisodesFeed.clear();

        // Observers get no argument here, as in update, and re-read state through the getters.
        setChanged();
        notifyObservers();
    }

    public String getLatestQuery() {
        return latestQuery;
    }

    /**
     * Each entityId is parsed as an integer; a non-numeric ID throws NumberFormatException out of
     * this method. Hits with no match in allStationsFeed are skipped, so the list can be shorter
     * than the raw results.
     */
    public List<PageItem> getStations() {
        List<PageItem> stations = new ArrayList<>();
        for (SearchFeed.SearchResult searchResult : stationsFeed.getResults()) {
            StationListItem station = app.allStationsFeed.getStationListItem(Integer.parseInt(searchResult.entityId));
            if (station != null) {
                stations.add(new PageItem(PageItemType.STATION, station));
            }
        }
        return stations;
    }

    /**
     * Same lookup as getStations, but against the show catalog, and it builds SHOW items from
     * podcast hits.
     */
    public List<PageItem> getPodcasts() {
        List<PageItem> podcasts = new ArrayList<>();
        for (SearchFeed.SearchResult searchResult : podcastsFeed.getResults()) {
            ShowItem show = app.showsFeed.getShowItem(Integer.parseInt(searchResult.entityId));
            if (show != null) {
                podcasts.add(new PageItem(PageItemType.SHOW, show));
            }
        }
        return podcasts;
    }

    /**
     * Episode hits are resolved through their nested resource, not entityId, and hits with no
     * resource or an unknown show are skipped. The show title is written onto the parsed item
     * before conversion so the converted item carries it. If conversion leaves stationCode null,
     * the first of the hit's station codes fills it.
     */
    public List<PageItem> getPodcastsEpisodes() {
        List<PageItem> episodes = new ArrayList<>();
        for (SearchFeed.SearchResult searchResult : podcastsEpisodesFeed.getResults()) {
            if (searchResult.resource != null) {
                AudibleItem audibleItem = searchResult.resource;
                ShowItem show = app.showsFeed.getShowItem(audibleItem.getShowId());
                if (show != null) {
                    audibleItem.show = show.title;
                    AudibleOnDemandItem audibleOnDemandItem = audibleItem.toAudibleOnDemandItem();
                    if (audibleOnDemandItem.stationCode == null && searchResult.stationCodes.size() > 0) {
                        audibleOnDemandItem.stationCode = searchResult.stationCodes.get(0);
                    }
                    episodes.add(new PageItem(PageItemType.AUDIBLE, audibleOnDemandItem));
                }
            }
        }
        return episodes;
    }

    /**
     * Reads showsFeed, the feed filled only when show search is enabled, and resolves entries
     * against the app's show catalog in the same way as getPodcasts.
     */
    public List<PageItem> getShows() {
        List<PageItem> shows = new ArrayList<>();
        for (SearchFeed.SearchResult searchResult : showsFeed.getResults()) {
            ShowItem show = app.showsFeed.getShowItem(Integer.parseInt(searchResult.entityId));
            if (show != null) {
                shows.add(new PageItem(PageItemType.SHOW, show));
            }
        }
        return shows;
    }

    /**
     * Same steps as getPodcastsEpisodes, but applied to the show-episodes feed.
     */
    public List<PageItem> getShowsEpisodes() {
        Log.d(TAG, "getShowsEpisodes()");
        List<PageItem> episodes = new ArrayList<>();
        for (SearchFeed.SearchResult searchResult : showsEpisodesFeed.getResults()) {
            if (searchResult.resource != null) {
                AudibleItem audibleItem = searchResult.resource;
                ShowItem show = app.showsFeed.getShowItem(audibleItem.getShowId());
                if (show != null) {
                    Log.d(TAG, "show: " + show);
                    audibleItem.show = show.title;
                    AudibleOnDemandItem audibleOnDemandItem = audibleItem.toAudibleOnDemandItem();
                    Log.d(TAG, "audibleOnDemandItem: " + audibleOnDemandItem);
                    if (audibleOnDemandItem.stationCode == null && searchResult.stationCodes.size() > 0) {
                        audibleOnDemandItem.stationCode = searchResult.stationCodes.get(0);
                    }
                    episodes.add(new PageItem(PageItemType.AUDIBLE, audibleOnDemandItem));
                }
            }
        }
        return episodes;
    }

    /**
     * Every call rebuilds all five lists from the feeds. With 14 stations, 3 podcasts and 12
     * podcast episodes, the result is: divider, stations title, 10 stations, more(STATIONS),
     * podcasts title, 3 podcasts, episodes title, 10 episodes, more(PODCASTS), divider. If all
     * five lists are empty, the result is an empty list with no dividers.
     */
    public List<PageItem> getAllItems() {
        List<PageItem> items = new ArrayList<>();

        List<PageItem> stations = getStations();
        List<PageItem> podcasts = getPodcasts();
        List<PageItem> podcastsEpisodes = getPodcastsEpisodes();
        List<PageItem> shows = getShows();
        List<PageItem> showsEpisodes = getShowsEpisodes();

        if (!stations.isEmpty() || !podcasts.isEmpty() || !podcastsEpisodes.isEmpty() || !shows.isEmpty() || !showsEpisodes.isEmpty()) {
            items.add(new PageItem(PageItemType.DIVIDER));

            if (!stations.isEmpty()) {
                items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_stations")));
                if (stations.size() > MAX_ALL_RESULTS) {
                    items.addAll(stations.subList(0, MAX_ALL_RESULTS));
                    // The stations section gets its own "more" button right after the capped
                    // stations.
                    items.add(new PageItem(PageItemType.LOAD_MORE_BUTTON, app.getLanguageString("search_more_results"), SearchType.STATIONS));
                } else {
                    items.addAll(stations);
                }
            }

            if (!podcasts.isEmpty() || !podcastsEpisodes.isEmpty()) {
                if (!podcasts.isEmpty()) {
                    items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_podcasts")));
                    if (podcasts.size() > MAX_ALL_RESULTS) {
                        items.addAll(podcasts.subList(0, MAX_ALL_RESULTS));
                    } else {
                        items.addAll(podcasts);
                    }
                }
                if (!podcastsEpisodes.isEmpty()) {
                    items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_podcast_episodes")));
                    if (podcastsEpisodes.size() > MAX_ALL_RESULTS) {
                        items.addAll(podcastsEpisodes.subList(0, MAX_ALL_RESULTS));
                    } else {
                        items.addAll(podcastsEpisodes);
                    }
                }
                // The podcast group has one shared button, placed after both sub-lists and added
                // when either one goes over the cap. With 3 podcasts and 12 episodes it is added
                // once.
                if (podcasts.size() > MAX_ALL_RESULTS || podcastsEpisodes.size() > MAX_ALL_RESULTS) {
                    items.add(new PageItem(PageItemType.LOAD_MORE_BUTTON, app.getLanguageString("search_more_results"), SearchType.PODCASTS));
                }
            }

            if (!shows.isEmpty() || !showsEpisodes.isEmpty()) {
                if (!shows.isEmpty()) {
                    items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_shows")));
                    if (shows.size() > MAX_ALL_RESULTS) {
                        items.addAll(shows.subList(0, MAX_ALL_RESULTS));
                    } else {
                        items.addAll(shows);
                    }
                }
                if (!showsEpisodes.isEmpty()) {
                    items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_show_episodes")));
                    if (showsEpisodes.size() > MAX_ALL_RESULTS) {
                        items.addAll(showsEpisodes.subList(0, MAX_ALL_RESULTS));
                    } else {
                        items.addAll(showsEpisodes);
                    }
                }
                // Same shared-button rule as the podcast group, but tagged with SearchType.SHOWS.
                if (shows.size() > MAX_ALL_RESULTS || showsEpisodes.size() > MAX_ALL_RESULTS) {
                    items.add(new PageItem(PageItemType.LOAD_MORE_BUTTON, app.getLanguageString("search_more_results"), SearchType.SHOWS));
                }
            }

            items.add(new PageItem(PageItemType.DIVIDER));
        }

        return items;
    }

    /**
     * The full, uncapped station list between two dividers, with no title. Empty when there are no
     * stations.
     */
    public List<PageItem> getStationsItems() {
        List<PageItem> items = new ArrayList<>();
        List<PageItem> stations = getStations();
        if (!stations.isEmpty()) {
            items.add(new PageItem(PageItemType.DIVIDER));
            items.addAll(stations);
            items.add(new PageItem(PageItemType.DIVIDER));
        }
        return items;
    }

    /**
     * Podcasts come first without a title, then episodes under the "search_episodes" title.
     * Neither is capped. The dividers are only added when at least one list has entries.
     */
    public List<PageItem> getPodcastsItems() {
        List<PageItem> items = new ArrayList<>();
        List<PageItem> podcasts = getPodcasts();
        List<PageItem> episodes = getPodcastsEpisodes();
        if (!podcasts.isEmpty() || !episodes.isEmpty()) {
            items.add(new PageItem(PageItemType.DIVIDER));
            if (!podcasts.isEmpty()) {
                items.addAll(podcasts);
            }
            if (!episodes.isEmpty()) {
                items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_episodes")));
                items.addAll(episodes);
            }
            items.add(new PageItem(PageItemType.DIVIDER));
        }
        return items;
    }

    /**
     * Same layout as getPodcastsItems, built from the shows and show-episodes feeds.
     */
    public List<PageItem> getShowsItems() {
        List<PageItem> items = new ArrayList<>();
        List<PageItem> shows = getShows();
        List<PageItem> episodes = getShowsEpisodes();
        if (!shows.isEmpty() || !episodes.isEmpty()) {
            items.add(new PageItem(PageItemType.DIVIDER));
            if (!shows.isEmpty()) {
                items.addAll(shows);
            }
            if (!episodes.isEmpty()) {
                items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("search_episodes")));
                items.addAll(episodes);
            }
            items.add(new PageItem(PageItemType.DIVIDER));
        }
        return items;
    }

    /**
     * Called for any feed's notification, whether it carries parsed results or an exception. The
     * argument is dropped, so observers cannot tell which feed changed or whether parsing failed.
     */
    @Override
    public void update(Observable observable, Object o) {
        setChanged();
        notifyObservers();
    }
}
