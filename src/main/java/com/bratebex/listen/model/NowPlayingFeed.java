/*
 * Loads the current song for a station as JSON and keeps it as nowPlayingItem. setItem lets
 * callers build one from an "Artist - Title" string instead. Observers receive the item, null when
 * no valid song was parsed, or the JsonSyntaxException.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * A JSON feed for loading the now playing song
 */
public class NowPlayingFeed extends Feed {

	private Gson gson;
	private NowPlayingItem nowPlayingItem;
	public String stationCode = null;

	public NowPlayingFeed() {
		super();
		this.gson = new Gson();
	}

	@Override
	public void startFeed() {
		// Cleared before each fetch, so getItem returns null until the new response is parsed.
		nowPlayingItem = null;
		super.startFeed();
	}
	
	public String getStationCode() {
		return stationCode;
	}
	
	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	@Override
	public void parseData(InputStream stream) {
		Log.d("NowPlayingFeed", "onParse()");
		Log.d("NowPlayingFeed", "url: " + getUrl());
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			NowPlayingItem nowPlayingItemTemp = gson.fromJson(reader, NowPlayingItem.class);
			// An item with a missing or empty song title counts as no song, and observers receive
			// null.
			if (nowPlayingItemTemp != null && nowPlayingItemTemp.eventSongTitle != null && !nowPlayingItemTemp.eventSongTitle.isEmpty()) {
				nowPlayingItem = nowPlayingItemTemp;
				com.renvolia.framework.utils.Log.d("NOW nowPlayingItem: " + nowPlayingItem.toString());
			}
			else {
				com.renvolia.framework.utils.Log.e("NOW nowPlayingItem: Invalid");
				nowPlayingItem = null;
			}
		}
		catch (JsonSyntaxException e) {
			setChanged();
			notifyObservers(e);
			return;
		}
		
		com.renvolia.framework.utils.Log.d("nowPlayingItem: " + nowPlayingItem);
		
		setChanged();
		notifyObservers(nowPlayingItem);
		
	}
	
	public NowPlayingItem getItem() {
		return nowPlayingItem;
	}
	
	public void setItem(String artistTitle, String imageUrl) {
		// "Artist - Song" gives artist "Artist" and title "Song". A string without the separator,
		// or with two of them as in "A - B - C", clears the item. The one image URL fills both
		// image fields.
		String[] split = artistTitle.split(" - ");
		if (split.length == 2) {
			NowPlayingItem item = new NowPlayingItem();
			item.eventSongTitle = split[1];
			item.eventSongArtist = split[0];
			item.eventImageUrl = imageUrl;
			item.eventImageUrlSmall = imageUrl;
			nowPlayingItem = item;
		}
		else {
			clearItem();
		}
	}
	
	public void clearItem() {
		nowPlayingItem = null;
	}

}
