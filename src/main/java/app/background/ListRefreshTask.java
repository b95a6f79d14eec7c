/*
 * Passes a list of items, together with the application context and the settings, to
 * LocationProcessor.processLocations on a thread running at background priority.
 */
package app.background;

import android.content.Context;
import android.os.Process;

import app.store.FrameworkStore;

import location.LocationProcessor;

import java.util.ArrayList;
import java.util.List;

public final class ListRefreshTask implements Runnable
{
    public final Context context;
    public final FrameworkStore settings;
    public final List items;

    public ListRefreshTask( final Context context, final FrameworkStore settings, final List items )
    {
        this.context = context;
        this.settings = settings;
        this.items = items;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );

        final Context thcontext = context.getApplicationContext();
        final FrameworkStore thsettings = settings;
        // A shallow copy, so later changes to the caller's list do not affect processing, and the
        // processor always receives an ArrayList.
        final ArrayList thitems = new ArrayList<>( items );

        LocationProcessor.processLocations( thcontext, thsettings, thitems );
    }
}
