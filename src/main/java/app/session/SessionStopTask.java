/*
 * Records a session-stop row for one activity on a background thread. It builds the same fields as
 * SessionStartTask: a fresh UUID, the simple class name, an empty string, the hashCode, the
 * current millis and the zone offset. The last flag is false, which tells stop rows from start
 * rows. The insert runs under StorageCleaner.sessionLock, the lock the start task uses.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.norrilor.serendipity.internal.application.model.ContainerSession;

import app.store.FrameworkStore;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

import storage.SessionDatabase;
import storage.StorageCleaner;

import app.util.DateUtils;

public final class SessionStopTask implements Runnable {

	public final Activity activity;

	public SessionStopTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		final Context context = activity.getApplicationContext();
		new FrameworkStore(context);
		final Context appContext = activity.getApplicationContext();
		SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
		// Start and stop rows for the same activity instance share the simple name and hashCode,
		// but each row has its own UUID.
		ContainerSession session = new ContainerSession(UUID.randomUUID().toString(), activity.getClass().getSimpleName(),
				"", activity.hashCode(), System.currentTimeMillis(),
				TimeZone.getDefault().getOffset(System.currentTimeMillis()), false);
		synchronized (StorageCleaner.sessionLock) {
			new SessionDatabase(appContext).insertSession(session);
		}
	}
}
