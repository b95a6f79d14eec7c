/*
 * Creates one ClusterManager from the given Context and FrameworkStore when constructed and
 * exposes it through the final analyzer field.
 */
package app.lifecycle.tasks;

import android.content.Context;

import com.norrilor.serendipity.internal.lifecycle.cluster.ClusterManager;

import app.store.FrameworkStore;

public final class ClusterHolder {
    public final ClusterManager analyzer;

    public ClusterHolder(Context context, FrameworkStore settings) {
        analyzer = new ClusterManager(context, settings);
    }
}
