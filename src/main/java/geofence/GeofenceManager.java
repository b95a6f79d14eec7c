package geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.receiver.GeofenceReceiver;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import app.store.FrameworkStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.Config;
import app.util.ListUtils;
import app.util.MapUtils;
import app.util.Permissions;

/**
 * Registers geofences around the nearby locations.
 */
public final class GeofenceManager {
    /**
     * estimated number of registered geofences.
     */
    public static final AtomicInteger geofenceCount = new AtomicInteger(-1);

    /**
     * lock for thread safety on geofences.
     */
    public static final Object lock = new Object();

    /**
     * list of geofences stored in memory temporarily.
     */
    public static final ArrayList<Geofence> geofences = new ArrayList<>();

    /**
     * booleans to update geofences by managed callbacks.
     */
    public static final AtomicBoolean updating = new AtomicBoolean();

    /**
     * shared pending intent reused to unregister and register.
     */
    public static PendingIntent geofencePendingIntent;

    /**
     * The count is raised by the full map size even though null locations are skipped below. Above
     * 85 the old geofences are removed first.
     */
    public static void registerGeofences(final Context context, final HashMap<String, ? extends LatLng> locations) {

        // keeps track of geofence counts
        int count = geofenceCount.getAndAdd(locations.size());

        // removes older geofences
        if (count > 85 && Permissions.hasLocationPermission(context)) {
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
            // reuses the pendingintent object
            // task to remove geofences
            geofencingClient.removeGeofences(getPendingIntent(context))
                    .addOnSuccessListener(Executors.newSingleThreadExecutor(), new GeofenceRemoveSuccessListener())
                    .addOnFailureListener(Executors.newSingleThreadExecutor(), new GeofenceRemoveFailureListener());
        }

        // builds and re calculates current geofences
        // this builds only persistent geofences that will remain there forever, until it is removed later.

        // 150m radius.
        float radius = 150F;
        synchronized (lock) {
            for (Map.Entry<String, ? extends LatLng> entry : locations.entrySet()) {
                if (null == entry.getValue()) {
                    continue;
                }

                // Geofences accumulate in the shared list; callers clear it before a new set.
                geofences.add(new Geofence.Builder()
                        // identify each geofence via pid
                        .setRequestId(entry.getKey())
                        .setCircularRegion(entry.getValue().latitude, entry.getValue().longitude, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        // used for entry into and exit from the area
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
            }
        }
    }

    public static GeofencingRequest buildGeofencingRequest() {
        // geofence request
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // initially trigger when the user dwells in a region
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        // Locked so the list is not changed while copied into the builder.
        synchronized (lock) {
            builder.addGeofences(geofences);
        }
        GeofencingRequest request = null;
        try {
            // build throws when no geofences were added; that case is returned as null.
            request = builder.build();
        } catch (Exception e) {
            // invalid request, null is returned
        }
        return request;
    }

    public static void refreshGeofences(final Context context, final LatLng latLng, final FrameworkStore FrameworkStore) {
        // allow only one refresh at a time.
        if (updating.get()) {
            return;
        }

        updating.set(true);

        // stops if location permission is not set.
        if (!Permissions.hasLocationPermission(context)) {
            updating.set(false);
            return;
        }

        // refresh geofences
        final HashMap locations = NearbyLocator.loadNearbyLocations(context, latLng, FrameworkStore);

        // nothing found: remember the location and fall back to the small radius
        if (!MapUtils.isNotEmpty(locations)) {
            // With no locations the current point becomes the reference and the next refresh waits
            // only SMALL_RADIUS.
            FrameworkStore.setGeofenceLastUpdate(latLng);
            FrameworkStore.setGeofenceUpdateDistance((long) Config.SMALL_RADIUS);
            updating.set(false);
            return;
        }

        // resets geofence list.
        if (ListUtils.isNotEmpty(geofences)) {
            synchronized (lock) {
                geofences.clear();
            }
        }

        // registers Geofences
        registerGeofences(context, locations);

        // Every location may have been null, leaving nothing to register.
        if (!ListUtils.isNotEmpty(geofences)) {
            updating.set(false);
            return;
        }

        // task to remove geofences
        if (Permissions.hasLocationPermission(context)) {
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
            // Old geofences on the shared pending intent are removed before the new set is added
            // with the same intent.
            geofencingClient.removeGeofences(getPendingIntent(context))
                    .addOnSuccessListener(Executors.newSingleThreadExecutor(), new GeofenceRemoveSuccessListener())
                    .addOnFailureListener(Executors.newSingleThreadExecutor(), new GeofenceRemoveFailureListener());
        }

        // registers geofence to the framework.
        final GeofencingRequest request = buildGeofencingRequest();

        // invalid request.
        if (null == request) {
            updating.set(false);
            return;
        }

        // register with the given geofencing request.
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        // The updating flag stays set until one of these listeners runs.
        geofencingClient.addGeofences(request, getPendingIntent(context))
                .addOnSuccessListener(Executors.newSingleThreadExecutor(), new GeofenceAddSuccessListener(FrameworkStore, latLng))
                .addOnFailureListener(Executors.newSingleThreadExecutor(), new GeofenceAddFailureListener());
    }

    /**
     * Shared pending intent for catching geofence events
     *
     * @param context currently in use.
     * @return shared 'geofencePendingIntent'
     */
    private static PendingIntent getPendingIntent(Context context) {

        // creates the pending intent on first use.
        if (null == geofencePendingIntent) {
            Intent intent = new Intent(context, GeofenceReceiver.class);
            // Prevents implicit broadcast proximity location warning.
            intent.setPackage(context.getPackageName());
            intent.setAction("com.norrilor.action.process.geofence");
            // Android 12 and later require an explicit mutability flag
            int flags;
            // Android 12 and later reject a pending intent without a mutability flag; mutable lets
            // the geofencing service fill in event extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // Request code 83 with the fixed action identifies this intent, so removal and
            // addition address the same registration.
            geofencePendingIntent = PendingIntent.getBroadcast(context, 83, intent, flags);
        }

        return geofencePendingIntent;
    }
}
