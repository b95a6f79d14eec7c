package com.renvolia.framework.utils;

/**
 * The framework's log: every message goes to android.util.Log under one tag.
 */
public class Log {

	private static final String TAG = "AimFramework";

	public static void d(String message) {
		android.util.Log.d(TAG, String.valueOf(message));
	}

	public static void w(String message) {
		android.util.Log.w(TAG, String.valueOf(message));
	}

	public static void d(StackTraceElement[] stackTrace) {
		android.util.Log.d(TAG, java.util.Arrays.toString(stackTrace));
	}

	public static void e(String message) {
		android.util.Log.e(TAG, String.valueOf(message));
	}

	public static void e(String message, Throwable t) {
		android.util.Log.e(TAG, String.valueOf(message), t);
	}
}
