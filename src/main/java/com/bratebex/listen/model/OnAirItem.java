/*
 * Describes the episode currently on air for a show. hasShowInfo reports whether a non-empty title
 * is present, and toString prints every field for logging.
 */
package com.bratebex.listen.model;

public class OnAirItem {
    public int showId;
    public String episodeTitle;
    public String episodeDescription;
    public String episodeStart;
    public int episodeDuration;
    public String episodeImageUrl;

    /**
     * Only the title is checked, so a null description or image still counts as show info.
     */
    public boolean hasShowInfo() {
        return episodeTitle != null && !episodeTitle.isEmpty();
    }

    @Override
    public String toString() {
        return "OnAirItem{" +
                "showId=" + showId +
                ", episodeTitle='" + episodeTitle + '\'' +
                ", episodeDescription='" + episodeDescription + '\'' +
                ", episodeStart='" + episodeStart + '\'' +
                ", episodeDuration=" + episodeDuration +
                ", episodeImageUrl='" + episodeImageUrl + '\'' +
                '}';
    }
}
