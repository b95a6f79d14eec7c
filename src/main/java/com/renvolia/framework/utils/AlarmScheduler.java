/*
 * Keeps alarms and reminders in two in-memory lists, each mirrored into its own Settings store,
 * and loads both stores in the constructor. An alarm is stored under its list position as a
 * decimal key ("0", "1", ...) with its description text as the value, and cancelAlarm renumbers
 * ids so they match positions again. A reminder is stored under its name followed by its time in
 * epoch milliseconds. Each change that finds its target writes the affected keys and saves the
 * store.
 */
package com.renvolia.framework.utils;

import android.content.Context;

import com.renvolia.framework.model.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class AlarmScheduler {

    public static final String ALARM_SETTINGS_NAME = "Alarms";
    public static final String REMINDER_SETTINGS_NAME = "Reminders";

    private Settings alarmSettings = new Settings();
    /**
     * Kept in position order; getAlarm and cancelAlarm look entries up by index, so index and id
     * are meant to agree.
     */
    private ArrayList<AlarmEntry> alarms;

    private Settings reminderSettings;
    private ArrayList<ReminderEntry> reminders;

    public AlarmScheduler(Context context) {

        /** Alarms **/
        alarmSettings.load(context, ALARM_SETTINGS_NAME);
        Map<String, ?> storedAlarms = alarmSettings.getAll();

        alarms = new ArrayList<>();
        // Only keys 0 through size-1 are read, so the stored keys are expected to be numbered
        // contiguously, as cancelAlarm keeps them; a missing key in that range is skipped.
        for(int i = 0; i < storedAlarms.size(); i++){
            if(alarmSettings.getString(String.valueOf(i)) != null)
                alarms.add(new AlarmEntry(alarmSettings.getString(String.valueOf(i))));
        }

        /** Reminders **/
        reminderSettings = new Settings();

        reminderSettings.load(context, REMINDER_SETTINGS_NAME);
        Map<String, ?> storedReminders = reminderSettings.getAll();

        reminders = new ArrayList<>();
        // Keys are ignored here; each stored value is parsed into a ReminderEntry in the map's
        // iteration order.
        Iterator iterator = storedReminders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            reminders.add(new ReminderEntry((String) pair.getValue()));
            iterator.remove();
        }
    }

    /**
     * The list size is both the store key and the value passed to AlarmEntry, so with three alarms
     * the new one is stored under "3", matching its index once appended.
     */
    public void addAlarm(Class alarmReceiverClass, Context context, boolean[] repeatDays, boolean oneOff, int hour, int minute) {
        AlarmEntry newAlarm = new AlarmEntry(alarmReceiverClass, context, alarms.size(), repeatDays, oneOff, hour, minute);

        alarmSettings.set(String.valueOf(alarms.size()), newAlarm.getDescriptionText());
        alarmSettings.save();
        alarms.add(newAlarm);
    }

    /**
     * Finds the alarm by id, overwrites its schedule fields, re-enables it to get a fresh
     * alarmTime and stores the new description; an unknown id changes nothing.
     */
    public void updateAlarm(Class alarmReceiverClass, Context context, int alarmId, boolean[] repeatDays, boolean oneOff, int hour, int minute) {
        for(AlarmEntry alarm : alarms) {
            if(alarm.id == alarmId) {
                alarm.repeatDays = repeatDays;
                alarm.oneOff = oneOff;
                alarm.hour = hour;
                alarm.minute = minute;
                alarm.alarmTime = alarm.enable(alarmReceiverClass, context);

                alarmSettings.set(String.valueOf(alarmId), alarm.getDescriptionText());
                alarmSettings.save();
                break;
            }
        }
    }

    public void addAlarm(Class alarmReceiverClass, Context context, boolean[] repeatDays, boolean oneOff, int hour, int minute, String stationId, int snoozeMins, String name) {
        AlarmEntry newAlarm = new AlarmEntry(alarmReceiverClass, context, alarms.size(), repeatDays, oneOff, hour, minute, stationId, snoozeMins, name);

        alarmSettings.set(String.valueOf(alarms.size()), newAlarm.getDescriptionText());
        alarmSettings.save();
        alarms.add(newAlarm);
    }

    public void updateAlarm(Class alarmReceiverClass, Context context, int alarmId, boolean[] repeatDays, boolean oneOff, int hour, int minute, String stationId, int snoozeMins, String name) {
        for(AlarmEntry alarm : alarms) {
            if(alarm.id == alarmId) {

                alarm.repeatDays = repeatDays;
                alarm.oneOff = oneOff;
                alarm.hour = hour;
                alarm.minute = minute;
                alarm.stationId = stationId;
                alarm.snoozeMins = snoozeMins;
                alarm.name = name;

                alarm.alarmTime = alarm.enable(alarmReceiverClass, context);

                alarmSettings.set(String.valueOf(alarmId), alarm.getDescriptionText());
                alarmSettings.save();
                break;
            }
        }
    }

    public boolean containsAlarm(int alarmId) {
        for (AlarmEntry alarm : alarms) {
            if (alarm.id == alarmId)
                return true;
        }
        return false;
    }

    /**
     * The alarmId argument is used as a list position to find the entry, so an out-of-range value
     * makes ArrayList.get throw IndexOutOfBoundsException before anything changes.
     */
    public void cancelAlarm(Class alarmReceiverClass, Context context, int alarmId) {
        int idToRemove = alarms.get(alarmId).id;
        int i = 0;
        int position = 0;

        for(AlarmEntry alarm : alarms) {
            if(alarm.id == idToRemove) {
                alarm.disable(alarmReceiverClass, context);
                alarmSettings.delete(String.valueOf(idToRemove));

                i = 0;

                // The list is changed inside the for-each, so the loop must break after saving,
                // before its iterator advances, or ConcurrentModificationException is thrown.
                alarms.remove(position);

                // Re-number the stored alarms by their position in the list
                for(AlarmEntry entry : alarms) {
                    // An alarm set under its old id is set again under the new one
                    if (entry.id != i) {
                        // Only alarms whose id shifted are touched: an enabled one is disabled
                        // under its old id and enabled again under the new one.
                        boolean wasEnabled = entry.enabled;
                        if (wasEnabled) entry.disable(alarmReceiverClass, context);
                        entry.id = i;
                        if (wasEnabled) entry.alarmTime = entry.enable(alarmReceiverClass, context);
                    }
                    alarmSettings.set(String.valueOf(i), entry.getDescriptionText());
                    i++;
                }
                // Example: ids 0, 1, 2, cancelling position 1 deletes key "1", moves id 2 to 1,
                // rewrites keys "0" and "1", then deletes key "2", the old last index.
                alarmSettings.delete(String.valueOf(alarms.size()));
                alarmSettings.save();
                break;
            } else {
                position++;
            }
        }
    }

    public void enableAlarm(Class alarmReceiverClass, Context context, int alarmId) {
        for(AlarmEntry alarm : alarms) {
            if(alarm.id == alarmId) {
                alarm.alarmTime = alarm.enable(alarmReceiverClass, context);
                alarmSettings.set(String.valueOf(alarmId), alarm.getDescriptionText());
                alarmSettings.save();
                break;
            }
        }
    }

    public void disableAlarm(Class alarmReceiverClass, Context context, int alarmId) {
        for(AlarmEntry alarm : alarms) {
            if(alarm.id == alarmId) {
                alarm.disable(alarmReceiverClass, context);
                alarmSettings.set(String.valueOf(alarmId), alarm.getDescriptionText());
                alarmSettings.save();
                break;
            }
        }
    }

    /// Returns the alarm at the given position in the list
    public AlarmEntry getAlarm(int alarmId) {
        return alarms.get(alarmId);
    }

    /**
     * Returns a new array, so reordering it leaves the list alone, but the entry objects are
     * shared with the list.
     */
    public AlarmEntry[] getAlarms() {
        AlarmEntry[] temp = new AlarmEntry[alarms.size()];
        alarms.toArray(temp);
        return temp;
    }

    public void addReminder(Class reminderReceiverClass, Context context, String name, String message, Date time) {
        ReminderEntry newReminder = new ReminderEntry(reminderReceiverClass, context, name, message, time);

        // Example: name "News" at 1000 ms gives key "News1000"; containsReminder and
        // cancelReminder rebuild the key the same way.
        reminderSettings.set(name + time.getTime(), newReminder.getDescriptionText());

        reminderSettings.save();
        reminders.add(newReminder);
    }

    public boolean containsReminder(String id, Date time) {
        return reminderSettings.contains(id + time.getTime());
    }

    public void cancelReminder(Class reminderReceiverClass, Context context, String id, Date time) {
        int i = 0;
        String realId = id + time.getTime();

        for(ReminderEntry reminder : reminders) {
            if((reminder.name + reminder.time.getTime()).equalsIgnoreCase(realId)) {
                reminder.disable(reminderReceiverClass, context);
                reminderSettings.delete(realId);
                reminderSettings.save();

                // Index i counts the entries passed over; breaking right after removal keeps the
                // for-each from advancing over the changed list.
                reminders.remove(i);
                break;
            } else {
                i++;
            }
        }
    }

    public ReminderEntry getReminder(int reminderId) {
        return reminders.get(reminderId);
    }

    public ReminderEntry[] getReminders() {
        ReminderEntry[] temp = new ReminderEntry[reminders.size()];
        reminders.toArray(temp);
        return temp;
    }

}
