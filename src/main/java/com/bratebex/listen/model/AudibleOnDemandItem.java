/*
 * Holds one on-demand audio item's metadata on top of the player's OnDemandItem and turns its raw
 * fields into display text. Dates arrive as "yyyy-MM-dd HH:mm:ss" strings. Each call parses them
 * again with a new SimpleDateFormat in the device's default time zone. A value that will not parse
 * makes the method return false, null, zero or the current time, depending on which method it is.
 * Display strings combine these parsed values with localized labels from the application
 * singleton, so getInfo and getDurationHoursMins need that instance to exist.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.FuzzyDate;
import com.renvolia.framework.player.OnDemandItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AudibleOnDemandItem extends OnDemandItem implements Serializable {

    /**
     * Raw expiry timestamp; null and the all-zero string both mean the item has no expiry.
     */
    public String expiry;
    public String publishedAt;                      // yyyy-MM-dd HH:mm:ss
    /**
     * Length in seconds, as getDurationMs and getDurationHoursMins treat it.
     */
    public int    duration = 0;
    public String type;
    public int    typeId;
    public String smartLink;
    /**
     * -1 marks season and episode as unset; getSeasonEpisodeInfo leaves out whichever is unset.
     */
    public int    season = -1;
    public int    episode = -1;
    public String show;
    public String handle;
    public String stationCode;
    public String wideImageUrl;
    public int    order = -1;
    public boolean isPremiumOnly;
    public boolean isDownloadable;
    public
    String stationNielsenVcid;

    public boolean hasExpiry() {
        return expiry != null && !expiry.equals("0000-00-00 00:00:00");
    }

    public
    boolean isExpired() {
        // An expiry that fails to parse counts as not expired, the same as having no expiry.
        if (expiry != null && !expiry.equals("0000-00-00 00:00:00")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date sDate = sdf.parse(expiry);
                // The test is strictly before now, so an expiry equal to the current instant still
                // counts as live.
                if (sDate.before(new Date())) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public Date getExpiryDate() {
        if (expiry != null && !expiry.equals("0000-00-00 00:00:00")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                return sdf.parse(expiry);
            } catch (Exception ignored) {
            }
        }

        // With no usable expiry, the current time is returned, so callers always get a non-null
        // date that is effectively now.
        return new Date();
    }

    /**
     * As hasExpiry, this excludes the all-zero string; any other date, when it parses, is handed
     * to FuzzyDate.
     */
    public String getExpiryInfo() {
        if (expiry != null && !expiry.equals("0000-00-00 00:00:00")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date sDate = sdf.parse(expiry);
                return FuzzyDate.getTimeUntil(sDate.getTime());
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    public boolean isPremiumBoxSet() {
        return isPremiumOnly && type.equals("boxset_episode");
    }

    public String getInfo() {
        StringBuilder infoStr = new StringBuilder();
        // The publication date comes first, e.g. "7 Mar". An expired item then adds only the
        // expired label. A live one adds the time until expiry, when there is one, and always the
        // duration, each part joined by a bullet.
        infoStr.append(this.getPubDate());
        ListenMainApplication app = ListenMainApplication.getInstance();
        if (isExpired()) {
            infoStr.append(" • ");
            infoStr.append(app.getLanguageString("later_expired"));
        } else {
            String expiryStr = getExpiryInfo();
            if (expiryStr != null) {
                infoStr.append(" • ");
                infoStr.append(app.getLanguageString("later_expires_in"));
                infoStr.append(" ");
                infoStr.append(expiryStr);
            }
            infoStr.append(" • ");
            infoStr.append(getDurationHoursMins());
        }
        return infoStr.toString();
    }
    // e.g. Season 2 • Episode 7
    public
    String getSeasonEpisodeInfo(String seasonStr, String episodeStr, ShowItem show) {
        StringBuilder infoStr = new StringBuilder();
        // The season is shown only for shows that report themselves as serial, while the episode
        // is shown whenever it is set; an episodic show with episode 7 gives just the episode
        // label and 7.
        if (season != -1 && show != null && show.isSerialPodcast()) {
            infoStr.append(seasonStr);
            infoStr.append(" ");
            infoStr.append(season);
            infoStr.append(" • ");
        }
        if (episode != -1) {
            infoStr.append(episodeStr);
            infoStr.append(" ");
            infoStr.append(episode);
        }
        return infoStr.toString();
    }

    public String getPubDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A null or malformed publishedAt lands in the catch and gives null rather than
            // throwing.
            Date sDate = sdf.parse(publishedAt);
            return getFormattedDate(sDate);
        } catch (Exception ignored) {
            return null;
        }
    }

    public long getPubDateMs() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date sDate = sdf.parse(publishedAt);
            return sDate.getTime();
        } catch (Exception ignored) {
            // Zero stands for an unknown publication time, which sorts as the oldest possible
            // value.
            return 0;
        }
    }

    public static
    String getFormattedDate(Date publishDate) {

        Calendar date = Calendar.getInstance();
        date.setTime(publishDate);

        int thisMonth = date.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat sdf;
        if (thisMonth > 0) {
            // Formats as the unpadded day and the locale's short month name, so a date on the
            // seventh of March becomes "7 Mar" in English; the year and time are dropped.
            sdf = new SimpleDateFormat("d MMM");
            return sdf.format(publishDate);
        }

        return null;
    }

    public int getDuration() {
        return duration;
    }

    public int getDurationMs() {
        // Seconds to milliseconds, e.g. 90 becomes 90000.
        return duration * 1000;
    }

    public String getDurationHoursMins() {
        ListenMainApplication app = ListenMainApplication.getInstance();
        int totalSecs = duration;
        // Gives whole hours and the leftover whole minutes, and drops the seconds. For 3725
        // seconds, 3725/60 is 62, which gives 1 hour and 62%60 = 2 minutes, so the singular hour
        // label and the plural minute label apply. Under 60 seconds both are zero and the result
        // is empty.
        int hours = (totalSecs / 60) / 60;
        int minutes = (totalSecs / 60) % 60;
        StringBuilder durationString = new StringBuilder();
        if (hours > 0) {
            durationString.append(hours);
            durationString.append(" ");
            if (hours == 1) {
                durationString.append(app.getLanguageString("time_hour"));
            } else {
                durationString.append(app.getLanguageString("time_hours"));
            }
        }
        if (minutes > 0) {
            if (durationString.length() > 0) {
                durationString.append(" ");
            }
            durationString.append(minutes);
            durationString.append(" ");
            if (minutes == 1) {
                durationString.append(app.getLanguageString("time_minute"));
            } else {
                durationString.append(app.getLanguageString("time_minutes"));
            }
        }
        return durationString.toString();
    }

    public String getCategory() {
        // Any type other than podcast and box-set episodes falls back to "listen again".
        if (type.equals("podcast_episode")) {
            return "podcast";
        }
        else if (type.equals("boxset_episode")) {
            return "box set";
        }
        else {
            return "listen again";
        }
    }
    public String getShowType() {
        // Anything that is neither a box-set episode nor listen-again is treated as a podcast.
        if (type.equals("boxset_episode")) {
            return "boxset";
        }
        else if (type.equals("listenagain")) {
            return "listenagain_show";
        }
        else {
            return "podcast";
        }
    }

    public String getAnalyticsId() {
        // Type and id joined by a colon, e.g. "podcast_episode:42".
        return type + ":" + id;
    }

    public
    String getTitle() {
        // These getters return an empty string instead of null, so callers can concatenate or
        // compare without null checks.
        return title != null ? title : "";
    }

    public
    String getShow() {
        return show == null ? "" : show;
    }

    public
    String getHandle() {
        return handle == null ? "" : handle;
    }
    public
    String getSmartLink() {
        return smartLink == null ? "" : smartLink;
    }

    @Override
    public
    String toString() {
        return "AudibleOnDemandItem{" + "id='" + id + '\'' + ", title='" + title + '\'' + ", type='" + type + '\'' + ", imageUrl='" +
            imageUrl + '\'' + ", wideImageUrl='" + wideImageUrl + '\'' + '}';
    }

    @Override
    public Object clone() {
        // Builds a new instance and copies fields one by one rather than calling super.clone, so
        // any field not listed here keeps its default value in the copy.
        AudibleOnDemandItem target = new AudibleOnDemandItem();
        target.id = id;
        target.title = title;
        target.description = description;
        target.hqUrl = hqUrl;
        target.lqUrl = lqUrl;
        target.imageUrl = imageUrl;
        target.mimeType = mimeType;
        target.remoteUrlForChromecast = remoteUrlForChromecast;
        target.chromecastCustomData = chromecastCustomData;
        target.chromecastCustomMetadata = chromecastCustomMetadata;
        target.expiry = expiry;
        target.publishedAt = publishedAt;
        target.duration = duration;
        target.type = type;
        target.typeId = typeId;
        target.smartLink = smartLink;
        target.season = season;
        target.episode = episode;
        target.show = show;
        target.handle = handle;
        target.stationCode = stationCode;
        target.wideImageUrl = wideImageUrl;
        target.order = order;
        target.stationNielsenVcid = stationNielsenVcid;
        return target;
    }


}
