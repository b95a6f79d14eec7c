/*
 * Holds one now-playing track as read from JSON by Gson, and turns it into display and analytics
 * strings. Each field accepts a primary key plus alternate keys, so payloads that use different
 * naming schemes fill the same field. The helper methods read only the title and artist, and they
 * treat null and empty the same way.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class NowPlayingItem {
    /**
     * A missing key leaves this int at 0, the Java default, because the object is built through
     * the empty constructor.
     */
    @SerializedName(value="EventId", alternate="eventId")
    public int eventId;

    @SerializedName(value="ImageUrl", alternate={"eventImageUrl", "nowPlayingImage"})
    public String eventImageUrl;

    @SerializedName(value="ImageUrlSmall", alternate={"eventImageUrlSmall", "nowPlayingSmallImage"})
    public String eventImageUrlSmall;

    @SerializedName(value="ArtistName", alternate={"eventSongArtist", "nowPlayingArtist"})
    public String eventSongArtist;

    @SerializedName(value="TrackTitle", alternate={"eventSongTitle", "nowPlayingTrack"})
    public String eventSongTitle;

    @SerializedName(value="eventDuration", alternate="nowPlayingDuration")
    public int eventDuration;

    public NowPlayingItem() {
    }

    @Override
    public String toString() {
        // The id and the small image URL are left out, and duration is printed in quotes even
        // though it is an int.
        return "NowPlayingItem{" +
                "eventSongTitle='" + eventSongTitle + '\'' +
                ", eventSongArtist='" + eventSongArtist + '\'' +
                ", eventImageUrl='" + eventImageUrl + '\'' +
                ", eventDuration='" + eventDuration + '\'' +
                '}';
    }

    public String getTrackInfo() {
        return getTrackInfo(" - ");
    }

    /**
     * Returns null, not an empty string, when the title is null or empty, while the artist is
     * optional. The separator gets a space added on each side, so the default " - " yields double
     * spaces: title "Song" and artist "Band" give "Song  -  Band".
     */
    public String getTrackInfo(String separator) {
        if (eventSongTitle == null || eventSongTitle.isEmpty())
            return null;

        StringBuilder sb = new StringBuilder();

        sb.append(eventSongTitle);
        if (eventSongArtist != null && !eventSongArtist.isEmpty()) {
            sb.append(" ");
            sb.append(separator);
            sb.append(" ");

            sb.append(eventSongArtist);
        }

        return sb.toString();
    }

    /**
     * Unlike getTrackInfo, which needs only a title, this needs both the title and the artist to
     * be non-empty.
     */
    public boolean hasTrackInfo() {
        if (eventSongTitle == null || eventSongTitle.isEmpty()) {
            return false;
        }

        if (eventSongArtist == null || eventSongArtist.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Builds a pipe-separated label, so station "Radio", artist "Band" and title "Song" give
     * "Radio | Band | Song". If either track field is null or empty, the track part becomes the
     * literal "None | None", and a null station drops its prefix.
     */
    public String getAnalyticsTrackInfo(String station) {
        StringBuilder sb = new StringBuilder();
        if (station != null) {
            sb.append(station);
            sb.append(" | ");
        }
        if (eventSongArtist != null && !eventSongArtist.isEmpty() && (eventSongTitle != null && !eventSongTitle.isEmpty())) {
            sb.append(eventSongArtist);
            sb.append(" | ");
            sb.append(eventSongTitle);
        }
        else {
            sb.append("None | None");
        }

        return sb.toString();
    }
}
