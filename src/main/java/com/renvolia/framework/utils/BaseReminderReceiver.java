/*
 * Turns a fired reminder broadcast into a notification: it reads the key, title and message from
 * the intent extras, posts a notification on its own channel that opens introClass when tapped,
 * then deletes that key from the reminder store. A missing title or message falls back to fixed
 * text.
 */
package com.renvolia.framework.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renvolia.framework.model.Settings;

public class BaseReminderReceiver extends BroadcastReceiver {

	/**
	 * Every reminder posts under this one id, so a new reminder replaces one still showing.
	 */
	public static final int NOTIFICATION_ID = 1;

	private static final String REMINDER_CHANNEL_ID = "programme_reminders";

	public NotificationManager notificationManager;

	/**
	 * Activity the notification opens; this class never assigns it, so subclasses set it.
	 */
	protected Class introClass;

	@Override
	public void onReceive(Context context, Intent intent) {

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Get reminder description from preferences
        Settings remindersSettings = new Settings();
        remindersSettings.load(context, AlarmScheduler.REMINDER_SETTINGS_NAME);

		// getExtras() is dereferenced directly, so the intent must carry extras.
		String id = intent.getExtras().getString("Id");
        String title = intent.getExtras().getString("Title");
		String message = intent.getExtras().getString("Message");

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, introClass), PendingIntent.FLAG_IMMUTABLE);
		// Channels exist only from Android O; creating one that already exists with the same
		// settings does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(REMINDER_CHANNEL_ID, "Programme reminders", NotificationManager.IMPORTANCE_DEFAULT));
		}
		// A notification without a small icon is refused by the system, so the app's icon is used.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, REMINDER_CHANNEL_ID).setDefaults(NotificationCompat.DEFAULT_SOUND)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentIntent(contentIntent)
				.setContentText(message == null ? "Programme starting soon..." : message)
				.setContentTitle(title == null ? "Programme reminder" : title);

		notificationManager.notify(NOTIFICATION_ID, builder.build());

        // The fired reminder's entry is removed from the store.
        remindersSettings.delete(id);
        remindersSettings.save();
	}

}
