/*
 * Boot receiver that runs a BootCompletedTask on a new thread. It also has a helper that schedules
 * one wake-up alarm per ContainerAction, aimed at SerendipityAlarmReceiver.
 */
package com.norrilor.serendipity.internal.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;

import app.background.BootCompletedTask;

import java.util.UUID;

public class BootCompletedReceiver extends BroadcastReceiver {

  public static final int DEFAULT_CODE = 0;

  @Override
  public final void onReceive(final Context context, Intent intent) {

    Thread thread = new Thread(new BootCompletedTask(this, context));
    thread.start();
  }

  public static void scheduleAlarm(
          BootCompletedReceiver receiver,
          Context context,
          AlarmManager alarmManager,
          ContainerAction containerAction) {

    // The explicit component and package limit delivery to this app's receiver, and the extra
    // carries the action id that ties the alarm to its ContainerAction.
    Intent alarmIntent = new Intent(context, SerendipityAlarmReceiver.class)
            .putExtra("EXTRA_SERENDIPITY_ACTION_ID", containerAction.getActionId())
            .setAction("com.norrilor.serendipity.internal.NOTIFICATION")
            .setPackage(context.getPackageName());

    // Get alarm time
    long triggerAtMillis = containerAction.getAbsoluteTimestamp();
    // The alarm may fire any time in the 60000 ms after triggerAtMillis, a wall-clock time as
    // RTC_WAKEUP expects. A random request code makes each call's PendingIntent distinct, so
    // scheduling a second action does not replace the first one's alarm.
    long windowMillis = 60 * 1000;

    // Pending alarm intent
    PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(
            context,
            UUID.randomUUID().hashCode(),
            alarmIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    // Set one-off alarm
    alarmManager.setWindow(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            windowMillis, pendingAlarmIntent);
  }
}
