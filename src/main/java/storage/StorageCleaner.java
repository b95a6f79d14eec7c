/*
 * Holds the shared objects of the storage layer and two entry points. These are the single
 * migration hook handed to encrypted databases and the monitor objects callers synchronize on for
 * each database. saveEvents sends event writes through saveLock one batch at a time.
 * deleteAllDatabases wipes the listed database files and both preference files, then ends the
 * process.
 */
package storage;

import android.content.Context;

import com.norrilor.serendipity.internal.storage.model.Event;

import java.util.ArrayList;

public abstract class StorageCleaner {

    /**
     * One instance is shared by every EventDatabase through hookFor, so its context field holds
     * whichever context was set last.
     */
    public static final CipherMigrationHook cipherHook = new CipherMigrationHook();
    // One lock a database: the names its callers use for the same database share one object.
    public static final Object ACTION_LOCK = new Object(), actionLock = ACTION_LOCK, lock = ACTION_LOCK;
    public static final Object ANALYTICS_LOCK = new Object(), analyticsLock = ANALYTICS_LOCK;
    public static final Object ANALYTICS_COUNTS_LOCK = new Object();
    public static final Object CLASSIFICATION_LOCK = new Object();
    public static final Object CLUSTER_LOCK = new Object();
    public static final Object CONSUMPTION_LOCK = new Object(), consumptionLock = CONSUMPTION_LOCK, LOCK = CONSUMPTION_LOCK;
    public static final Object POI_LOCK = new Object(), dbLock = POI_LOCK;
    /**
     * poiLock is a different object from POI_LOCK, so code holding one does not exclude code
     * holding the other.
     */
    public static final Object poiLock = new Object();
    public static final Object PROFILE_LOCK = new Object(), profileLock = PROFILE_LOCK;
    public static final Object SESSION_LOCK = new Object(), sessionLock = SESSION_LOCK;
    public static final Object STATE_LOCK = new Object();
    public static final Object PERIPHERAL_LOCK = new Object();
    public static final Object JOURNEY_LOCK = new Object(), journeyLock = JOURNEY_LOCK;
    /**
     * journeyDataLock is separate from JOURNEY_LOCK and journeyLock, so holding it does not
     * exclude holders of those two.
     */
    public static final Object journeyDataLock = new Object();
    public static final Object VISITED_CLUSTER_LOCK = new Object();
    public static final Object NOISE_POINT_LOCK = new Object();
    /**
     * saveEvents takes this lock so that two concurrent saves insert their batches one after the
     * other.
     */
    public static final Object saveLock = new Object();

    /**
     * Builds a new EventDatabase on each call; insertEvents opens and closes the file itself, and
     * the row count it returns is dropped.
     */
    public static void saveEvents(final Context context, final ArrayList<? extends Event> events) {
        synchronized (saveLock) {
            EventDatabase eventDatabase = new EventDatabase(context);
            eventDatabase.insertEvents(events);
        }
    }

    /**
     * Deletes each database listed here by file name, plus both preference files; any database not
     * named here survives. System.exit(0) then ends the process, so the call never returns to its
     * caller.
     */
    public static void deleteAllDatabases(final Context context) {
        context.deleteDatabase("poi_history.db");
        context.deleteDatabase("device_event.db");
        context.deleteDatabase("pois.db");
        context.deleteDatabase("location_debug.db");
        context.deleteDatabase("analytics_serialised.db");
        context.deleteDatabase("analytics_counts.db");
        context.deleteDatabase("consumption_cvc.db");
        context.deleteDatabase("api_error.db");
        context.deleteDatabase("event_generic.db");
        context.deleteDatabase("geofence_history.db");
        context.deleteDatabase("geofence_temp.db");
        context.deleteDatabase("journey_cvc.db");
        context.deleteDatabase("journey_event.db");
        context.deleteDatabase("journey_input.db");
        context.deleteDatabase("location_cvc.db");
        context.deleteDatabase("norrilor_action.db");
        context.deleteDatabase("norrilor_profile.db");
        context.deleteDatabase("cluster_cvc.db");
        context.deleteDatabase("cv_classification.db");
        context.deleteDatabase("client_pois.db");
        context.deleteDatabase("haunt_cvc.db");
        context.deleteDatabase("visited_cluster_cvc.db");
        context.deleteDatabase("norrilor_session.db");
        context.deleteDatabase("norrilor_state.db");
        context.deleteSharedPreferences("norrilor_shared_preferences");
        context.deleteSharedPreferences("norrilor_quick_shared_preferences");
        // Exiting also clears static state such as the cached shared passphrase and the context
        // held by the shared hook.
        System.exit(0);
    }

    public static final Object lockB = new Object();
    public static final Object lockC = null;
    public static final Object lockD = null;
    public static final Object lockE = null;
    public static final Object lockF = new Object();
    public static final Object lockG = new Object();
    public static final Object lockH = new Object();
    public static final Object lockJ = new Object();
    public static final Object lockK = new Object();
    public static final Object lockL = new Object();
    public static final Object lockM = new Object();
    public static final Object lockN = null;
    public static final Object lockO = new Object();
    public static final Object lockP = new Object();
    public static final Object lockQ = new Object();
    public static final Object lockR = new Object();
    public static final Object lockS = new Object();
    public static final Object lockT = new Object();
    public static final Object lockU = new Object();
    public static final Object lockV = null;
    public static final Object lockW = new Object();
    public static final Object lockX = null;
    public static final Object lockY = new Object();
    public static final Object lockZ = new Object();
}
