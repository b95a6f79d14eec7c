/*
 * Parses a JSON array of LatestEventItem, replaces latestEventList with it and notifies observers
 * with the list. getEventAfter then searches that stored list, and the loaded flag records whether
 * any parse has produced at least one item.
 */
package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LatestEventsFeed extends Feed {
    private static final int UPDATE_INTERVAL_SECS = 60;

    private Gson gson = new Gson();

    public ArrayList<LatestEventItem> latestEventList = new ArrayList<>();

    /**
     * Set to true only when a parse yields a non-empty list, and nothing here sets it back, so a
     * later empty parse leaves it true.
     */
    private boolean loaded = false;

    @Override
    public void parseData(InputStream in) {
        Log.d("parseData()");
        ArrayList<LatestEventItem> feed;

        try {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
            feed = gson.fromJson(streamReader, new TypeToken<ArrayList<LatestEventItem>>() {}.getType());
            if (feed == null) {
                // A null result from Gson becomes an empty list, so latestEventList is never null
                // after a successful parse.
                feed = new ArrayList<>();
            }
            latestEventList = feed;
        } catch (JsonSyntaxException ignored) {
            // On malformed JSON the previous list and loaded flag are kept, and observers are not
            // notified.
            return;
        }

        if (feed != null && feed.size() > 0) {
            setLoaded(true);
        }
        setChanged();
        notifyObservers(latestEventList);
    }

    public boolean isLoaded() {
        return loaded;
    }

    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Scans from the last index down to the first and returns the first item it meets whose time
     * is strictly later than the argument. If none qualifies, it retries with the time two hours
     * earlier. For example, with item times [1000, 2000] and a query of 5000, nothing is later, so
     * it retries with 5000 − 7,200,000 = −7,195,000 and returns the item at index 1 (time 2000).
     * Each retry adds one level of recursion, so a query ten hours past the newest item takes five
     * retries.
     */
    public LatestEventItem getEventAfter(long time) {

        if (latestEventList.isEmpty()) {
            return null;
        }

        for (int i = latestEventList.size() - 1; i >=0; i--) {
            LatestEventItem item = latestEventList.get(i);

            if (item.time > time) {
                return item;
            }
        }

        // nothing found, must be at edge of latest events timeframe
        // so try again two hours earlier
        return getEventAfter(time - 7200000);
    }

}
