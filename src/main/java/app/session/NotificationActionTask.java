/*
 * Runs on a background thread for each created activity and looks in its launching Intent for one
 * of two sets of notification extras. When the extras hold "click_action", the Intent has data and
 * "EXTRA_SERENDIPITY_ACTION_ID" is not blank, that action id is marked clicked in ActionDatabase
 * under StorageCleaner.actionLock. Otherwise, when both "serendipity" and "action_id" are present
 * with a non-blank id, a ContainerAction for that id goes to FrameworkStore.addContainerAction. A
 * null Intent, null extras, a "click_action" Intent without data, or a blank id records nothing.
 */
package app.session;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;

import app.store.FrameworkStore;

import storage.ActionDatabase;
import storage.StorageCleaner;

import app.util.StringUtils;

public final class NotificationActionTask implements Runnable {

	public final Intent intent;
	public final Context context;

	public NotificationActionTask(Context context, Intent intent) {
		this.intent = intent;
		this.context = context;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				if (bundle.containsKey("click_action")) {
					// Bundle.getInt falls back to 0 when the value is missing or not an int, and 0
					// matches neither of the cases below.
					int clickAction = bundle.getInt("click_action", 0);
					if (null != intent.getData()) {
						String actionExtra = bundle.getString("EXTRA_SERENDIPITY_ACTION_ID", "");
						if (StringUtils.isNotBlank(actionExtra)) {
							boolean appLaunched = ActivityTracker.startedActivityCount > 0;
							// these click actions also dismiss the notification
							if (clickAction == 235 || clickAction == 236) {
								NotificationManager notificationManager = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								// getInt without a default returns 0 when "EXTRA_NOTIFICATION_ID"
								// is absent, so notification id 0 is the one cancelled in that
								// case.
								notificationManager.cancel(bundle.getInt("EXTRA_NOTIFICATION_ID"));
							}
							new FrameworkStore(context);
							Context appContext = context;
							// Serialises this write with any other code that synchronises on
							// StorageCleaner.actionLock.
							synchronized (StorageCleaner.actionLock) {
								new ActionDatabase(appContext).markActionClicked(actionExtra);
								return;
							}
						}
					}
				} else if (bundle.containsKey("serendipity") && bundle.containsKey("action_id")) {
					boolean appLaunched = ActivityTracker.startedActivityCount > 0;
					final String actionExtra = bundle.getString("action_id", "");
					if (StringUtils.isNotBlank(actionExtra)) {
						new FrameworkStore(context);
						FrameworkStore.addContainerAction(context, new ContainerAction(actionExtra));
					}
					return;
				}
			}
		}
		boolean appLaunched = ActivityTracker.startedActivityCount > 0;
	}
}
