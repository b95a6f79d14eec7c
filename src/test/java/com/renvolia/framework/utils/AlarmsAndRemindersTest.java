package com.renvolia.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The framework's alarms and programme reminders: kept in their stores, scheduled, and handled by
 * the receivers when they fire.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsAndRemindersTest {

    /** A reminder receiver as an app declares it, naming the screen its notification opens. */
    public static class ReminderReceiver extends BaseReminderReceiver {
        public ReminderReceiver() {
            introClass = Application.class;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    private Intent fired() {
        return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void anAlarmWithTheDefaultSnoozeOpensTheAppOnItsStationWhenItFires() {
        boolean[] everyDay = new boolean[7];
        Arrays.fill(everyDay, true);
        new AlarmScheduler(app).addAlarm(BaseAlarmReceiver.class, app, everyDay, false, 7, 30, "riverside", -1, "Wake up");

        new BaseAlarmReceiver().onReceive(app, fired());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("riverside", started.getStringExtra("StationId"));
        assertEquals(-1, started.getIntExtra("SnoozeMins", 0));
        assertEquals("Wake up", new AlarmScheduler(app).getAlarm(0).name);
    }

    @Test
    public void aFiredReminderIsNoLongerStored() {
        new AlarmScheduler(app).addReminder(ReminderReceiver.class, app, "Breakfast", "6am", new Date(System.currentTimeMillis() + 3600000L));

        new ReminderReceiver().onReceive(app, fired());

        // posted with an icon, which a phone requires of a notification
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Breakfast is starting now...", shadowOf(notifications).getNotification(BaseReminderReceiver.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(notifications).getNotification(BaseReminderReceiver.NOTIFICATION_ID).getSmallIcon() != null);
        assertEquals(0, new AlarmScheduler(app).getReminders().length);
    }
}
