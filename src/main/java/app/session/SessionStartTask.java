/*
 * Records a session-start row for one activity from a background thread. The ContainerSession gets
 * a new random UUID, the activity's simple class name, an empty string, the activity's hashCode,
 * the current epoch millis, the default time zone's offset at that moment and the flag true. The
 * insert holds StorageCleaner.sessionLock, which serialises it with SessionStopTask.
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

public final class SessionStartTask implements Runnable {

	public final Activity activity;

	public SessionStartTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		final Context context = activity.getApplicationContext();
		new FrameworkStore(context);
		final Context appContext = activity.getApplicationContext();
		SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
		// The offset is in milliseconds, so a zone at UTC+2 gives 7200000, and during daylight
		// saving it includes the extra hour.
		ContainerSession session = new ContainerSession(UUID.randomUUID().toString(), activity.getClass().getSimpleName(),
				"", activity.hashCode(), System.currentTimeMillis(),
				TimeZone.getDefault().getOffset(System.currentTimeMillis()), true);
		synchronized (StorageCleaner.sessionLock) {
			new SessionDatabase(appContext).insertSession(session);
		}
	}
}
