/*
 * Parses a JSON body of events into a held VideoEventsItem, notifies observers of the outcome, and
 * then serves filtered views of those events. parseData reads the stream with Gson, rewrites each
 * event's timestamps through updateTimezones, and passes observers either the parsed object or the
 * JsonSyntaxException. The query methods all read the same held list, so they return empty lists
 * or null while no events are held, such as before parsing or after clear. Selection depends on
 * VideoEventItem's checks against the current clock, so the same data gives different results as
 * time passes.
 */
package com.bratebex.listen.model.video;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VideoEventFeed extends Feed {

    private static final String TAG = VideoEventFeed.class.getSimpleName();

    private Gson gson;
    private VideoEventsItem videoEventsItem;

    public VideoEventFeed() {
        super();
        gson = new GsonBuilder().create();
    }

    @Override
    public void parseData(InputStream in) {
        Log.d(TAG, "parseData()");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // The field is assigned only when fromJson returns, so a thrown syntax error leaves
            // previously held events in place. A null result, which an empty body produces, is
            // turned into a JsonSyntaxException so it takes the same observer path as malformed
            // JSON.
            videoEventsItem = gson.fromJson(reader, VideoEventsItem.class);
            if (videoEventsItem == null) {
                throw new JsonSyntaxException("Empty response body");
            }
            // Converts each event's Z suffix to +0000, the numeric offset form that
            // VideoEventItem's date patterns parse, before any query runs.
            videoEventsItem.updateTimezones();
            Log.d(TAG, "videoEventsItem: " + videoEventsItem.toString());
        } catch (JsonSyntaxException jse) {
            Log.e(TAG, "JsonSyntaxException: " + jse.getMessage());
            // Observers receive the exception itself as the argument, so they tell failure from
            // success by its type.
            setChanged();
            notifyObservers(jse);
            return;
        }
        setChanged();
        notifyObservers(videoEventsItem);
    }

    /**
     * Returns the first item in feed order whose live window has not ended, that is flagged
     * featured, and whose startAt to endAt window is open now, or null when no item qualifies.
     */
    public VideoEventItem getFirstFeaturedEvent() {
        if (videoEventsItem != null && videoEventsItem.items != null) {
            for (VideoEventItem item : videoEventsItem.items) {
                if (!item.isPost() && item.isFeaturedEvent && item.isLivestream()) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Returns the other qualifying featured livestreams, leaving out the one chosen by
     * getFirstFeaturedEvent. For example, featured live items A, B and C give [B, C]. Because
     * equals compares ids only, any other item sharing the first one's id is dropped too.
     */
    public List<VideoEventItem> getFeaturedEvents() {
        List<VideoEventItem> featuredEvents = new ArrayList<>();

        if (videoEventsItem != null && videoEventsItem.items != null) {
            VideoEventItem firstFeaturedEvent = getFirstFeaturedEvent();

            if (firstFeaturedEvent != null) {
                for (VideoEventItem item : videoEventsItem.items) {
                    if (!item.isPost()
                            && !item.equals(firstFeaturedEvent)
                            && item.isFeaturedEvent
                            && item.isLivestream()) {

                        featuredEvents.add(item);
                    }
                }
            }
        }

        return featuredEvents;
    }

    /**
     * Collects every livestream whose live window has not ended, except the first featured one,
     * whether or not it is featured. So a featured item B returned by getFeaturedEvents also
     * appears here.
     */
    public List<VideoEventItem> getLivestreamEvents() {
        List<VideoEventItem> list = new ArrayList<>();

        VideoEventItem firstFeaturedEvent = getFirstFeaturedEvent();

        if (videoEventsItem != null && videoEventsItem.items != null) {
            for (VideoEventItem item : videoEventsItem.items) {
                if (!item.isPost()
                        && item.isLivestream()
                        && (firstFeaturedEvent == null || !item.equals(firstFeaturedEvent))) {

                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * Keeps items whose endAt has not passed, that are on demand now, and that have at least one
     * video. isOnDemand already needs videos when liveEndAt is set, so hasVideos matters for
     * onDemand items without liveEndAt.
     */
    public List<VideoEventItem> getOnDemandEvents() {
        List<VideoEventItem> list = new ArrayList<>();

        if (videoEventsItem != null && videoEventsItem.items != null) {
            for (VideoEventItem item : videoEventsItem.items) {
                if (!item.isExpired() && item.isOnDemand() && item.hasVideos()) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    public void clear() {
        videoEventsItem = null;
    }

    /**
     * Matches the id as a decimal string, for example "42", and returns the first match. A null
     * argument never matches, so it gives null.
     */
    public VideoEventItem getEvent(String id) {
        if (videoEventsItem != null && videoEventsItem.items != null) {
            for (VideoEventItem item : videoEventsItem.items) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Top-level JSON object, whose items list Gson fills from the field of the same name.
     */
    private class VideoEventsItem {

        ArrayList<VideoEventItem> items;

        public void updateTimezones() {
            if (items != null && items.size() > 0) {
                for (VideoEventItem item : items) {
                    item.updateTimezones();
                }
            }
        }

        @Override
        public String toString() {
            return "VideoEventsItem{" +
                    ", items=" + items +
                    '}';
        }
    }

}
