/*
 * Maps each sort choice to a language string key and hands out comparators for show, track and
 * on-demand lists, chosen by comparing that key. Show lists get activity order only for
 * NEW_ACTIVITY and A to Z order for every other value. On-demand lists get added or published
 * order for those two values and expiry order for the rest. Tracks use start-time order whatever
 * the value.
 */
package com.bratebex.listen.model;

import java.util.Comparator;

public enum Sort {

    NEW_ACTIVITY("sort_activity"),
    AZ("sort_az"),
    ADDED("sort_added"),
    PUBLISHED("sort_published"),
    EXPIRY("sort_expiry"),
    TRACK_PLAYED("track_played");

    private String languageStringName;

    Sort(String languageStringName) {
        this.languageStringName = languageStringName;
    }

    public String getLanguageStringName() {
        return languageStringName;
    }

    public Comparator<ShowItem> getComparator() {
        if (languageStringName.equals("sort_activity")) {
            return new ShowNewActivityComparator();
        } else {
            return new ShowAZComparator();
        }
    }

    public Comparator<TracklistItem> getTrackComparator() {
        return new TrackTimeComparator();
    }

    public Comparator<AudibleOnDemandItem> getAudibleComparator() {
        if (languageStringName.equals("sort_added")) {
            return new AudibleAddedComparator();
        } else if (languageStringName.equals("sort_published")) {
            return new AudiblePublishedComparator();
        } else {
            return new AudibleExpiryComparator();
        }
    }

    public class ShowNewActivityComparator implements Comparator<ShowItem> {
        @Override
        public int compare(ShowItem item1, ShowItem item2) {
            // Newest last-episode date comes first; any exception while reading or comparing the
            // dates makes the pair count as equal.
            try {
                return item2.getLastEpisodePublishedDate().compareTo(item1.getLastEpisodePublishedDate());
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    public class ShowAZComparator implements Comparator<ShowItem> {
        @Override
        public int compare(ShowItem item1, ShowItem item2) {
            // Lowercasing and trimming both titles makes "  abc" and "ABC" compare equal; the
            // order is ascending.
            return item1.title.toLowerCase().trim().compareTo(item2.title.toLowerCase().trim());
        }
    }

    public class TrackTimeComparator implements Comparator<TracklistItem> {
        @Override
        public int compare(TracklistItem item1, TracklistItem item2) {
            // Descending by start position: starts of 2000 and 5000 give 5000 - 2000 = 3000, so
            // the later track sorts first.
            return (int) (item2.startPositionMs - item1.startPositionMs);
        }
    }

    public class AudibleAddedComparator implements Comparator<AudibleOnDemandItem> {
        @Override
        public int compare(AudibleOnDemandItem item1, AudibleOnDemandItem item2) {
            // A higher order value comes first.
            return item2.order - item1.order;
        }
    }

    public class AudiblePublishedComparator implements Comparator<AudibleOnDemandItem> {
        @Override
        public int compare(AudibleOnDemandItem item1, AudibleOnDemandItem item2) {
            // The latest publication time comes first.
            return Long.compare(item2.getPubDateMs(), item1.getPubDateMs());
        }
    }


    public class AudibleExpiryComparator implements Comparator<AudibleOnDemandItem> {
        @Override
        public int compare(AudibleOnDemandItem item1, AudibleOnDemandItem item2) {
            // Ascending, so the soonest expiry comes first.
            return item1.getExpiryDate().compareTo(item2.getExpiryDate());
        }
    }


}
