/*
 * Holds the show catalogue. parseData reads a JSON array of ShowItem, sorts it into bucket lists,
 * an id map and podcast tag categories, then notifies observers with either the list or the parse
 * exception. The display getters rebuild shared list fields from those buckets and drop
 * premium-only shows when the app is not premium, so they return nothing useful before a parse.
 * View times per show are kept in a persisted Settings store and compared with each show's
 * last-episode date to flag new episodes.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShowsFeed extends Feed {
    private Gson gson = new Gson();
    public ArrayList<ShowItem> shows = new ArrayList<>();
    public ArrayList<ShowItem> listenAgain = new ArrayList<>();
    public ArrayList<ShowItem> boxset = new ArrayList<>();
    public ArrayList<ShowItem> podcast = new ArrayList<>();
    public ArrayList<ShowItem> highlightedShows = new ArrayList<>();
    public ArrayList<ShowItem> highlightedPodcasts = new ArrayList<>();
    /**
     * Each display getter clears and refills one of these fields, so a list returned earlier
     * changes on the next call; getShows and getPodcastsByRecent both write into displayShows.
     */
    public ArrayList<ShowItem> displayShows = new ArrayList<>();
    public ArrayList<ShowItem> displayHighlightedShows = new ArrayList<>();
    public ArrayList<ShowItem> displayHighlightedPodcasts = new ArrayList<>();
    public ArrayList<ShowItem> displayBrandShows = new ArrayList<>();
    public ArrayList<ShowItem> displayBrandHighlightedShows = new ArrayList<>();
    /**
     * Keyed by ShowItem.getId, not by the string id field; equal keys overwrite one another, so of
     * all entries with none of the three nested objects (key -1) only the last one parsed is kept.
     */
    public HashMap<Integer, ShowItem> showsMap = new HashMap<>();
    /**
     * Maps each comma-separated podcast tag to the podcasts carrying it; filled by
     * addPodcastToCategory during parsing.
     */
    public HashMap<String, ArrayList<ShowItem>> podcastCategories = new HashMap<>();
    /**
     * Only read inside parseData, so setSortAZ must be called before the parse it should affect.
     */
    private boolean sortAZ = false;
    /**
     * Stores, per show string id, the time in milliseconds when the show was last viewed; it is
     * reloaded at the start of every parse.
     */
    private Settings showViewDateSettings = new Settings();

    @Override
    public void parseData(InputStream result) {
        try {
            showViewDateSettings.load(ListenMainApplication.getInstance(), "ShowViewDateSettings");
            // The bucket lists and categories are cleared so that a repeat parse does not
            // duplicate entries; shows itself is replaced by the Gson result.
            highlightedShows.clear();
            highlightedPodcasts.clear();
            podcast.clear();
            boxset.clear();
            listenAgain.clear();
            podcastCategories.clear();

            BufferedReader reader = new BufferedReader(new InputStreamReader(result));
            shows = gson.fromJson(reader, new TypeToken<ArrayList<ShowItem>>() {
            }.getType());
            // Gson yields null for an empty body, which is turned into an empty list so the loops
            // below and the getters can iterate it.
            if (shows == null) shows = new ArrayList<>();

            // One show can land in several buckets: a podcast entry with isFeatured true and
            // podcastChannelFeatured 1 goes into highlightedShows, highlightedPodcasts, podcast
            // and each of its tag categories.
            for (ShowItem show : shows) {
                showsMap.put(show.getId(), show);
                if (show.isFeatured) highlightedShows.add(show);
                if (show.podcastChannel != null && show.podcastChannel.podcastChannelFeatured == 1)
                    highlightedPodcasts.add(show);
                if (show.listenAgainShow != null) listenAgain.add(show);
                if (show.boxSet != null) {
                    boxset.add(show);
                }
                if (show.podcastChannel != null) {
                    podcast.add(show);
                    addPodcastToCategory(show);
                }
            }

            logPodcastCategories();

            // Shows are sorted by title only for non-aggregator apps or when sortAZ is set; the
            // sort runs after bucketing, so the bucket lists and categories keep the feed's order.
            if (!ListenMainApplication.getInstance().isAggregator() || sortAZ)
                Collections.sort(shows, new ShowComparator());
        } catch (JsonSyntaxException jse) {
            Log.d("IMD", "Exception: " + jse.getMessage());
            setChanged();
            notifyObservers(jse);
            return;
        }

        setChanged();
        notifyObservers(shows);
    }

    public void setSortAZ(boolean sortAZ) {
        this.sortAZ = sortAZ;
    }

    /**
     * Records the current time for the show's string id and saves without waiting, which makes
     * hasShowNewEpisodes false until the feed reports a later last-episode time.
     */
    public void setShowViewed(ShowItem showItem) {
        showViewDateSettings.set(showItem.id, System.currentTimeMillis());
        showViewDateSettings.saveAsync();
    }

    /**
     * True when the show has never been viewed or its last episode is later than the stored view
     * time. A show with no last-episode date, or one that cannot be parsed, has none.
     */
    public boolean hasShowNewEpisodes(ShowItem showItem) {
        if (showItem.lastEpisodePublishedAt == null) return false;
        Date lastEpisodePublished = showItem.getLastEpisodePublishedDate();
        if (lastEpisodePublished == null) return false;
        // For example, a show whose last episode is at 2000 ms returns true if it was viewed at
        // 1000 ms and false if it was viewed at 3000 ms.
        return !showViewDateSettings.contains(showItem.id) || lastEpisodePublished.getTime() > showViewDateSettings.getLong(showItem.id);
    }

    /**
     * Parses the id as an int key into showsMap; a non-numeric id such as "abc" makes parseInt
     * throw, and that is turned into null.
     */
    public ShowItem getShowItem(String id) {
        try {
            return showsMap.get(Integer.parseInt(id));
        } catch (Exception e) {
            return null;
        }
    }

    public ShowItem getShowItem(int id) {
        try {
            return showsMap.get(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Linear search over shows that needs both the resolved nested id and the top-level type
     * string to match; the first match in list order wins.
     */
    public ShowItem getShowItem(int id, String type) {
        for (ShowItem showItem : shows) {
            if (showItem.getId() == id && showItem.type.equals(type)) return showItem;
        }

        return null;
    }

    /**
     * Case-insensitive match on the raw top-level title, not the trimmed getTitle value, so
     * surrounding spaces in the feed prevent a match.
     */
    public ShowItem getShowItemByName(String name) {
        com.renvolia.framework.utils.Log.d("DEEP getShowItemByName(" + name + ")");
        for (ShowItem showItem : shows) {
            if (showItem.title.equalsIgnoreCase(name)) return showItem;
        }

        return null;
    }

    /**
     * Only box sets are checked for a station id here, so listen-again and podcast entries are
     * never returned.
     */
    public ShowItem getShowItemByStationId(int stationId) {
        com.renvolia.framework.utils.Log.d("DEEP getShowItemByStationId(" + stationId + ")");
        for (ShowItem showItem : shows) {
            if (showItem.boxSet != null && showItem.boxSet.stationId == stationId) return showItem;
        }

        return null;
    }

    /**
     * Matches the top-level string id field, unlike getShowItem(String), which looks up the
     * numeric id taken from the nested object.
     */
    public ShowItem getShowItemById(String id) {
        com.renvolia.framework.utils.Log.d("DEEP getShowItemById(" + id + ")");
        for (ShowItem showItem : shows) {
            if (showItem.id.equals(id)) return showItem;
        }

        return null;
    }

    /**
     * Substring match that returns the first show whose appUrl contains the argument, so with a
     * short argument the result depends on the order of shows, which is by title when sorting
     * applied.
     */
    public ShowItem getShowItemByAppUrl(String appUrl) {
        com.renvolia.framework.utils.Log.d("DEEP getShowItemByAppUrl(" + appUrl + ")");
        for (ShowItem showItem : shows) {
            if (showItem.appUrl != null && showItem.appUrl.contains(appUrl)) return showItem;
        }

        return null;
    }

    public boolean hasShows() {
        com.renvolia.framework.utils.Log.d("hasShows()");
        return shows != null && shows.size() != 0;
    }

    /**
     * Fills the shared displayShows list with every show the user may see, leaving out
     * premium-only shows when the app is not premium. Any exception is logged and the list is
     * returned as filled so far.
     */
    public ArrayList<ShowItem> getShows() {
        Log.d("SHO", "getShows()");

        try {
            displayShows.clear();
            boolean isAppPremium = ListenMainApplication.getInstance().isAppPremium();
            ListenMainApplication.getInstance().isAggregator();
            StationItem defaultStation = ListenMainApplication.getInstance().getDefaultStation();
            // Finds the default station's list entry by its root name, then takes the root id and
            // the id for the station's own name from it.
            StationListItem defaultStationListItem = defaultStation == null ? null : ListenMainApplication.getInstance().allStationsFeed.getStationListItemByName(defaultStation.getRootAttribute("name"));
            String defaultStationId = defaultStationListItem == null ? null : defaultStationListItem.getRootId();
            String splitStationId = defaultStationListItem == null ? null : defaultStationListItem.getId(defaultStation.getName());
            Log.d("SHO", "defaultStation: " + (defaultStation == null ? null : defaultStation.getId()));
            Log.d("SHO", "defaultStationListItem: " + defaultStationListItem);
            Log.d("SHO", "defaultStationId: " + defaultStationId);
            Log.d("SHO", "splitStationId: " + splitStationId);

            if (defaultStation != null) {
                defaultStation.hasMultipleLocations();
            }
            Log.d("SHO", "isAppRegional: false");

            for (ShowItem show : shows) {
                if (!isAppPremium && show.isPremiumOnly) continue;

                displayShows.add(show);
            }

            if (displayShows.size() ==0) {
                Log.e("SHO", "If there are no regional shows, so return the shows for the default split [" + defaultStationId + "]");
                for (ShowItem show : shows) {
                    if (!isAppPremium && show.isPremiumOnly) continue;
                    if (show.getStationCode() != null && show.getStationCode().equals(defaultStationId)) displayShows.add(show);
                }
            }

        } catch (Exception e) {
            Log.e("SHO", "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return displayShows;
    }

    /**
     * Prefers the separate highlighted-shows feed whenever it has entries, taking its shows with
     * only the premium filter; otherwise it filters the highlighted shows parsed by this feed.
     */
    public ArrayList<ShowItem> getHighlightedShows() {
        Log.d("SHO", "getHighlightedShows()");

        try {
            displayHighlightedShows.clear();
            boolean isAppPremium = ListenMainApplication.getInstance().isAppPremium();
            boolean isAggregator = ListenMainApplication.getInstance().isAggregator();
            StationItem defaultStation = ListenMainApplication.getInstance().getDefaultStation();
            StationListItem defaultStationListItem = defaultStation == null ? null : ListenMainApplication.getInstance().allStationsFeed.getStationListItemByName(defaultStation.getRootAttribute("name"));
            String defaultStationId = defaultStationListItem == null ? null : defaultStationListItem.getRootId();
            String splitStationId = defaultStationListItem == null ? null : defaultStationListItem.getId(defaultStation.getName());
            Log.d("SHO", "defaultStation: " + (defaultStation == null ? null : defaultStation.getId()));
            Log.d("SHO", "defaultStationListItem: " + defaultStationListItem);
            Log.d("SHO", "defaultStationId: " + defaultStationId);
            Log.d("SHO", "splitStationId: " + splitStationId);

            // The app counts as regional only when it is not an aggregator and its default station
            // reports multiple locations; then only highlighted shows whose station code equals
            // splitStationId are kept.
            boolean isAppRegional = false;
            if (!isAggregator && defaultStation != null) {
                isAppRegional = defaultStation.hasMultipleLocations();
            }
            Log.d("SHO", "isAppRegional: " + isAppRegional);

            ListenMainApplication app = ListenMainApplication.getInstance();

            if (app.highlightedShowsFeed.hasHighlightedShows()) {
                for (ShowItem show : app.highlightedShowsFeed.getHighlightedShows()) {
                    if (!isAppPremium && show.isPremiumOnly) continue;

                    displayHighlightedShows.add(show);
                }
            } else {
                for (ShowItem show : highlightedShows) {
                    if (!isAppPremium && show.isPremiumOnly) continue;

                    if (isAppRegional) {
                        if (show.getStationCode() != null && show.getStationCode().equals(splitStationId)) displayHighlightedShows.add(show);
                    } else {
                        displayHighlightedShows.add(show);
                    }
                }
            }


            if (displayHighlightedShows.size() == 0) {
                Log.d("SHO", "No highlighted shows for this split");
            }
        } catch (Exception e) {
            Log.e("SHO", "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return displayHighlightedShows;
    }

    /**
     * Applies the same premium filter as getShows to the shows whose podcast channel is marked
     * featured.
     */
    public ArrayList<ShowItem> getHighlightedPodcasts() {
        displayHighlightedPodcasts.clear();
        boolean isAppPremium = ListenMainApplication.getInstance().isAppPremium();

        for (ShowItem show : highlightedPodcasts) {
            if (!isAppPremium && show.isPremiumOnly) continue;

            displayHighlightedPodcasts.add(show);
        }

        return displayHighlightedPodcasts;
    }

    /**
     * Copies the podcast bucket in feed order, unsorted, into displayShows, overwriting what
     * getShows last put there.
     */
    public ArrayList<ShowItem> getPodcastsByRecent() {
        displayShows.clear();

        displayShows.addAll(podcast);

        return displayShows;
    }

    /**
     * Splits the tags on commas without trimming, so "News, Music" gives the keys "News" and "
     * Music". A tag key is created even when a premium-only show is skipped for a non-premium app,
     * which can leave a category with an empty list; premium status is read at parse time.
     */
    private void addPodcastToCategory(ShowItem show) {
        if (show.podcastChannel == null || show.podcastChannel.podcastChannelTags == null || show.podcastChannel.podcastChannelTags.isEmpty()) return;

        boolean isAppPremium = ListenMainApplication.getInstance().isAppPremium();

        String[] podcastTags = show.podcastChannel.podcastChannelTags.split(",");
        if (podcastTags != null && podcastTags.length > 0) {
            for (String tag : podcastTags) {
                if (podcastCategories.containsKey(tag)) {
                    ArrayList<ShowItem> podcastsInCategory = podcastCategories.get(tag);
                    if (isAppPremium || !show.isPremiumOnly) podcastsInCategory.add(show);
                }
                else {
                    ArrayList<ShowItem> podcastsInCategory = new ArrayList<>();
                    if (isAppPremium || !show.isPremiumOnly) podcastsInCategory.add(show);
                    podcastCategories.put(tag, podcastsInCategory);
                }
            }
        }
    }

    public HashMap<String, ArrayList<ShowItem>> getPodcastCategories() {
        return podcastCategories;
    }

    private void logPodcastCategories() {
        com.renvolia.framework.utils.Log.d("logPodcastCategories()");
        for (String category : podcastCategories.keySet()) {
            com.renvolia.framework.utils.Log.d("category: " + category);
            for (ShowItem show : podcastCategories.get(category)) {
                com.renvolia.framework.utils.Log.d("  " + show.title);
            }
        }
    }

    public boolean hasPodcasts() {
        for (ShowItem showItem : shows) {
            if (showItem.podcastChannel != null) return true;
        }

        return false;
    }

    /**
     * Orders by lower-cased, trimmed title, so " beta" sorts after "Alpha".
     */
    public class ShowComparator implements Comparator<ShowItem> {

        @Override
        public int compare(ShowItem lhs, ShowItem rhs) {
            return (lhs.title.toLowerCase().trim()).compareTo(rhs.title.toLowerCase().trim());
        }
    }

    /**
     * Unlike the display getters, builds a new list on every call and includes premium-only shows
     * whether or not the app is premium.
     */
    public List<ShowItem> getPremiumShows() {
        List<ShowItem> premiumShows = new ArrayList<ShowItem>();

        if (shows.size() > 0) {
            for (ShowItem show : shows) {
                if (show.isPremiumOnly) premiumShows.add(show);
            }
        }

        return premiumShows;
    }
}
