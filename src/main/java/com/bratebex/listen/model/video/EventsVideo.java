/*
 * Serializable model of one recorded video in an event, with display helpers: a null-safe title,
 * playback and thumbnail URLs taken from its assets, a clock-style duration string, a login flag
 * read from key/value metadata, and ordering by publishedAt. VideoEventItem.getHighlights sorts a
 * list of these through compareTo.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EventsVideo implements Serializable, Comparable<EventsVideo> {

    private static final String TAG = EventsVideo.class.getSimpleName();

    public String videoId;
    public String title;
    public String description;
    public EventsAsset assets;
    public boolean panoramic;
    public boolean mp4Support;
    public int duration;
    public String publishedAt;
    public ArrayList<VideoMetadata> metadata;

    private class VideoMetadata implements Serializable {
        String key;
        String value;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getVideoUrl() {
        if (assets != null) {
            return assets.hls;
        }

        return null;
    }

    public String getThumbnailUrl() {
        if (assets != null) {
            return assets.thumbnail;
        }

        return null;
    }

    /**
     * Splits duration seconds into hours, minutes and seconds with two-digit padding, and leaves
     * the hour part out when it is zero. For example, 3725 gives 1 hour with remainder 125, then 2
     * minutes and 5 seconds, so the result is "01:02:05"; 65 gives "01:05".
     */
    public String getDuration() {
        int hours = (int) duration / 3600;
        int remainder = (int) duration - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            if (hours < 10) sb.append("0");
            sb.append(hours);
            sb.append(":");
        }

        if (mins < 10) sb.append("0");
        sb.append(mins);
        sb.append(":");
        if (secs < 10) sb.append("0");
        sb.append(secs);

        return sb.toString();
    }

    /**
     * Returns true only when some metadata entry has key exactly "loginRequired" and value exactly
     * "yes"; both comparisons are case-sensitive, and a null or empty list gives false.
     */
    public boolean isLoginRequired() {
        if (metadata != null && metadata.size() > 0) {
            for (VideoMetadata metadata : this.metadata) {
                if (metadata.key.equals("loginRequired") && metadata.value.equals("yes")) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public int compareTo(EventsVideo o) {
        // publishedAt is parsed without a fraction or zone, and parse ignores any text after the
        // seconds. If either value is missing or fails to parse, the two videos compare as equal.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            return df.parse(publishedAt).compareTo(df.parse(o.publishedAt));
        } catch (Exception ex) {
        }

        return 0;
    }

    @Override
    public String toString() {
        return "EventsVideo{" +
                "videoId='" + videoId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", assets=" + assets +
                ", panoramic=" + panoramic +
                ", mp4Support=" + mp4Support +
                '}';
    }
}
