/*
 * Fetches a JSON array of station code strings, decodes it with Gson into stationCodes, and
 * notifies observers with either the list or the JsonSyntaxException.
 */
package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class PostcodeSearchFeed extends Feed {

    private Gson gson;

    /**
     * parseData swaps in a new list object, so a reference taken before a parse does not see later
     * results; read the field again after each notification.
     */
    public ArrayList<String> stationCodes;

    public PostcodeSearchFeed(){
        gson = new Gson();
        stationCodes = new ArrayList<>();
    }

    @Override
    public void setUrl(String urlString) {
        // Clearing before the new URL is set keeps codes from the previous search from lingering
        // if the next parse fails.
        stationCodes.clear();
        super.setUrl(urlString);
    }

    @Override
    public void parseData(InputStream inputStream) {

        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

            // The anonymous TypeToken subclass keeps the ArrayList<String> element type, which
            // erasure would otherwise hide from Gson.
            Type stringListType = new TypeToken<ArrayList<String>>(){}.getType();
            // This replaces the list object rather than filling it; an empty or JSON null body
            // leaves stationCodes as an empty list.
            stationCodes = gson.fromJson(rd, stringListType);
            if (stationCodes == null) {
                stationCodes = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught; observers get the exception and stationCodes
            // keeps its previous contents.
            setChanged();
            notifyObservers(e);
            return;
        }

        setChanged();
        notifyObservers(stationCodes);
    }
}
