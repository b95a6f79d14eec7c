/*
 * Builds the request URLs, plus one form body and one JSON body, that the app sends to its
 * backend, from static base URLs and identifiers kept in this class. The URL setters and setAppId
 * store their values in static fields and also persist them in the application's settings; region
 * code and device id are held only in memory. Most getters join apiSslUrl with a path and the
 * device id, app id, region code or shows app id, so those values must be set before any getter
 * runs or the text "null" ends up in the URL. The application's premium checks decide whether
 * premium flags are added to show, audible and search URLs. The init URL is built in a fixed order
 * by private helpers: path parameters, an optional fingerprint and link id segment, the carrier
 * segment, then the query string.
 */
package com.bratebex.listen.utils;

import android.location.Location;
import android.net.Uri;
import android.os.Build;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.renvolia.framework.analytics.AnalyticsUtils;
import com.renvolia.framework.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class without creating it and every caller shares one
 * set of values.
 */
public class APIManager {

    /**
     * Sent as the _pp page size of the video events URL.
     */
    private static final int EVENTS_PAGE_SIZE = 1000;
    /**
     * Sent as the _pp page size of each of the five search URLs. The audible URLs write their own
     * fixed _pp=100 and do not use this constant.
     */
    private static final int SEARCH_RESULT_PAGE_SIZE = 100;

    /**
     * Paths are appended with no separator, as in apiSslUrl + "login/", so the stored value must
     * end with "/".
     */
    private static String apiSslUrl;
    private static String subscriptionsUrl;
    /**
     * The region code is appended directly after this value, so it must end where a region segment
     * can follow.
     */
    private static String searchUrl;
    private static String videoEventsUrl;

    /**
     * The app id exactly as given. It is used in query parameters such as AppCode, in the premium
     * info path and in audio preview URLs.
     */
    private static String baseAppId;
    /**
     * The given id with "_and" appended, so "abc" becomes "abc_and". It is used as the app id
     * segment of device-scoped paths and in form posts.
     */
    private static String appId;

    /**
     * Starts as "GB", and setRegionCode ignores null, so the setters shown here never make it
     * null.
     */
    private static String regionCode = "GB";
    /**
     * Only held in memory; unlike the URLs and app ids, it is not written to settings.
     */
    private static String deviceId;

    public static void setApiSslUrl(String apiSslUrl) {
        APIManager.apiSslUrl = apiSslUrl;

        // Each setter saves the settings right after setting the key, so every call is persisted
        // at once rather than batched.
        ListenMainApplication application = ListenMainApplication.getInstance();
        application.settings.set("apiSslUrl", APIManager.apiSslUrl);
        application.settings.save();
    }

    public static void setSubscriptionsUrl(String subscriptionsUrl) {
        // Removes the placeholder query if it is present, because getSubscriptionsUrl adds its own
        // query starting with "?" and would otherwise produce a second "?".
        APIManager.subscriptionsUrl = subscriptionsUrl.replace("?access_key=YOUR_ACCESS_KEY", "");

        ListenMainApplication application = ListenMainApplication.getInstance();
        application.settings.set("subscriptionsUrl", subscriptionsUrl);
        application.settings.save();
    }

    public static void setSearchUrl(String searchUrl) {
        APIManager.searchUrl = searchUrl;

        ListenMainApplication application = ListenMainApplication.getInstance();
        application.settings.set("searchUrl", APIManager.searchUrl);
        application.settings.save();
    }

    public static void setVideoEventsUrl(String videoEventsUrl) {
        APIManager.videoEventsUrl = videoEventsUrl;

        ListenMainApplication application = ListenMainApplication.getInstance();
        application.settings.set("videoEventsUrl", APIManager.videoEventsUrl);
        application.settings.save();
    }

    public static void setAppId(String appId) {
        APIManager.baseAppId = appId;
        // Both forms are derived from one argument, so the two always stay consistent with each
        // other.
        APIManager.appId = appId + "_and";

        ListenMainApplication application = ListenMainApplication.getInstance();
        application.settings.set("baseAppId", APIManager.baseAppId);
        application.settings.set("appId", APIManager.appId);
        application.settings.save();
    }

    public static void setRegionCode(String regionCode) {
        // A null argument keeps the previous value, either "GB" or the last region that was set.
        if (regionCode != null) {
            APIManager.regionCode = regionCode;
        }
    }

    public static String getRegionCode() {
        return regionCode;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getBaseAppId() {
        return baseAppId;
    }

    public static void setDeviceId(String deviceId) {
        APIManager.deviceId = deviceId;
    }

    /**
     * The order is fixed. The path segments come first, then the carrier segment. addOblenoGdpr
     * must run last because it opens the query string with "?".
     */
    public static String getInitUrl(Location clientLocation, String durationSinceInstall) {
        StringBuilder builder = new StringBuilder();
        addInitParameters(builder, clientLocation, durationSinceInstall);

        addCarrierName(builder);
        addOblenoGdpr(builder);

        Log.d("Init URL: " + builder.toString());

        return builder.toString();
    }

    /**
     * Does the same as the two-argument form, but inserts a segment with the fingerprint hash and
     * the universal link id after the path parameters and before the carrier segment.
     */
    public static String getInitUrl(Location clientLocation, String durationSinceInstall, String universalLinkId) {
        StringBuilder builder = new StringBuilder();
        addInitParameters(builder, clientLocation, durationSinceInstall);
        addUniversalLinkId(builder, universalLinkId);

        addCarrierName(builder);
        addOblenoGdpr(builder);

        Log.d("Init URL: " + builder.toString());

        return builder.toString();
    }

    public static String getVerifyUrl(String hash) {
        try {
            // The hash is URL-encoded because it becomes a path segment. If encoding throws, the
            // stack trace is printed and null is returned.
            return apiSslUrl + "verify/" + deviceId + "/" + appId + "/" + URLEncoder.encode(hash, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getLogoutUrl(String userId) {
        Log.d("Logout URL: " + apiSslUrl + "logout/" + deviceId + "/" + appId + "/" + userId);
        return apiSslUrl + "logout/" + deviceId + "/" + appId + "/" + userId;
    }

    public static String getResetUrl(String email) {
        return apiSslUrl + "reset/" + deviceId + "/" + appId + "/" + email;
    }

    public static String getLoginUrl() {
        Log.d("Login URL: " + apiSslUrl + "login/");
        return apiSslUrl + "login/";
    }

    public static String getRegisterUrl() {
        return apiSslUrl + "register/";
    }

    public static String getSettingsSaveUrl(String userId, boolean pushEnabled, boolean emailEnabled, boolean locationEnabled) {
        // Each flag becomes a 1 or 0 segment in a fixed order. Push on, email off and location on
        // gives ".../userId/1/0/1".
        return apiSslUrl + "settings/save/" + deviceId + "/" + appId + "/" + userId + "/" + (pushEnabled ? "1" : "0") + "/" + (emailEnabled ? "1" : "0") + "/" + (locationEnabled ? "1" : "0");
    }

    /**
     * A null channel or "-1" leaves out the whole channel segment, so the stream id follows the
     * location directly. If encoding the obleno context throws, the context is appended unencoded
     * instead.
     */
    public static String getInstreamUrl(String location, String streamId, String secondsListeningOnWifi, String oblenoContext, String channel, String secondsListeningOnCellular, Location clientLocation) {
        String channelStr = "";

        if (channel != null && !channel.equals("-1")) {
            // A channel of "5" adds "5/", which puts one extra path segment between the location
            // and the stream id.
            channelStr = channel + "/";
        }

        try {
            // URLEncoder turns spaces into "+" and reserved characters into %XX, so the context
            // stays within one path segment. The context is prefixed with the literal
            // "oblenoContext=" inside the path, not in a query string.
            return apiSslUrl + "instream/" + deviceId + "/" + appId + "/" + location + "/" + channelStr + streamId + "/" + secondsListeningOnWifi + "/" + "oblenoContext=" + URLEncoder.encode(oblenoContext, StandardCharsets.UTF_8.toString()) + "/" + secondsListeningOnCellular;
        } catch (Exception e) {
            return apiSslUrl + "instream/" + deviceId + "/" + appId + "/" + location + "/" + channelStr + streamId + "/" + secondsListeningOnWifi + "/" + "oblenoContext=" + oblenoContext + "/" + secondsListeningOnCellular;
        }
    }

    public static String getAppStationsUrl() {
        // Every station list URL has the same shape: the region as a path segment, then filters
        // and premium=1. The aggregator variants add include=brand.
        return apiSslUrl + "stationlist/" + regionCode + "?AppCode=" + baseAppId + "&StationType[]=radio&premium=1";
    }

    public static String getBoxSetStationsUrl() {
        // The space in "box set" is already written as %20 in the literal, because no encoding is
        // applied here.
        return apiSslUrl + "stationlist/" + regionCode + "?StationType[]=box%20set&premium=1";
    }

    public static String getCurrentStationUrl(String stationId) {
        return apiSslUrl + "stationlist/" + regionCode + "?StationCode=" + stationId + "&premium=1";
    }

    public static String getAllStationsUrl() {
        return apiSslUrl + "stationlist/" + regionCode + "?premium=1";
    }

    public static String getAggregatorAllStationsUrl() {
        return apiSslUrl + "stationlist/" + regionCode + "?include=brand&premium=1";
    }

    public static String getAllStationsAndRelatedUrl() {
        return apiSslUrl + "stationlist/" + regionCode + "?include=stationRelated&_o=az&premium=1";
    }

    public static String getAggregatorAppStationsUrl() {
        return apiSslUrl + "stationlist/" + regionCode + "?AppCode=" + baseAppId + "&StationType[]=radio&include=brand&premium=1";
    }

    public static String getAggregatorBoxSetStationsUrl() {
        return apiSslUrl + "stationlist/" + regionCode + "?StationType[]=box%20set&include=brand&premium=1";
    }

    public static String getAggregatorCurrentStationUrl(String stationId) {
        return apiSslUrl + "stationlist/" + regionCode + "?StationCode=" + stationId + "&include=brand&premium=1";
    }

    public static String getAggregatorAllStationsAndRelatedUrl() {
        if (regionCode == null) { // no region code set
            return apiSslUrl + "stationlist?include=stationRelated,brand&_o=az&premium=1";
        } else {
            return apiSslUrl + "stationlist/" + regionCode + "?include=stationRelated,brand&_o=az&premium=1";
        }
    }

    /**
     * The global config feed, keyed by baseAppId, can replace the app code used for show content.
     * Without a showsFeedAppId entry, the result is baseAppId. All show, audible and subscription
     * URLs go through this method.
     */
    private static String getShowsBaseAppId() {
        String showsBaseAppId = baseAppId;

        if (ListenMainApplication.getInstance().globalConfigFeed.hasValue(baseAppId, "showsFeedAppId")) {
            showsBaseAppId = ListenMainApplication.getInstance().globalConfigFeed.getValue(baseAppId, "showsFeedAppId");
        }

        return showsBaseAppId;
    }

    public static String getShowsUrl() {
        // Users with premium get the extra premium_user=1 flag; everyone else gets premium=1 only.
        if (ListenMainApplication.getInstance().isUserPremium()) {
            return apiSslUrl + "shows?AppCode=" + getShowsBaseAppId() + "&premium=1&premium_user=1";
        } else {
            return apiSslUrl + "shows?AppCode=" + getShowsBaseAppId() + "&premium=1";
        }
    }

    /**
     * Filters by region and latest=true instead of by app code, so the result does not depend on
     * getShowsBaseAppId.
     */
    public static String getAggregatorShowsUrl() {
        if (ListenMainApplication.getInstance().isUserPremium()) {
            return apiSslUrl + "shows?RegionCode=" + regionCode + "&latest=true&premium=1&premium_user=1";
        } else {
            return apiSslUrl + "shows?RegionCode=" + regionCode + "&latest=true&premium=1";
        }
    }

    public static String getBrandShowsUrl(String brandCode) {
        if (ListenMainApplication.getInstance().isUserPremium()) {
            return apiSslUrl + "shows?BrandCode=" + brandCode + "&premium=1&premium_user=1";
        } else {
            return apiSslUrl + "shows?BrandCode=" + brandCode + "&premium=1";
        }
    }

    public static String getAudiblesUrl(ShowItem show) {
        // A null show gives null. Otherwise the first page is requested.
        if (show != null) {
            // The checks run in order: listen-again, then box set. A show with neither is treated
            // as a podcast channel.
            if (show.listenAgainShow != null) {
				return getListenAgainAudiblesUrl(show.listenAgainShow.showId, 1);
			} else if( show.boxSet != null) {
				return getBoxSetAudiblesUrl(show.boxSet.boxSetId, 1);
			} else {
				return getPodcastAudiblesUrl(show.podcastChannel.podcastChannelId, 1);
			}
        } else {
            return null;
        }
    }

    /**
     * Asks for audibles of several shows in one request by repeating array-style keys. A
     * listen-again show 7 and a podcast show 9 give
     * "&listenagain.ShowId[]=7&podcast_episode.PodcastChannelId[]=9". An empty list leaves out
     * every id filter. Only page 1 is requested, with no page size.
     */
    public static String getAudiblesUrl(List<ShowItem> shows) {
        StringBuilder builder = new StringBuilder();

        builder.append(apiSslUrl);
        builder.append("audibles?RegionCode=");
        builder.append(regionCode);

        for (ShowItem show : shows) {
            if (show.listenAgainShow != null) {
                builder.append("&listenagain.ShowId[]=");
            } else if (show.boxSet != null) {
                builder.append("&boxset_episode.BoxSetId[]=");
            } else {
                builder.append("&podcast_episode.PodcastChannelId[]=");
            }

            builder.append(show.getId());
        }

        builder.append("&ForceAppCode=");
        builder.append(getShowsBaseAppId());
        builder.append("&_p=1&premium=1");

        if (ListenMainApplication.getInstance().isUserPremium()) {
            builder.append("&premium_user=1");
        }

        return builder.toString();
    }

    /**
     * The filter id joins the two ids with a colon, so audible "abc" on show 12 gives
     * "_filter[id]=abc:12".
     */
    public static String getAudibleUrl(String audibleId, int showId) {
        StringBuilder builder = new StringBuilder();

        builder.append(apiSslUrl);
        builder.append("audibles?RegionCode=");
        builder.append(regionCode);

        builder.append("&ForceAppCode=");
        builder.append(getShowsBaseAppId());

        builder.append("&premium=1");

        if (ListenMainApplication.getInstance().isUserPremium()) {
            builder.append("&premium_user=1");
        }

        builder.append("&premium=1&_filter[id]=");
        builder.append(audibleId);
        builder.append(":");
        builder.append(showId);

        return builder.toString();
    }

    /**
     * Uses the same dispatch order as the single-show overload but takes a page. There is no null
     * check, so the show must not be null.
     */
    public static String getAudiblesUrl(ShowItem show, int page) {
		if (show.listenAgainShow != null) {
			return getListenAgainAudiblesUrl(show.listenAgainShow.showId, page);
		} else if (show.boxSet != null) {
			return getBoxSetAudiblesUrl(show.boxSet.boxSetId, page);
		} else {
			return getPodcastAudiblesUrl(show.podcastChannel.podcastChannelId, page);
		}
    }

    public static String getAudiblesUrl(String type, int id) {
        return getAudiblesUrl(type, id, 1);
    }

    public static String getAudiblesUrl(String type, int id, int page) {
        // Only "listenagain" and "boxset_episode" are matched. Any other string, including
        // "podcast_episode", goes to the podcast branch, and a null type throws a
        // NullPointerException from equals.
        if (type.equals("listenagain")) {
            return getListenAgainAudiblesUrl(id, page);
        } else if (type.equals("boxset_episode")) {
            return getBoxSetAudiblesUrl(id, page);
        } else {
            return getPodcastAudiblesUrl(id, page);
        }
    }

    /**
     * Has no show id and no paging, so it requests listen-again audibles across the whole region.
     */
    public static String getListenAgainAudiblesUrl() {
        StringBuilder builder = new StringBuilder();

        builder.append(apiSslUrl);
        builder.append("audibles?RegionCode=");
        builder.append(regionCode);

        builder.append("&type=listenagain");

        builder.append("&ForceAppCode=");
        builder.append(getShowsBaseAppId());

        builder.append("&premium=1");

        if (ListenMainApplication.getInstance().isUserPremium()) {
            builder.append("&premium_user=1");
        }

        return builder.toString();
    }

    /**
     * Pages hold 100 items, and page is sent as _p. Callers in this class pass 1 for the first
     * page, so showId 7 with page 2 gives "&listenagain.ShowId=7...&_pp=100&_p=2".
     */
    public static String getListenAgainAudiblesUrl(int showId, int page) {
        StringBuilder builder = new StringBuilder();

        builder.append(apiSslUrl);
        builder.append("audibles?RegionCode=");
        builder.append(regionCode);

        builder.append("&type=listenagain&listenagain.ShowId=");
        builder.append(showId);

        builder.append("&ForceAppCode=");
        builder.append(getShowsBaseAppId());

        builder.append("&_pp=100&_p=");
        builder.append(page);

        builder.append("&premium=1");

        if (ListenMainApplication.getInstance().isUserPremium()) {
            builder.append("&premium_user=1");
        }

        return builder.toString();
    }

	/**
	 * Has the same layout as the listen-again version, with the box set type and id key.
	 */
	public static String getBoxSetAudiblesUrl(int boxSetId, int page) {
		StringBuilder builder = new StringBuilder();

		builder.append(apiSslUrl);
		builder.append("audibles?RegionCode=");
		builder.append(regionCode);

		builder.append("&type=boxset_episode&boxset_episode.BoxSetId=");
		builder.append(boxSetId);

		builder.append("&ForceAppCode=");
		builder.append(getShowsBaseAppId());

		builder.append("&_pp=100&_p=");
		builder.append(page);

		builder.append("&premium=1");

		if (ListenMainApplication.getInstance().isUserPremium()) {
			builder.append("&premium_user=1");
		}

		return builder.toString();
	}

	/**
	 * Has the same layout again, with the podcast episode type and the channel id key.
	 */
	public static String getPodcastAudiblesUrl(int podcastChannelId, int page) {
		StringBuilder builder = new StringBuilder();

		builder.append(apiSslUrl);
		builder.append("audibles?RegionCode=");
		builder.append(regionCode);

		builder.append("&type=podcast_episode&podcast_episode.PodcastChannelId=");
		builder.append(podcastChannelId);

		builder.append("&ForceAppCode=");
		builder.append(getShowsBaseAppId());

		builder.append("&_pp=100&_p=");
		builder.append(page);

		builder.append("&premium=1");

		if (ListenMainApplication.getInstance().isUserPremium()) {
			builder.append("&premium_user=1");
		}

		return builder.toString();
	}

    public static String getNowPlayingUrl(StationItem currentStation) {
        if (currentStation != null) {
			// Logs through the Android log with the tag "OUTB" rather than the framework Log used
			// elsewhere.
			android.util.Log.d("OUTB", "nowPlayingUrl: " + apiSslUrl + "nowplaying/" + currentStation.getId());
            return apiSslUrl + "nowplaying/" + currentStation.getId();
        }

        return null;
    }

    public static String getNowPlayingStationsUrl(StationItem currentStation) {
        if (currentStation != null) {
			// This URL uses a fixed host and the fixed region GB. It ignores apiSslUrl and
			// regionCode.
			android.util.Log.d("OUTB", "nowPlayingStationsUrl: " + "https://api.stations.example/api9.2/stations_nowplaying/GB?StationCode=" + currentStation.getId());
            return "https://api.stations.example/api9.2/stations_nowplaying/GB?StationCode=" + currentStation.getId();
        }

        return null;
    }

    /**
     * The last path segment is the advertising id, or "0" when there is none. A null obleno
     * context is sent as "0", so the segment count never changes.
     */
    public static String getListenUrl(String stationId, boolean highQuality, boolean wifi, String oblenoContext) {
        ListenMainApplication application = ListenMainApplication.getInstance();
        String audibleId = "";

        if (application.androidAdvertisingID != null) {
            audibleId = "/" + application.androidAdvertisingID;
        } else {
            audibleId = "/0";
        }

        if (oblenoContext == null) {
            // Station "s1", standard quality, wifi, no context and no advertising id give
            // ".../listen/dev/app_and/s1/sq/wifi/0/0".
            return apiSslUrl + "listen/" + deviceId + "/" + appId + "/" + stationId + "/" + (!highQuality ? "sq" : "hq") + "/" + (wifi ? "wifi" : "cellular") + "/" + "0" + audibleId;
        } else {
            return apiSslUrl + "listen/" + deviceId + "/" + appId + "/" + stationId + "/" + (!highQuality ? "sq" : "hq") + "/" + (wifi ? "wifi" : "cellular") + "/" + oblenoContext + audibleId;
        }
    }

    public static String getBonusSongUrl(String packageName, String secondsListeningOnWifi, String secondsListeningOnCellular) {
        // Only this exact package name adds the wifi seconds segment. The cellular seconds follow
        // "bonus" with no separator, so 30 gives "bonus30".
        if (packageName.equals("com.android.abr")) {
            return apiSslUrl + "eventdata/" + secondsListeningOnWifi + "/bonus" + secondsListeningOnCellular;
        } else {
            return apiSslUrl + "eventdata/bonus" + secondsListeningOnCellular;
        }
    }

	public static String getAudioPreviewUrl(String url) {
    	if (url != null) {
			// String.replace swaps every occurrence of the placeholder, not just the first one.
			return url.replace("#APP_ID#", baseAppId);
		} else {
    		return null;
		}
	}

    /**
     * Adds the device and app id fields to a form builder the caller supplies. Location is sent as
     * "lat,lon" only when it is present; otherwise the field is left out.
     */
    public static void setDefaultPostValues(Location location, FormBody.Builder postBodyBuilder) {
        postBodyBuilder.add("udid", deviceId);
        postBodyBuilder.add("appid", appId);

        if (location != null) {
            postBodyBuilder.add("location", location.getLatitude() + "," + location.getLongitude());
        }
    }

    public static String getMakeTokenUrl(String clientToken) {
        return apiSslUrl + "makeToken/" + clientToken + "/" + deviceId;
    }

    public static String getTracklistUrl(String scheduleId) {
        return apiSslUrl + "playlist?ScheduleId=" + scheduleId;
    }

	public static String getTracklistUrl(String stationId, String timestamp) {
		// Asks for up to 1000 tracklist entries from the given timestamp onward in a single page.
		return apiSslUrl + "playlist?StationCode=" + stationId + "&from=" + timestamp + "&_pp=1000";
	}

    public static String getNearStationUrl(double latitude, double longitude, String regionCode) {
        // The regionCode parameter hides the static field, so the caller chooses the region.
        // Coordinates use Java's double-to-string form, so 51.5 becomes "51.5".
        return apiSslUrl + "nearbyStations/" + regionCode + "?coordinates[lat]=" + latitude + "&coordinates[lon]=" + longitude;
    }

    public static String getNearStationIPUrl(String ip, String regionCode) {
        return apiSslUrl + "nearbyStations/" + regionCode + "?userIp=" + ip;
    }

    public static String getAmazonAccessTokenUrl() {
        // A fixed external endpoint that is not based on apiSslUrl.
        return "https://api.amazon.com/auth/o2/token";
    }

    public static String getAuthorizationCodeUrl() {
        return apiSslUrl + "authorizationCode";
    }

    public static String getEnableAlexaSkillUrl(String skillId) {
        return "https://api.eu.amazonalexa.com/v1/users/~current/skills/" + skillId + "/enablement";
    }

    public static String getSubscriptionsUrl(String type) {
        // Adds a query straight onto subscriptionsUrl, which relies on the setter having removed
        // any placeholder query.
        return subscriptionsUrl + "?region_code=" + regionCode + "&source=" + getShowsBaseAppId() + "&type=" + type + "&inflate=false";
    }

    public static String getSubscriptionsUrl(String type, int value) {
        return subscriptionsUrl + "?region_code=" + regionCode + "&source=" + getShowsBaseAppId() + "&type=" + type + "&id=" + value + "&inflate=false";
    }

    public static String getSubscriptionsUrl() {
        return subscriptionsUrl;
    }

    /**
     * A value of -1 leaves out the "value" key. Otherwise the value is sent as a string while
     * entity_id stays a number. A JSONException is swallowed and the object is returned with
     * whatever keys were added before it.
     */
    public static String getAddSubscriptionBody(String type, int value, String entityType, int id) {
        JSONObject object = new JSONObject();

        try {
            object.put("region_code", regionCode);
            object.put("source", getShowsBaseAppId());
            object.put("type", type);

            if (value != -1) {
                object.put("value", String.valueOf(value));
            }

            JSONArray array = new JSONArray();
            JSONObject dataItem = new JSONObject();

            dataItem.put("entity_id", id);
            dataItem.put("entity_type", entityType);
            dataItem.put("entity_region_code", regionCode);

            array.put(dataItem);

            object.put("entity_metadata", array);
        } catch (JSONException e) {

        }

        return object.toString();
    }

    public static String getLatestEventsUrl(String stationId) {
        return apiSslUrl + "latestEvents?StationCode=" + stationId;
    }

    public static String getPremiumInfoUrl() {
        return apiSslUrl + "premium/app/" + baseAppId;
    }

    public static String getPremiumStatusUrl() {
        return apiSslUrl + "premiumStatusForUser";
    }

    public static String getSearchStationsUrl(String query) {
        // Uses the app-level premium check rather than the user-level one that the show URLs use.
        int premium = ListenMainApplication.getInstance().isAppPremium() ? 1 : 0;

        return searchUrl + regionCode + "?entity_type=station&query=" + query + "&premium=" + premium + "&_pp=" + SEARCH_RESULT_PAGE_SIZE;
    }

    public static String getSearchShowsUrl(String query) {
        int premium = ListenMainApplication.getInstance().isAppPremium() ? 1 : 0;
        // Repeats the entity_type key to ask for two entity types in one search.
        return searchUrl + regionCode + "?entity_type=listenagain_show&entity_type=boxset&query=" + query + "&premium=" + premium + "&_pp=" + SEARCH_RESULT_PAGE_SIZE;
    }

    public static String getSearchShowsEpisodesUrl(String query) {
        int premium = ListenMainApplication.getInstance().isAppPremium() ? 1 : 0;

        return searchUrl + regionCode + "?entity_type=listenagain&entity_type=boxset_episode&query=" + query + "&premium=" + premium + "&_pp=" + SEARCH_RESULT_PAGE_SIZE;
    }

    public static String getSearchPodcastsUrl(String query) {
        int premium = ListenMainApplication.getInstance().isAppPremium() ? 1 : 0;

        return searchUrl + regionCode + "?entity_type=podcast&query=" + query + "&premium=" + premium + "&_pp=" + SEARCH_RESULT_PAGE_SIZE;
    }

    public static String getSearchPodcastsEpisodesUrl(String query) {
        int premium = ListenMainApplication.getInstance().isAppPremium() ? 1 : 0;

        return searchUrl + regionCode + "?entity_type=podcast_episode&query=" + query + "&premium=" + premium + "&_pp=" + SEARCH_RESULT_PAGE_SIZE;
    }

	public static String getVideoEventsUrl() {
		// Asks for upcoming events first, up to 1000 in one page.
		return videoEventsUrl + "?appCode=" + baseAppId + "&_o=upcoming&_pp=" + EVENTS_PAGE_SIZE;
	}

    private static String fingerPrint() {
        // Release "13" with locale en_GB gives "13,Android,en-gb", which is then hashed.
        String fingerprint = String.format("%s,%s,%s", Build.VERSION.RELEASE, "Android", Locale.getDefault().toString().replace("_", "-").toLowerCase());
        Log.d("LNK fingerprint: [" + fingerprint + "]");
        return md5(fingerprint);
    }

    /**
     * Returns the MD5 digest as lowercase hex. If the algorithm is unavailable, it returns an
     * empty string.
     */
    private static String md5(final String s) {
        final String MD5 = "MD5";

        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());

            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();

            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the padding
                // makes every byte two characters, so 0x0A becomes "0a" and 16 bytes give 32
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }

            Log.d("LNK hexString: [" + hexString.toString() + "] " + hexString.length() + "chars");

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Appends "init/device/app/location/duration/adId" to the base URL. The caller adds later
     * segments and the query string.
     */
    private static void addInitParameters(StringBuilder stringBuilder, Location clientLocation, String durationSinceInstall) {
        ListenMainApplication application = ListenMainApplication.getInstance();

        stringBuilder.append(apiSslUrl);
        stringBuilder.append("init/");
        stringBuilder.append(deviceId);
        stringBuilder.append("/");
        stringBuilder.append(appId);
        stringBuilder.append("/");

        if (clientLocation == null) {
            // With no current fix, the last location saved by an earlier call is sent, or "0,0" if
            // none was ever saved.
            String lastLocation = application.settings.getString("LastLocation");

            if (lastLocation == null) {
                stringBuilder.append("0,0");
            } else {
                stringBuilder.append(lastLocation);
            }
        } else {
            String locationString = clientLocation.getLatitude() + "," + clientLocation.getLongitude();

            // A live location is saved so that later calls without one can reuse it.
            application.settings.set("LastLocation", locationString);
            application.settings.save();

            stringBuilder.append(locationString);
        }

        stringBuilder.append("/");

        if (durationSinceInstall != null) {
            stringBuilder.append(durationSinceInstall);
        } else {
            // A null duration is sent as -1.
            stringBuilder.append(-1);
        }

        stringBuilder.append("/");
        // StringBuilder writes a null advertising id as the text "null".
        stringBuilder.append(application.androidAdvertisingID);
    }

    private static void addCarrierName(StringBuilder builder) {
        try {
            // The separator goes in before anything that can throw, so the segment is present even
            // when the fallback is used.
            builder.append("/");
            String carrierName = AnalyticsUtils.getCarrierName(ListenMainApplication.getInstance().getApplicationContext());

			if (carrierName != null) {
				// Uri.encode keeps a carrier name with spaces or slashes inside one path segment.
				builder.append(Uri.encode(carrierName));
			} else {
				builder.append("unknown");
			}
        } catch (Exception e) {
            Log.e("Exception: " + e.getMessage());
            builder.append("unknown");
        }
    }

    /**
     * Appends the only query parameter. It must run last because it opens the query with "?".
     */
    private static void addOblenoGdpr(StringBuilder stringBuilder) {
        stringBuilder.append("?awsdk=true");
    }

    /**
     * Produces "/<32-char hash>,<link id>". A null link id is sent as "0".
     */
    private static void addUniversalLinkId(StringBuilder stringBuilder, String universalLinkId) {
        stringBuilder.append("/");
        stringBuilder.append(fingerPrint());
        stringBuilder.append(",");


        if (universalLinkId != null) {
            stringBuilder.append(universalLinkId);
        } else {
            stringBuilder.append("0");
        }
    }
}
