package app.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import app.store.FrameworkStore;
import app.util.StringUtils;

/**
 * Resolves the user's district from the values
 * kept in the stored preferences.
 *
 */
public final class DistrictResolver {

    /**
     * Holds the preferences that getDistrict reads through store.prefs.prefs.
     */
    @NonNull
    public final UserProfiler store;

    /**
     * Constructs a new {@link DistrictResolver} with, and
     * owned by, the application {@code context}.
     *
     * @param context the application context
     * @param prefs   the preferences store
     */
    public DistrictResolver(@NonNull final Context context, @NonNull final FrameworkStore prefs) {
        store = new UserProfiler(context, prefs);
    }

    /**
     * Retrieves the user's current district with respect to
     * the device. District can be found using one of many
     * sources, which are checked in turn until one holds
     * a known district.
     *
     * @return the user's district, or "unknown" if none is known
     */
    @NonNull
    public final String getDistrict() {
        // Each source is read with "unknown" as its default, so a missing key and a stored
        // "unknown" are handled the same way.
        String district;

        // Check user meta first
        district = store.prefs.prefs.getString("USER_META_DISTRICT", "unknown");
        // The checks run in a fixed priority order; the first source holding a real value wins, so
        // reordering these blocks changes the result.
        if ((StringUtils.isNotBlank(district)) && (!"unknown".equals(district))) {
            return district;
        }

        // Attempt at getting district via home haunt
        district = store.prefs.prefs.getString("HOME_HAUNT_USER_DISTRICT", "unknown");
        if ((StringUtils.isNotBlank(district)) && (!"unknown".equals(district))) {
            return district;
        }

        // Attempt at getting district via cluster
        district = store.prefs.prefs.getString("CLUSTER_USER_DISTRICT", "unknown");
        if ((StringUtils.isNotBlank(district)) && (!"unknown".equals(district))) {
            return district;
        }

        // Attempt at getting district via location
        district = store.prefs.prefs.getString("LOCATION_USER_DISTRICT", "unknown");
        if ((StringUtils.isNotBlank(district)) && (!"unknown".equals(district))) {
            return district;
        }

        // Attempt at getting district via IP address
        district = store.prefs.prefs.getString("IP_USER_DISTRICT", "unknown");
        // The IP source is the last fallback, and a blank or unknown value here becomes the
        // literal "unknown", so the method never returns null or blank.
        if ((!StringUtils.isNotBlank(district)) || ("unknown".equals(district))) {
            district = "unknown";
        }

        return district;
    }
}
