/*
 * Forwards a peripheral intent and its action string to PeripheralReceiver.reportPeripheral at
 * background thread priority, using the application context and the given settings.
 */
package app.background;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.norrilor.serendipity.internal.receiver.PeripheralReceiver;

import app.store.FrameworkStore;

@SuppressWarnings( "PMD.NPathComplexity" )
public final class PeripheralEventTask implements Runnable
{
    public final PeripheralReceiver receiver;
    public final Intent intent;
    public final Context context;
    public final FrameworkStore settings;
    public final String action;

    public PeripheralEventTask( final PeripheralReceiver receiver,
        final Intent intent,
        final Context context,
        final FrameworkStore settings,
        final String action )
    {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
        this.settings = settings;
        this.action = action;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );

        try
        {
            // A SecurityException thrown while reporting is caught, so it does not end the worker
            // thread; that event then goes unreported and unlogged.
            PeripheralReceiver.reportPeripheral( context.getApplicationContext(), settings, intent, action );
        }
        catch( final SecurityException ex )
        {
            // the peripheral event is skipped
        }
    }
}
