/*
 * Formats epoch milliseconds as text with the caller's SimpleDateFormat, using that formatter's
 * time zone.
 */
package app.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateFormatter {

    public static String formatDate(long date, SimpleDateFormat formatter) {
        Date d = new Date(date);
        return formatter.format(d);
    }
}
