package com.bratebex.listen.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

// This is the feed part. It just downloads the latest recent tracks as JSON from a given URL and parses it.
// The Manager class does everything else...
public class TracklistFeed extends Feed {

    /**
     * Parses the feed's nowPlayingTime strings in the device's default time zone; SimpleDateFormat
     * is not thread-safe, so each feed keeps its own instances.
     */
    private final SimpleDateFormat trackTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat trackTimeOutputFormat = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat trackDateOutputFormat = new SimpleDateFormat("d MMMM");

    private Gson gson;
    public ArrayList<TracklistItem> tracklist = new ArrayList<TracklistItem>();
    public Date pubDate = null;

    // this is the length of the delay from the station in milliseconds so that we can adjust to keep our
    // recent track displays in sync.
    public int tracklistOffsetMs = 0;
    /**
     * Chooses how parseData() fills startPositionMs: an absolute epoch time in recent mode, or an
     * offset from pubDate otherwise.
     */
    public boolean recentMode = false; // false = [pubDate - timeUpdated] mode. true = [timeUpdated - timeUpdated] mode.

    public TracklistFeed() {
        gson = new Gson();
    }

    // Both modes currently disable periodic updates (-1).
    public void setRecentMode(boolean recentMode) {
        this.recentMode = recentMode;
        if (recentMode) {
            setUpdateInterval(-1);
        }
        else {
            setUpdateInterval(-1);
        }
    }

    @Override
    public void parseData(InputStream inputStream) {
        Log.d("TRA", "parseData()");

        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // Replaces the list wholesale, so observers holding the old reference keep the old
            // data; on a JSON syntax error the previous list stays and nobody is notified.
            tracklist = gson.fromJson(bufferedReader, new TypeToken<ArrayList<TracklistItem>>(){}.getType());
            if (tracklist == null) {
                tracklist = new ArrayList<TracklistItem>();
            }

            if (recentMode) {
                for (TracklistItem item : tracklist) {
                    try {
                        // set start position ms with respect to the current time
                        item.startPositionMs = item.getNowPlayingDate(trackTimeFormat).getTime();

                        // minus the feed delay from the station
                        item.startPositionMs = item.startPositionMs - this.tracklistOffsetMs;
                    }
                    catch (Exception ex) {
                        // A failed item keeps its previous startPositionMs and the loop carries on
                        // with the rest.
                        ex.printStackTrace();
                    }

                    // Set even when the block above failed, so the display time is always
                    // available in recent mode.
                    item.liveStartTime = item.getNowPlayingTime(trackTimeFormat, trackTimeOutputFormat, this.tracklistOffsetMs); // just cache a live display time (date can be inferred)
                }

                // Make sure that the first item in the list is the most recent, by play time as
                // opposed to the trackstamp time.
                Collections.sort(tracklist, Sort.TRACK_PLAYED.getTrackComparator());
            }
            else {
                for (TracklistItem item : tracklist) {
                    try {

                        // set start position ms relative to the pubDate
                        item.startPositionMs = item.getNowPlayingDate(trackTimeFormat).getTime() - this.pubDate.getTime();

                        // minus the feed delay from the station
                        item.startPositionMs = item.startPositionMs - this.tracklistOffsetMs;

                        // make sure the startPositionMs is non-negative
                        if (item.startPositionMs < 0) {
                            item.startPositionMs = 0;
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // nowPlayingDuration is in seconds; the int product overflows only for
                    // durations above about 24 days.
                    item.endPositionMs = item.startPositionMs + (item.nowPlayingDuration * 1000);
                }
            }
        }
        catch (JsonSyntaxException e) {
            return;
        }

        Log.d("TRA", "url: " + getUrl());
        Log.d("TRA", "tracklist: " + tracklist.size());

        setChanged();
        // Observers receive the list itself, not a copy.
        notifyObservers(tracklist);
    }

    public void setTracklistOffsetSecs(int tracklistOffsetSecs) {
        // Example: 45 s gives 45000 ms; int overflow needs an offset of about 24 days.
        this.tracklistOffsetMs = (tracklistOffsetSecs * 1000);
    }

    public void setPubDate(long pubDateMs) {
        this.pubDate = new Date(pubDateMs);
    }

    public ArrayList<TracklistItem> getTracks() {
        return tracklist;
    }

    // bin into day buckets
    public List<PageItem> getItems() {
        // Relies on tracklist being sorted newest first, as parseData() does in recent mode, so a
        // day title goes in front of the first track of each earlier day.
        List<PageItem> items = new ArrayList<PageItem>();
        Calendar lastCal = null;

        for (TracklistItem item : tracklist) {
            Calendar currentCal = new GregorianCalendar();
            Date currentDate = item.getNowPlayingDate(trackTimeFormat);
            currentCal.setTime(currentDate);

            // No title goes before the first day's tracks; titles are only added in recent mode.
            if (recentMode && items.size() > 0 && daysInBetween(lastCal, currentCal) != 0) {
                try {
                    items.add(new PageItem(PageItemType.TITLE, item.getNowPlayingDateText(trackTimeFormat, trackDateOutputFormat)));
                }
                catch (Exception ex) {
                    // fail quietly
                }
            }

            // remove currently playing tracks from this list
            if (currentDate.getTime() + (item.nowPlayingDuration * 1000) < System.currentTimeMillis()) {
                items.add(new PageItem(PageItemType.TRACK, item));
            }

            // Updated even when the track was skipped, so day changes are measured between feed
            // items, not between shown items.
            lastCal = currentCal;
        }

        return items;
    }

    // NB this compares the day of the year only, so it is not correct across a year boundary
    public int daysInBetween(Calendar lastCal, Calendar currentCal) {
        // Positive when lastCal is later in the year, for example day 120 minus day 119 gives 1.
        return lastCal.get(Calendar.DAY_OF_YEAR) - currentCal.get(Calendar.DAY_OF_YEAR);
    }
}
