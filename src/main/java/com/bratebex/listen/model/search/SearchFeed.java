/*
 * Parses a JSON search response from an HTTP feed with Gson and passes the outcome to observers.
 * On success observers get the parsed wrapper. On malformed JSON they get the JsonSyntaxException
 * instead, and results from the earlier parse stay in place. getResults exposes the parsed hit
 * list. It returns a new empty list when nothing has been parsed or after clear.
 */
package com.bratebex.listen.model.search;

import android.util.Log;

import com.bratebex.listen.model.AudibleItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SearchFeed extends Feed {

    private static final String TAG = "SearchFeed";

    private Gson gson = new Gson();

    private SearchResultsItem searchResultsItem;

    /**
     * Observers must check the type of the notify argument, because it is either a
     * SearchResultsItem or a JsonSyntaxException. The field is only replaced when parsing
     * succeeds.
     */
    @Override
    public void parseData(InputStream is) {
        Log.d(TAG, "parseData())");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            searchResultsItem = gson.fromJson(reader, SearchResultsItem.class);
        } catch (JsonSyntaxException ex) {
            Log.e(TAG, "JsonSyntaxException: " + ex.getMessage());
            setChanged();
            notifyObservers(ex);
            return;
        }
        setChanged();
        notifyObservers(searchResultsItem);
    }

    /**
     * Drops the parsed results only. Observers are not notified, so callers that need a refresh
     * must notify on their own.
     */
    public void clear() {
        searchResultsItem = null;
    }

    /**
     * The empty fallback covers only a missing wrapper. If the JSON had no "results" key, Gson
     * leaves the list field unset and this returns null.
     */
    public List<SearchResult> getResults() {
        return searchResultsItem != null ? searchResultsItem.results : new ArrayList<>();
    }

    private class SearchMetadata {
        SearchPagination page;
        @SerializedName("request_id")
        String requestId = null;
        public String toString() {
            return "SearchMetadata{" +
                    "page=" + page +
                    ", requestId='" + requestId + '\'' +
                    '}';
        }
    }

    private class SearchPagination {
        int current = 0;
        @SerializedName("total_pages")
        int totalPages = 0;
        @SerializedName("total_results")
        int totalResults = 0;
        int size = 0;
        public String toString() {
            return "SearchPagination{" +
                    "current=" + current +
                    ", totalPages=" + totalPages +
                    ", totalResults=" + totalResults +
                    ", size=" + size +
                    '}';
        }
    }

    /**
     * One search hit. SearchPageManager parses entityId as an integer catalog ID for stations,
     * podcasts and shows, and reads resource and stationCodes for episode hits.
     */
    public class SearchResult {
        @SerializedName("entity_id")
        String entityId = null;
        @SerializedName("entity_type")
        String entityType = null;
        String id = null;
        String name = null;
        @SerializedName("station_codes")
        ArrayList<String> stationCodes = new ArrayList<>();
        AudibleItem resource = null;
        public String toString() {
            return "SearchResult{" +
                    "entityId='" + entityId + '\'' +
                    ", entityType='" + entityType + '\'' +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", resource=" + resource +
                    '}';
        }
    }

    private class SearchResultsItem {
        SearchMetadata meta;
        ArrayList<SearchResult> results;
        public String toString() {
            return "SearchResultsItem{" +
                    "meta=" + meta +
                    ", results=" + results +
                    '}';
        }
    }
}
