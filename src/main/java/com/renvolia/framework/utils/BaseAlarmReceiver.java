/*
 * Handles a fired alarm broadcast by reading the alarm store directly and launching the app's
 * launch activity for the stored alarm whose id matches the intent's "AlarmId" extra and whose
 * repeat flag is set for today. A one-off alarm's key is deleted from the store first. If nothing
 * matches, nothing happens.
 */
package com.renvolia.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvolia.framework.model.Settings;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class BaseAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Get alarm description from preferences
        Settings alarmsSettings = new Settings();
        alarmsSettings.load(context, AlarmScheduler.ALARM_SETTINGS_NAME);

        // Get current Day for repeat check
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // Calendar numbers Sunday 1 to Saturday 7, so this gives 0 to 6; a Wednesday gives 4 - 1 =
        // 3 as the repeatDays index.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // Get Id from Intent
        int alarmId = intent.getIntExtra("AlarmId", -1);
        // Launch the app for the matching alarm
        for (Map.Entry entry : alarmsSettings.getAll().entrySet()) {

            AlarmEntry alarmEntry = new AlarmEntry((String) entry.getValue());

            if(alarmId == alarmEntry.id && alarmEntry.repeatDays[day]) {

                if(alarmEntry.oneOff) {
                    // remove one-off alarm from preferences
                    alarmsSettings.delete(String.valueOf(alarmId));
                    alarmsSettings.save();
                }

                Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                // NEW_TASK is needed to start an activity from a receiver's context.
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.putExtra("AlarmId", alarmEntry.id);
                if(alarmEntry.stationId != null)
                    startIntent.putExtra("StationId", alarmEntry.stationId);
                startIntent.putExtra("SnoozeMins", alarmEntry.snoozeMins);
                context.startActivity(startIntent);
                break;
            }
        }

    }
}
