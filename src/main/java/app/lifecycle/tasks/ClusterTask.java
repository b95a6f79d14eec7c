/*
 * Wraps a single clustering run as a Callable so it can be handed to an executor, with the
 * context, store and timestamp fixed at construction.
 */
package app.lifecycle.tasks;

import android.content.Context;

import com.norrilor.serendipity.internal.lifecycle.cluster.ClusterManager;

import app.store.FrameworkStore;

import java.util.concurrent.Callable;

public final class ClusterTask implements Callable<Object> {

    public final Context context;
    public final FrameworkStore settings;
    public final long timestamp;

    public ClusterTask(Context context, FrameworkStore settings, long timestamp) {
        this.context = context;
        this.settings = settings;
        this.timestamp = timestamp;
    }

    @Override
    public final Object call() {
        // A fresh ClusterManager instance is made for each call, and its runClustering result for
        // the stored timestamp is returned unchanged.
        return new ClusterManager(context, settings).runClustering(timestamp);
    }
}
