package journey;

import android.content.Context;

import app.store.FrameworkStore;

import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;

import java.util.ArrayList;

import storage.StorageRegistry;

/**
 * Builds journeys from visited clusters while holding both journey storage locks.
 */
public final class JourneyProcessor {
    public final JourneyBuilder builder;

    public JourneyProcessor(Context context, FrameworkStore options) {
        builder = new JourneyBuilder(context, options);
    }

    public ArrayList<Journey> buildJourneys(ArrayList<VisitedCluster> visitedClusters) {
        // Locks are always taken journeyLock first, then journeyDataLock; keep that order wherever
        // both are held.
        synchronized (StorageRegistry.journeyLock) {
            synchronized (StorageRegistry.journeyDataLock) {
                return builder.buildJourneys(visitedClusters);
            }
        }
    }
}
