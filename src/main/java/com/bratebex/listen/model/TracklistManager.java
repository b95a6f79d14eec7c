/*
 * Singleton Observable that watches one TracklistFeed and keeps its own recentPlayedTracks list,
 * newest first. startFeed sets up and starts the feed only while that list is empty. When the feed
 * parses, update() replaces the list with the feed's tracks. onNewTrack then puts tracks from
 * now-playing events at the front. getItems turns the list into page rows, and clean() detaches
 * the feed and empties the list, so the next startFeed loads it again.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

// acts as a proxy to the relevant Tracklist feed, and also holds the 'recent played tracks' list
// based on the nowPlayingItems that pass through the system.
public class TracklistManager extends Observable implements Observer {

    private final static String TAG = "TracklistManager";
    private static final SimpleDateFormat TRACK_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat TRACK_TIME_OUTPUT_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * Three minutes, used when an event reports no duration.
     */
    private static final int DEFAULT_DURATION_SECS = 180;
    protected ListenMainApplication app;

    private ArrayList<TracklistItem> recentPlayedTracks = new ArrayList<TracklistItem>();

    private TracklistFeed tracklistFeed = new TracklistFeed();

    // singleton
    private static TracklistManager instance = null;

    private TracklistManager() {
        this.app = ListenMainApplication.getInstance();
    }

    public static TracklistManager getInstance() {
        if (TracklistManager.instance == null) {
            TracklistManager.instance = new TracklistManager();
        }
        return TracklistManager.instance;
    }

    public void startFeed(String feedUrl, long pubDateMs, String stationId) {
        Log.d(TAG, "startFeed()");

        // A non-empty list is reused as it is, and observers are simply told to refresh.
        if (this.recentPlayedTracks.isEmpty()) {
            Log.d(TAG, "url: " + feedUrl);

            this.tracklistFeed.setUrl(feedUrl);
            this.tracklistFeed.setPubDate(pubDateMs);
            this.tracklistFeed.setBackgroundUpdate(true);
            // The feed turns this delay into milliseconds and subtracts it from every track time.
            this.tracklistFeed.setTracklistOffsetSecs(this.app.allStationsFeed.getStationStreamDelaySecs(stationId));
            this.tracklistFeed.setMaxLoadErrors(0);
            // The observer is registered before the feed starts, so the first parse reaches
            // update().
            this.tracklistFeed.addObserver(this);
            this.tracklistFeed.startFeed();
        }
        else {
            Log.d(TAG, "Don't need to reload the recent tracks...using the existing list.");
            setChanged();
            notifyObservers();
        }
    }

    public List<PageItem> getItems() {
        Log.d("TRA", "getItems()");
        Log.d("TRA", "recent: " + ((recentPlayedTracks != null && recentPlayedTracks.size() >= 4) ? recentPlayedTracks.subList(0, 4) : "None"));

        List<PageItem> items = new ArrayList<PageItem>();

        for (int i = 0; i < recentPlayedTracks.size(); i++) {
            TracklistItem item = recentPlayedTracks.get(i);

            Calendar currentCal = new GregorianCalendar();
            Date currentDate = item.getNowPlayingDate(TRACK_TIME_FORMAT);
            currentCal.setTime(currentDate);

            // only include the first item once it has finished playing
            if (i > 0 || currentDate.getTime() + (item.nowPlayingDuration * 1000L) < System.currentTimeMillis()) {
                items.add(new PageItem(PageItemType.TRACK, item));
            }
        }

        return items;
    }

    public void setRecentMode(boolean recentMode) {
        Log.d(TAG, "setRecentMode(" + recentMode + ")");
        // The mode takes effect on the feed's next parse, when it decides how start positions are
        // computed.
        if (tracklistFeed != null) {
            tracklistFeed.setRecentMode(recentMode);
        }
    }

    public void clean() {
        Log.d(TAG, "clean()");
        if (tracklistFeed != null) {
            // Clearing the list and removing this observer keeps a late parse from refilling
            // recentPlayedTracks. The empty list then makes the next startFeed reload.
            tracklistFeed.tracklist.clear();
            tracklistFeed.stopFeed();
            tracklistFeed.deleteObserver(this);
        }
        recentPlayedTracks.clear();
    }

    /**
     * A track is only prepended when the list already has entries and the newest one differs by
     * title and artist. Observers are notified every time, even for a null item.
     */
    public void onNewTrack(NowPlayingItem nowPlayingItem) {
        Log.d(TAG, "onNewTrack()");

        if (nowPlayingItem != null) {

            TracklistItem newTrack = new TracklistItem();
            newTrack.nowPlayingTrackId = nowPlayingItem.eventId;
            newTrack.nowPlayingTrack = nowPlayingItem.eventSongTitle;
            newTrack.nowPlayingArtist = nowPlayingItem.eventSongArtist;
            newTrack.nowPlayingSmallImage = nowPlayingItem.eventImageUrlSmall;

            if (!recentPlayedTracks.isEmpty() && !(recentPlayedTracks.get(0).equals(newTrack))) {
                if (nowPlayingItem.eventDuration > 0) {
                    newTrack.nowPlayingDuration = nowPlayingItem.eventDuration;
                }
                else {
                    newTrack.nowPlayingDuration = DEFAULT_DURATION_SECS;
                }

                // Stored in the same pattern that getNowPlayingDate parses, so getItems can read
                // it back.
                newTrack.nowPlayingTime = TRACK_TIME_FORMAT.format(new Date());

                // the start position is the current time
                newTrack.startPositionMs = System.currentTimeMillis();
                // The offset is 0 because this time is taken locally, not from the delayed station
                // data.
                newTrack.liveStartTime = newTrack.getNowPlayingTime(TRACK_TIME_FORMAT, TRACK_TIME_OUTPUT_FORMAT, 0); // just cache a live display time (date can be inferred)

                Log.d(TAG, "nowPlaying: " + nowPlayingItem);
                Log.d(TAG, "newTrack: " + newTrack);

                // when there are at least two tracks, only add it if it matches neither of the two most recent
                if (recentPlayedTracks.size() >= 2) {
                    if (!newTrack.equals(recentPlayedTracks.get(0)) && !newTrack.equals(recentPlayedTracks.get(1))) {
                        recentPlayedTracks.add(0, newTrack);
                    }
                }
                else {
                    recentPlayedTracks.add(0, newTrack);
                }
            }
        }

        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object o) {
        Log.d(TAG, "update()");

        // replace the recent played tracks with the tracks from the feed
        if (observable == tracklistFeed) {
            Log.d(TAG, "observable == tracklistFeed");
            recentPlayedTracks.clear();
            // The references are copied into this manager's own list, so when clean() clears the
            // feed's list afterwards, this list is not emptied along with it.
            recentPlayedTracks.addAll(tracklistFeed.getTracks());

            setChanged();
            notifyObservers();
        }
    }
}
