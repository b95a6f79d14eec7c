/*
 * Parses date-time strings by trying a set of input patterns in turn, and formats dates and
 * durations for display with cached output patterns. Every pattern is built with the instance's
 * locale, and the time-zone setters only change patterns present when they are called. The
 * duration helpers convert between seconds and clock-style or worded strings.
 */
package com.renvolia.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class DateTimeManager {

	public static enum DURATION_FORMAT {
		HH_MM, HH_MM_SS, HOURS_MINUTES,
	}

	public static final String DAY_FORMAT = "EEEE";
	public static final String TIME_12H_FORMAT = "h:mma";
	public static final String TIME_24H_FORMAT = "H:mm";

	private static final String[] DATE_FORMATS = new String[] { // input formats
			"yyyy-MM-dd'T'HH:mm:ssZ", // ISO 8601/RFC 3339
										// ex.//2014-01-09T18:35:51+0000
			"EEE, dd MMM yy HH:mm:ss Z",
			"EEE, dd MMM yyyy HH:mm:ss Z"
	};

	/**
	 * Sorted by pattern text, so parseDateTime tries the two "EEE, ..." patterns, two-digit year
	 * first, before the ISO one; the first that parses wins.
	 */
	private TreeMap<String, SimpleDateFormat> inputFormats = new TreeMap<String, SimpleDateFormat>();
	private HashMap<String, SimpleDateFormat> outputFormats = new HashMap<String, SimpleDateFormat>();


	private Locale locale = null;

	public DateTimeManager() {

		locale = Locale.getDefault();
		for (String format : DATE_FORMATS) {
			inputFormats.put(format, new SimpleDateFormat(format, locale));
		}

		outputFormats.put(DAY_FORMAT, new SimpleDateFormat(DAY_FORMAT, locale));
		outputFormats.put(TIME_12H_FORMAT, new SimpleDateFormat(TIME_12H_FORMAT, locale));
		outputFormats.put(TIME_24H_FORMAT, new SimpleDateFormat(TIME_24H_FORMAT, locale));
	}

	public DateTimeManager(Locale locale) {

		if (locale == null) {
			locale = Locale.getDefault();
		}
		this.locale = locale;

		for (String format : DATE_FORMATS) {
			inputFormats.put(format, new SimpleDateFormat(format, locale));
		}

		outputFormats.put(DAY_FORMAT, new SimpleDateFormat(DAY_FORMAT, locale));
		outputFormats.put(TIME_12H_FORMAT, new SimpleDateFormat(TIME_12H_FORMAT, locale));
		outputFormats.put(TIME_24H_FORMAT, new SimpleDateFormat(TIME_24H_FORMAT, locale));
	}

	public DateTimeManager(Locale locale, TimeZone inputTimeZone, TimeZone outputTimeZone) {

		if (locale == null) {
			locale = Locale.getDefault();
		}
		this.locale = locale;

		for (String format : DATE_FORMATS) {
			inputFormats.put(format, new SimpleDateFormat(format, locale));
		}

		outputFormats.put(DAY_FORMAT, new SimpleDateFormat(DAY_FORMAT, locale));
		outputFormats.put(TIME_12H_FORMAT, new SimpleDateFormat(TIME_12H_FORMAT, locale));
		outputFormats.put(TIME_24H_FORMAT, new SimpleDateFormat(TIME_24H_FORMAT, locale));

		// Set after the patterns exist, since the setters only change formats already in the maps.
		setInputTimeZone(inputTimeZone);
		setOutputTimeZone(outputTimeZone);
	}

	/**
	 * Null leaves the zones unchanged; a pattern added later with addDateTimeInputFormat keeps the
	 * default zone.
	 */
	public void setInputTimeZone(TimeZone tz) {

		if (tz != null) {
			SimpleDateFormat dateTimeFormat;
			for (Map.Entry<String, SimpleDateFormat> entry : inputFormats.entrySet()) {

				dateTimeFormat = entry.getValue();

				try {
					dateTimeFormat.setTimeZone(tz);

				} catch (Exception e) {
					// DO NOTHING
				}
			}
		}
	}

	public void setOutputTimeZone(TimeZone tz) {

		if (tz != null) {
			SimpleDateFormat dateTimeFormat;
			for (Map.Entry<String, SimpleDateFormat> entry : outputFormats.entrySet()) {

				dateTimeFormat = entry.getValue();

				try {
					dateTimeFormat.setTimeZone(tz);

				} catch (Exception e) {
					// DO NOTHING
				}
			}
		}
	}

	/**
	 * An invalid pattern makes SimpleDateFormat throw, which is printed and leaves the map
	 * unchanged; a pattern already present is kept.
	 */
	public void addDateTimeInputFormat(String format) {

		try {
			if (!inputFormats.containsKey(format)) {
				inputFormats.put(format, new SimpleDateFormat(format, locale));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addDateTimeOutputFormat(String format) {

		try {
			if (!outputFormats.containsKey(format)) {
				outputFormats.put(format, new SimpleDateFormat(format, locale));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first successful parse, or null for null input or when no pattern matches.
	 */
	public synchronized Date parseDateTime(String dateTimeString) {

		if (dateTimeString != null) {
			SimpleDateFormat dateTimeFormat;
			for (Map.Entry<String, SimpleDateFormat> entry : inputFormats.entrySet()) {

				dateTimeFormat = entry.getValue();

				try {
					return dateTimeFormat.parse(dateTimeString);

				} catch (Exception e) { // expected to fail often
					Log.d(e.getStackTrace());

				}
			}
		}

		return null;
	}

	public String formatDateTime(Date date, String format) {

		String dateTime = "";

		if (date != null && format != null) {

			try {
				// A pattern not in the cache is built for this call only, is not stored and does
				// not get the output time zone; null arguments or a failure give an empty string.
				SimpleDateFormat dateTimeFormat = outputFormats.get(format);
				if (dateTimeFormat == null) {
					dateTimeFormat = new SimpleDateFormat(format, locale);
				}

				dateTime = dateTimeFormat.format(date);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return dateTime;
	}

	/***
	 * Parse a duration from a string.
	 * 
	 * NOTE: does not support parsing days...
	 * 
	 * @param durationString
	 * @return the duration in seconds
	 */
	public int parseDuration(String durationString) {

		int totalSeconds = 0;
		
		// Example: "5400" gives 5400; "1:30" gives 3600 + 1800 = 5400; "01:02:03" gives 3723;
		// parts after the third are ignored, and null, a non-numeric part or a single non-numeric
		// string gives 0.
		try {
			
			totalSeconds = Integer.parseInt(durationString);
			
		} catch (Exception ex) {
			
			int hours;
			
			try {
				String[] hmsParts = durationString.split(":");

				if (hmsParts.length == 2) { // hours and minutes
					hours = 3600 * Integer.valueOf(hmsParts[0]); // hours to seconds
					int minutes = 60 * Integer.valueOf(hmsParts[1]); // minutes to seconds

					totalSeconds = hours + minutes;

				} else if (hmsParts.length >= 3) { // hours, minutes and seconds
					hours = 3600 * Integer.valueOf(hmsParts[0]); // hours to seconds
					int minutes = 60 * Integer.valueOf(hmsParts[1]); // minutes
																		// to
																		// seconds
					int seconds = Integer.valueOf(hmsParts[2]); // seconds

					totalSeconds = hours + minutes + seconds;
				}
				
			} catch (Exception e) {
				ex.printStackTrace();
			}
		}


		return totalSeconds;
	}

	public String formatDuration(int durationSeconds, DURATION_FORMAT format) {

		StringBuilder durationString = new StringBuilder();

		// Example 3725 s: hours 1, minutes 2, seconds 5, giving "1:2" for HH_MM, "1:02:05" for
		// HH_MM_SS and "1 hour 2 minutes" for HOURS_MINUTES.
		int hours = durationSeconds / 3600;
		int minutes = (durationSeconds % 3600) / 60;
		int seconds = (durationSeconds % 3600) % 60;

		// A null format makes this switch throw NullPointerException.
		switch (format) {

			case HH_MM:

				// Zero parts are dropped and minutes are not padded, so under one minute gives an
				// empty string and 7200 gives "2".
				if (hours > 0) {
					durationString.append(hours);
				}

				if (minutes > 0) {

					if (durationString.length() > 0) {
						durationString.append(":");
					}

					durationString.append(minutes);
				}

				break;

			case HH_MM_SS:

				// Without hours the result starts at minutes, so 125 gives "02:05"; the second
				// length check always passes since minutes were just appended.
				if (hours > 0) {
					durationString.append(hours);
				}

				if (durationString.length() > 0) {
					durationString.append(":");
				}
				durationString.append((minutes < 10 ? "0" + minutes : minutes));

				if (durationString.length() > 0) {
					durationString.append(":");
				}

				durationString.append((seconds < 10 ? "0" + seconds : seconds));

				break;

			case HOURS_MINUTES:

				// Minutes are always written, so 7200 gives "2 hours 0 minutes" and 0 gives "0
				// minutes".
				if (hours > 0) {
					durationString.append(hours);
					durationString.append(hours == 1 ? " hour" : " hours");
				}

				if (durationString.length() > 0) {
					durationString.append(" ");
				}

				durationString.append(minutes);
				durationString.append(minutes == 1 ? " minute" : " minutes");

				break;

			default:
				break;
		}

		return durationString.toString();
	}
}
