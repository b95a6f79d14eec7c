/*
 * Turns an ordered list of cluster visits into journeys: each journey runs from leaving one
 * VISITED cluster to arriving at the next, with one leg per hop through any non-visited clusters
 * in between. buildJourneys merges stored and new clusters, opens the event and battery databases,
 * and walks the list. createLeg fills each leg's times, battery levels, labels and tags, and a
 * single segment. resolveConnectivity reads that segment's network type from the event database.
 * Both static helpers expect their database handles to be open already, which buildJourneys
 * ensures before the walk and undoes in its finally block.
 */
package journey;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.ListUtils;

import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.journey.JourneyLeg;
import com.norrilor.serendipity.internal.journey.JourneySegment;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import storage.BatteryDatabase;
import storage.EventDatabase;
import storage.StorageCleaner;
import storage.VisitedClusterDbHelper;

public final class JourneyBuilder {
    public final Context context;
    /**
     * Only passed along here; JourneyProcessor reads it from this field to build its
     * ClusterManager.
     */
    public final FrameworkStore options;

    public JourneyBuilder(Context context, FrameworkStore options) {
        super();
        this.context = context;
        this.options = options;
    }

    /**
     * Returns "wifi", "cellular" or "unknown" for a time span. It uses the earliest non-gps
     * connectivity event within the span or, failing that, the latest one before startTime. A
     * query error is swallowed and leaves the result at "unknown", as does finding no event at
     * all.
     */
    public static String resolveConnectivity(EventDatabase events, long startTime, long endTime) {
        String subtype;
        String direction;
        String result = "unknown";
        ConnectivityEvent e = null;

        System.nanoTime();
        try {
            if (events.database.isOpen()) {
                e = null;
                // BETWEEN includes both ends, and the ascending order with a limit of one keeps
                // only the earliest match.
                Cursor c = events.database.query("event_generic_table", EventDatabase.columns, "type LIKE ? AND subtype NOT LIKE ? AND timestamp BETWEEN ? AND ?",
                        new String[]{"connectivity", "gps", Long.toString(startTime), Long.toString(endTime)}, null, null, "timestamp ASC", "1");
                if (c.moveToFirst()) {
                    e = new ConnectivityEvent(c.getString(2), c.getString(3), c.getString(5), c.getString(17), c.getLong(4), c.getLong(14));
                }
                c.close();
            }
        } catch (Exception ignored) {
        }

        // Fall back to the latest connectivity event before the start time.
        if (e == null) {
            System.nanoTime();
            try {
                if (events.database.isOpen()) {
                    e = null;
                    Cursor c = events.database.query("event_generic_table", EventDatabase.columns, "timestamp < ? AND type LIKE ? AND subtype NOT LIKE ?",
                            new String[]{Long.toString(startTime), "connectivity", "gps"}, null, null, "timestamp DESC", "1");
                    if (c.moveToFirst()) {
                        e = new ConnectivityEvent(c.getString(2), c.getString(3), c.getString(5), c.getString(17), c.getLong(4), c.getLong(14));
                    }
                    c.close();
                }
            } catch (Exception ignored) {
            }
        }

        // The direction is read against the subtype: wifi going down or net going up both mean
        // cellular, while wifi up or net down mean wifi. For example, subtype "net" with direction
        // "down" gives "wifi"; any other subtype or direction keeps "unknown".
        if (e != null) {
            subtype = e.getSubtype();
            direction = e.getDirection();
            if ("wifi".equals(subtype)) {
                if (direction.equals("down")) {
                    result = "cellular";
                } else if (direction.equals("up")) {
                    result = "wifi";
                }
            } else if ("net".equals(subtype)) {
                if (direction.equals("down")) {
                    result = "wifi";
                } else if (direction.equals("up")) {
                    result = "cellular";
                }
            }
        }

        return result;
    }

    /**
     * Adds a journey only when a VISITED cluster closes it, so a trailing run of non-visited
     * clusters after the last VISITED one starts a journey that is never added. Any exception ends
     * the walk early and returns the journeys completed so far.
     */
    public ArrayList<Journey> buildJourneys(ArrayList<VisitedCluster> visitedClusters) {
        ArrayList<VisitedCluster> visitedClustersDb;
        synchronized (StorageCleaner.VISITED_CLUSTER_LOCK) {
            visitedClustersDb = new VisitedClusterDbHelper(this.context).loadClusters();
        }
        visitedClustersDb.size();

        // This is the loaded list itself, so the new clusters go after the stored ones and the
        // stored list is changed in place; the walk pairs each cluster with the one just before it
        // in this order.
        ArrayList<VisitedCluster> clustersCombined = visitedClustersDb;
        clustersCombined.addAll(visitedClusters);
        ArrayList<Journey> journeys = new ArrayList<>();
        EventDatabase events = new EventDatabase(this.context);
        BatteryDatabase battery = new BatteryDatabase(this.context);

        try {
            // These fields must be open before createLeg and resolveConnectivity run, since both
            // query them directly.
            events.database = events.getReadableDatabase(events.passphrase);
            battery.database = battery.getReadableDatabase(battery.key);
            VisitedCluster previousCluster = null;
            Journey journey = null;
            for (int i = 0; i < clustersCombined.size(); i++) {
                VisitedCluster visitedCluster = clustersCombined.get(i);
                visitedCluster.toString();
                if (previousCluster == null) {
                    // Clusters before the first visited one are skipped.
                    if (!VisitedCluster.VisitedClusterType.VISITED.equals(visitedCluster.getVisitedClusterType())) {
                        continue;
                    }
                } else if (VisitedCluster.VisitedClusterType.VISITED.equals(visitedCluster.getVisitedClusterType())) {
                    if (journey == null) {
                        journey = new Journey();
                        journey.setStartTime(DateUtils.formatDate(previousCluster.getEndTime()));
                        journey.setJourneyType("unknown");
                    }
                    journey.setEndTime(DateUtils.formatDate(visitedCluster.getStartTime()));
                    journey.getLegs().add(createLeg(events, battery, visitedCluster, previousCluster));
                    journeys.add(journey);
                    journey = null;
                } else {
                    if (journey == null) {
                        journey = new Journey();
                        journey.setStartTime(DateUtils.formatDate(previousCluster.getEndTime()));
                        journey.setJourneyType("unknown");
                    }
                    journey.getLegs().add(createLeg(events, battery, visitedCluster, previousCluster));
                    previousCluster = visitedCluster;
                    continue;
                }
                previousCluster = visitedCluster;
            }
        } catch (SQLException e) {
        } catch (IllegalStateException e) {
        } catch (NullPointerException e) {
        } catch (Exception e) {
        } finally {
            try {
                events.database.close();
                battery.database.close();
            } catch (Exception e) {
            }
        }
        return journeys;
    }


    /**
     * Builds one leg from the previous cluster's end to the current cluster's start, with battery
     * levels taken at those two instants. The leg always gets exactly one segment over the whole
     * span, with activity "unknown", whether or not the current cluster carries journey events.
     */
    public static JourneyLeg createLeg(EventDatabase events, BatteryDatabase battery, VisitedCluster current, VisitedCluster previous) {
        JourneyLeg leg = new JourneyLeg();
        leg.setStartTime(DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(previous.getEndTime())));
        leg.setBatteryStart(battery.getBatteryLevel(previous.getEndTime()));
        leg.setEndTime(DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(current.getStartTime())));
        leg.setBatteryEnd(battery.getBatteryLevel(current.getStartTime()));
        leg.setClusterLabelDestination(current.getClusterLabel());
        leg.setClusterLabelSource(previous.getClusterLabel());
        leg.setClusterTagsDestination(current.getClusterTags());
        leg.setClusterTagsSource(previous.getClusterTags());
        List<JourneyEvent> activityEvents = current.getJourneyEvents();
        long startTime = previous.getEndTime();
        long endTime = current.getStartTime();
        ArrayList<JourneySegment> packedSegments = new ArrayList<>();
        if (ListUtils.isNotEmpty(activityEvents)) {
            JourneySegment segment = new JourneySegment();
            segment.setStartTime(DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(startTime)));
            segment.setEndTime(DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(endTime)));
            segment.setActivity("unknown");
            segment.setConnectivity(resolveConnectivity(events, startTime, endTime));
            packedSegments.add(segment);
        } else {
            JourneySegment segment = new JourneySegment();
            segment.setStartTime(DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(startTime)));
            segment.setEndTime(DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(endTime)));
            segment.setActivity("unknown");
            segment.setConnectivity(resolveConnectivity(events, startTime, endTime));
            packedSegments.add(segment);
        }
        leg.setSegments(packedSegments);
        return leg;
    }
}
