/*
 * Tracks the Application's activity lifecycle by keeping a shared count of started activities and
 * sending each event of interest to its own background thread. The constructor casts the Context
 * to Application, so it must be given the Application itself. It registers the callbacks and then
 * resets the count to zero. Creation runs NotificationActionTask on the activity's Intent, while
 * start and stop adjust the count and record a session through SessionStartTask or
 * SessionStopTask.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * Read by NotificationActionTask on other threads; only onActivityStarted and
	 * onActivityStopped change it.
	 */
	public static int startedActivityCount;

	public ActivityTracker(Context context) {
		Application application = (Application) context;
		application.registerActivityLifecycleCallbacks(this);
		startedActivityCount = 0;
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		final Context context = activity.getApplicationContext();
		final Intent intent = activity.getIntent();
		new Thread(new NotificationActionTask(context, intent)).start();
	}

	@Override
	public final void onActivityStarted(Activity activity) {
		startedActivityCount += 1;
		activity.hashCode();
		new Thread(new SessionStartTask(activity)).start();
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
	}

	@Override
	public final void onActivityPaused(Activity activity) {
	}

	@Override
	public final void onActivityResumed(Activity activity) {
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public final void onActivityStopped(Activity activity) {
		startedActivityCount -= 1;
		activity.hashCode();
		new Thread(new SessionStopTask(activity)).start();
	}
}
