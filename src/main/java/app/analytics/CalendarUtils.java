/*
 * Returns one Calendar field, such as DAY_OF_YEAR, for an epoch-millisecond instant in the default
 * time zone.
 */
package app.analytics;

import java.util.Calendar;

public abstract class CalendarUtils {

    public static int getCalendarField(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }
}
