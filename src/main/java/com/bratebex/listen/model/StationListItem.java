package com.bratebex.listen.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One station of the station list, read with gson: its codes and names, its premium flags, its
 * related stations and regional splits, what it plays now and the show on air.
 */
public class StationListItem {

    public int stationId;
    public String stationCode;
    public String stationName;
    public String stationType;
    public String stationStrapline;
    public String stationListenBarLogo;
    public int stationStreamDelay;
    public int premiumEnabled;
    public int premiumOnlyStation;
    public StationListBrandItem stationBrand;
    public ArrayList<StationListItem> stationRelated;
    public ArrayList<StationListItem> stationSplits;
    public NowPlaying stationNowPlaying;
    public OnAirItem stationOnAir;

    /**
     * The track a station plays now; nowPlayingTime is its start, nowPlayingDuration its length
     * in seconds.
     */
    public static class NowPlaying {
        public String nowPlayingImage;
        public String nowPlayingSmallImage;
        public String nowPlayingTrack;
        public String nowPlayingArtist;
        public String nowPlayingTime;
        public int nowPlayingDuration;
    }

    public boolean isPremium() {
        return premiumOnlyStation == 1;
    }

    public String getName() {
        return stationName;
    }

    public String getBrandCode() {
        return stationBrand != null ? stationBrand.brandCode : null;
    }

    public String getRootId() {
        return String.valueOf(stationId);
    }

    /**
     * The id of the split of that name, or the station's own id when no split has it.
     */
    public String getId(String splitName) {
        if (stationSplits != null && splitName != null) {
            for (StationListItem split : stationSplits) {
                if (split != null && splitName.equalsIgnoreCase(split.stationName)) {
                    return String.valueOf(split.stationId);
                }
            }
        }
        return getRootId();
    }

    public String getAnalyticsId() {
        return stationType + ":" + stationId;
    }

    public String getShow() {
        return hasShow() ? stationOnAir.episodeTitle : null;
    }

    public String getShowInfo() {
        return getShow();
    }

    public String getShowImageUrl() {
        return stationOnAir != null ? stationOnAir.episodeImageUrl : null;
    }

    public boolean hasShow() {
        return stationOnAir != null && stationOnAir.hasShowInfo();
    }

    public boolean isShowValid() {
        return hasShow() && isCurrent(stationOnAir.episodeStart, stationOnAir.episodeDuration);
    }

    public String getNowPlayingSmallImageUrl() {
        return stationNowPlaying != null ? stationNowPlaying.nowPlayingSmallImage : null;
    }

    public String getTrack() {
        return stationNowPlaying != null ? stationNowPlaying.nowPlayingTrack : null;
    }

    public String getArtist() {
        return stationNowPlaying != null ? stationNowPlaying.nowPlayingArtist : null;
    }

    public boolean hasTrackInfo() {
        return getTrack() != null && !getTrack().isEmpty();
    }

    public boolean isTrackValid() {
        return hasTrackInfo() && isCurrent(stationNowPlaying.nowPlayingTime, stationNowPlaying.nowPlayingDuration);
    }

    /**
     * "Track - Artist" while a track plays, else the show on air, else null.
     */
    public String getTrackOrShowInfo() {
        if (hasTrackInfo() && isTrackValid()) {
            String artist = getArtist();
            return (artist == null || artist.isEmpty()) ? getTrack() : getTrack() + " - " + artist;
        }
        if (hasShow() && isShowValid()) {
            return getShowInfo();
        }
        return null;
    }

    // Without a start time or a length the item counts as current.
    private static boolean isCurrent(String start, int durationSecs) {
        if (start == null || start.isEmpty() || durationSecs <= 0) return true;
        try {
            Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(start);
            return System.currentTimeMillis() < startDate.getTime() + durationSecs * 1000L;
        } catch (ParseException e) {
            return true;
        }
    }

    @Override
    public String toString() {
        return "StationListItem{" +
                "stationId=" + stationId +
                ", stationCode='" + stationCode + '\'' +
                ", stationName='" + stationName + '\'' +
                ", stationType='" + stationType + '\'' +
                '}';
    }
}
