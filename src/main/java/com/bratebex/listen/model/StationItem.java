/*
 * Holds one brand's station data as a list of attribute maps, either parsed from XML elements or
 * added as ready-made maps. Entry 0 is the root record with brand-wide values, and entries from
 * index 1 on are the individual locations. A current index picks which entry the plain getters
 * read; it starts at 0 until setCurrentStation or setDefaultStation moves it. Image and legal URLs
 * fall back to the root entry when the current one lacks a usable value, and the stream URL checks
 * accept a value only when it starts with "http".
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.model.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class StationItem {

    private static final String TAG = "StationItem";

    /**
     * Order matters: index 0 must be the root record, since the root getters and every location
     * scan rely on it.
     */
    private ArrayList<Map<String, String>> stations = new ArrayList<>();
    /**
     * An index of 0 points at the root, so until a station is chosen the per-station getters
     * return root values.
     */
    private int currentStationIdx = 0;

    /**
     * Elements without an id attribute are skipped; for the rest, every attribute is copied under
     * its qualified name.
     */
    public void add(Attributes attributes) {
        if (attributes.getValue("id") != null) {
            Map<String, String> station = new HashMap<>();
            for (int i = 0; i < attributes.getLength(); i++) {
                station.put(attributes.getQName(i), attributes.getValue(i));
            }
            stations.add(station);
        }
    }

    public void add(Map<String, String> station) {
        // Maps compare by content, so a map with the same keys and values as an existing entry is
        // not added again.
        if (stations != null && !stations.contains(station)) {
            stations.add(station);
        }
    }

    public void setCurrentStation(String stationId) {
        // Starts at 1 to skip the root. The last location whose id matches wins, and if none
        // matches the current index stays unchanged; for ids [root, "a", "b"], passing "b" sets
        // the index to 2.
        for (int i = 1; i < stations.size(); ++i) {
            Map<String, String> station = stations.get(i);
            if (station.get("id").equals(stationId))
                currentStationIdx = i;
        }
    }

    public void setDefaultStation() {
        // Picks the first location; getAttribute then needs at least two entries in the list.
        currentStationIdx = 1;
    }

    public String getAttribute(String key) {
        return stations.get(currentStationIdx).get(key);
    }

    public String getRootAttribute(String key) {
        return stations.get(0).get(key);
    }

    public String setRootAttribute(String key, String value) {
        Log.e(TAG, "setRootAttribute(" + key + ", " + value + ")");
        return stations.get(0).put(key, value);
    }

    public ArrayList<Map<String, String>> getStations() {
        return stations;
    }

    public ArrayList<Map<String, String>> getLocations() {
        // Lists only the locations that have a highQualityStreamUrl key, in stored order; the root
        // is never included.
        ArrayList<Map<String, String>> locations = new ArrayList<>();
        for (int i = 1; i < stations.size(); ++i) {
            Map<String, String> station = stations.get(i);
            if (station.containsKey("highQualityStreamUrl")) {
                locations.add(station);
            }
        }
        return locations;
    }

    public ArrayList<Map<String, String>> getLocationsAZ() {
        ArrayList<Map<String, String>> locations = new ArrayList<>();
        for (int i = 1; i < stations.size(); ++i) {
            Map<String, String> station = stations.get(i);
            if (station.containsKey("highQualityStreamUrl")) {
                locations.add(station);
            }
        }
        // Sorts by name ignoring case; the sort is stable, so equal names keep their stored order.
        Collections.sort(locations, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> m1, Map<String, String> m2) {
                return m1.get("name").compareToIgnoreCase(m2.get("name"));
            }
        });
        return locations;
    }

    public Map<String, String> getLocation(String stationId) {
        for (int i = 1; i < stations.size(); ++i) {
            Map<String, String> station = stations.get(i);
            if (station.get("id").equals(stationId)) {
                return station;
            }
        }
        // Returns null when no location has that id.
        return null;
    }

    public boolean hasMultipleLocations() {
        // True once there is a root plus at least one more entry.
        return stations.size() > 1;
    }

    public boolean isLocationSet() {
        Settings locationSettings = ListenMainApplication.getInstance().locationSettings;
        // A brand with no locations counts as set; otherwise the location settings must hold an
        // entry keyed by the root id.
        return (stations.size() <= 1 || locationSettings.contains(getRootAttribute("id")));
    }

    public String getId() {
        return getAttribute("id");
    }

    public String getAppId() {
        return getAttribute("app");
    }

    public String getName() {
        return getAttribute("name");
    }

    public String getDescription() {
        return getAttribute("description");
    }

    public String getColor() {
        // if the color is in a valid format
        String color = getAttribute("color");
        // Only a "#" followed by six characters passes, so "#1A2B3C" is returned while "#FFF" or
        // null gives "#000000"; the characters after "#" are not checked.
        if (color != null && color.startsWith("#") && color.length() == 7) return getAttribute("color");
        else return "#000000";
    }

    public String getHqUrl() {
        return getAttribute("highQualityStreamUrl");
    }

    public String getLqUrl() {
        return getAttribute("lowQualityStreamUrl");
    }

    public String getHLSHqUrl() {
        return getAttribute("highQualityHLSStreamUrl");
    }

    public String getHLSLqUrl() {
        return getAttribute("lowQualityHLSStreamUrl");
    }

    public String getPremiumHqUrl() {
        return getAttribute("highQualityPremiumStreamUrl");
    }

    public String getPremiumLqUrl() {
        return getAttribute("lowQualityPremiumStreamUrl");
    }

    public String getPremiumHLSHqUrl() {
        return getAttribute("highQualityHLSPremiumStreamUrl");
    }

    public String getPremiumHLSLqUrl() {
        return getAttribute("lowQualityHLSPremiumStreamUrl");
    }

    public boolean hasHLSUrls() {
        return getAttribute("lowQualityHLSStreamUrl") != null && getAttribute("highQualityHLSStreamUrl") != null &&
                getAttribute("lowQualityHLSStreamUrl").startsWith("http") && getAttribute("highQualityHLSStreamUrl").startsWith("http");
    }

    public boolean hasPremiumUrls() {
        return getAttribute("lowQualityPremiumStreamUrl") != null && getAttribute("highQualityPremiumStreamUrl") != null &&
                getAttribute("lowQualityPremiumStreamUrl").startsWith("http") && getAttribute("highQualityPremiumStreamUrl").startsWith("http");
    }

    public boolean hasPremiumHLSUrls() {
        return getAttribute("lowQualityHLSPremiumStreamUrl") != null && getAttribute("highQualityHLSPremiumStreamUrl") != null &&
                getAttribute("lowQualityHLSPremiumStreamUrl").startsWith("http") && getAttribute("highQualityHLSPremiumStreamUrl").startsWith("http");
    }

    public String getHqChromecastUrl() {
        // Swaps the BMUK_Android marker in the stored stream URL for BMUK_Chromecast; a URL
        // without the marker comes back unchanged.
        return getAttribute("highQualityStreamUrl").replace("BMUK_Android", "BMUK_Chromecast");
    }

    public String getLqChromecastUrl() {
        return getAttribute("lowQualityStreamUrl").replace("BMUK_Android", "BMUK_Chromecast");
    }

    public String getLqAndroidAuto() {
        return getAttribute("lowQualityStreamUrl").replace("BMUK_Android", "BMUK_AndroidAuto");
    }

    public String getHqAndroidAuto() {
        return getAttribute("highQualityStreamUrl").replace("BMUK_Android", "BMUK_AndroidAuto");
    }

    /**
     * For example, a location whose hero value is missing or does not start with "http" gets the
     * root's hero value instead, which may itself be null.
     */
    private String getUrl(String urlName) {
        String url = getAttribute(urlName);
        if (url == null || !url.startsWith("http"))
            url = getRootAttribute(urlName);
        return url;
    }

    public String getLogoUrl() {
        return getUrl("listenbar");
    }

    public String getLockscreenUrl() {
        return getUrl("lockscreenUrl");
    }

    public String getHeroUrl() {
        return getUrl("hero");
    }

    public String getSplashLogoUrl() {
        return getUrl("splashLogoUrl");
    }

    public String getHeaderLogoUrl() {
        return getUrl("headerWhiteLogo");
    }

    public String getTermsUrl() {
        return getUrl("termsUrl");
    }

    public String getPrivacyUrl() {
        return getUrl("privacyUrl");
    }

    public String getNielsenVcid() {
        return getAttribute("stationNielsenVcid");
    }

    public String getStudioEmail() {
        return getAttribute("studioEmail");
    }

    public boolean isLoginRequired() {
        String attribute = getAttribute("loginRequired");
        // Only the exact value "yes" counts.
        return (attribute != null && attribute.equals("yes"));
    }

    public String getLoginMessage() {
        return getAttribute("loginMessage");
    }

    public boolean isFeatured() {
        String attribute = getRootAttribute("stationFeatured");
        return (attribute != null && attribute.equals("1"));
    }

    public boolean isFeatured(String id) {
        boolean featured = false;
        // The id must equal the current station's app attribute; the featured flag itself is read
        // from the root entry and must be "1".
        if (id != null && id.equals(getAppId())) {
            return isFeatured();
        }
        return featured;
    }

    public boolean isHLS() {
        String lqUrl = getAttribute("lowQualityHLSStreamUrl");
        String hqUrl = getAttribute("highQualityHLSStreamUrl");
        // Same test as hasHLSUrls: both HLS URLs must be present and start with "http".
        return (lqUrl != null && lqUrl.startsWith("http") && hqUrl != null && hqUrl.startsWith("http"));
    }

    public boolean isPremiumHLS() {
        String lqUrl = getAttribute("lowQualityHLSPremiumStreamUrl");
        String hqUrl = getAttribute("highQualityHLSPremiumStreamUrl");
        return (lqUrl != null && lqUrl.startsWith("http") && hqUrl != null && hqUrl.startsWith("http"));
    }

    @Override
    public String toString() {
        return "StationItem" + "{id=" + getId() + ", name=" + getName() + "}";
    }

}
