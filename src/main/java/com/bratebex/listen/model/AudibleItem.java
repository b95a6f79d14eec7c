/*
 * Models one playable audio item whose JSON keys map to fields through Gson's SerializedName. Its
 * content comes from whichever of three nested payloads is set. The getters read podcastEpisode
 * first, then boxSetEpisode, then listenAgain, so the first non-null payload wins. The date
 * helpers parse "yyyy-MM-dd HH:mm:ss" strings and fall back to null or false on failure. getInfo
 * joins the publish date, the expiry and the duration into one display line with localized words
 * from the application. toAudibleOnDemandItem copies these values, together with Chromecast
 * metadata, into an AudibleOnDemandItem.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.FuzzyDate;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AudibleItem implements Serializable {

	public String id;
	public String title;
	public String show;
	public String type;
	@SerializedName("published_at")
	public String publishedAt;
	@SerializedName("is_premium_only")
	public boolean isPremiumOnly;
	@SerializedName("is_downloadable")
	public boolean isDownloadable;
	/**
	 * Treated as seconds by getDurationHoursMins.
	 */
	public int duration;
	@SerializedName("podcast_episode")
	public PodcastEpisodeItem podcastEpisode;
	@SerializedName("boxset_episode")
	public BoxSetEpisodeItem boxSetEpisode;
	@SerializedName("listenagain")
	public ListenAgainItem listenAgain;
	@SerializedName("shuttle_url")
	public String shuttleUrl;

	public AudibleItem() {}

	/**
	 * Returns the id of the first non-null payload, or -1 when none is set. The payload getters
	 * below use the same order.
	 */
	public int getId() {
		if (podcastEpisode != null) return podcastEpisode.podcastId;
		else if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeId;
		else if (listenAgain != null) return listenAgain.scheduleId;
		else return -1;
	}

	/**
	 * Parent id with the same precedence; for a podcast this is its channel id.
	 */
	public int getShowId() {
		if (podcastEpisode != null) return podcastEpisode.podcastChannelId;
		else if (boxSetEpisode != null) return boxSetEpisode.boxSetId;
		else if (listenAgain != null) return listenAgain.showId;
		else return -1;
	}

    /**
     * Example: type "podcast_episode" with podcastId 42 gives "podcast_episode:42"; with no
     * payload the id part is -1.
     */
    public String getAnalyticsId() {
        return type + ":" + getId();
    }

	public String getImageUrl() {
		if (podcastEpisode != null) return podcastEpisode.podcastImageUrl;
		else if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeImageThumbnailUrl;
		else if (listenAgain != null) return listenAgain.scheduleImageUrl;
		else return null;
	}

	public String getImageWideUrl() {
		if (podcastEpisode != null) return podcastEpisode.podcastWideImageUrl;
		else if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeWideImageUrl;
		else if (listenAgain != null) return listenAgain.scheduleWideImageUrl;
		else return null;
	}

	public String getDescription() {
		if (podcastEpisode != null) return podcastEpisode.podcastDescription;
		else if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeDescription;
		else if (listenAgain != null) return listenAgain.scheduleDescription;
		else return null;
	}

	public String getAudioUrl() {
		if (podcastEpisode != null) return podcastEpisode.podcastExtMediaUrl;
		else if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeMediaUrl;
		else if (listenAgain != null) return listenAgain.mediaUrl;
		else return null;
	}

	public String getExpiry() {
		if (podcastEpisode != null) return podcastEpisode.podcastExpiry;
		else if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeExpiryDate;
        else if (listenAgain != null) return listenAgain.scheduleExpiresAt;
		else return null;
	}
    
	public String getStationCode() {
		if (podcastEpisode != null) return podcastEpisode.podcastStationCode;
		else if (boxSetEpisode != null) return boxSetEpisode.boxSetEpisodeStationCode;
        else if (listenAgain != null) return listenAgain.scheduleStationCode;
		else return null;
	}

	/**
	 * Builds "<pub date> • <expires-in label> <time until expiry> • <duration>" and leaves out the
	 * middle part when getExpiryInfo is null. If publishedAt does not parse, StringBuilder writes
	 * the text "null" first.
	 */
	public String getInfo() {
		StringBuilder sb = new StringBuilder();

        sb.append(getPubDateText());

        String expiryText = getExpiryInfo();
        if (expiryText != null) {
            sb.append(" • ");
            sb.append(ListenMainApplication.getInstance().getLanguageString("later_expires_in"));
            sb.append(" ");
            sb.append(expiryText);
        }

        sb.append(" • ");
        sb.append(getDurationHoursMins());

		return sb.toString();
	}

    public String getInfoNoExpiry() {
        StringBuilder sb = new StringBuilder();
        sb.append(getPubDateText());
        sb.append(" • ");
        sb.append(getDurationHoursMins());
        return sb.toString();
    }

    /**
     * The literal all-zero timestamp counts as no expiry, the same as null.
     */
    public boolean hasExpiry() {
        String expiry = getExpiry();
        return (expiry != null && !expiry.equals("0000-00-00 00:00:00"));
    }

    /**
     * True only for a parsable expiry strictly before now; null, the all-zero value and unparsable
     * strings all give false.
     */
    public boolean isExpired() {
        String expiry = getExpiry();
        if (expiry != null && !expiry.equals("0000-00-00 00:00:00")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date expiryDate = sdf.parse(expiry);
                Date today = new Date();
                if (expiryDate.before(today)) {
                    return true;
                }
            } catch (Exception e) {}
        }
        return false;
    }

    /**
     * Null when there is no expiry or it cannot be parsed; otherwise FuzzyDate receives the expiry
     * in epoch milliseconds.
     */
    public String getExpiryInfo() {
        String expiry = getExpiry();
        if (expiry != null && !expiry.equals("0000-00-00 00:00:00")) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date expiryDate = sdf.parse(expiry);
                return FuzzyDate.getTimeUntil(expiryDate.getTime());

            } catch (Exception e) {}
        }

        return null;
    }

    /**
     * A null publishedAt or a bad format makes parse throw; the exception is caught and the method
     * returns null.
     */
    public String getPubDateText() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(publishedAt);
            return getFormattedDate(d);
        } catch (Exception e) {}
        return null;
    }

    /**
     * Unlike getPubDateText, a parse failure here falls back to the current time, so callers
     * always get a date.
     */
    public Date getPubDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(publishedAt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Date();
    }

    public static String getFormattedDate(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Uses the default locale, e.g. 5 March gives "5 Mar" in English.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM");

        return sdf.format(d);
    }

	public String getDurationHoursMins() {

		// Leftover seconds are dropped. Example: 3900 gives 65 minutes, hoursTotal 1, mins 5,
		// formatted with the time_hours and time_minutes keys.
		int minsTotal = duration / 60;
		int hoursTotal = minsTotal / 60;
		int mins = minsTotal % 60;

		// Anything under a minute, including 0, is shown as one minute.
		if (duration < 60) return String.format("1 %s", ListenMainApplication.getInstance().getLanguageString("time_minute"));
		else if (mins == 0) {
			// Exactly one whole hour uses the singular time_hour key; 7200 gives 2 with
			// time_hours.
			if (hoursTotal == 1) return String.format("%d  %s", hoursTotal, ListenMainApplication.getInstance().getLanguageString("time_hour"));
			return String.format("%d %s", hoursTotal, ListenMainApplication.getInstance().getLanguageString("time_hours"));

        } else {

            if (hoursTotal == 0) {
                // 60 to 119 seconds also give the singular minute text.
                if (mins == 1) return String.format("1 %s", ListenMainApplication.getInstance().getLanguageString("time_minute"));
                return String.format("%d %s", mins, ListenMainApplication.getInstance().getLanguageString("time_minutes"));
            }

	        return String.format("%d %s %d %s", hoursTotal, ListenMainApplication.getInstance().getLanguageString("time_hours"), mins, ListenMainApplication.getInstance().getLanguageString("time_minutes"));
        }
	}

    public String getCategory() {
        // Category name from the item type: "podcast", "box set" or "listen again"

        if (type.equals("podcast_episode")) {
            return "podcast";
        } else if (type.equals("boxset_episode")) {
            return "box set";
        } else {
            return "listen again";
        }
    }

    public boolean isTeaser() {
        // Only box set episodes whose type is "trailer" count; podcast and listen-again items
        // never do.
        return (boxSetEpisode != null && boxSetEpisode.boxSetEpisodeType != null && boxSetEpisode.boxSetEpisodeType.equals("trailer"));
    }

    @Override
    public String toString() {
        return "AudibleItem{" +
                "id='" + getId() + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Builds a standalone copy for on-demand playback with the same payload precedence as the
     * getters. The high and low quality URLs are both the same audio URL.
     */
    public AudibleOnDemandItem toAudibleOnDemandItem() {
        AudibleOnDemandItem item = new AudibleOnDemandItem();
        item.id = String.valueOf(getId());
        item.imageUrl = getImageUrl();
        item.wideImageUrl = getImageWideUrl();
        item.title = title;
        item.description = getDescription();
        item.hqUrl = getAudioUrl();
        item.lqUrl = getAudioUrl();
        item.publishedAt = publishedAt;
        item.duration = duration;
        item.expiry = getExpiry();
        item.type = type;
        item.smartLink = shuttleUrl;
        // Season and episode numbers are copied only for podcasts; other kinds leave them unset
        // here.
        if (podcastEpisode != null) {
            item.typeId = podcastEpisode.podcastChannelId;
            item.season = podcastEpisode.podcastSeasonNumber;
            item.episode = podcastEpisode.podcastEpisodeNumber;
        } else if (boxSetEpisode != null) {
            item.typeId = boxSetEpisode.boxSetId;
        } else if (listenAgain != null) {
            item.typeId = listenAgain.showId;
        }
        item.show = show;
        item.stationCode = getStationCode();

        item.chromecastCustomMetadata = new HashMap<>();
        item.chromecastCustomMetadata.put("title", title);
        item.chromecastCustomMetadata.put("subtitle", getDescription());
        item.chromecastCustomMetadata.put("images", getImageUrl());
        try {
            JSONObject customData = new JSONObject();
            // Attached before it is filled, so if a put or the type check throws, the item keeps
            // whatever keys were added before the failure.
            item.chromecastCustomData = customData;
            // Only podcasts are tagged "podcast"; box sets and listen-again share "listenagain"
            // and also carry the publish date, the duration as a string and the station code.
            if (type.equals("podcast_episode")) {
                customData.put("mediaType", "podcast");
            } else {
                customData.put("mediaType", "listenagain");
                customData.put("publishDate", publishedAt);
                customData.put("duration", String.valueOf(duration));
                customData.put("stationCode", getStationCode());
            }
            customData.put("mediaId", item.id);
        } catch (Exception jsonError) {
        }

        item.isDownloadable = isDownloadable;
        item.isPremiumOnly = isPremiumOnly;

        return item;
    }

}
