/*
 * Builds the map of geofence points, keyed by request id, that GeofenceManager.refreshGeofences
 * registers. Stored poi geohashes are decoded to cell centres, filtered by distance from the given
 * location, sorted and capped at DATA_LIMIT. Their ids are saved, and the farthest kept distance
 * sets the geofence update distance. Journey actions, one per set id, are then placed at the
 * centroids of tagged vanilla clusters.
 */
package geofence;

import android.content.Context;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.google.gson.Gson;

import app.store.FrameworkStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import storage.PoiDatabase;
import storage.StorageCleaner;

import geo.GeoPoint;

import app.util.Config;
import app.util.ListUtils;
import app.util.MapUtils;
import app.util.TileCalculator;

/**
 * Collects the geofence points around a location: the closest stored poi geohashes and the
 * centroids of journey actions.
 */
public final class NearbyLocator {
    // earth radius in kilometers
    private static final double EARTH_RADIUS_KM = 6371.0;

    // maximum number of poi points kept
    private static final int DATA_LIMIT = 40;

    /**
     * Worked example: two points one degree of latitude apart on the same meridian give dLat ≈
     * 0.017453 rad, va2 ≈ 0.017453 and about 111,195 m.
     */
    public static double haversineDistance(LatLng coordinate1, LatLng coordinate2) {
        // haversine great circle distance approximation, returns meters
        double dLat = Math.toRadians(coordinate2.latitude - coordinate1.latitude);
        double dLng = Math.toRadians(coordinate2.longitude - coordinate1.longitude);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        // va1 is the haversine of the central angle; the longitude term is scaled by the cosines
        // of both latitudes.
        double va1 = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(coordinate1.latitude)) * Math.cos(Math.toRadians(coordinate2.latitude));
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1 - va1));
        double distance = EARTH_RADIUS_KM * va2 * 1000;
        // no height difference is taken into account
        distance = Math.pow(distance, 2) + Math.pow(0.0, 2);

        return Math.sqrt(distance);
    }

    public static HashMap loadNearbyLocations(final Context context, final LatLng latLng, final FrameworkStore store) {
        final HashMap output = new HashMap<String, LatLng>();

        // -------------------------------------------------
        // loads poi data locations from Poi database
        // -------------------------------------------------

        HashMap<String, String> map;
        // The geohashes are read while holding StorageCleaner.dbLock, so the read never overlaps
        // other blocks synchronized on that lock.
        synchronized (StorageCleaner.dbLock) {
            PoiDatabase database = new PoiDatabase(context);
            map = database.getGeohashes();
        }

        if (MapUtils.isNotEmpty(map)) {

            final ArrayList<GeoPoint> coordinates = new ArrayList<>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String geoTile = entry.getValue();

                // The bounds start as the whole globe and are halved once per bit; an empty
                // geohash leaves them whole and yields the point (0, 0).
                double[] latitude = {-90, 90};
                double[] longitude = {-180, 180};
                boolean iso = true;

                // decode the geohash, bits alternate between longitude and latitude
                for (int ptr = 0; ptr < geoTile.length(); ptr++) {
                    // The character's position in the geohash alphabet is its 5-bit value, whose
                    // bits are tested one mask at a time.
                    int cd = "0123456789bcdefghjkmnpqrstuvwxyz".indexOf(geoTile.charAt(ptr));
                    for (int offset = 0; offset < 5; offset++) {
                        int mask = TileCalculator.BIT_MASKS[offset];
                        // The first bit refines longitude and the flag flips after every bit, so
                        // the axes alternate even across characters; a set first bit moves
                        // longitude[0] to 0, keeping 0 to 180.
                        if (iso) // longitude
                        {
                            if ((cd & mask) != 0) {
                                longitude[0] = (longitude[0] + longitude[1]) / 2D;
                            } else {
                                longitude[1] = (longitude[0] + longitude[1]) / 2D;
                            }
                        } else // latitude
                        {
                            if ((cd & mask) != 0) {
                                latitude[0] = (latitude[0] + latitude[1]) / 2D;
                            } else {
                                latitude[1] = (latitude[0] + latitude[1]) / 2D;
                            }
                        }
                        iso = !iso;
                    }
                }

                double lat = (latitude[0] + latitude[1]) / 2D;
                double lon = (longitude[0] + longitude[1]) / 2D;

                LatLng point = new LatLng(lat, lon);

                double ds = haversineDistance(point, latLng);
                // haversineDistance returns meters, so Config.LARGE_RADIUS is compared as meters;
                // farther points are dropped.
                if (ds < Config.LARGE_RADIUS) {
                    String poi = entry.getKey();
                    GeoPoint geoPoint = new GeoPoint(point, poi, geoTile, ds);
                    coordinates.add(geoPoint);
                }
            }

            if (!coordinates.isEmpty()) {
                // Points are ordered by GeoPoint's natural ordering, and only the first limit
                // entries of that order go into output.
                Collections.sort(coordinates);
                // get up to DATA_LIMIT closest coordinates
                int limit = Math.min(DATA_LIMIT, coordinates.size());
                for (int ptr = 0; ptr < limit; ptr++) {
                    GeoPoint geoPoint = coordinates.get(ptr);
                    output.put(geoPoint.poiId, geoPoint.latLng);
                }
                // distance of the farthest kept point becomes the update distance
                long update = Math.max(Config.SMALL_RADIUS, Math.round(coordinates.get(limit - 1).distance));
                // The update distance is the rounded distance of the last kept point, but never
                // below Config.SMALL_RADIUS; a last point at 1234.6 m gives 1235 when that exceeds
                // SMALL_RADIUS.
                store.setGeofenceUpdateDistance(update);
            }
        }

        if (MapUtils.isNotEmpty(output)) {
            // Only poi ids are saved here, because the action entries are added to output
            // afterwards.
            FrameworkStore.storeGeofenceIds(context, (String[]) output.keySet().toArray(new String[0]));
        }

        // -------------------------------------------------
        // load container action geofencing points
        // -------------------------------------------------

        // -- load onward journey actions
        List<ContainerAction> actions = FrameworkStore.loadActionsByType(context, CvcqlAction.Type.JOURNEY, System.currentTimeMillis());

        if (ListUtils.isNotEmpty(actions)) {

            Gson gson = new Gson();
            HashMap<String, String> actionIds = new HashMap<>();

            // Actions are visited in list order, so the first action seen for a journey set id
            // becomes its main action.
            for (ContainerAction action : actions) {
                CvcqlProfileAction profileAction = gson.fromJson(action.getSerialised(), CvcqlProfileAction.class);
                String journeyActionSetId = profileAction.getCvcqlNotification().getJourneyAction().getSetId();
                boolean exists = actionIds.containsKey(journeyActionSetId);
                String actionId = profileAction.getActionId();
                if (!exists) {
                    // -- unique journey id
                    actionIds.put(journeyActionSetId, actionId);
                } else {
                    // -- store secondary action trackers.
                    FrameworkStore.storeStringByIndexQ(650, context, actionId);
                }
            }

            final ArrayList<Cluster> clusters;
            // -- load Vanilla clusters for centroid.
            clusters = FrameworkStore.loadClustersByType(context, Cluster.ClusterType.VANILLA);

            // Each main action takes the centroid of the first cluster, in list order, whose tags
            // contain its set id and whose centroid is not null; with no match it gets no point.
            for (Map.Entry<String, String> entry : actionIds.entrySet()) {
                String key = entry.getKey();
                for (Cluster cluster : clusters) {
                    List<String> tags = cluster.getTags();
                    if (ListUtils.isNotEmpty(tags) && tags.contains(key)) {
                        LatLng centroid = cluster.getCentroid();
                        if (null != centroid) {
                            // -- label --> key, value -> lat long
                            output.put("ACTION:" + entry.getValue(), centroid);
                            // Stopping at the first usable cluster keeps one point per action; the
                            // ACTION: prefix keeps these ids apart from poi ids.
                            break;
                        }
                    } // if
                } // for
            } // main journey loop
        }

        // An empty result makes refreshGeofences skip registration and fall back to
        // Config.SMALL_RADIUS.
        return output;
    }
}
