/*
 * Holds one played track, either filled by Gson from the recent tracks JSON or built from a
 * now-playing event, together with its start and end positions in milliseconds and a cached
 * display time. Equality and hashing use only the title and artist, so the same song played at
 * different times counts as equal. The date helpers parse nowPlayingTime with a format the caller
 * passes in, and they fall back instead of throwing when it can't be parsed.
 */
package com.bratebex.listen.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class TracklistItem {

    /**
     * Gson fills these fields by matching their names to the JSON keys.
     */
    public int nowPlayingTrackId;
    public String nowPlayingTrack;
    public String nowPlayingArtist;
    public String nowPlayingTime;
    /**
     * Given in seconds; callers multiply it by 1000 before using it with millisecond times.
     */
    public int nowPlayingDuration;
    public String nowPlayingSmallImage;

    // positions of the track, set when a recent tracks feed is loaded
    public long startPositionMs = 0;
    public long endPositionMs = 0;

    // cached live display time of the track start
    public String liveStartTime = null;

    @Override
    public String toString() {
        return "TracklistItem{" +
                "nowPlayingTrack='" + nowPlayingTrack + '\'' +
                ", nowPlayingArtist='" + nowPlayingArtist + '\'' +
                ", nowPlayingTime='" + nowPlayingTime + '\'' +
                ", nowPlayingDuration=" + nowPlayingDuration +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TracklistItem that = (TracklistItem) o;
        // The id, time and duration are left out of the comparison.
        return  (Objects.equals(nowPlayingTrack, that.nowPlayingTrack) &&
                Objects.equals(nowPlayingArtist, that.nowPlayingArtist));
        
    }

    @Override
    public int hashCode() {
        return Objects.hash(nowPlayingTrack, nowPlayingArtist);
    }

    /**
     * Returns the cached live time if one is set; otherwise it formats startPositionMs as an
     * elapsed time, e.g. 3,725,000 ms gives "1:02:05" and 125,000 ms gives "02:05".
     */
    public String getStartHoursMinsSecs() {
        if (this.liveStartTime != null) {
            return this.liveStartTime;
        }

        int seconds = (int) (startPositionMs / 1000) % 60 ;
        int minutes = (int) ((startPositionMs / (1000*60)) % 60);
        int hours   = (int) ((startPositionMs / (1000*60*60)) % 24);

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    public Date getNowPlayingDate(SimpleDateFormat trackTimeFormat) {
        try {
            return trackTimeFormat.parse(nowPlayingTime);
        }
        catch (Exception ex) {
            // When the time can't be parsed, the track is treated as starting now.
            return new Date();
        }
    }

    public String getNowPlayingDateText(SimpleDateFormat trackTimeFormat, SimpleDateFormat trackDateOutputFormat) {
        try {
            Date finalDate = trackTimeFormat.parse(nowPlayingTime);
            return trackDateOutputFormat.format(finalDate);
        }
        catch (Exception ex) {
            return nowPlayingTime;
        }
    }

    // in live, we need to apply the 'delay' here to all the times
    public String getNowPlayingTime(SimpleDateFormat trackTimeFormat, SimpleDateFormat trackTimeOutputFormat, long offsetMs) {
        // Shifts the start back by the station delay, e.g. "2024-05-01 14:30:00" with offsetMs
        // 90,000 gives "14:28".
        try {
            Date finalDate = getNowPlayingDate(trackTimeFormat);
            finalDate = new Date(finalDate.getTime() - offsetMs);
            return trackTimeOutputFormat.format(finalDate);
        }
        catch (Exception ex) {
            return nowPlayingTime;
        }
    }

}
