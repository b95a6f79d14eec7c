/*
 * Turns timestamps into short labels: how long ago something happened ("5m ago"), how long until
 * it happens ("3 hours"), and absolute labels whose format depends on how many day and 365-day
 * periods separate the date from now. The five formatters are shared static state.
 * setDateFormatSymbols swaps their am/pm strings, and getTimestamp is synchronized because
 * SimpleDateFormat instances are not thread-safe. getTimeAgo and getTimeUntil accept either
 * seconds or milliseconds since the epoch.
 */
package com.bratebex.listen.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FuzzyDate {

    private static SimpleDateFormat TODAY_FORMAT = new SimpleDateFormat("h:mma", Locale.US); // 1:23pm Today
    private static SimpleDateFormat YESTERDAY_FORMAT = new SimpleDateFormat("EEE 'at' h:mma", Locale.US); // Tue at 12:34am
    private static SimpleDateFormat THIS_YEAR_FORMAT = new SimpleDateFormat("EEE d MMM", Locale.US); // Fri 31 May
    private static SimpleDateFormat PREVIOUS_YEAR_FORMAT = new SimpleDateFormat("d MMM yyyy", Locale.US); // 29 Apr 2016
    private static SimpleDateFormat LATEST_NEWS_FORMAT = new SimpleDateFormat("EEE d MMM '/' ha", Locale.US); // Fri 31 May / 12am
    
    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = SECOND_MILLIS * 60;
    private static final long HOUR_MILLIS = MINUTE_MILLIS * 60;
    private static final long DAY_MILLIS = HOUR_MILLIS * 24;
    private static final long YEAR_MILLIS = DAY_MILLIS * 365;

    public static String getTimeAgo(long epoch) {
        // Values below 10^12 are treated as seconds and scaled to milliseconds, for example
        // 1,500,000,000 becomes 1,500,000,000,000.
        if (epoch < 1000000000000L) {
            epoch *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future times and values of zero or less give null. A negative input stays negative after
        // scaling, so it also returns null.
        if (epoch > now || epoch <= 0) {
            return null;
        }
        // Whole units are truncated, not rounded. For example, 119,999 ms gives "1m ago", 90
        // minutes gives "1h ago" and 47 hours gives "1d ago".
        final long diff = now - epoch;
        if (diff < MINUTE_MILLIS) {
            return "Just now";
        } else if (diff < 60 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + "m ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + "h ago";
        } else {
            return diff / DAY_MILLIS + "d ago";
        }
    }

    /**
     * Replaces the whole symbol set of the three formatters that print am/pm, so after this call
     * their weekday names also come from the default locale. Call it before formatting to get
     * "1:23pm" rather than "1:23PM".
     */
    public static void setDateFormatSymbols() {
        // Set the am + pm strings
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());

        final String[] ampm = new String[] { "am", "pm" };
        symbols.setAmPmStrings(ampm);

        TODAY_FORMAT.setDateFormatSymbols(symbols);
        YESTERDAY_FORMAT.setDateFormatSymbols(symbols);
        LATEST_NEWS_FORMAT.setDateFormatSymbols(symbols);
    }

    public static synchronized String getTimestamp(Date date) {
        // Day and year numbers are whole 86,400,000 ms periods and 365-day blocks counted from the
        // epoch, so day boundaries fall at UTC midnight, not local midnight. For example, 23:00
        // UTC and 01:00 UTC the next day give a difference of 1, which selects the yesterday
        // format.
        final long dateDays = date.getTime() / (24 * 60 * 60 * 1000L);
        final long dateYears = date.getTime() / (365 * 24 * 60 * 60 * 1000L);
        final long nowDays = System.currentTimeMillis() / (24 * 60 * 60 * 1000L);
        final long nowYears = System.currentTimeMillis() / (365 * 24 * 60 * 60 * 1000L);
        final int timeSinceDays = (int) (nowDays - dateDays);

        // A date in the future gives a negative day difference and falls through to the year
        // comparison.
        if (timeSinceDays == 0) {
            // Today
            return TODAY_FORMAT.format(date) + " Today";
        } else if (timeSinceDays == 1) {
            // Yesterday
            return YESTERDAY_FORMAT.format(date);
        } else {
            // If there is not 1 year difference
            if ((int) (nowYears - dateYears) == 0) {
                // This year
                return THIS_YEAR_FORMAT.format(date);
            } else {
                // Previous Year
                return PREVIOUS_YEAR_FORMAT.format(date);
            }
        }
    }

    /**
     * Describes a future time, counting down in minutes, hours or days, and uses the singular form
     * when the count is 1.
     */
    public static String getTimeUntil(long epoch) {
        if (epoch < 1000000000000L) {
            epoch *= 1000;
        }

        long now = System.currentTimeMillis();
        // Past times give null. A time equal to now gives a difference of 0, which returns null in
        // the next check.
        if (epoch < now || epoch <= 0) {
            return null;
        }
        final long diff = epoch - now;
        // Differences under one minute, or of four days or more, give null. For example, 90
        // minutes gives "1 hour" and 3 days 23 hours gives "3 days".
        if (diff < MINUTE_MILLIS) {
            return null;
        } else if (diff < 60 * MINUTE_MILLIS) {
            long n = diff / MINUTE_MILLIS;
            if (n == 1) {
                return n + " min";
            } else {
                return n + " mins";
            }
        } else if (diff < 24 * HOUR_MILLIS) {
            long n = diff / HOUR_MILLIS;
            if (n == 1) {
                return n + " hour";
            } else {
                return n + " hours";
            }
        } else if (diff < 4 * DAY_MILLIS) {
            long n = diff / DAY_MILLIS;
            if (n == 1) {
                return n + " day";
            } else {
                return n + " days";
            }
        } else {
            return null;
        }
    }
}
