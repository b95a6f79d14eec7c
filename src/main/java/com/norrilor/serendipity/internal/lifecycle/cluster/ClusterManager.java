/*
 * Groups recent device locations into density clusters, stores them, and matches locations and
 * POIs against stored clusters. runClustering loads a capped window of locations and clusters them
 * once. It clusters the first pass's leftover noise a second time and labels the results "v_n",
 * "p_n" and "noise". It then marks the noise in the location database, replaces the stored
 * clusters and calls updateClusterCounts, which counts visits and then runs tagPois. tagPois and
 * tagClusters reload VANILLA clusters, get their tile ids from collectQuadTrees, add POI set ids
 * to cluster tags by distance to core points, and store label-to-tags snapshots. hasPassedBy and
 * findVisitedCluster answer distance questions against POIs and clusters, and database calls are
 * wrapped in StorageCleaner locks.
 */
package com.norrilor.serendipity.internal.lifecycle.cluster;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.DensityClusterer;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;

import geo2.GeoConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import storage.ClientPoiDatabase;
import storage.ClusterDatabase;
import storage.StorageCleaner;
import storage.LocationDatabase;

import app.store.FrameworkStore;

import app.util.Config;
import app.util.ListUtils;
import app.util.StringUtils;

/**
 * Holds no mutable state of its own: every call reads limits from store.prefs and reads or writes
 * storage through FrameworkStore and the database classes.
 */
public final class ClusterManager {
    // DECLARE
    public final Context context;
    /**
     * Source of the tunable limits (location counts, eps, pass-by radius); it is also handed to
     * each DensityClusterer.
     */
    public final FrameworkStore store;
    
    // DEFINE
    public ClusterManager (Context context, FrameworkStore store) {
        this.context = context;
        this.store = store;
    }

    // RUNNING THE CLUSTERING ALGORITHM ON LOCATION DATA
    public boolean runClustering (long currentTimeMillis) {
        boolean hasClusteringRun = false;

        // discover clusters
        long currentTimeMillis2 = currentTimeMillis - store.prefs.getLong("MAX_CLUSTER_LOCATIONS_DAYS_LABEL", Config.MAX_AGE_MILLIS);
        // Upper bound on how many locations are loaded for one run, 1500 unless overridden in
        // prefs.
        int locationsCount = store.prefs.getInt("MAX_CLUSTER_LOCATION_COUNT_LABEL", 1500);

        ArrayList<ContainerLocation> locationList = FrameworkStore.loadLocations(context, currentTimeMillis2, locationsCount);
        
        if (ListUtils.isNotEmpty(locationList)) {
            
            int locationListSize = locationList.size();

            Set<Point> points = new HashSet<>();

            for (ContainerLocation containerLocation : locationList) {
                double[] locationCoordinates = new double[]{containerLocation.getY_latitude(), containerLocation.getX_longitude()};
                // Each point carries latitude/longitude, time, the location's
                // getY_latitude/getX_longitude values, its id and the starting label "noise". Any
                // point that no cluster claims therefore already reads as noise.
                points.add(new Point(new double[]{containerLocation.getLatitude(), containerLocation.getLongitude()}, containerLocation.getTime(), locationCoordinates, containerLocation.getLocationId(), "noise"));
            }

            // Only a hint to the JVM to collect garbage before the heavy clustering step; the
            // runtime may ignore it.
            System.gc();

            long start3 = System.nanoTime();

            // First pass with flag false; the leftover-noise pass below builds its own clusterer
            // with true.
            DensityClusterer clusterer = new DensityClusterer(store, false);
 
            // first holds the clusters found, second holds the points that joined no cluster; the
            // second set feeds the next pass.
            Pair<List<Cluster>, Set<Point>> clusterSetPair = clusterer.cluster(points);

            long finish3 = System.nanoTime();

            List<Cluster> clusters = clusterSetPair.first;
            Set<Point> clusterNoise = clusterSetPair.second;

            long timeConsumed3 = finish3 - start3;

            if (ListUtils.isNotEmpty(clusters)) {
                // Sorting by Cluster's own ordering fixes which cluster gets which index, e.g.
                // three sorted clusters become v_0, v_1 and v_2.
                Collections.sort(clusters);
                for (int iterator = 0; iterator < clusters.size(); ) {
                    Cluster cluster = clusters.get(iterator);
                    String clusterLabel = "v_" + iterator;

                    cluster.setLabel(clusterLabel);
                    cluster.setType(Cluster.ClusterType.VANILLA);

                    cluster.getPointsCount();
                    List<Point> points2 = cluster.getPoints();

                    for (Point point2 : points2) {
                        // Members take their cluster's label, which updateClusterCounts later
                        // reads back to split the point sequence into visits.
                        point2.setClusterLabel(clusterLabel);
                    }
                    ++iterator;
                }
            }

            // perform sub-clustering on the noise points left over by the first pass
            if (clusterNoise != null && !clusterNoise.isEmpty()) {
                long start2 = System.nanoTime();

                for (Point point : clusterNoise) {
                    // The first pass left these points with a noise status; resetting them lets
                    // the second clusterer examine them afresh.
                    point.setStatus(Point.PointStatus.UNKNOWN);
                }

                DensityClusterer clusterer2 = new DensityClusterer(store, true);
                Pair<List<Cluster>, Set<Point>> clusterSetPair2 = clusterer2.cluster(clusterNoise);

                long finish2 = System.nanoTime();

                long timeConsumed2 = finish2 - start2;

                List<Cluster> clusters2 = clusterSetPair2.first;
                Set<Point> clusterNoise2 = clusterSetPair2.second;

                if (ListUtils.isNotEmpty(clusters2)) {
                    Collections.sort(clusters2);
                    for (int iterator = 0; iterator < clusters2.size(); iterator++) {
                        Cluster cluster = clusters2.get(iterator);
                        // Proto clusters are numbered from zero on their own, so "p_0" and "v_0"
                        // can both exist; the prefixes keep labels distinct.
                        String clusterLabel = "p_" + iterator;
                        cluster.setLabel(clusterLabel);
                        cluster.setType(Cluster.ClusterType.PROTO);
                        cluster.getPointsCount();
                        List<Point> points2 = cluster.getPoints();
                        for (Point anotherLocation : points2) {
                            anotherLocation.setClusterLabel(clusterLabel);
                        }
                    }
                    // Proto clusters are appended after the vanilla ones, and the noise cluster,
                    // if any, goes last.
                    clusters.addAll(clusters2);
                }

                // wrap the remaining noise points into a noise cluster
                if (!clusterNoise2.isEmpty()) {
                    // Whatever the second pass could not place is kept as one NOISE cluster
                    // labelled "noise", so it is stored with the rest.
                    Cluster noiseCluster = new Cluster("noise", clusterNoise2, Cluster.ClusterType.NOISE);
                    for (Point noisePoint : noiseCluster.getPoints()) {
                        noisePoint.setClusterLabel("noise");
                    }
                    clusters.add(noiseCluster);
                }

                // persist the remaining noise points
                ArrayList<Point> noisePoints = new ArrayList<>(clusterNoise2);
                // markNoise runs while holding NOISE_POINT_LOCK, so it cannot interleave with
                // other code that takes the same lock.
                synchronized (StorageCleaner.NOISE_POINT_LOCK) {
                    new LocationDatabase(context).markNoise(noisePoints);
                }

                // Purging first makes the store hold exactly this run's clusters; without it,
                // labels such as v_0 from an earlier run would sit beside the new ones.
                FrameworkStore.purgeStoredClusters(context);

                FrameworkStore.storeClusterList(context, clusters);

                // Must follow storeClusterList, because updateClusterCounts and tagPois read the
                // clusters back from storage.
                hasClusteringRun = updateClusterCounts();
            } else {
                // With no leftover noise the clusters are replaced, but visit counts and tags are
                // not refreshed and the method returns false.
                FrameworkStore.purgeStoredClusters(context);

                FrameworkStore.storeClusterList(context, clusters);
            }
        } else {
            // no valid location data to use, no need to run clustering; only the location permissions are queried
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    : ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        
        return hasClusteringRun;
    }

    // CHECKING IF ENOUGH RECENT LOCATIONS PASSED BY THE POIS OF THE GIVEN TILES
    public boolean hasPassedBy (int days, int minPassCount, int radius, List<String> tileIds) {
        TextUtils.join(",", tileIds);
        System.nanoTime();

        // Window start in milliseconds, e.g. days 7 subtracts 604800000 ms from now.
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        // At most this many locations are scanned, 500 by default, which bounds the location × POI
        // loop.
        int locationsCount = store.prefs.getInt("MAX_PASS_BY_LOCATION_COUNT_LABEL", 500);

        ArrayList<ContainerLocation> locationList = FrameworkStore.loadLocations(context, since, locationsCount);

        // No locations means no pass-by, and the POI database is then not queried at all.
        if (!ListUtils.isNotEmpty(locationList)) {
            return false;
        }

        ArrayList<ContainerClientPoi> allPois;
        // The POI read is done under poiLock, the same lock tagPois and tagClusters take.
        synchronized (StorageCleaner.poiLock) {
            allPois = new ClientPoiDatabase(context).getPoisByTileIds(tileIds);
        }

        if (!ListUtils.isNotEmpty(allPois)) {
            return false;
        }

        // fall back to the stored radius when none is given
        if (radius < 1) {
            // A radius of 0 or less is replaced by the stored value, 75 metres by default.
            radius = store.prefs.getInt("PASS_BY_RADIUS_LABEL", 75);
        }

        int passCount = 0;

        for (ContainerLocation location : locationList) {
            for (ContainerClientPoi poi : allPois) {
                // haversine distance in metres between the location and the POI
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                double poiLatitude = poi.getLatitude();
                double poiLongitude = poi.getLongitude();
                double deltaLatitude = Math.toRadians(poiLatitude - latitude);
                double deltaLongitude = Math.toRadians(poiLongitude - longitude);
                double halfDeltaLatitude = deltaLatitude / 2.0;
                double sinHalfLatitude = Math.sin(halfDeltaLatitude);
                // sin²(Δlat/2), the latitude part of the haversine sum.
                double latitudeTerm = Math.sin(halfDeltaLatitude) * sinHalfLatitude;
                double cosLatitude = Math.cos(Math.toRadians(latitude));
                double cosProduct = Math.cos(Math.toRadians(poiLatitude)) * cosLatitude;
                double halfDeltaLongitude = deltaLongitude / 2.0;
                double longitudePartial = Math.sin(halfDeltaLongitude) * cosProduct;
                // a = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2).
                double haversine = Math.sin(halfDeltaLongitude) * longitudePartial + latitudeTerm;

                // Distance = 2·atan2(√a, √(1−a)) × 6371 km × 1000, in metres; squaring then
                // square-rooting leaves the non-negative value unchanged. Because of &&, passCount
                // only rises for a pair inside the radius, e.g. 50 m apart with radius 75 counts.
                if (Math.sqrt(Math.pow(Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0 - haversine)) * 2.0 * 6371.0 * 1000.0, 2.0)) < radius && ++passCount >= minPassCount) {
                    return true;
                }
            }
        }

        return false;
    }

    // DETERMINING IF A LOCATION FALLS WITHIN A CLUSTER
    public Pair<Boolean, VisitedCluster> findVisitedCluster (ArrayList<Cluster> clusters, LatLng location, long startTime, long endTime, long visiDuration, long trantime) {
        
        boolean isFromCluster = false;
        VisitedCluster visitedCluster = null;

        if (ListUtils.isNotEmpty(clusters)) {

            // create and tag the cluster a user is visiting
            int eps = store.prefs.getInt("CLUSTER_EPS_LABEL", 30);

            for (Cluster cluster : clusters) {
                for (Point point : cluster.getPoints()) {
                    // only core points are matched
                    if (point.getStatus().equals(Point.PointStatus.CORE_POINT)) {
                        // The location is projected the same way POIs are projected in the tagging
                        // methods and compared with getPointsAxis(), so both sides must be in the
                        // units eps is given in.
                        double y_latitudeDegree = Math.sin(Math.toRadians(location.getLatitude())) * GeoConstants.inverseParallelRadius;
                        double x_longitudeDegree = Math.toRadians(location.getLongitude()) * GeoConstants.parallelRadius;
                        if (Math.sqrt(Math.pow(y_latitudeDegree - point.getPointsAxis()[0], 2) + Math.pow(x_longitudeDegree - point.getPointsAxis()[1], 2)) <= eps) {
                            cluster.getLabel();
                            point.getLatitude();
                            point.getLongitude();
                            
                            visitedCluster = new VisitedCluster(UUID.randomUUID().toString(), cluster.getLabel(), location.getLatitude(), location.getLongitude(), startTime, endTime, visiDuration, trantime);
                            visitedCluster.setClusterTags(cluster.getTags());
                            // A stay longer than 3600000 ms (one hour) is VISITED; exactly one
                            // hour or less is TRANSITED.
                            visitedCluster.setVisitedClusterType(visiDuration > 3600000L ? VisitedCluster.VisitedClusterType.VISITED : VisitedCluster.VisitedClusterType.TRANSITED);
                            isFromCluster = true;
                            
                            return new Pair<>(isFromCluster, visitedCluster);
                        }
                    }
                }
            }
        }
        return new Pair<>(isFromCluster, visitedCluster);
    }

    // TAGGING THE STORED CLUSTERS WITH THE POIS NEAR THEIR CORE POINTS
    public boolean tagPois () {
        boolean tagged = false;

        ArrayList<Cluster> clusters = FrameworkStore.loadClustersByType(context, Cluster.ClusterType.VANILLA);

        clusters.size();

        if (ListUtils.isNotEmpty(clusters)) {
            // The non-empty list is passed in, so collectQuadTrees uses it instead of reloading
            // from storage.
            ArrayList<String> tileIds = collectQuadTrees(clusters);

            if (ListUtils.isNotEmpty(tileIds)) {
                tileIds.size();

                // retrieve the POIs for all of the calculated tile IDs
                ArrayList<ContainerClientPoi> allPois;
                synchronized (StorageCleaner.poiLock) {
                    allPois = new ClientPoiDatabase(context).getPoisByTileIds(tileIds);
                }
                allPois.size();

                if (ListUtils.isNotEmpty(allPois)) {
                    tagged = true;

                    // tag each cluster with all the POIs that match points on each cluster
                    final double longitudeScale = GeoConstants.parallelRadius;
                    int radius = store.prefs.getInt("CLUSTER_EPS_LABEL", 30);

                    for (Cluster cluster : clusters) {
                        // cycle through all of the points
                        for (Point point : cluster.getPoints()) {
                            if (point.getStatus().equals(Point.PointStatus.CORE_POINT)) {
                                // check each POI possible against all of the core points

                                for (ContainerClientPoi poi : allPois) {
                                    // A latitude of exactly 0.0 is taken as a POI with no position
                                    // and skipped.
                                    if (poi.getLatitude() != 0.0) {
                                        // Skipping set ids already present keeps each set once in
                                        // the tag list, even when several core points lie near
                                        // POIs of that set.
                                        if (!cluster.getTags().contains(poi.getSetId())) {
                                            double y_latitud_axis = Math.sin(Math.toRadians(poi.getLatitude())) * GeoConstants.inverseParallelRadius;
                                            double x_longit_axis = Math.toRadians(poi.getLongitude()) * longitudeScale;
                                            if (Math.sqrt(Math.pow(y_latitud_axis - point.getPointsAxis()[0], 2) + Math.pow(x_longit_axis - point.getPointsAxis()[1], 2)) <= radius) {
                                                poi.getSetId();
                                                cluster.getLabel();
                                                // The tag list is changed in place; the snapshot
                                                // loop below reads these same lists.
                                                cluster.getTags().add(poi.getSetId());
                                            }
                                        }
                                    } else {
                                        // ignored, no data
                                    }
                                }
                            } else {
                                // ignored, not a core point
                            }
                        }
                    }

                    // set up snapshots to cache tagged data
                    ArrayList<Pair<String, List<String>>> snapshots = new ArrayList<>();

                    // One snapshot per cluster, label to current tags, including clusters that
                    // gained no tag.
                    for (Cluster cluster : clusters) {
                        String id = cluster.getLabel();

                        List<String> tags = cluster.getTags();

                        Pair<String, List<String>> pair = new Pair<String, List<String>>(id, tags);

                        snapshots.add(pair);
                    }

                    // persist the tags for each cluster in storage again to be used when the user enters/exits each cluster
                    FrameworkStore.storeSnapshots(context, snapshots);
                }
            }
        }
        return tagged;
    } 

    /**
     * A null or empty argument makes this load the stored VANILLA clusters instead. NOISE
     * clusters, blank tile ids and repeats are dropped, and first-seen order is kept, e.g. tiles
     * "a", "a", "" give ["a"].
     */
    public ArrayList<String> collectQuadTrees (ArrayList<Cluster> clusters) {
        ArrayList<String> tileIds = new ArrayList<String>();
        
        if (!ListUtils.isNotEmpty(clusters)) {
            // if no clusters: get clusters from storage
            clusters = FrameworkStore.loadClustersByType(context, Cluster.ClusterType.VANILLA);
        }

        if (ListUtils.isNotEmpty(clusters)) {
            for (Cluster cluster : clusters) {
                if (Cluster.ClusterType.NOISE.equals(cluster.getType())) {
                    Objects.toString(cluster.getType());
                } else {
                    // add unique tile IDs to the collection for each cluster
                    String tileId = cluster.getQuadTree();
                    if (StringUtils.isNotBlank(tileId) && !tileIds.contains(tileId)) {
                        tileIds.add(tileId);
                    }
                }
            }
        }

        return tileIds; 
    }

    /**
     * Recomputes each listed set: the set id is removed from every cluster's tags, then added back
     * where any core point lies within eps of one of that set's POIs. A set with no POIs in the
     * tiles skips this step, so its old tags stay. Sets not listed are left alone, and snapshots
     * are stored even when the list is empty.
     */
    public void tagClusters (ArrayList<String> oneOffPoiSets) {
        int _oneOffPoiSets = oneOffPoiSets.size();

        ArrayList<Cluster> clusters = FrameworkStore.loadClustersByType(context, Cluster.ClusterType.VANILLA);

        clusters.size();

        if (ListUtils.isNotEmpty(clusters)) {
            ArrayList<String> tileIds = collectQuadTrees(clusters);

            if (ListUtils.isNotEmpty(tileIds)) {
                tileIds.size();

                final double longitudeScale = GeoConstants.parallelRadius;
                int radius = store.prefs.getInt("CLUSTER_EPS_LABEL", 30);

                // tag each cluster with all of the POI sets discovered
                for (String poiSetId : oneOffPoiSets) {
                    // look for POIs matching the set Id
                    ArrayList<ContainerClientPoi> allPois;
                    synchronized (StorageCleaner.poiLock) {
                        // One query per set id, limited to the clusters' tiles and taken under
                        // poiLock each time.
                        allPois = new ClientPoiDatabase(context).getPoisBySetAndTileIds(poiSetId, tileIds);
                    }

                    allPois.size();

                    if (ListUtils.isNotEmpty(allPois)) {
                        clusterLoop:
                        for (Cluster cluster : clusters) {

                            // clean previous tags
                            cluster.getTags().remove(poiSetId);

                            for (Point point : cluster.getPoints()) {
                                if (point.getStatus().equals(Point.PointStatus.CORE_POINT)) {

                                    // cycle through the POIs and tag deemed clusters
                                    for (ContainerClientPoi poi : allPois) {
                                        if (poi.getLatitude() != 0.0) {

                                            double y_latitud_axis = Math.sin(Math.toRadians(poi.getLatitude())) * GeoConstants.inverseParallelRadius;
                                            double x_longit_axis = Math.toRadians(poi.getLongitude()) * longitudeScale;
                                            
                                            if (Math.sqrt(Math.pow(y_latitud_axis - point.getPointsAxis()[0], 2) + Math.pow(x_longit_axis - point.getPointsAxis()[1], 2)) <= radius) {
                                                poi.getSetId();

                                                // update the cluster and move on to the next one
                                                cluster.getTags().add(poiSetId);
                                                // The labelled continue moves straight to the next
                                                // cluster once it is tagged, so each set is added at
                                                // most once per cluster and the rest of its points
                                                // are not checked.
                                                continue clusterLoop;
                                            }
                                        } else {
                                            // ignored, no data
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // set up snapshots to cache tagged data
                ArrayList<Pair<String, List<String>>> snapshots = new ArrayList<>();

                for (Cluster cluster : clusters) {
                    String id = cluster.getLabel();

                    List<String> tags = cluster.getTags();

                    Pair<String, List<String>> pair = new Pair<String, List<String>>(id, tags);

                    snapshots.add(pair);
                }

                // persist the tags for each cluster in storage again to be used when the user enters/exits each cluster
                FrameworkStore.storeSnapshots(context, snapshots);
            }
        }
    }

    /**
     * Returns tagPois' result, and is false when no VANILLA clusters are stored. Visit counts are
     * written to storage before tagging.
     */
    public boolean updateClusterCounts () {
        boolean updated = false;

        long security = System.nanoTime();
        // collect all persisted clusters
        ArrayList<Cluster> allStoredClusters = FrameworkStore.loadClustersByType(context, Cluster.ClusterType.VANILLA);

        if (ListUtils.isNotEmpty(allStoredClusters)) {
            // merge all of the points together into one array so we can determine the visit count
            List<Point> allPoints = new ArrayList<>();

            for (Cluster cluster : allStoredClusters) {
                allPoints.addAll(cluster.getPoints());
            }

            // sort the merged points
            Collections.sort(allPoints);

            allPoints.size();

            // count the number of times they've visited each cluster
            Map<String, Integer> visitCounts = new HashMap<>();

            // Trace for labels v_0, v_0, v_1, v_0: the first point gives v_0=1, the second has the
            // same label and adds nothing, v_1 starts at 1, and the return to v_0 raises it to 2.
            for (int i = 0; i < allPoints.size(); i++) {
                int visitCount = 1;

                Point point = allPoints.get(i);

                String clusterLabel = point.getClusterLabel();

                // The first point has no predecessor, so it opens a visit unless its label is
                // "noise".
                if (i == 0) {
                    if (point.getClusterLabel().equals("noise")) {
                        visitCount = 0;
                    }
                } else {
                    String pLabel = allPoints.get(i - 1).getClusterLabel();

                    if (!clusterLabel.equals(pLabel)) {
                        if (!clusterLabel.equals("noise")) {
                            // increase the visit count for this specific cluster
                            if (visitCounts.containsKey(clusterLabel)) {
                                visitCount = visitCounts.get(clusterLabel) + 1;
                            } else {
                                // first visit to this cluster
                                visitCount = 1;
                            }
                        } else {
                            // noise points are not counted
                            visitCount = 0;
                        }
                    } else {
                        // same cluster as the previous point, not a new visit
                        visitCount = 0;
                    }
                }

                // Zero means "no new visit", so the map entry is only written when a visit starts.
                if (visitCount > 0) {
                    visitCounts.put(clusterLabel, visitCount);
                }
            }

            visitCounts.toString();

            // update all of the cluster visit counts in storage
            long start = System.nanoTime();

            // Counts are written under CLUSTER_LOCK, keyed by cluster label.
            synchronized (StorageCleaner.CLUSTER_LOCK) {
                new ClusterDatabase(context).updateVisitCounts(visitCounts);
            }

            // Tagging runs against the same stored VANILLA clusters after counts are saved.
            if (tagPois()) {
                updated = true;
            }
        }

        return updated;
    }
}
