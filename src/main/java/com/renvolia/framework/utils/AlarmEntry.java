/*
 * Holds one alarm's settings and schedules or cancels it with AlarmManager. Both set methods store
 * the fields and call enable, which arms the alarm for the next time the hour and minute come
 * round and stores that trigger time in alarmTime. disable cancels the alarm through an Intent
 * built the same way as in enable. getDescriptionText writes the fields as one dash-separated
 * string, which the String constructor reads back.
 */
package com.renvolia.framework.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.AlarmManagerCompat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AlarmEntry {
    public static final String ALARM_EDIT_REQUEST = "alarm_edit_request";

    public int id = 0;
    public boolean oneOff, enabled;
    /**
     * Only snoozeMins gets the -1 initializer; hour and minute start at 0.
     */
    public int hour, minute, snoozeMins = -1;
    public boolean[] repeatDays;
    public String stationId;
    public String name = null;
    public long alarmTime;

    @Override
    public String toString() {
        return "AlarmEntry{" +
                "id=" + id +
                ", hour=" + hour +
                ", minute=" + minute +
                ", oneOff=" + oneOff +
                ", repeatDays=" + Arrays.toString(repeatDays) +
                ", stationId='" + stationId + '\'' +
                ", snoozeMins=" + snoozeMins +
                ", name='" + name + '\'' +
                ", enabled=" + enabled +
                ", alarmTime=" + alarmTime +
                '}';
    }

    public AlarmEntry(Class parent, Context context, int id, boolean[] repeatDays, boolean oneOff, int hour, int minute) {
        this.set(parent, context, id, repeatDays, oneOff, hour, minute);
    }

    public AlarmEntry(Class parent, Context context, int id, boolean[] repeatDays, boolean oneOff, int hour, int minute, String stationId, int snoozeMins, String customName) {
        this.set(parent, context, id, repeatDays, oneOff, hour, minute, stationId, snoozeMins, customName);
    }

    /**
     * Parses the dash-separated form written by getDescriptionText. It expects exactly 7 repeat
     * days. A length of 15 or 16 parts means station, snooze and name are present, and 13 parts
     * means only the alarm time. A dash that follows a separator and comes before a lone 1 is the
     * minus sign of the -1 that snooze and alarm time hold for none, so it stays with its field.
     * A dash inside the name or station breaks the parse.
     */
    public AlarmEntry(String string) {
        // Example: with no station, the text
        // 3-false-false-false-false-false-false-false-true-7-30-true--1 splits into id, seven
        // days, oneOff, hour, minute, enabled and -1. That is 13 parts, so alarmTime becomes -1.
        String[] parts = string.split("(?<!-)-|-(?!1(-|$))");
        id = Integer.parseInt(parts[0]);
        repeatDays = new boolean[7];
        for (int i = 1; i < 8; i++) {
            repeatDays[i - 1] = Boolean.parseBoolean(parts[i]);
        }
        oneOff = Boolean.parseBoolean(parts[8]);
        hour = Integer.parseInt(parts[9]);
        minute = Integer.parseInt(parts[10]);
        enabled = Boolean.parseBoolean(parts[11]);
        // Exactly 15 parts leaves alarmTime at its default of 0, and a count such as 14 sets none
        // of the optional fields.
        if (parts.length >= 15) {
            stationId = parts[12];
            snoozeMins = Integer.parseInt(parts[13]);
            name = parts[14];
            if (parts.length == 16) {
                alarmTime = Long.parseLong(parts[15]);
            }
        } else if (parts.length == 13) {
            alarmTime = Long.parseLong(parts[12]);
        }
    }

    public void set(Class parent, Context context, int id, boolean[] repeatDays, boolean oneOff, int hour, int minute) {
        this.id = id;
        this.repeatDays = repeatDays;
        this.oneOff = oneOff;
        this.hour = hour;
        this.minute = minute;
        // Each set call schedules the alarm at once, and enabled ends up true.
        this.alarmTime = this.enable(parent, context);
    }

    public void set(Class parent, Context context, int id, boolean[] repeatDays, boolean oneOff, int hour, int minute, String stationId, int snoozeMins, String customName) {
        this.id = id;
        this.repeatDays = repeatDays;
        this.oneOff = oneOff;
        this.hour = hour;
        this.minute = minute;
        this.stationId = stationId;
        this.snoozeMins = snoozeMins;
        name = customName;
        this.alarmTime = this.enable(parent, context);
    }

    public long enable(Class parent, Context context) {

        // get current time
        Date now = new Date();

        // set alarm time
        Calendar alarmTime = new GregorianCalendar();
        alarmTime.setTime(now);
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, 0);
        Date alarmTimeMillis = alarmTime.getTime();
        long alarmTimeMillisLong = alarmTimeMillis.getTime();
        long nowMillisLong = now.getTime();
        // Example: at 08:00, an alarm for 07:30 is already past, so it moves to 07:30 tomorrow,
        // while one for 09:15 stays today. repeatDays is not consulted here.
        if (alarmTimeMillisLong < nowMillisLong) {
            // If the time has already passed today, the alarm moves to tomorrow. It adds a calendar
            // day, so the clock time stays the same across a DST change.
            alarmTime.add(Calendar.DAY_OF_MONTH, 1);
            alarmTimeMillis = alarmTime.getTime();
            alarmTimeMillisLong = alarmTimeMillis.getTime();
        }

        // set enabled
        enabled = true;

        Intent intent = new Intent(context, parent);
        intent.setAction("Start");
        intent.putExtra("AlarmId", id);
        // Using id as the request code keeps one broadcast PendingIntent per alarm, and the
        // AlarmId extra tells the receiver which alarm fired.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // A random action makes this Intent differ from earlier ones under
            // Intent.filterEquals, so getActivity creates a new PendingIntent instead of updating
            // one that also uses request code 0.
            startIntent.setAction("" + Math.random());
            startIntent.putExtra(ALARM_EDIT_REQUEST, true);
            PendingIntent alarmIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // setAlarmClock fires pendingIntent at the trigger time. alarmIntent is what the
            // system opens when the user taps the shown alarm, and it launches the app with
            // ALARM_EDIT_REQUEST set.
            AlarmManagerCompat.setAlarmClock(alarmManager, alarmTimeMillisLong, alarmIntent, pendingIntent);
        } else {
            // -1 is returned when no AlarmManager is available, and the set methods store it in
            // alarmTime.
            alarmTimeMillisLong = -1;
        }

        return alarmTimeMillisLong;
    }

    public void disable(Class parent, Context context) {

        // set enabled
        enabled = false;

        // This Intent matches enable's in component, action and request code; extras do not count
        // when PendingIntents are matched, so this finds and cancels the scheduled broadcast.
        Intent intent = new Intent(context, parent);
        intent.setAction("Start");
        intent.putExtra("AlarmId", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public String getDescriptionText() {

        StringBuilder sb = new StringBuilder();
        sb.append(id).append("-");
        // Null or empty repeatDays writes no day fields.
        if (repeatDays != null && repeatDays.length > 0) {
            for (int i = 0; i < repeatDays.length; i++) {
                sb.append(repeatDays[i]).append("-");
            }
        }
        sb.append(oneOff).append("-").append(hour).append("-").append(minute).append("-").append(enabled);
        // Station, snooze and name are written only when both stationId and name are non-null,
        // giving 16 parts; otherwise only alarmTime follows, giving 13. A negative snooze or alarm
        // time writes two dashes in a row, as in --1.
        if (stationId != null && name != null) {
            sb.append("-").append(stationId).append("-").append(snoozeMins).append("-").append(name).append("-").append(alarmTime);
        } else {
            sb.append("-").append(alarmTime);
        }
        return sb.toString();
    }
}
