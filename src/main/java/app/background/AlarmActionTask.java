/*
 * Handles an alarm intent. For the notification action carrying an action id, it loads that stored
 * action from the action database under the shared action lock and passes it to NotificationSender
 * to build a notification. Intents with a blank or different action, or without the id extra, do
 * nothing.
 */
package app.background;

import android.content.Context;
import android.content.Intent;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;

import app.notification.NotificationSender;
import app.store.FrameworkStore;
import app.util.StringUtils;

import storage.ActionDatabase;
import storage.StorageCleaner;

public final class AlarmActionTask implements Runnable
{
    public final Intent intent;
    public final FrameworkStore settings;
    public final Context context;

    public AlarmActionTask( final Context context, final Intent intent, final FrameworkStore settings )
    {
        this.intent = intent;
        this.settings = settings;
        this.context = context;
    }

    @Override
    public void run()
    {
        final String action = intent.getAction();

        // A null or blank action ends the task here, so the equals check below never runs on null.
        if( !StringUtils.isNotBlank( action ) )
        {
            return;
        }

        // handle Serendipity action
        if( action.equals( "com.norrilor.serendipity.internal.NOTIFICATION" ) )
        {
            // Triggered via Notification
            if( intent.hasExtra( "EXTRA_SERENDIPITY_ACTION_ID" ) )
            {
                final String actionId = intent.getStringExtra( "EXTRA_SERENDIPITY_ACTION_ID" );
                final ContainerAction action1;
                // Action database reads are serialised on StorageCleaner.ACTION_LOCK, the same
                // lock BootCompletedTask holds.
                synchronized( StorageCleaner.ACTION_LOCK )
                {
                    action1 = new ActionDatabase( context ).getActionById( actionId );
                }
                // An id with no stored action yields null, and no notification is prepared.
                if( null != action1 )
                {
                    new NotificationSender( context, settings ).prepareNotification( action1 );
                }
            }
        }
    }
}
