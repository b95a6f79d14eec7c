/*
 * Does the same work as CacheRefreshTask: it lowers the thread to background priority, then calls
 * ConnectivityTracker.reportConnectivity with the application context and the given settings.
 */
package app.background;

import android.content.Context;

import app.store.FrameworkStore;

import connectivity.ConnectivityTracker;

public final class ConnectivityReportTask implements Runnable
{
    public final Context context;
    public final FrameworkStore settings;

    public ConnectivityReportTask( final Context context, final FrameworkStore settings )
    {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_BACKGROUND );

        ConnectivityTracker.reportConnectivity( this.context.getApplicationContext(), this.settings );
    }
}
