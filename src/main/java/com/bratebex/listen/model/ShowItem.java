/*
 * Holds one show entry read by Gson from a JSON object whose nested data is a listen-again show, a
 * podcast channel or a box set. The getters resolve the id, images, titles, description, station
 * code and analytics labels from whichever nested object is present. They check listenAgainShow
 * first, then podcastChannel, then boxSet, so an entry holding more than one is read from the
 * first in that order. The top-level fields map straight to the JSON keys named in the
 * annotations.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowItem {
    public String id;
    public String title;
    public String type;
    public String url;
    @SerializedName("is_premium_only")
    public boolean isPremiumOnly;
    @SerializedName("is_featured")
    public boolean isFeatured;
    @SerializedName("is_downloadable")
    public boolean isDownloadable;
    @SerializedName("last_episode_published_at")
    public String lastEpisodePublishedAt;
    @SerializedName("app_url")
    public String appUrl;
    @SerializedName("shuttle_url")
    public String shuttleUrl;
    @SerializedName("num_audibles")
    public int numAudibles;
    @SerializedName("podcast")
    public PodcastChannelItem podcastChannel;
    @SerializedName("listenagain_show")
    public ListenAgainShowItem listenAgainShow;
    @SerializedName("boxset")
    public BoxSetItem boxSet;

    @Override
    public String toString() {
        return "ShowItem{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", isPremiumOnly='" + isPremiumOnly + '\'' +
                '}';
    }

    /**
     * Returns the nested object's numeric id, or -1 when none of the three is set, so every such
     * bare entry shares the id -1.
     */
    public int getId() {
        if (listenAgainShow != null) return listenAgainShow.showId;
        else if (podcastChannel != null) return podcastChannel.podcastChannelId;
        else if (boxSet != null) return boxSet.boxSetId;
        return -1;
    }

    public String getImageUrl() {
        if (listenAgainShow != null) return listenAgainShow.showWideImageUrl;
        else if (podcastChannel != null) return podcastChannel.podcastChannelWideImageUrl;
        else if (boxSet != null) return boxSet.boxSetWideImageUrl;
        return null;
    }

    /**
     * A listen-again show prefers its square image and falls back to its plain image URL when the
     * square one is null; podcasts and box sets use their non-wide image.
     */
    public String getHighlightedImageUrl() {
        if (listenAgainShow != null) {
            if (listenAgainShow.showSquareImageUrl != null) return listenAgainShow.showSquareImageUrl;
            else return listenAgainShow.showImageUrl;
        }
        else if (podcastChannel != null) return podcastChannel.podcastChannelImageUrl;
        else if (boxSet != null) return boxSet.boxSetImageUrl;
        return null;
    }

    /**
     * Unlike getHighlightedTitle, this falls back to the top-level title when no nested object is
     * set; each result is trimmed.
     */
    public String getTitle() {
        if (listenAgainShow != null) return listenAgainShow.showTitle.trim();
        else if (podcastChannel != null) return podcastChannel.podcastChannelTitle.trim();
        else if (boxSet != null) return boxSet.boxSetTitle.trim();
        else if (title != null) return title.trim();
        return null;
    }

    /**
     * For box sets the subtitle, when not null, is shown instead of the title; there is no
     * fallback to the top-level title here, so a bare entry gives null.
     */
    public String getHighlightedTitle() {
        if (listenAgainShow != null) return listenAgainShow.showTitle.trim();
        else if (podcastChannel != null) return podcastChannel.podcastChannelTitle.trim();
        else if (boxSet != null) {
            if (boxSet.boxSetSubtitle != null) return boxSet.boxSetSubtitle.trim();
            else return boxSet.boxSetTitle.trim();
        }
        return null;
    }

    /**
     * A null or empty description passes on to the next nested object in order, so a listen-again
     * entry with an empty description still yields a podcast description if both objects are
     * present. A whitespace-only description is not empty and is trimmed to an empty string.
     */
    public String getDescription() {
        if (listenAgainShow != null && listenAgainShow.showDescription != null && !listenAgainShow.showDescription.isEmpty()) return listenAgainShow.showDescription.trim();
        else if (podcastChannel != null && podcastChannel.podcastChannelDescription != null && !podcastChannel.podcastChannelDescription.isEmpty()) return podcastChannel.podcastChannelDescription.trim();
        else if (boxSet != null && boxSet.boxSetDescription != null && !boxSet.boxSetDescription.isEmpty()) return boxSet.boxSetDescription.trim();
        return null;
    }

    /**
     * Matches the episode type "serial" ignoring case, so "Serial" also counts; entries without a
     * podcast channel return false.
     */
    public boolean isSerialPodcast() {
        return (podcastChannel != null && podcastChannel.podcastChannelEpisodeType != null && podcastChannel.podcastChannelEpisodeType.equalsIgnoreCase("serial"));
    }

    /**
     * Anything without a listen-again or podcast object, including an entry with no nested object
     * at all, is labelled as a box set.
     */
    public String getAnalyticsType() {
        if (listenAgainShow != null) return "/listenagain/";
        else if (podcastChannel != null) return "/podcast/";
        else return "/boxset/";
    }

    /**
     * Joins getEntityType and getId, for example "podcast:42" for a podcast channel with id 42, or
     * "boxset:-1" for an entry with no nested object.
     */
    public String getAnalyticsId() {
        return getEntityType() + ":" + getId();
    }

    public String getEntityType() {
        if (listenAgainShow != null) return "listenagain_show";
        else if (podcastChannel != null) return "podcast";
        else return "boxset";
    }

    /**
     * Parses with the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone. A new
     * formatter is made on every call, so none is shared between threads, and text that fails to
     * parse yields null instead of an exception.
     */
    public Date getLastEpisodePublishedDate() {
        if (lastEpisodePublishedAt == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return format.parse(lastEpisodePublishedAt);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Only box sets can be adults-only; listen-again and podcast entries always return false.
     */
    public boolean isAdultsOnly() {
        return boxSet != null && boxSet.boxSetAdultsOnly;
    }

    public String getStationCode() {
        if (listenAgainShow != null) return listenAgainShow.stationCode;
        else if (podcastChannel != null) return podcastChannel.stationCode;
        else return boxSet.stationCode;
    }
}
