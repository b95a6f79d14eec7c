/*
 * Drives journey building from newly recorded locations: unseen location fixes are grouped into
 * cluster visits, which are handed to JourneyBuilder, and both the visits and the journeys are
 * saved. buildJourneys holds journeyLock and then journeyDataLock around the builder, which takes
 * VISITED_CLUSTER_LOCK inside them. processLocations builds journeys before saving the new visits,
 * because the builder merges the stored visits with the ones passed in.
 */
package journey;

import android.content.Context;

import android.util.Pair;

import app.store.FrameworkStore;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.lifecycle.cluster.ClusterManager;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import java.util.ArrayList;

import storage.JourneyDatabase;
import storage.LocationDatabase;
import storage.StorageCleaner;
import storage.VisitedClusterDbHelper;

public final class JourneyProcessor {
    public final JourneyBuilder builder;

    public JourneyProcessor(Context context, FrameworkStore options) {
        builder = new JourneyBuilder(context, options);
    }

    public ArrayList<Journey> buildJourneys(ArrayList<VisitedCluster> visitedClusters) {
        synchronized (StorageCleaner.journeyLock) {
            synchronized (StorageCleaner.journeyDataLock) {
                return builder.buildJourneys(visitedClusters);
            }
        }
    }

    /**
     * Turns the locations not seen yet into visits of the known clusters (one visit for each run
     * of consecutive fixes in the same cluster, from its first fix to its last), stores the
     * visits and the journeys built from them.
     */
    public void processLocations() {
        ArrayList<ContainerLocation> locations = new LocationDatabase(builder.context).takeUnseenLocations();
        ArrayList<Cluster> clusters = FrameworkStore.loadClustersByType(builder.context, Cluster.ClusterType.VANILLA);
        // With nothing new or nothing to match against, no visits are made and nothing is written.
        if (locations.isEmpty() || clusters.isEmpty()) {
            return;
        }
        ClusterManager manager = new ClusterManager(builder.context, builder.options);
        ArrayList<VisitedCluster> visits = new ArrayList<>();
        String runLabel = null;
        ContainerLocation runStart = null;
        ContainerLocation runEnd = null;
        for (ContainerLocation location : locations) {
            Pair<Boolean, VisitedCluster> found = manager.findVisitedCluster(clusters, new LatLng(location.getLatitude(), location.getLongitude()),
                    location.getTime(), location.getTime(), 0L, location.getOffset());
            String label = found.first ? found.second.getClusterLabel() : null;
            // A run ends when the cluster label changes, including to no cluster. With fixes
            // labelled A, A, none, B, B, run A covers the first two and is flushed at the third
            // fix, and run B covers the last two and is flushed after the loop.
            if (runLabel != null && !runLabel.equals(label)) {
                visits.add(visit(manager, clusters, runStart, runEnd));
            }
            if (label == null) {
                runLabel = null;
            } else if (!label.equals(runLabel)) {
                runLabel = label;
                runStart = location;
            }
            // Moved on every fix but only read while a run is open, so it holds the run's latest
            // fix when flushed.
            runEnd = location;
        }
        if (runLabel != null) {
            visits.add(visit(manager, clusters, runStart, runEnd));
        }
        if (visits.isEmpty()) {
            return;
        }
        // Built before saveClusters, so the builder's load of stored visits does not already
        // contain these, which would otherwise appear twice.
        ArrayList<Journey> journeys = buildJourneys(visits);
        synchronized (StorageCleaner.VISITED_CLUSTER_LOCK) {
            new VisitedClusterDbHelper(builder.context).saveClusters(visits);
        }
        if (!journeys.isEmpty()) {
            synchronized (StorageCleaner.JOURNEY_LOCK) {
                new JourneyDatabase(builder.context).insertJourneys(journeys);
            }
        }
    }

    /**
     * Looks the visit up again from the run's first fix, passing the run's span and its length as
     * the duration; times 1000 and 4000 give a duration of 3000, in getTime's units.
     */
    private static VisitedCluster visit(ClusterManager manager, ArrayList<Cluster> clusters, ContainerLocation start, ContainerLocation end) {
        return manager.findVisitedCluster(clusters, new LatLng(start.getLatitude(), start.getLongitude()), start.getTime(), end.getTime(),
                end.getTime() - start.getTime(), start.getOffset()).second;
    }
}
