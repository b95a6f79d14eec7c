package app.util;

import app.analytics.DateFormatter;
import app.store.FrameworkStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Helpers to parse and format date time values.
 */
public abstract class DateUtils {

    /**
     * These SimpleDateFormat instances are shared and not thread-safe; concurrent callers must
     * synchronise.
     */
    public static final SimpleDateFormat DATE_FORMAT;
    public static final SimpleDateFormat ISO_DATE;
    public static final SimpleDateFormat ISO_DATE_TIME_OFFSET;
    public static final SimpleDateFormat ISO_LOCAL_DATE_TIME;
    public static final SimpleDateFormat ISO_LOCAL_DATE_TIME_ALT;

    static {
        DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        ISO_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat timezoneFormatter = new SimpleDateFormat("Z", Locale.US);
        ISO_DATE_TIME_OFFSET = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        ISO_LOCAL_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        ISO_LOCAL_DATE_TIME_ALT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    /**
     * Returns time in Milliseconds that has been parsed from an
     * ISO_DATE_TIME_OFFSET string, or 0 if it cannot be parsed.
     */
    public static long parseOffsetDateTime(String date) {
        long result;
        try {
            // Malformed input yields 0 (the epoch) rather than throwing; a null date is not
            // caught.
            result = ISO_DATE_TIME_OFFSET.parse(date).getTime();
        } catch (ParseException e) {
            result = new Date(0L).getTime();
        }

        return result;
    }

    /**
     * Returns time in Milliseconds that has been parsed from an
     * ISO_LOCAL_DATE_TIME string, or 0 if it cannot be parsed.
     */
    public static long parseLocalDateTime(String date) {
        long result;
        try {
            // Same 0-on-failure rule as parseOffsetDateTime, but the pattern has no zone offset.
            result = ISO_LOCAL_DATE_TIME.parse(date).getTime();
        } catch (ParseException e) {
            result = new Date(0L).getTime();
        }

        return result;
    }

    /**
     * Converts epoch time into a String representation of an ISO_DATE_TIME_OFFSET
     */
    public static String formatDate(long timeInMillis) {
        return DateFormatter.formatDate(timeInMillis, ISO_DATE_TIME_OFFSET);
    }

    /**
     * Identifies if two dates span over two days or not.
     *
     * @param startTimeInMillis the later time
     * @param endTimeInMillis   the earlier time
     * @return true if startTimeInMillis is after endTimeInMillis and falls on another day of the year
     */
    public static boolean isDifferentDay(long startTimeInMillis, long endTimeInMillis) {
        // Day comparison uses DAY_OF_YEAR only, so the same day of different years counts as the
        // same day.
        Calendar instanceOfStartTime = Calendar.getInstance();
        instanceOfStartTime.setLenient(true);
        instanceOfStartTime.setTimeInMillis(startTimeInMillis);
        Calendar instanceOfEndTime = Calendar.getInstance();
        instanceOfEndTime.setLenient(true);
        instanceOfEndTime.setTimeInMillis(endTimeInMillis);
        // Returns false when start is not strictly after end, even if the days differ.
        return (startTimeInMillis > endTimeInMillis)
                && (instanceOfStartTime.get(Calendar.DAY_OF_YEAR) != instanceOfEndTime.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Returns time in timezone-aware format. e.g. "2000-01-01T00:00:00+0000"
     */
    public static String formatWithOffset(long timeInMillis, long timeoffset) {
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(timeInMillis);

        String timeZone = timeoffset >= 0 ? "+" : "-";
        // Offset in milliseconds becomes +HHMM/-HHMM, e.g. 19800000 gives "+0530"; the sign comes
        // from the offset, the digits from absolute values.
        long hours = Math.abs(timeoffset / 3600000L);
        long mins = Math.abs((timeoffset / 60000) % 60);

        timeZone += String.format(Locale.US, "%02d%02d", hours, mins);
        // The local time is formatted in the device zone and the given offset is appended, not
        // applied to the time.
        return ISO_LOCAL_DATE_TIME.format(calender.getTime()) + timeZone;
    }

    /**
     * Method used to check if any mass processing is needed.
     *
     * @param dateOfInstall         the date that the app was installed
     * @param lastMassProcessedDate the last date the mass processing started
     * @param numberOfDays          the defined number of days that prompt mass processing
     * @return true if the override flag is set or dateOfInstall is more than numberOfDays after lastMassProcessedDate
     */
    public static boolean needsMassProcessing(FrameworkStore store, long dateOfInstall, long lastMassProcessedDate, long numberOfDays) {
        Date installDate = new Date(dateOfInstall);
        Date lastDate = new Date(lastMassProcessedDate);
        ISO_DATE_TIME_OFFSET.format(installDate);
        ISO_DATE_TIME_OFFSET.format(lastDate);

        // The override preference forces true; otherwise, e.g. numberOfDays 7 needs install more
        // than 7 days after the last run.
        return store.prefs.getBoolean("OVERRIDE_MASS_PROCESSING", false)
                || (dateOfInstall > lastMassProcessedDate + TimeUnit.DAYS.toMillis(numberOfDays));
    }

}
