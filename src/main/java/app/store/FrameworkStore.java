package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.modules.connectivity.model.ContainerConnection;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseTcf;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.ConsumptionStats;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.ContainerClassification;
import com.norrilor.serendipity.internal.storage.model.ContainerDeviceEvent;
import com.norrilor.serendipity.internal.storage.model.ContainerPeripheral;
import com.norrilor.serendipity.internal.storage.model.Event;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;
import com.norrilor.serendipity.internal.application.model.ContainerState;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileActionsReceived;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.container.ContainerAnalytics;
import app.prefs.EncryptedPreferences;
import net.sqlcipher.database.SQLiteDatabase;
import storage.ActionDatabase;
import storage.AnalyticsCountsDatabase;
import storage.AnalyticsDatabaseHelper;
import storage.ApiErrorStore;
import storage.BatteryDatabase;
import storage.ClassificationDatabase;
import storage.ClientPoiDatabase;
import storage.ClusterDatabase;
import storage.ConsumptionDatabaseHelper;
import storage.EventDatabase;
import storage.JourneyDatabase;
import storage.JourneyEventDatabase;
import storage.LocationDatabase;
import storage.PeripheralDatabase;
import storage.PoiDatabase;
import storage.ProfileDatabase;
import storage.SessionDatabase;
import storage.StateDatabase;
import storage.StorageCleaner;
import storage.VisitedClusterDbHelper;

/**
 * The SDK's store: its settings in the encrypted preferences (norrilor_shared_preferences, read
 * through prefs and preferences) and, through the static methods, its databases, each used under
 * its lock in StorageCleaner.
 */
public final class FrameworkStore {
    /**
     * How long syncing stays off after the server rejected a request.
     */
    public static final long LOCK_DOWN_MILLIS = TimeUnit.HOURS.toMillis(1);
    /**
     * Index values up to this are days of the year; higher ones are error codes of actions.
     */
    private static final int LAST_DAY_OF_YEAR = 366;

    public final Context context;
    public final EncryptedPreferences prefs;
    public final EncryptedPreferences preferences;
    private final Gson gson = new Gson();

    public FrameworkStore(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.prefs = new EncryptedPreferences(this.context);
        this.preferences = this.prefs;
    }

    private SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    // ---------------------------------------------------------------- consent and registration

    public boolean isConsentGranted() {
        return prefs.getBoolean("IS_CONSENT_GRANTED", false);
    }

    public void setConsentGranted(boolean granted) {
        edit().putBoolean("IS_CONSENT_GRANTED", granted).apply();
    }

    public void setAdPersonalisationGranted(boolean granted) {
        edit().putBoolean("IS_AD_PERSONALISATION_GRANTED", granted).apply();
    }

    public boolean isFrameworkRegistered() {
        return prefs.getBoolean("IS_FRAMEWORK_REGISTERED", false);
    }

    public void markFrameworkRegistered() {
        edit().putBoolean("IS_FRAMEWORK_REGISTERED", true).apply();
    }

    public FrameworkData getFrameworkData() {
        return gson.fromJson(prefs.getString("FRAMEWORK_DATA", null), FrameworkData.class);
    }

    public void setFrameworkData(FrameworkData frameworkData) {
        edit().putString("FRAMEWORK_DATA", gson.toJson(frameworkData)).apply();
    }

    public void setClientApi(String clientApi) {
        edit().putString("CLIENT_API", clientApi).apply();
    }

    public String getConfigVersion() {
        return prefs.getString("CONFIG_VERSION", "");
    }

    public String getConfigRevision() {
        return prefs.getString("CONFIG_REVISION", "");
    }

    public void saveInstallTimestamp() {
        if (prefs.getLong("INSTALL_TIMESTAMP", 0L) == 0L) {
            edit().putLong("INSTALL_TIMESTAMP", System.currentTimeMillis()).apply();
        }
    }

    public long getInstallTimestamp() {
        return prefs.getLong("INSTALL_TIMESTAMP", System.currentTimeMillis());
    }

    /**
     * The time the hash the provider hands out was made: the install time.
     */
    public long getDefaultTimestamp() {
        return getInstallTimestamp();
    }

    // ---------------------------------------------------------------- back-offs and tokens

    /**
     * Stops syncing for LOCK_DOWN_MILLIS.
     */
    public void setLockDownExpiry() {
        edit().putLong("LOCK_DOWN_EXPIRY", System.currentTimeMillis() + LOCK_DOWN_MILLIS).apply();
    }

    public boolean isLockedDown() {
        return System.currentTimeMillis() < prefs.getLong("LOCK_DOWN_EXPIRY", 0L);
    }

    /**
     * The back-off after HTTP 418: no start before this many seconds from now; 0 lifts it.
     */
    public void setTeapotExpiry(long delaySeconds) {
        long expiry = delaySeconds <= 0L ? 0L : System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(delaySeconds);
        edit().putLong("TEAPOT_EXPIRY", expiry).apply();
    }

    /**
     * The authentication token lasts this many seconds from now.
     */
    public void setTokenExpiry(long expiresInSeconds) {
        edit().putLong("TOKEN_EXPIRY", System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expiresInSeconds)).apply();
    }

    /**
     * True while the token got at the last authentication has not run out: callers authenticate
     * again only when this is false.
     */
    public boolean isTokenExpiring() {
        return System.currentTimeMillis() < prefs.getLong("TOKEN_EXPIRY", 0L);
    }

    public boolean hasValidToken() {
        FrameworkData data = getFrameworkData();
        return data != null && data.getAuthenticationToken() != null && isTokenExpiring();
    }

    public void registerFailedRequest() {
        edit().putInt("FAILED_REQUESTS", prefs.getInt("FAILED_REQUESTS", 0) + 1).apply();
    }

    // ---------------------------------------------------------------- TCF

    public void setTcfDefaults(ResponseTcf tcf) {
        edit().putString("TCF_DEFAULTS", gson.toJson(tcf)).apply();
    }

    public void setTcfProcessingTimestamp(long timestamp) {
        edit().putLong("TCF_PROCESSING_TIMESTAMP", timestamp).apply();
    }

    /**
     * Whether the TCF defaults the server gave allow processing: not before they are known; where
     * TCF is required (requires_tcf 3) and the app's consent platform says GDPR applies, only with
     * consent to purpose 1 in the IAB TCF keys of the app's default preferences.
     */
    public boolean hasTcfConsent(Context context) {
        ResponseTcf tcf = gson.fromJson(prefs.getString("TCF_DEFAULTS", null), ResponseTcf.class);
        if (tcf == null) {
            return false;
        }
        if (tcf.requiresTcf() != 3) {
            return true;
        }
        SharedPreferences cmp = PreferenceManager.getDefaultSharedPreferences(context);
        if (cmp.getInt("IABTCF_gdprApplies", 1) == 0) {
            return true;
        }
        String purposes = cmp.getString("IABTCF_PurposeConsents", "");
        return purposes.startsWith("1");
    }

    // ---------------------------------------------------------------- cloud messaging

    public void setCloudMessagingToken(String token) {
        edit().putString("CLOUD_MESSAGING_TOKEN", token).putBoolean("CLOUD_TOKEN_SENT", false).apply();
    }

    public void markCloudTokenSent() {
        edit().putBoolean("CLOUD_TOKEN_SENT", true).apply();
    }

    // ---------------------------------------------------------------- audiences and metadata

    public Map<String, String> getAdMetadata() {
        Map<String, String> map = gson.fromJson(prefs.getString("AD_METADATA", null), new TypeToken<HashMap<String, String>>() {
        }.getType());
        return map == null ? new HashMap<>() : map;
    }

    public void setAdMetadata(Map<String, String> adMetadata) {
        edit().putString("AD_METADATA", gson.toJson(adMetadata)).apply();
    }

    public List<String> getLinkedAudiences() {
        List<String> list = gson.fromJson(prefs.getString("LINKED_AUDIENCES", null), new TypeToken<ArrayList<String>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void setLinkedAudiences(List<String> audiences) {
        edit().putString("LINKED_AUDIENCES", gson.toJson(audiences)).apply();
    }

    /**
     * The linking hashes the app gave, each with the time it was given.
     */
    public Map<String, Long> getClientHashes() {
        Map<String, Long> map = gson.fromJson(prefs.getString("CLIENT_HASHES", null), new TypeToken<HashMap<String, Long>>() {
        }.getType());
        return map == null ? new HashMap<>() : map;
    }

    public void setClientHashes(Map<String, Long> hashes) {
        edit().putString("CLIENT_HASHES", gson.toJson(hashes)).apply();
    }

    /**
     * Adds the hashes, each stamped now; the last one is also kept as CLIENT_HASH.
     */
    public void storeHashes(List<String> hashes) {
        if (hashes == null || hashes.isEmpty()) {
            return;
        }
        Map<String, Long> stored = getClientHashes();
        long now = System.currentTimeMillis();
        for (String hash : hashes) {
            stored.put(hash, now);
        }
        edit().putString("CLIENT_HASHES", gson.toJson(stored))
                .putString("CLIENT_HASH", hashes.get(hashes.size() - 1))
                .putLong("HASH_TIMESTAMP", now)
                .apply();
    }

    public void resetClientHash() {
        edit().remove("CLIENT_HASHES").remove("CLIENT_HASH").apply();
    }

    public void setNorrilorHash(String hash) {
        edit().putString("NORRILOR_HASH", hash).apply();
    }

    public void setHashTimestamp(long timestamp) {
        edit().putLong("HASH_TIMESTAMP", timestamp).apply();
    }

    public JSONObject getUserMetadata() {
        try {
            return new JSONObject(prefs.getString("USER_METADATA", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void setUserMetadata(JSONObject metadata) {
        edit().putString("USER_METADATA", metadata.toString()).apply();
    }

    public void setUserPostcode(String postcode) {
        edit().putString("USER_POSTCODE", postcode).apply();
    }

    // ---------------------------------------------------------------- classification

    public void setIpNetworkType(int type) {
        edit().putInt("IP_NETWORK_TYPE", type).apply();
    }

    public void setIpUserAcornCode(int code) {
        edit().putInt("IP_USER_ACORN_CODE", code).apply();
    }

    public void setIpUserDistrict(String district) {
        edit().putString("IP_USER_DISTRICT", district).apply();
    }

    public void setHomeFallback(int fallback) {
        edit().putInt("HOME_FALLBACK", fallback).apply();
    }

    public void setClusterAcornCode(int code) {
        edit().putInt("CLUSTER_USER_ACORN_CODE", code).apply();
    }

    public void setClusterUserDistrict(String district) {
        edit().putString("CLUSTER_USER_DISTRICT", district).apply();
    }

    public void setHomeHauntAcornCode(int code) {
        edit().putInt("HOME_HAUNT_USER_ACORN_CODE", code).apply();
    }

    public void setHomeHauntUserDistrict(String district) {
        edit().putString("HOME_HAUNT_USER_DISTRICT", district).apply();
    }

    public void setLocationAcornCode(int code) {
        edit().putInt("LOCATION_USER_ACORN_CODE", code).apply();
    }

    public void setLocationUserDistrict(String district) {
        edit().putString("LOCATION_USER_DISTRICT", district).apply();
    }

    public void storeDeviceRecords(Context context, List<ContainerClassification> records) {
        synchronized (StorageCleaner.CLASSIFICATION_LOCK) {
            new ClassificationDatabase(context).insertClassifications(new ArrayList<>(records));
        }
    }

    /**
     * The home cluster, or null before one is known.
     */
    public Cluster loadCluster(Context context) {
        synchronized (StorageCleaner.CLUSTER_LOCK) {
            return new ClusterDatabase(context).loadHomeCluster();
        }
    }

    // ---------------------------------------------------------------- driving and life cycle

    public void setDrivingAlgo(boolean driving) {
        edit().putBoolean("driving_algo", driving).putBoolean("USER_DRIVING", driving).apply();
    }

    public void setDrivingConnection(boolean connected) {
        edit().putBoolean("driving_connection", connected).apply();
    }

    public void clearDrivingFirst() {
        edit().putBoolean("STATE_DRIVING_FIRST", false).apply();
    }

    /**
     * When the daily work last ran.
     */
    public long getLifeCycleTimestamp() {
        return prefs.getLong("LIFECYCLE_TIMESTAMP", 0L);
    }

    public void setLifeCycleTimestamp(long timestamp) {
        edit().putLong("LIFECYCLE_TIMESTAMP", timestamp).apply();
    }

    // ---------------------------------------------------------------- locations and geofences

    public void setLatestLocation(LatLng location) {
        edit().putString("LATEST_LOCATION", gson.toJson(location)).apply();
    }

    /**
     * A location POIs could not be fetched for yet.
     */
    public void setPendingPoiLocation(LatLng location) {
        edit().putString("PENDING_POI_LOCATION", gson.toJson(location)).apply();
    }

    /**
     * Where POIs were last fetched for.
     */
    public void setPoiLastUpdate(LatLng location) {
        edit().putString("POI_LAST_UPDATE_LAT", Double.toString(location.latitude))
                .putString("POI_LAST_UPDATE_LNG", Double.toString(location.longitude)).apply();
    }

    public void setGeofenceLastUpdate(LatLng location) {
        edit().putString("GEOFENCE_LAST_UPDATE_LAT", Double.toString(location.latitude))
                .putString("GEOFENCE_LAST_UPDATE_LNG", Double.toString(location.longitude)).apply();
    }

    /**
     * Where the geofences were last set up, or null before they were.
     */
    public LatLng getEnterLocation() {
        String latitude = prefs.getString("GEOFENCE_LAST_UPDATE_LAT", null);
        String longitude = prefs.getString("GEOFENCE_LAST_UPDATE_LNG", null);
        return latitude == null || longitude == null ? null : new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public void setGeofenceUpdateDistance(long distance) {
        edit().putLong("GEOFENCE_UPDATE_DISTANCE", distance).apply();
    }

    public void setLastContainerConnection(ContainerConnection connection) {
        edit().putString("LAST_CONTAINER_CONNECTION", gson.toJson(connection)).apply();
    }

    public void setDbMigrationStatus(Map<String, Integer> status) {
        edit().putString("DB_MIGRATION_STATUS", gson.toJson(status)).apply();
    }

    public Map<String, Integer> getDbMigrationStatus() {
        Map<String, Integer> map = gson.fromJson(prefs.getString("DB_MIGRATION_STATUS", null), new TypeToken<HashMap<String, Integer>>() {
        }.getType());
        return map == null ? new HashMap<>() : map;
    }

    public static ArrayList<ContainerLocation> loadLocations(Context context, long since, int limit) {
        return new LocationDatabase(context).loadLocationsSince(since, limit);
    }

    public static void storeGeofenceIds(Context context, String[] poiIds) {
        synchronized (StorageCleaner.POI_LOCK) {
            new PoiDatabase(context).markUsed(poiIds);
        }
    }

    // ---------------------------------------------------------------- clusters

    public static ArrayList<Cluster> loadClustersByType(Context context, Cluster.ClusterType type) {
        synchronized (StorageCleaner.CLUSTER_LOCK) {
            return new ClusterDatabase(context).loadClustersByType(type);
        }
    }

    public static ArrayList<Cluster> getClustersByType(Context context, Cluster.ClusterType type) {
        return loadClustersByType(context, type);
    }

    public static ArrayList<Cluster> getClusters(Context context) {
        synchronized (StorageCleaner.CLUSTER_LOCK) {
            return new ClusterDatabase(context).loadAllClusters();
        }
    }

    public static void storeClusterList(Context context, List<Cluster> clusters) {
        synchronized (StorageCleaner.CLUSTER_LOCK) {
            new ClusterDatabase(context).insertClusters(clusters);
        }
    }

    /**
     * Drops every stored cluster, before a new clustering is stored.
     */
    public static void purgeStoredClusters(Context context) {
        synchronized (StorageCleaner.CLUSTER_LOCK) {
            ClusterDatabase clusters = new ClusterDatabase(context);
            SQLiteDatabase database = clusters.getWritableDatabase(clusters.password);
            try {
                database.delete("cluster_cvc_table", null, null);
            } finally {
                database.close();
            }
        }
    }

    /**
     * Stores the tags of each cluster, by label.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void storeSnapshots(Context context, ArrayList<Pair<String, List<String>>> snapshots) {
        ArrayList labels = new ArrayList();
        for (Pair<String, List<String>> snapshot : snapshots) {
            labels.add(new Pair<>(snapshot.first, new ArrayList<>(snapshot.second)));
        }
        synchronized (StorageCleaner.CLUSTER_LOCK) {
            new ClusterDatabase(context).updateClusterTags(labels);
        }
    }

    // ---------------------------------------------------------------- profiles and POIs

    public List<ContainerProfile> loadQueuedItems(Context context) {
        synchronized (StorageCleaner.PROFILE_LOCK) {
            return new ProfileDatabase(context).getAllProfiles();
        }
    }

    /**
     * Drops every stored profile; ProfileSyncManager writes back the ones that stay.
     */
    public void purgeQueuedItems(Context context) {
        synchronized (StorageCleaner.PROFILE_LOCK) {
            ProfileDatabase profiles = new ProfileDatabase(context);
            SQLiteDatabase database = profiles.getWritableDatabase(profiles.password);
            try {
                database.delete("norrilor_profile_table", null, null);
            } finally {
                database.close();
            }
        }
    }

    /**
     * Whether the user belongs to the named profile as last evaluated.
     */
    public static ProfileTrilean loadProfileState(Context context, String profileName) {
        synchronized (StorageCleaner.PROFILE_LOCK) {
            return new ProfileDatabase(context).getBelongsByName(profileName);
        }
    }

    public static ProfileTrilean evaluateBelongsTo(Context context, String profileName) {
        return loadProfileState(context, profileName);
    }

    /**
     * Whether client POIs of the set are stored.
     */
    public boolean hasEntry(Context context, String setId) {
        synchronized (StorageCleaner.poiLock) {
            return new ClientPoiDatabase(context).hasPoisForSet(setId);
        }
    }

    // ---------------------------------------------------------------- actions

    public static void addContainerAction(Context context, ContainerAction action) {
        synchronized (StorageCleaner.ACTION_LOCK) {
            new ActionDatabase(context).insertAction(action);
        }
    }

    /**
     * Keeps an action that failed with its error, for the error report.
     */
    public void removeContainerAction(Context context, ContainerAction action) {
        synchronized (StorageCleaner.ACTION_LOCK) {
            new ActionDatabase(context).insertActionUnqueued(action);
        }
    }

    /**
     * Keeps a journey action once, for the geofences to watch.
     */
    public void saveActionRecord(Context context, ContainerAction action) {
        synchronized (StorageCleaner.ACTION_LOCK) {
            new ActionDatabase(context).saveActionIfAbsent(action);
        }
    }

    public static ArrayList<ContainerAction> loadActionsByType(Context context, CvcqlAction.Type type, long now) {
        synchronized (StorageCleaner.ACTION_LOCK) {
            return new ActionDatabase(context).getActionsOfType(type, now);
        }
    }

    /**
     * Profile actions reported to the service layer: sent, or back to unsent.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void updateDeviceRecords(Context context, ArrayList sent, boolean success) {
        synchronized (StorageCleaner.ACTION_LOCK) {
            new ActionDatabase(context).markProfileActionsSent(sent, success);
        }
    }

    /**
     * Action errors reported to the service layer: sent, or back to unsent.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void storeFlagged(Context context, ArrayList sent, boolean success) {
        synchronized (StorageCleaner.ACTION_LOCK) {
            new ActionDatabase(context).markErrorActionsSent(sent, success);
        }
    }

    /**
     * Profile actions not yet reported.
     */
    public ArrayList<ProfileActionsReceived> loadPendingRecords(Context context) {
        synchronized (StorageCleaner.ACTION_LOCK) {
            return new ActionDatabase(context).getProfileActionsToSend();
        }
    }

    /**
     * Actions that failed and whose errors are not yet reported.
     */
    public ArrayList<ContainerAction> loadAllRecords(Context context) {
        synchronized (StorageCleaner.ACTION_LOCK) {
            return new ActionDatabase(context).getErrorActionsToSend();
        }
    }

    // ---------------------------------------------------------------- errors and counts

    /**
     * Records a string under an index. The index is either a day of the year, and the string an
     * API error (APIError JSON) of that day, or (above 366) an error code, and the string the id
     * of the action that failed with it.
     */
    public static void storeStringByIndex(int index, Context context, String value) {
        if (index > LAST_DAY_OF_YEAR) {
            synchronized (StorageCleaner.ACTION_LOCK) {
                new ActionDatabase(context).markActionError(value, index);
            }
            return;
        }
        synchronized (StorageCleaner.lockO) {
            new ApiErrorStore(context).save(index, value);
        }
    }

    public static void storeStringByIndexQ(int index, Context context, String value) {
        storeStringByIndex(index, context, value);
    }

    public static void saveApiError(int day, Context context, String error) {
        storeStringByIndex(day, context, error);
    }

    public static void storeServiceHistory(int day, Context context, String error) {
        storeStringByIndex(day, context, error);
    }

    /**
     * Adds one to the day's counter of that name.
     */
    public static void recordCountByIndex(int day, Context context, String counter) {
        synchronized (StorageCleaner.ANALYTICS_COUNTS_LOCK) {
            new AnalyticsCountsDatabase(context).incrementCount(counter, day);
        }
    }

    public void saveCounterDay(int day, Context context, String counter) {
        recordCountByIndex(day, context, counter);
    }

    /**
     * Adds count to the day's counter of that name.
     */
    public static void storeAcornRecord(Context context, int day, int count, String counter) {
        synchronized (StorageCleaner.ANALYTICS_COUNTS_LOCK) {
            new AnalyticsCountsDatabase(context).addToCount(day, count, counter);
        }
    }

    // ---------------------------------------------------------------- events, sessions, analytics

    /**
     * Queues the states (driving, car mode) for the next sessions upload.
     */
    public static void storeEvents(Context context, List<ContainerState> states) {
        synchronized (StorageCleaner.STATE_LOCK) {
            new StateDatabase(context).insertStates(new ArrayList<>(states));
        }
    }

    public static void storeRecords(Context context, ArrayList<JourneyEvent> events) {
        synchronized (StorageCleaner.JOURNEY_LOCK) {
            new JourneyEventDatabase(context).insertEvents(events);
        }
    }

    public static void storePeripheral(Context context, ContainerPeripheral peripheral) {
        synchronized (StorageCleaner.PERIPHERAL_LOCK) {
            new PeripheralDatabase(context).insert(peripheral);
        }
    }

    public static List<ConnectivityEvent> loadConnectivityForTimePeriod(Context context, long start, long end) {
        synchronized (StorageCleaner.saveLock) {
            return new EventDatabase(context).loadConnectivityEvents(start, end);
        }
    }

    public static List<ContainerDeviceEvent> loadDeviceEventsForTimePeriod(Context context, long start, long end) {
        return new BatteryDatabase(context).loadBetween(start, end);
    }

    /**
     * Sessions left unpaired go back to the unsent pool for a later pairing.
     */
    @SuppressWarnings("rawtypes")
    public static void storeWooRecords(Context context, ArrayList sessions) {
        synchronized (StorageCleaner.SESSION_LOCK) {
            new SessionDatabase(context).releaseSessions(sessions);
        }
    }

    /**
     * States reported to the service layer: sent, or back to unsent.
     */
    @SuppressWarnings("rawtypes")
    public static void storeAudienceFlagged(Context context, ArrayList states, boolean success) {
        synchronized (StorageCleaner.STATE_LOCK) {
            new StateDatabase(context).markStatesSent(states, success);
        }
    }

    public static ArrayList<ConsumptionStats> loadRangeP(Context context, long start, long end) {
        synchronized (StorageCleaner.CONSUMPTION_LOCK) {
            return new ConsumptionDatabaseHelper(context).getStatsBetween(start, end);
        }
    }

    public static void storeAnalytics(Context context, ContainerAnalytics analytics) {
        synchronized (StorageCleaner.ANALYTICS_LOCK) {
            new AnalyticsDatabaseHelper(context).insert(analytics);
        }
    }

    /**
     * The number of journeys that started before the given time.
     */
    public long loadUntilEndOfDay(Context context, long end) {
        synchronized (StorageCleaner.JOURNEY_LOCK) {
            JourneyDatabase journeys = new JourneyDatabase(context);
            SQLiteDatabase database = journeys.getReadableDatabase(journeys.databaseKey);
            try {
                return net.sqlcipher.DatabaseUtils.longForQuery(database,
                        "select count(*) from journey_cvc_table where start_timestamp <= ?", new String[]{Long.toString(end)});
            } finally {
                database.close();
            }
        }
    }

    // ---------------------------------------------------------------- purges

    /**
     * After the analytics API refused the stored analytics (422): drops them.
     */
    public static void purgeExpiredEntries(Context context) {
        synchronized (StorageCleaner.ANALYTICS_LOCK) {
            new AnalyticsDatabaseHelper(context).deleteAll();
        }
    }

    /**
     * After the consumption API refused the stored consumptions (422): drops them.
     */
    public static void purgeCachedEntries(Context context) {
        synchronized (StorageCleaner.CONSUMPTION_LOCK) {
            new ConsumptionDatabaseHelper(context).deleteBefore(Long.MAX_VALUE);
        }
    }

    /**
     * Forgets the recorded API errors once they were acted on.
     */
    public static void clearR(Context context) {
        synchronized (StorageCleaner.lockO) {
            new ApiErrorStore(context).clear();
        }
    }

    /**
     * Drops POIs last used before the given time.
     */
    public static void clearAfter(Context context, long start) {
        synchronized (StorageCleaner.POI_LOCK) {
            new PoiDatabase(context).deleteOlderThan(start);
        }
        synchronized (StorageCleaner.poiLock) {
            new ClientPoiDatabase(context).deleteLastUsedBefore(start);
        }
    }

    /**
     * Drops every stored record older than the given time.
     */
    public static void clearAllBefore(Context context, long before) {
        synchronized (StorageCleaner.saveLock) {
            new EventDatabase(context).deleteEventsBefore(before);
        }
        synchronized (StorageCleaner.JOURNEY_LOCK) {
            new JourneyDatabase(context).deleteJourneysBefore(before);
            new JourneyEventDatabase(context).deleteEventsBefore(before);
        }
        synchronized (StorageCleaner.CONSUMPTION_LOCK) {
            new ConsumptionDatabaseHelper(context).deleteBefore(before);
        }
        synchronized (StorageCleaner.ANALYTICS_LOCK) {
            new AnalyticsDatabaseHelper(context).deleteOlderThan(before);
        }
        synchronized (StorageCleaner.VISITED_CLUSTER_LOCK) {
            new VisitedClusterDbHelper(context).deleteClustersBefore(before);
        }
    }
}
