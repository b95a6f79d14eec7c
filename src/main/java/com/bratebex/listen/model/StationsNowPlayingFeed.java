/*
 * Fetches now-playing JSON for a station and keeps the now-playing and on-air items of the first
 * entry. It then notifies observers with the now-playing item, or with null when that item has no
 * song title. If the JSON cannot be parsed, observers receive the JsonSyntaxException instead, so
 * they must check the argument's type. setItem builds an item from an "Artist - Title" stream
 * title without any fetch, and clearItem drops it.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StationsNowPlayingFeed extends Feed {

    private Gson gson = new Gson();

    // The code of the station to be played
    public String stationCode = null;

    // Clears the current item before the feed starts
    @Override
    public void startFeed() {

        // Only the now-playing item is cleared here; onAirItem keeps its previous value until a
        // response replaces it.
        nowPlayingItem = null;
        super.startFeed();
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String code) {

        this.stationCode = code;
    }

    private NowPlayingItem nowPlayingItem;
    private OnAirItem onAirItem;

    @Override
    public void parseData(InputStream data) {

        Log.d("OUTB","onParse()");
        Log.d("OUTB","url: " + getUrl());
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(data));
            ArrayList<NowPlayingStationItem> nowPlayingStations = gson.fromJson(reader, new TypeToken<ArrayList<NowPlayingStationItem>>(){}.getType());
            // A null or empty list leaves both items unchanged; after startFeed, that means a null
            // now-playing item.
            if(nowPlayingStations != null && !nowPlayingStations.isEmpty()) {
                nowPlayingItem = nowPlayingStations.get(0).stationNowPlaying;
                onAirItem = nowPlayingStations.get(0).stationOnAir;
            }

            // An item counts as valid only with a non-empty song title; an invalid one is dropped
            // so observers receive null.
            if (nowPlayingItem == null || nowPlayingItem.eventSongTitle == null || nowPlayingItem.eventSongTitle.isEmpty()) {
                Log.d("OUTB","nowPlayingItem: Invalid");
                nowPlayingItem = null;
            } else {
                Log.d("OUTB","nowPlayingItem: " + nowPlayingItem.toString());
            }

            if (onAirItem == null) {
                Log.d("OUTB","onAirItem: Invalid");
                onAirItem = null;
            } else {
                Log.d("OUTB","onAirItem: " + onAirItem.toString());
            }
        } catch (JsonSyntaxException e) {
            // Observers get the exception object instead of an item, and the validity logging
            // below is skipped.
            setChanged();
            notifyObservers(e);
            return;
        }

        Log.d("OUTB","nowPlayingItem: " + nowPlayingItem);
        setChanged();
        notifyObservers(nowPlayingItem);
    }

    public NowPlayingItem getItem() {
        return nowPlayingItem;
    }

    public OnAirItem getOnAir() {
        return onAirItem;
    }

    public void setItem(String url, String imageUrl) {
        // The url argument holds the stream title, split on " - ": "Artist - Song" gives the
        // artist "Artist" and the title "Song". "A - B - C" yields three parts, and a string
        // without a separator yields one, so both clear the item.
        String[] streamTitleArray = url.split(" - ");

        if (streamTitleArray.length == 2) {
            nowPlayingItem = new NowPlayingItem();
            nowPlayingItem.eventSongTitle = streamTitleArray[1];
            nowPlayingItem.eventSongArtist = streamTitleArray[0];
            nowPlayingItem.eventImageUrl = imageUrl;
            nowPlayingItem.eventImageUrlSmall = imageUrl;
        } else {
            clearItem();
        }
    }

    public void clearItem() {
        nowPlayingItem = null;
    }
}
