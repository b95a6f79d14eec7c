/*
 * Serializable model of one event as parsed from the feed JSON, plus rules that classify it
 * against the current clock. Its timestamps are strings that updateTimezones normalises and that
 * are then parsed on demand with a pattern needing milliseconds and a numeric zone. Each status
 * check builds its own formatter, parses inside a try, and falls back to a fixed answer on any
 * failure, and VideoEventFeed relies on those answers when filtering. Other helpers format dates,
 * compute countdowns, choose a stream or shuttle link URL, and sort highlight videos. Equality and
 * hashing use only id.
 */
package com.bratebex.listen.model.video;

import android.graphics.Color;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class VideoEventItem implements Serializable {

    private static final String TAG = VideoEventItem.class.getSimpleName();

    private static final int MS_IN_AN_HOUR = 1000 * 60 * 60;

    public int id;
    public String slug;
    public String status;
    public String eventType;
    public ArrayList<Integer> appIds;
    public ArrayList<Integer> stationIds;
    public ArrayList<Integer> regionIds;
    public String title;
    public String description;
    public boolean isPremiumOnly;
    public boolean isLoginRequired;
    public boolean isFeaturedEvent;
    public boolean isLivePopupEnabled;
    public String liveStartAt;
    public String liveEndAt;
    public String startAt;
    public String endAt;
    public String highlightColour;
    public String imageHeroSmall;
    public String imageHeroLarge;
    public String livePopupTitle;
    public String livePopupDescription;
    public String livePopupImageHero;
    public String livePopupButtonUrl;
    public String livePopupButtonText;
    public ArrayList<EventsLiveStream> eventsLivestreams;
    public ArrayList<EventsShuttleLink> eventsShuttlelinks;
    public ArrayList<EventsVideo> videos;
    public String createdAt;
    public String updatedAt;

    /**
     * Replaces every "Z" in the six timestamp fields with "+0000", so "...:00.000Z" becomes
     * "...:00.000+0000" for the Z pattern letter. Calling it again changes nothing because no Z
     * remains.
     */
    public void updateTimezones() {
        if (startAt != null) startAt = startAt.replace("Z", "+0000");
        if (endAt != null) endAt = endAt.replace("Z", "+0000");
        if (liveStartAt != null) liveStartAt = liveStartAt.replace("Z", "+0000");
        if (liveEndAt != null) liveEndAt = liveEndAt.replace("Z", "+0000");
        if (createdAt != null) createdAt = createdAt.replace("Z", "+0000");
        if (updatedAt != null) updatedAt = updatedAt.replace("Z", "+0000");
    }

    /**
     * Returns the numeric id as a decimal string, which is the form VideoEventFeed.getEvent
     * compares.
     */
    public String getId() {
        return String.valueOf(id);
    }

    public String getTitle() {
        return title != null ? title.trim() : null;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised value, and nothing here
     * catches it.
     */
    public int getHighlightColor() {
        return Color.parseColor(highlightColour);
    }

    /**
     * Reformats createdAt in the device's default zone and locale, for example "5 Mar, 9:05AM". A
     * missing or malformed value gives "<Unknown date>".
     */
    public String getCreatedAtDate() {
        SimpleDateFormat dateOutputFormat = new SimpleDateFormat("d MMM, H:mma");
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            return dateOutputFormat.format(dateInputFormat.parse(createdAt));
        } catch (Exception ex) {
        }

        return "<Unknown date>";
    }

    /**
     * Same formatting and fallback as getCreatedAtDate, applied to endAt.
     */
    public String getEndAtDate() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat dateOutputFormat = new SimpleDateFormat("d MMM, H:mma");

        try {
            return dateOutputFormat.format(dateInputFormat.parse(endAt));
        } catch (Exception ex) {
        }

        return "<Unknown date>";
    }

    /**
     * Same formatting and fallback as getCreatedAtDate, applied to liveStartAt.
     */
    public String getLiveStartAtDate() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat dateOutputFormat = new SimpleDateFormat("d MMM, H:mma");

        try {
            return dateOutputFormat.format(dateInputFormat.parse(liveStartAt));
        } catch (Exception ex) {
        }

        return "<Unknown date>";
    }

    /**
     * Replaces the "#DAY#" token in the caller's template with liveStartAt's day and month, so
     * "Recorded #DAY#" becomes "Recorded 5 Mar". If liveStartAt cannot be parsed, the template
     * comes back unchanged, token included.
     */
    public String getRecordedDate(String format) {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat dateOutputFormat = new SimpleDateFormat("d MMM");

        try {
            return format.replace("#DAY#", dateOutputFormat.format(dateInputFormat.parse(liveStartAt)));
        } catch (Exception ex) {
        }

        return format;
    }

    /**
     * Returns whole seconds from liveStartAt to liveEndAt, truncated toward zero, so a window of
     * 90500 ms gives 90. The result is negative if the end precedes the start, and 0 when either
     * value fails to parse.
     */
    public int getDurationSecs() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        int diff = 0;

        try {
            Date start = dateInputFormat.parse(liveStartAt);
            Date end = dateInputFormat.parse(liveEndAt);
            long diffInMillis = end.getTime() - start.getTime();

            diff = (int) (diffInMillis / 1000);
        } catch (Exception ex) {
        }

        return diff;
    }

    public String getImageHeroSmallUrl() {
        return imageHeroSmall;
    }

    public String getImageHeroLargeUrl() {
        return imageHeroLarge;
    }

    /**
     * True only strictly inside the live window. Both boundary instants and any parse failure
     * count as not live.
     */
    public boolean isLive() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date now = new Date();
            Date liveStartAt = dateInputFormat.parse(this.liveStartAt);
            Date liveEndAt = dateInputFormat.parse(this.liveEndAt);

            return now.after(liveStartAt) && now.before(liveEndAt);
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * When liveEndAt is set, the item is on demand if now is after liveEndAt and before endAt, or,
     * for eventType "onDemand", at any time after liveEndAt; either way it needs at least one
     * video. Without liveEndAt, only "onDemand" items before endAt qualify, with no video check.
     * An unparsable endAt gives false in both branches because it is parsed first.
     */
    public boolean isOnDemand() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date now = new Date();
            Date endAt = dateInputFormat.parse(this.endAt);

            if (liveEndAt != null) {
                Date liveEndAt = dateInputFormat.parse(this.liveEndAt);

                // Standard
                boolean isOnDemand1 = now.after(liveEndAt) && now.before(endAt);

                // OnDemand event type
                boolean isOnDemand2 = eventType != null && eventType.equals("onDemand") && now.after(liveEndAt);

                return (isOnDemand1 || isOnDemand2) && (videos != null && videos.size() > 0);
            } else {
                // OnDemand without liveEndAt
                boolean isOnDemand = eventType != null && eventType.equals("onDemand") && now.before(endAt);

                return isOnDemand;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    public boolean hasVideos() {
        return (videos != null && videos.size() > 0);
    }

    /**
     * True when now is before liveStartAt; a missing or malformed liveStartAt gives false.
     */
    public boolean isEarly() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date now = new Date();
            Date liveStartAt = dateInputFormat.parse(this.liveStartAt);

            return now.before(liveStartAt);
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * A null liveEndAt counts as post, which keeps such items out of every livestream list in
     * VideoEventFeed. A non-null value that fails to parse counts as not post.
     */
    public boolean isPost() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date now = new Date();

            if (liveEndAt != null) {
                Date liveEndAt = dateInputFormat.parse(this.liveEndAt);
                return now.after(liveEndAt);
            }

            // If we have no livestream data, this must be post
            return true;
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * Unlike the other checks, this one defaults to true on failure, so getOnDemandEvents drops an
     * item whose endAt is missing or malformed.
     */
    public boolean isExpired() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date now = new Date();
            Date endAt = dateInputFormat.parse(this.endAt);

            return now.after(endAt);
        } catch (Exception ex) {
        }

        return true;
    }

    /**
     * Uses startAt and endAt rather than the live window fields. Only eventType exactly
     * "livestream" qualifies, and calling equals on the literal handles a null eventType.
     */
    public boolean isLivestream() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        // Livestream
        if ("livestream".equals(eventType)) {
            try {
                Date now = new Date();
                Date startAt = dateInputFormat.parse(this.startAt);
                Date endAt = dateInputFormat.parse(this.endAt);

                return now.after(startAt) && now.before(endAt);
            } catch (Exception ex) {
            }
        }

        return false;
    }

    /**
     * Same strict open-window test as isLive, limited to items flagged featured.
     */
    public boolean isFeaturedLive() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        // Featured Livestream
        if (isFeaturedEvent) {
            try {
                Date now = new Date();
                Date liveStartAt = dateInputFormat.parse(this.liveStartAt);
                Date liveEndAt = dateInputFormat.parse(this.liveEndAt);

                return now.after(liveStartAt) && now.before(liveEndAt);
            } catch (Exception ex) {
            }
        }

        return false;
    }

    public boolean hasLivePopup() {
        return isLivePopupEnabled;
    }

    /**
     * The first stream that has assets supplies its hls value, even when that value is null, and
     * later streams are then not tried. Returns null when no stream has assets.
     */
    public String getVideoUrl() {
        if (eventsLivestreams != null && eventsLivestreams.size() > 0) {
            for (EventsLiveStream livestream : eventsLivestreams) {
                if (livestream.assets != null) {
                    return livestream.assets.hls;
                }
            }
        }

        return null;
    }

    public boolean hasHighlights() {
        return (videos != null && videos.size() > 0);
    }

    /**
     * Sorts the held list in place by publishedAt, oldest first, and returns that same list, so
     * callers see and can change the item's own data. Because Collections.sort is stable, videos
     * whose dates compare equal keep their relative order.
     */
    public List<EventsVideo> getHighlights() {
        if (videos != null) Collections.sort(videos);
        return videos;
    }

    /**
     * Prefers a link matching both app and station, then falls back to the first link for the app,
     * and otherwise returns null. For example, links (app 1, station 5) and (app 1, station 7)
     * with arguments 1 and 7 return the second link; with 1 and 9 they return the first.
     */
    public String getShuttleLinkUrl(int defaultAppId, int defaultStationId) {
        Log.d(TAG, "getShuttleLinkUrl(" + defaultAppId + ", " + defaultStationId + ")");
        EventsShuttleLink defaultShuttleLink = null;
        if (eventsShuttlelinks != null && eventsShuttlelinks.size() > 0) {
            for (EventsShuttleLink shuttleLink : eventsShuttlelinks) {
                // This is the first instance of the default App found
                if (defaultShuttleLink == null && shuttleLink.appId == defaultAppId) {
                    defaultShuttleLink = shuttleLink;
                }

                // Return this shuttlelink
                if (shuttleLink.appId == defaultAppId && shuttleLink.stationId == defaultStationId) {
                    return shuttleLink.shuttlelinkUrl;
                }
            }
        }

        return (defaultShuttleLink != null) ? defaultShuttleLink.shuttlelinkUrl : null;
    }

    /**
     * Breaks the time until liveStartAt into whole days, hours and minutes, so a start 1 day 3 h
     * 20 min 40 s away gives 1, 3 and 20, and the seconds are dropped. A start in the past gives
     * zero or negative parts. On a parse failure, the countdown keeps whatever
     * VideoEventCountdown's constructor set.
     */
    public VideoEventCountdown getCountdown() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat dateOutputFormat1 = new SimpleDateFormat("d MMM, H:mma");
        SimpleDateFormat dateOutputFormat2 = new SimpleDateFormat("d MMM");

        VideoEventCountdown countdown = new VideoEventCountdown();

        try {
            Date liveStartAt = dateInputFormat.parse(this.liveStartAt);
            long msUntil = liveStartAt.getTime() - System.currentTimeMillis();

            // Each unit is subtracted before the next conversion, so hours stay below 24 and
            // minutes below 60.
            int days = (int) TimeUnit.MILLISECONDS.toDays(msUntil);
            msUntil -= TimeUnit.DAYS.toMillis(days);
            int hours = (int) TimeUnit.MILLISECONDS.toHours(msUntil);
            msUntil -= TimeUnit.HOURS.toMillis(hours);
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(msUntil);
            msUntil -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(msUntil);

            countdown.setDays(days);
            countdown.setHours(hours);
            countdown.setMinutes(minutes);
        } catch (Exception ex) {
        }

        return countdown;
    }

    /**
     * Same breakdown and failure behaviour as getCountdown, measured up to endAt instead of
     * liveStartAt.
     */
    public VideoEventCountdown getCountdownUntilExpiry() {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat dateOutputFormat1 = new SimpleDateFormat("d MMM, H:mma");
        SimpleDateFormat dateOutputFormat2 = new SimpleDateFormat("d MMM");

        VideoEventCountdown countdown = new VideoEventCountdown();

        try {
            Date endAt = dateInputFormat.parse(this.endAt);
            long msUntil = endAt.getTime() - System.currentTimeMillis();
            int days = (int) TimeUnit.MILLISECONDS.toDays(msUntil);
            msUntil -= TimeUnit.DAYS.toMillis(days);
            int hours = (int) TimeUnit.MILLISECONDS.toHours(msUntil);
            msUntil -= TimeUnit.HOURS.toMillis(hours);
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(msUntil);
            msUntil -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(msUntil);

            countdown.setDays(days);
            countdown.setHours(hours);
            countdown.setMinutes(minutes);
        } catch (Exception ex) {
        }

        return countdown;
    }

    /**
     * Identity is the numeric id alone, matching hashCode, so two items with the same id are equal
     * whatever their other fields. VideoEventFeed relies on this to exclude the first featured
     * event.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoEventItem that = (VideoEventItem) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "VideoEventItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", liveStartAt='" + liveStartAt + '\'' +
                ", imageHeroSmall='" + imageHeroSmall + '\'' +
                '}';
    }
}
