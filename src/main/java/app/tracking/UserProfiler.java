/*
 * Builds a profile of the device user from stored preferences, location and server data. The two
 * update methods take a point, either the centroid of the stored cluster or a given location, and
 * find its level-14 quad tile. They ask the server for per-postcode records only when the local
 * classification database does not already cover that tile, store the records, then
 * reverse-geocode the point to a postcode and copy that postcode's stored code and getNuts3
 * district into preferences. The getters read those values back in a fixed priority order, derive
 * age bands from the user metadata JSON with a fallback to a stored model value, and build a tag
 * map only when both consent checks pass. Every read and write goes through the shared
 * FrameworkStore, and database reads are wrapped in StorageCleaner.CLASSIFICATION_LOCK.
 */
package app.tracking;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.util.Pair;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic.SeiPostcode;
import com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic.SeiTile;
import com.norrilor.serendipity.internal.storage.model.ContainerClassification;

import app.framework.ServerAuthenticator;
import app.framework.ServiceRequester;

import app.store.FrameworkStore;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import poi.PoiFetcher;

import storage.ClassificationDatabase;
import storage.StorageCleaner;

import app.util.DateUtils;
import app.util.ListUtils;
import app.util.StringUtils;
import app.util.TileCalculator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User attribute profiler
 */
public final class UserProfiler {

    /**
     * Used both for system services (Geocoder, UiModeManager) and as the argument the store and
     * database calls need.
     */
    public final Context context;
    /**
     * Single source of all persisted profile state; the getters below read its raw preferences
     * directly by key.
     */
    public final FrameworkStore prefs;

    public UserProfiler(final Context context, final FrameworkStore prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * Updates the users classification based on the stored cluster.
     *
     * @return success status of classification request
     */
    public boolean updateClassification() {
        // Bails out before any database or network work when syncing is not allowed, so a false
        // result can mean "not attempted" as well as "failed".
        if (!ServiceRequester.canSync(context, prefs)) return false;

        // Without a stored cluster there is no centroid to classify, so nothing is fetched.
        final Cluster cluster = prefs.loadCluster(context);
        if (cluster == null) return false;

        cluster.toString();

        // get quad tile of the cluster
        final String quadTree = cluster.getQuadTree(14);
        // A blank quad key means the centroid could not be mapped to a tile, and no request is
        // made.
        if (!StringUtils.isNotBlank(quadTree)) return false;

        // do we know about this tile already?
        final ArrayList<String> quadTrees = new ArrayList<>();
        // The list holds exactly one key; it is the list form that both the database lookup and
        // the server request expect.
        quadTrees.add(quadTree);
        final List<String> unknownQuadTrees;
        // The database read is serialised with other holders of the same lock, so it does not
        // interleave with them.
        synchronized (StorageCleaner.CLASSIFICATION_LOCK) {
            unknownQuadTrees = new ClassificationDatabase(context).removeKnownTileIds(quadTrees);
        }

        // When the lookup leaves no unknown tiles (an empty or null list), the server is skipped
        // and the postcode is resolved straight from the records already stored.
        if (!ListUtils.isNotEmpty(unknownQuadTrees)) {
            return resolvePostcodeFromCentroid(cluster);
        }

        // The request sends the original one-key list; the first element of the pair reports
        // request success, the second carries the parsed body.
        final Pair<Boolean, ResponseSocioeconomic> response = ServerAuthenticator.fetchSocioeconomicCodes(context, prefs, quadTrees);
        // A failed request and a successful request with an empty body both end as false, and
        // nothing is stored.
        if (!response.first) return false;
        final ResponseSocioeconomic socioeconomicResponse = response.second;
        if (socioeconomicResponse == null) return false;

        final String classification = socioeconomicResponse.getClassification();
        final List<ContainerClassification> deviceRecords = new ArrayList<>();
        final List<SeiTile> tiles = socioeconomicResponse.getSeiTiles();

        tiles.size();

        // One timestamp is shared by every record built from this response, so all of them carry
        // the same creation time.
        final long createdStamp = System.currentTimeMillis();

        // Each returned tile yields one record per postcode, so a response of two tiles with three
        // and zero postcodes produces four records.
        for (final SeiTile tile : tiles) {
            tile.getPostcodes().size();

            final String quadTreeId = tile.getId();
            final List<SeiPostcode> postcodeCodes = tile.getPostcodes();

            // The response-wide classification string is copied into every record, while the codes
            // and the getNuts1 to getLau2 area fields come from each postcode's own entry.
            if (ListUtils.isNotEmpty(postcodeCodes)) {
                for (final SeiPostcode postcode : postcodeCodes) {
                    final ContainerClassification record = new ContainerClassification(
                            classification,
                            postcode.getPostcode(),
                            postcode.getAcornCode(),
                            postcode.getOnsCode(),
                            postcode.getExperianCode(),
                            quadTreeId,
                            createdStamp,
                            postcode.getSeiArea().getNuts1(),
                            postcode.getSeiArea().getNuts2(),
                            postcode.getSeiArea().getNuts3(),
                            postcode.getSeiArea().getLau1(),
                            postcode.getSeiArea().getLau2()
                    );

                    deviceRecords.add(record);
                }
            } else { // if no postcodes store a placeholder entry for the tile
                // The placeholder row uses -1 for the code and empty strings elsewhere, so a tile
                // with no postcodes still gets a stored row under its id.
                deviceRecords.add(new ContainerClassification(classification, PoiFetcher.placeholder, -1, "", "", quadTreeId, createdStamp, "", "", "", "", ""));
            }
        }

        final boolean isPostcodeUpdated;
        // Records are stored before geocoding so that the findByPostcode lookup inside
        // resolvePostcodeFromCentroid can already see them; an empty list skips both and returns
        // false.
        if (ListUtils.isNotEmpty(deviceRecords)) {
            deviceRecords.size();

            // store postcode records
            prefs.storeDeviceRecords(context, deviceRecords);

            // update users socioeconomic attributes
            isPostcodeUpdated = resolvePostcodeFromCentroid(cluster);
        } else isPostcodeUpdated = false;

        return isPostcodeUpdated;
    }

    /**
     * Returns the first stored code that is not -1, trying the keys in this order: explicit user
     * metadata, home haunt, cluster, recent location, then IP; -1 means none of the five is set.
     */
    public int getAcornCode() {
        int acorn = prefs.prefs.getInt("USER_META_ACORN_CODE", -1);
        if (acorn != -1) return acorn;

        acorn = prefs.prefs.getInt("HOME_HAUNT_USER_ACORN_CODE", -1);
        if (acorn != -1) return acorn;

        acorn = prefs.prefs.getInt("CLUSTER_USER_ACORN_CODE", -1);
        if (acorn != -1) return acorn;

        acorn = prefs.prefs.getInt("LOCATION_USER_ACORN_CODE", -1);
        if (acorn != -1) return acorn;

        acorn = prefs.prefs.getInt("IP_USER_ACORN_CODE", -1);
        if (acorn != -1) return acorn;

        return -1;
    }

    /**
     * The district and acorn code found for the user's home (haunt); ("unknown", -1) when none.
     */
    public Pair<String, Integer> getUserHomeDistrict() {
        // Both values are read independently, so a district may be present while the code is still
        // -1, or the other way round.
        return new Pair<>(prefs.prefs.getString("HOME_HAUNT_USER_DISTRICT", "unknown"), prefs.prefs.getInt("HOME_HAUNT_USER_ACORN_CODE", -1));
    }

    /**
     * The district and acorn code found for the user's most visited cluster.
     */
    public Pair<String, Integer> getUserStructureDistrict() {
        return new Pair<>(prefs.prefs.getString("CLUSTER_USER_DISTRICT", "unknown"), prefs.prefs.getInt("CLUSTER_USER_ACORN_CODE", -1));
    }

    /**
     * The district and acorn code found for the user's recent locations.
     */
    public Pair<String, Integer> getUserPrimaryDistrict() {
        return new Pair<>(prefs.prefs.getString("LOCATION_USER_DISTRICT", "unknown"), prefs.prefs.getInt("LOCATION_USER_ACORN_CODE", -1));
    }

    /**
     * Returns the ad metadata map extended with two fixed attribute keys; either consent check
     * failing gives a fresh empty map and skips the state sender entirely.
     */
    public Map<String, String> getUserTags() {

        // if not consent granted then return empty map
        if (!prefs.isConsentGranted()) return new HashMap<>();

        // if no TCF consent then return empty map
        if (!prefs.hasTcfConsent(context)) return new HashMap<>();
        // The two attributes below are put into the map returned by getAdMetadata.
        final Map<String, String> userTags = prefs.getAdMetadata();

        // we store driving state as a boolean
        final boolean userDriving = prefs.prefs.getBoolean("USER_DRIVING", false);
        // Car mode is read live from the UI mode service, unlike the driving flag, which comes
        // from stored preferences.
        final boolean userInCarMode = isCarMode(context);
        // A new thread is started on every call that passes consent, handing this profiler both
        // flags; the tags are returned without waiting for it.
        new Thread(new ContainerStateSender(this, userDriving, userInCarMode)).start();

        // if driving or in car mode then set attribute 2050 to true
        if (userDriving || userInCarMode) userTags.put("2050", String.valueOf(true));

        // attribute 9999 is always set to true
        userTags.put("9999", String.valueOf(true));

        // "2050" is present only when driving or in car mode, and is never written as false;
        // "9999" is always present as "true".
        return userTags;
    }

    /**
     * Returns whole years since the "dob_8601" date parsed with DateUtils.ISO_DATE, or -1 when the
     * key is missing, not a string or unparsable.
     */
    public int getAgeFromDob8601() {
        int age = -1;

        final JSONObject userMetadata = prefs.getUserMetadata();
        if (userMetadata.has("dob_8601")) { // get age via birth year from DOB8601
            try {
                final String dob8601 = userMetadata.getString("dob_8601");
                final Calendar today = Calendar.getInstance();
                final Calendar dob = Calendar.getInstance();

                try {
                    // Parsing happens before age is assigned, so an unparsable date leaves age at
                    // -1 instead of a partial result.
                    dob.setTime(DateUtils.ISO_DATE.parse(dob8601));
                    age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
                    final int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
                    final int dobDayOfYear = dob.get(Calendar.DAY_OF_YEAR);
                    // Subtracts one when this year's birthday is still ahead: day of year 200 of
                    // the birth year and today on day 100, thirty years later, gives 30 then 29.
                    if (todayDayOfYear < dobDayOfYear) age--;
                } catch (final ParseException e) {
                    // unparsable date, age stays unknown
                }
            } catch (final JSONException e) {
                // do nothing
            }
        }

        return age;
    }

    /**
     * Same calculation as getAgeFromDob8601, but reads the "dob" key and parses it with
     * DateUtils.DATE_FORMAT.
     */
    public int getAgeFromDob() {
        int age = -1;

        final JSONObject userMetadata = prefs.getUserMetadata();
        if (userMetadata.has("dob")) { // get age via birth year from DOB
            try {
                final String dob = userMetadata.getString("dob");
                final Calendar today = Calendar.getInstance();
                final Calendar dobCal = Calendar.getInstance();

                try {
                    // Only the format differs from the ISO path; a parse failure again leaves age
                    // at -1.
                    dobCal.setTime(DateUtils.DATE_FORMAT.parse(dob));
                    age = today.get(Calendar.YEAR) - dobCal.get(Calendar.YEAR);
                    final int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
                    final int dobDayOfYear = dobCal.get(Calendar.DAY_OF_YEAR);
                    if (todayDayOfYear < dobDayOfYear) age--;
                } catch (final ParseException e) {
                    // unparsable date, age stays unknown
                }
            } catch (final JSONException e) {
                // do nothing
            }
        }

        return age;
    }

    /**
     * Age comes from the first key present, in the order "age", "dob_8601", "dob"; a present but
     * unreadable "age" does not fall through to the date keys.
     */
    public String getFineAgeBand() {
        String ageBand = "-1";

        int age = -1;
        final JSONObject userMetadata = prefs.getUserMetadata();
        if (userMetadata.has("age")) {
            try {
                age = userMetadata.getInt("age");
            } catch (JSONException e) {
                // do nothing
            }
        } else if (userMetadata.has("dob_8601")) {
            age = getAgeFromDob8601();
        } else if (userMetadata.has("dob")) {
            age = getAgeFromDob();
        }

        // Five-year bands from 18 upward, so 47 gives "45-49" and 80 gives "75+"; under 18, or -1
        // for unknown, keeps the "-1" default.
        if (age >= 18 && age <= 20) ageBand = "18-20";
        else if (age >= 21 && age <= 24) ageBand = "21-24";
        else if (age >= 25 && age <= 29) ageBand = "25-29";
        else if (age >= 30 && age <= 34) ageBand = "30-34";
        else if (age >= 35 && age <= 39) ageBand = "35-39";
        else if (age >= 40 && age <= 44) ageBand = "40-44";
        else if (age >= 45 && age <= 49) ageBand = "45-49";
        else if (age >= 50 && age <= 54) ageBand = "50-54";
        else if (age >= 55 && age <= 59) ageBand = "55-59";
        else if (age >= 60 && age <= 64) ageBand = "60-64";
        else if (age >= 65 && age <= 69) ageBand = "65-69";
        else if (age >= 70 && age <= 74) ageBand = "70-74";
        else if (age >= 75) ageBand = "75+";

        return ageBand;
    }

    /**
     * The second element tags the source: 1 when the band came from user metadata, 2 when it is
     * the stored "AGE_LGBM" value.
     */
    public Pair<String, Integer> getFineAgeBandWithSource() {
        // User profiler
        String ageBandStr = getFineAgeBand();
        // Only the exact "-1" sentinel triggers the fallback, so any real band from getFineAgeBand
        // wins.
        if (!"-1".equals(ageBandStr)) {
            return new Pair<>(ageBandStr, 1);
        }
        // LGBM api
        String valUserAgeLGBM = prefs.prefs.getString("AGE_LGBM", "-1");
        // The fallback value is returned as stored, which may itself be the default "-1".
        return new Pair<>(valUserAgeLGBM, 2);
    }

    /**
     * Same age resolution as getFineAgeBand, mapped onto decade-wide bands instead of five-year
     * ones.
     */
    public String getAgeBand() {
        String ageBand = "-1";

        int age = -1;
        final JSONObject userMetadata = prefs.getUserMetadata();
        if (userMetadata.has("age")) {
            try {
                age = userMetadata.getInt("age");
            } catch (JSONException e) {
                // do nothing
            }
        } else if (userMetadata.has("dob_8601")) {
            age = getAgeFromDob8601();
        } else if (userMetadata.has("dob")) {
            age = getAgeFromDob();
        }

        // Ten-year bands from 18, so 47 gives "40-49" and 70 or more gives "70+"; under 18 or
        // unknown stays "-1".
        if (age >= 18 && age <= 29) {
            ageBand = "18-29";
        } else if (age >= 30 && age <= 39) {
            ageBand = "30-39";
        } else if (age >= 40 && age <= 49) {
            ageBand = "40-49";
        } else if (age >= 50 && age <= 59) {
            ageBand = "50-59";
        } else if (age >= 60 && age <= 69) {
            ageBand = "60-69";
        } else if (age >= 70) {
            ageBand = "70+";
        }

        return ageBand;
    }

    /**
     * Pairs the decade band with source 1, or falls back to the same "AGE_LGBM" value as
     * getFineAgeBandWithSource with source 2.
     */
    public Pair<String, Integer> getAgeBandWithSource() {
        // User profiler
        String ageBandStr = getAgeBand();
        if (!"-1".equals(ageBandStr)) {
            return new Pair<>(ageBandStr, 1);
        }
        // LGBM api
        String valUserAgeLGBM = prefs.prefs.getString("AGE_LGBM", "-1");
        return new Pair<>(valUserAgeLGBM, 2);
    }

    /**
     * Source 1 is the metadata "gender" value, returned as stored; source 2 is the stored
     * "GENDER_LGBM" value, defaulting to "unknown".
     */
    public Pair<String, Integer> getGenderWithSource() {
        // User profiler
        JSONObject userMetadata = prefs.getUserMetadata();
        // If "gender" exists but getString throws, control falls through to the stored fallback.
        if (userMetadata.has("gender")) {
            try {
                return new Pair<>(userMetadata.getString("gender"), 1);
            } catch (JSONException e) {
                // do nothing
            }
        }
        // LGBM api
        String valUserGenderLGBM = prefs.prefs.getString("GENDER_LGBM", "unknown");
        // Unlike the age methods, this path has no "-1" check; any present metadata value is used
        // even if empty.
        return new Pair<>(valUserGenderLGBM, 2);
    }

    /**
     * Updates the users classification based on the given location.
     *
     * @param latLng location to classify
     * @param mLocationType type of location whose acorn code and district are stored
     * @return success status of classification request
     */
    public boolean updateClassificationForLocation(final LatLng latLng, int mLocationType) {
        // Same gate as updateClassification; the flow below mirrors it except for where the tile
        // and the postcode step come from.
        if (!ServiceRequester.canSync(context, prefs)) return false;

        // The tile is computed directly from the given point at level 14 rather than read from a
        // cluster.
        final String quadTree = TileCalculator.toTile(latLng, 14).getQuadTree();
        if (!StringUtils.isNotBlank(quadTree)) return false;

        // do we know about this tile already?
        final ArrayList<String> quadTrees = new ArrayList<>();
        quadTrees.add(quadTree);
        final List<String> unknownQuadTrees;
        synchronized (StorageCleaner.CLASSIFICATION_LOCK) {
            unknownQuadTrees = new ClassificationDatabase(context).removeKnownTileIds(quadTrees);
        }

        // A tile already known locally goes straight to geocoding, with mLocationType choosing
        // which preference pair receives the result.
        if (!ListUtils.isNotEmpty(unknownQuadTrees)) {
            return storeLocationPostcode(latLng, mLocationType);
        }

        // As in updateClassification, a failed request or empty body returns false without storing
        // anything.
        final Pair<Boolean, ResponseSocioeconomic> response = ServerAuthenticator.fetchSocioeconomicCodes(context, prefs, quadTrees);
        if (!response.first) return false;
        final ResponseSocioeconomic socioeconomicResponse = response.second;
        if (socioeconomicResponse == null) return false;

        final String classification = socioeconomicResponse.getClassification();
        final List<ContainerClassification> deviceRecords = new ArrayList<>();
        final List<SeiTile> tiles = socioeconomicResponse.getSeiTiles();

        tiles.size();

        // Every record from this response shares this creation time.
        final long createdStamp = System.currentTimeMillis();
        for (final SeiTile t : tiles) {
            t.getPostcodes().size();

            final String quadTreeId = t.getId();
            final List<SeiPostcode> postcodeCodes = t.getPostcodes();

            if (ListUtils.isNotEmpty(postcodeCodes)) {
                for (final SeiPostcode postcode : postcodeCodes) {
                    final ContainerClassification record = new ContainerClassification(
                            classification,
                            postcode.getPostcode(),
                            postcode.getAcornCode(),
                            postcode.getOnsCode(),
                            postcode.getExperianCode(),
                            quadTreeId,
                            createdStamp,
                            postcode.getSeiArea().getNuts1(),
                            postcode.getSeiArea().getNuts2(),
                            postcode.getSeiArea().getNuts3(),
                            postcode.getSeiArea().getLau1(),
                            postcode.getSeiArea().getLau2()
                    );

                    deviceRecords.add(record);
                }
            } else { // if no postcodes store a placeholder entry for the tile
                // Keeps a row for a tile with no postcodes, with the same placeholder values as in
                // updateClassification.
                deviceRecords.add(new ContainerClassification(classification, PoiFetcher.placeholder, -1, "", "", quadTreeId, createdStamp, "", "", "", "", ""));
            }
        }

        final boolean isPostcodeUpdated;
        // Storing first lets findByPostcode in storeLocationPostcode find the new rows; no records
        // means false.
        if (ListUtils.isNotEmpty(deviceRecords)) {
            deviceRecords.size();

            // store postcode records
            prefs.storeDeviceRecords(context, deviceRecords);

            // update users socioeconomic attributes
            isPostcodeUpdated = storeLocationPostcode(latLng, mLocationType);
        } else isPostcodeUpdated = false;

        return isPostcodeUpdated;
    }

    /**
     * Static so it can be called without a profiler; a missing UI mode service counts as not in
     * car mode.
     */
    public static boolean isCarMode(final Context context) {
        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager == null) return false;

        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * Returns false only when the centroid is null or the geocoder throws; no address, a blank
     * postcode or no matching record still return true.
     */
    public boolean resolvePostcodeFromCentroid(final Cluster cluster) {
        final LatLng centroid = cluster.getCentroid();
        // A cluster without a centroid cannot be geocoded, so this is reported as a failure.
        if (centroid == null) return false;

        // A new Geocoder is made per call, asking for at most one result for the point.
        final Geocoder geocoder = new Geocoder(context);

        try {
            final List<Address> addresses = geocoder.getFromLocation(centroid.getLatitude(), centroid.getLongitude(), 1);

            if (ListUtils.isNotEmpty(addresses)) {
                addresses.get(0).toString();
                final String postcode = addresses.get(0).getPostalCode();

                if (StringUtils.isNotBlank(postcode)) {
                    // Spaces are removed before storing and lookup, so "X1 2YZ" becomes "X12YZ"
                    // and must match the stored key in that form.
                    final String normalisedPostcode = postcode.replaceAll(" ", "").trim();
                    prefs.setUserPostcode(normalisedPostcode);

                    final ContainerClassification classification;
                    // The lookup reads records stored by the update methods, under the same lock
                    // as their tile check.
                    synchronized (StorageCleaner.CLASSIFICATION_LOCK) {
                        classification = new ClassificationDatabase(context).findByPostcode(normalisedPostcode);
                    }
                    // The postcode is saved even when no record matches; only the home haunt code
                    // and district depend on a match.
                    if (classification != null) {
                        prefs.setHomeHauntAcornCode(classification.getAcornCode());
                        prefs.setHomeHauntUserDistrict(classification.getNuts3());
                    }
                }
            }
        } catch (IOException e) {
            // The geocoder throws IOException when its service or network is unavailable.
            return false;
        } catch (IllegalArgumentException e) {
            // The geocoder throws IllegalArgumentException when latitude or longitude is out of
            // range.
            return false;
        }

        // Reaching here means the geocoder call itself worked, whether or not anything was stored.
        return true;
    }

    /**
     * Same geocode and lookup as resolvePostcodeFromCentroid, but takes the point directly,
     * without a null check, and routes the result by mLocationType.
     */
    public boolean storeLocationPostcode(final LatLng centroid, int mLocationType) {
        final Geocoder geocoder = new Geocoder(context);

        try {
            final List<Address> addresses = geocoder.getFromLocation(centroid.getLatitude(), centroid.getLongitude(), 1);

            if (ListUtils.isNotEmpty(addresses)) {
                addresses.get(0).toString();
                final String postcode = addresses.get(0).getPostalCode();

                if (StringUtils.isNotBlank(postcode)) {
                    // Same space-stripping as above, so both paths share one postcode key format.
                    final String normalisedPostcode = postcode.replaceAll(" ", "").trim();
                    prefs.setUserPostcode(normalisedPostcode);

                    final ContainerClassification classification;
                    synchronized (StorageCleaner.CLASSIFICATION_LOCK) {
                        classification = new ClassificationDatabase(context).findByPostcode(normalisedPostcode);
                    }
                    if (classification != null) {
                        // Type 1 fills the cluster keys, 2 the recent-location keys and 7 the
                        // home-haunt keys that getAcornCode reads; any other type stores only the
                        // postcode.
                        switch (mLocationType) {
                            case 1:
                                prefs.setClusterAcornCode(classification.getAcornCode());
                                prefs.setClusterUserDistrict(classification.getNuts3());
                                break;
                            case 2:
                                prefs.setLocationAcornCode(classification.getAcornCode());
                                prefs.setLocationUserDistrict(classification.getNuts3());
                                break;
                            case 7:
                                prefs.setHomeHauntAcornCode(classification.getAcornCode());
                                prefs.setHomeHauntUserDistrict(classification.getNuts3());
                                break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A geocoder I/O failure is reported as false, and nothing beyond what was already
            // written is changed.
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }

        // True also covers an unmatched type, no address or no record, since only geocoder
        // exceptions return false.
        return true;
    }
}
