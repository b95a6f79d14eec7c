/*
 * Holds one podcast episode as decoded by Gson, with each field filled from the JSON key in its
 * SerializedName annotation; keys missing from the JSON leave the int fields at 0 and the String
 * fields null.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class PodcastEpisodeItem {

    @SerializedName("PodcastId")
    public int podcastId;
    @SerializedName("PodcastChannelId")
    public int podcastChannelId;
    /**
     * This key is snake_case while the others are capitalised, so the annotation value must stay
     * exactly as the feed sends it.
     */
    @SerializedName("published_at")
    public String publishedAt;
    @SerializedName("StationNielsenVcid")
    public String stationNielsenVcid;
    @SerializedName("PodcastStationCode")
    public String podcastStationCode;
    @SerializedName("PodcastTitle")
    public String podcastTitle;
    @SerializedName("PodcastDescription")
    public String podcastDescription;
    @SerializedName("PodcastImageUrl")
    public String podcastImageUrl;
    @SerializedName("PodcastWideImageUrl")
    public String podcastWideImageUrl;
    @SerializedName("PodcastSeasonNumber")
    public int podcastSeasonNumber;
    @SerializedName("PodcastEpisodeNumber")
    public int podcastEpisodeNumber;
    @SerializedName("PodcastExpiry")
    public String podcastExpiry;
    @SerializedName("PodcastExtMediaUrl")
    public String podcastExtMediaUrl;
    @SerializedName("PodcastKeywords")
    public String podcastKeywords;

    /**
     * Prints only the title and media URL, so ids, dates and the other fields are left out of log
     * output.
     */
    @Override
    public String toString() {
        return "PodcastEpisodeItem{" +
                "podcastTitle='" + podcastTitle + '\'' +
                ", podcastExtMediaUrl='" + podcastExtMediaUrl + '\'' +
                '}';
    }

}
