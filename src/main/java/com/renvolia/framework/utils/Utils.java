package com.renvolia.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Locale;

public class Utils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Equal strings, or both null.
	 */
	public static boolean safeStringCompare(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	//==============================================================================================
	// STREAM TYPES
	//==============================================================================================

	/**
	 * An HLS mime type, or a URL naming an .m3u8 playlist.
	 */
	public static boolean isHLS(String mimeType, String url) {
		return "application/x-mpegURL".equalsIgnoreCase(mimeType)
				|| "application/vnd.apple.mpegurl".equalsIgnoreCase(mimeType)
				|| (url != null && url.toLowerCase(Locale.ROOT).contains(".m3u8"));
	}

	public static boolean isDASHMimeType(String mimeType) {
		return "application/dash+xml".equalsIgnoreCase(mimeType);
	}

	//==============================================================================================
	// NETWORK
	//==============================================================================================

	public static boolean isNetworkConnected(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkWiFi(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkWiFiOrLan(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
	}

	public static boolean isConnectedMobile(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	//==============================================================================================
	// VERSIONS
	//==============================================================================================

	/**
	 * The Android release, e.g. "15".
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The app's version name; null when the package manager does not know the app.
	 *
	 * @param cls the asking class, named in the log when the lookup fails
	 */
	public static String getVersionName(Context context, Class<?> cls) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(cls.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

	//==============================================================================================
	// HASH
	//==============================================================================================

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes, 32 characters.
	 */
	public static String Md5(String value) {
		try {
			final byte[] hash = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
			final StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
