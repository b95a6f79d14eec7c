// Stand-in for androidx.core's AlarmManagerCompat (AAR only, not on a plain class path): only the members this project calls.
package androidx.core.app;

import android.app.AlarmManager;
import android.app.PendingIntent;

/** Delegates to AlarmManager. */
public final class AlarmManagerCompat {
    private AlarmManagerCompat() {
    }

    /** showIntent is what the system opens when the user taps the alarm clock; operation fires at triggerTime. */
    public static void setAlarmClock(AlarmManager alarmManager, long triggerTime, PendingIntent showIntent,
            PendingIntent operation) {
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, showIntent), operation);
    }
}
