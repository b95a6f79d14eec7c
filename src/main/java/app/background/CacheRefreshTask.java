/*
 * Runs ConnectivityTracker.reportConnectivity at background thread priority, passing the
 * application context rather than the context it was given, along with the settings.
 */
package app.background;

import android.content.Context;
import android.os.Process;

import app.store.FrameworkStore;

import connectivity.ConnectivityTracker;

public final class CacheRefreshTask implements Runnable
{
    public final Context context;
    public final FrameworkStore settings;

    public CacheRefreshTask( final Context context, final FrameworkStore settings )
    {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );

        ConnectivityTracker.reportConnectivity( context.getApplicationContext(), settings );
    }
}
