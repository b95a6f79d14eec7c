/*
 * Collects diagnostics for a debug report: the getters each return one "Label: value<br/>" line,
 * or just "<br/>" when the lookup throws, and the remaining methods write data to files in the
 * app's external cache directory and return file Uris. Station and playout data come from the
 * MainApplication singleton, and a screenshot of an activity's window can be saved as a JPEG. The
 * add methods return null when there is nothing to write.
 */
package com.renvolia.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.Station;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class DebugReportUtils {


    /**
     * Reads versionName of this app's own package; on NameNotFoundException the bare "<br/>" is
     * returned.
     */
    public static String getBuildVersion(Context context) {
        String version = "<br/>";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = "App version: " + pInfo.versionName + "<br/>";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionOSCode() {

        String osCode = "<br/>";
        try {
             osCode = "Android version code: " + Utils.getOsVersion() + "<br/>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osCode;
    }

    public static String getDevice() {

        String device = "<br/>";
        try {
            device = "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "<br/>";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return device;
    }

    /**
     * Wi-Fi is checked before mobile, so a device reporting both is labelled "wifi"; neither gives
     * "no-info".
     */
    public static String getNetworkType(Context context) {
        String networkSpeed = "<br/>";

        try {
            networkSpeed = "Network type: " + (Utils.isNetworkWiFi(context) ? "wifi" : (Utils.isConnectedMobile(context) ? "cellular" : "no-info")) + "<br/>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkSpeed;
    }


    /**
     * Always reports "Release".
     */
    public static String getBuildType() {

        String buildType = "<br/>";
        try {
            buildType = "Build type: " + "Release" + "<br/>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildType;

    }


    /**
     * Uses android.provider.Settings, the platform settings, not the app's own Settings model.
     */
    public static String getDeviceId(Context context) {

        String deviceId = "<br/>";
        try {
            deviceId = "Device Id: " + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "<br/>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Creates a temp file in the external cache directory named from the prefix, a generated
     * number and ".txt"; a null directory makes createTempFile use the default temp directory.
     * Returns null if creation or writing throws.
     */
    public static File writeFileOnInternalStorage(Context ctxt, String sFileName, String sBody) {

        File file = null;
        try {
            file = File.createTempFile(sFileName, ".txt", ctxt.getExternalCacheDir());
            FileWriter writer = new FileWriter(file);
            writer.append(sBody);
            writer.flush();
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Writes the root view as a JPEG at quality 100 into the external cache directory, named from
     * the current date's default string form; any Throwable, including running out of memory,
     * yields null.
     */
    public static Uri takeScreenshot(Activity activity) {
        Uri uri = null;

        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            String mPath = activity.getExternalCacheDir().toString() + "/" + now + ".jpg";
            // create bitmap screen capture
            View v1 = activity.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // The drawing cache is copied before it is disabled, since disabling releases the
            // cache bitmap.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            uri = Uri.fromFile(imageFile);


        } catch (Throwable e) {
            // Several errors may come out with file handling
            e.printStackTrace();
        }
        return uri;

    }


    public static Uri addPlayoutToUri(Context context) {
        MainApplication app = MainApplication.getInstance();
        Uri uri = null;
        // getPlayoutHistoryItems(true) is called for each check and again for the content, which
        // is the list's toString.
        if (app.playoutFeed != null && app.playoutFeed.getPlayoutHistoryItems(true) != null && !app.playoutFeed.getPlayoutHistoryItems(true).isEmpty()) {
            uri = Uri.fromFile((writeFileOnInternalStorage(context, "playoutDataSource", app.playoutFeed.getPlayoutHistoryItems(true).toString())));
        }
        return uri;
    }

    public static Uri addStationsToUri(Context context) {
        MainApplication app = MainApplication.getInstance();
        Uri uri = null;
        // Each station's attributes object is collected and the whole list is written through
        // toString.
        if (app.stations != null && app.stations.getStations() != null && !app.stations.getStations().isEmpty()) {
            ArrayList allStationsMapping = new ArrayList<>();
            for (Station entry : app.stations.getStations()) {
                allStationsMapping.add(entry.attributes);
            }
            uri = Uri.fromFile(writeFileOnInternalStorage(context, "stationsDataSource", allStationsMapping.toString()));
        }

        return uri;

    }


    public static Uri addCurrentStationToUri(Context context) {
        MainApplication app = MainApplication.getInstance();
        Uri uri = null;
        // Writes only the current station's attributes; both currentStation and stations must be
        // non-null.
        if (app.currentStation != null && app.stations != null) {
            ArrayList allStationsMapping = new ArrayList<>();
            for (Station entry : app.stations.getStations()) {
                allStationsMapping.add(entry.attributes);
            }
            uri = Uri.fromFile(writeFileOnInternalStorage(context, "currentStation", app.currentStation.attributes.toString()));
        }

        return uri;


    }

    public static Uri addDebugInfoUri(Context context, String info) {
        Uri uri = null;
        // Null or empty info gives null without creating a file.
        if (info != null && !info.isEmpty()) {
            uri = Uri.fromFile(writeFileOnInternalStorage(context, "debugInfo", info));
        }
        return uri;
    }

}
