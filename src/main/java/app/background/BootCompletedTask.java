/*
 * Re-creates alarms for stored active actions after the device boots, because alarms registered
 * with AlarmManager do not survive a reboot. When the framework is not registered, it marks a new
 * installation and stops. Without consent it stops as well. Otherwise it reads the active actions
 * under the action lock and schedules one alarm per action through BootCompletedReceiver.
 */
package app.background;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Process;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.receiver.BootCompletedReceiver;

import app.prefs.QuickPrefs;
import app.store.FrameworkStore;
import app.util.ListUtils;

import storage.ActionDatabase;
import storage.StorageCleaner;

import java.util.ArrayList;

public final class BootCompletedTask implements Runnable
{
    public final BootCompletedReceiver receiver;
    public final Context context;

    public BootCompletedTask( final BootCompletedReceiver receiver, final Context context )
    {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run()
    {
        // Background priority keeps this boot-time work from competing with foreground threads.
        Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );

        final FrameworkStore settings = new FrameworkStore( context );
        if( !settings.isFrameworkRegistered() )
        {
            QuickPrefs.markNewInstallation( context );
            return;
        }

        if( !settings.isConsentGranted() )
        {
            return;
        }

        final ArrayList<ContainerAction> actionsList;
        synchronized( StorageCleaner.ACTION_LOCK )
        {
            actionsList = new ActionDatabase( context ).getActiveActions();
        }

        // reschedule the stored actions after the boot
        if( ListUtils.isNotEmpty( actionsList ) )
        {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

            for( final ContainerAction action : actionsList )
            {
                // Each action gets its own alarm; an empty or null list schedules nothing.
                BootCompletedReceiver.scheduleAlarm( receiver, context, alarmManager, action );
            }
        }
    }
}
