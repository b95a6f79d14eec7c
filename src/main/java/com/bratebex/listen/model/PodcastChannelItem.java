/*
 * Holds one podcast channel as read by Gson, with each field bound to a capitalised JSON key.
 * toString shows only the title, for logging.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class PodcastChannelItem {
    @SerializedName("PodcastChannelId")
    public int podcastChannelId;

    @SerializedName("StationId")
    public int stationId;

    @SerializedName("PodcastChannelTitle")
    public String podcastChannelTitle;

    @SerializedName("PodcastChannelDescription")
    public String podcastChannelDescription;

    @SerializedName("PodcastChannelImageUrl")
    public String podcastChannelImageUrl;

    @SerializedName("PodcastChannelWideImageUrl")
    public String podcastChannelWideImageUrl;

    /**
     * Tags arrive as a single string, and nothing here splits them.
     */
    @SerializedName("PodcastChannelTags")
    public String podcastChannelTags;

    /**
     * Read as an int, so a missing key leaves 0 and a non-numeric JSON value makes Gson's parse
     * fail.
     */
    @SerializedName("PodcastChannelFeatured")
    public int podcastChannelFeatured;

    @SerializedName("PodcastChannelEpisodeType")
    public String podcastChannelEpisodeType;

    @SerializedName("StationCode")
    public String stationCode;

    public PodcastChannelItem() {
    }

    @Override
    public String toString() {
        return "PodcastChannelItem{" +
                "podcastChannelTitle='" + podcastChannelTitle + '\'' +
                '}';
    }
}
