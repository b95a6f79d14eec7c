/*
 * Holds one program reminder (name, display text and start time) and schedules it as a daily
 * repeating alarm broadcast. It can be rebuilt from the tilde-separated string that
 * getDescriptionText produces, and that constructor schedules nothing. enable and disable both
 * take the receiver class and a context.
 */
package com.renvolia.framework.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class ReminderEntry {

	// ==============================================================================================
	// Variables

	public String	name	= null;
	public String	timeText	= null;
	public Date	time		= null;

	// ==============================================================================================
	// Constructors

	public ReminderEntry ( Class context, Context activity, String name, String timeText, Date time ) {
		set( context, activity, name, timeText, time );
	}

	public ReminderEntry ( String str ) {

		// Expects name~timeText~millis; fewer than three parts throws
		// ArrayIndexOutOfBoundsException and a non-numeric third part throws
		// NumberFormatException.
		String[] s = str.split( "~" );
		name = s[0];
		this.timeText = s[1];
		time = new Date();
		time.setTime( Long.parseLong( s[2] ) );

	}

	// ==============================================================================================
	// Methods

	public void set( Class context, Context activity, String name, String timeText, Date time ) {

		this.name = name;
		this.timeText = timeText;
		this.time = time;
		enable( context, activity );
	}

	public void enable( Class context, Context activity ) {

		Date d = new Date();

		// Alarm time
		long alarmTime = time.getTime();
		// Current or past times are skipped, so an entry whose start has passed schedules nothing.
		if ( alarmTime > d.getTime() ) {

			int id = (int) alarmTime / 60000;
			Intent intent = new Intent( activity, context );
			intent.setAction( "Start" );
			intent.putExtra( "Id", name + time.getTime() ); // NON-NLS
			intent.putExtra( "Title", "Program Reminder" ); // NON-NLS
			intent.putExtra( "Message", name + " is starting now..." ); // NON-NLS
			PendingIntent pIntent = PendingIntent.getBroadcast( activity, id, intent, PendingIntent.FLAG_IMMUTABLE );
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService( Context.ALARM_SERVICE );
			alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, alarmTime, 24 * 60 * 60 * 1000, pIntent ); // Every 24 hours

		}

	}

	public void disable( Class context, Context activity ) {

		// Set by time
		int id = (int) time.getTime() / 60000;
		Intent intent = new Intent( activity, context );
		intent.setAction( "Start" );
		// PendingIntent matching ignores extras, so this intent finds the alarm set in enable as
		// long as the class, action and request code agree.
		PendingIntent pIntent = PendingIntent.getBroadcast( activity, id, intent, PendingIntent.FLAG_IMMUTABLE );
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService( Context.ALARM_SERVICE );
		alarmManager.cancel( pIntent );

	}

	public String getDescriptionText() {

		// Inverse of the string constructor, e.g. name News, text 20:00 and time 1000 give
		// News~20:00~1000.
		String str = name + "~" + timeText + "~" + time.getTime();
		return str;

	}

	// ----------------------------------------------------------------------------------------------

}
