/*
 * Holds process-wide SimpleDateFormat instances shared by all callers; setTimeFormat swaps the
 * instance behind timeFormat.
 */
package com.renvolia.framework.utils;

import java.text.SimpleDateFormat;

public class DateFormatManager {

	public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	/**
	 * The quoted 'Z' is a literal letter, so unlike timeFormat no zone offset is read or written.
	 */
	public static SimpleDateFormat alertTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	public static SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat rssTimeFormat = new SimpleDateFormat(
			"EEE, d MMM yyyy HH:mm:ss zzz");

	public static void setTimeFormat(String timeFormat) {

		DateFormatManager.timeFormat = new SimpleDateFormat(timeFormat);
	}
}
