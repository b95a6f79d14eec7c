package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.APIManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Highlighted shows feed
 */
public class HighlightedShowsFeed extends Feed {

    /**
     * Parses the highlighted-show configuration and picks the show list for the current app and
     * the default station split.
     */
    private static final String TAG = "HighlightedShowsFeed";
    private Gson gson = new Gson(); // JSON parser
    public HighlightedShows highlightedShows = null; // highlighted shows for all stations on all apps

    /**
     * Parse highlighted shows JSON
     * @param dataStream data in JSON format
     */
    @Override
    public void parseData(InputStream dataStream) {
        try {
            // JSON parse
            BufferedReader reader = new BufferedReader(new InputStreamReader(dataStream));
            // Gson returns null for an empty stream, so the value is logged without calling
            // toString directly. Only JsonSyntaxException is caught.
            highlightedShows = gson.fromJson(reader, HighlightedShows.class);
            Log.d(TAG, "highlightedShows: " + highlightedShows);
            // The result is only logged; observers are notified whatever it returns.
            hasHighlightedShows();
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            setChanged();
            // On a syntax error, observers receive the exception itself instead of the parsed
            // object, so they must check the argument's type.
            notifyObservers(e);
            return;
        }

        // data is loaded and parsed, notify anyone observing
        setChanged();
        notifyObservers((highlightedShows));
    }

    /**
     * Does this app have highlighted shows set?
     * @return does this app have highlighted shows set?
     */
    public boolean hasHighlightedShows() {
        Log.d(TAG, "hasHighlightedShows()");
        String appCode = APIManager.getBaseAppId(); // the current app code
        Log.d(TAG, "appCode: " + appCode);
        boolean hasHighlightedShows = false;
        if (highlightedShows != null && highlightedShows.apps != null) {
            for (AppShows appShows : highlightedShows.apps) {
                if (appShows == null) {
                    continue;
                }
                // appCode is not null-checked, so an entry missing its code throws. The loop keeps
                // going after a match, but the result is the same.
                if (appShows.appCode.equals(appCode)) {
                    hasHighlightedShows = true;
                }
            }
        }
        Log.d(TAG, "hasHighlightedShows: " + hasHighlightedShows);
        return hasHighlightedShows;
    }

    /**
     * Get the highlighted show items
     * @return the highlighted show items
     */
    public List<ShowItem> getHighlightedShows() {
        Log.d(TAG, "getHighlightedShows()");
        ListenMainApplication app = ListenMainApplication.getInstance();
        List<ShowItem> highlightedShowItems = new ArrayList<>(); // result
        String appCode = APIManager.getBaseAppId(); // the current app code
        List<String> highlightedShowIds = null;
        Log.d(TAG, "appCode: " + appCode);
        StationItem defaultStation = app.getDefaultStation();
        // Without a default station, or one missing from the all-stations feed, the ids stay null.
        StationListItem defaultListItem = defaultStation == null ? null : app.allStationsFeed.getStationListItemByName(defaultStation.getRootAttribute("name"));
        String defaultStationId = defaultListItem == null ? null : defaultListItem.getRootId();
        String defaultSplitStationId = defaultListItem == null ? null : defaultListItem.getId(defaultStation.getName());
        Log.d(TAG, "defaultStationId: " + defaultStationId);
        Log.d(TAG, "splitStationId: " + defaultSplitStationId);
        // get the highlighted show ids
        if (highlightedShows != null && highlightedShows.apps != null) {
            for (AppShows appShows : highlightedShows.apps) {
                if (appShows == null || !appShows.appCode.equals(appCode) || appShows.splits == null || appShows.splits.isEmpty()) {
                    continue;
                }
                Log.d(TAG, "Set the highlighted shows for the default split");
                // The first split is the fallback for the app. A later split whose stationCode
                // matches the default split id and has at least one show replaces it.
                highlightedShowIds = appShows.splits.get(0).showIds;
                Log.d(TAG, "highlightedShowIds: " + highlightedShowIds);
                // No break, so if several splits match, the last matching one wins. If several app
                // entries share the code, a later entry overrides an earlier one.
                for (SplitShows splitShows : appShows.splits) {
                    if (splitShows == null || !splitShows.stationCode.equals(defaultSplitStationId) || splitShows.showIds == null || splitShows.showIds.size() <= 0) {
                        continue;
                    }
                    Log.d(TAG, "Set the highlighted shows for the current split");
                    highlightedShowIds = splitShows.showIds;
                    Log.d(TAG, "highlightedShowIds: " + highlightedShowIds);
                }
            }
        }
        // get the highlighted show items
        if (highlightedShowIds != null && highlightedShowIds.size() > 0) {
            for (String showId : highlightedShowIds) {
                // Ids that the shows feed does not resolve are skipped, so the result can be
                // shorter than the id list, or empty.
                ShowItem show = app.showsFeed.getShowItem(showId);
                if (show != null) {
                    highlightedShowItems.add(show);
                }
            }
        }
        Log.d(TAG, "highlightedShowItems: " + highlightedShowItems);
        return highlightedShowItems;
    }

    // all of the highlighted show data (JSON object)

    /**
     * Highlighted shows for all stations on all apps
     */
    private class HighlightedShows {

        public ArrayList<AppShows> apps;

        @Override
        public String toString() {
            return "HighlightedShows" +
                    "{apps=" + apps +
                    '}';
        }
    }

    /**
     * Highlighted shows for a specific app
     */
    private class AppShows {

        public String appCode;
        public ArrayList<SplitShows> splits;

        @Override
        public String toString() {
            return "AppShows" +
                    "{appCode='" + appCode + '\'' +
                    ", splits=" + splits +
                    '}';
        }
    }

    /**
     * Highlighted shows for a specific station (split) on a specific app
     */
    private class SplitShows {

        public String stationCode;
        public ArrayList<String> showIds;

        @Override
        public String toString() {
            return "SplitShows" +
                    "{stationCode='" + stationCode + '\'' +
                    ", showIds=" + showIds +
                    '}';
        }
    }

}
