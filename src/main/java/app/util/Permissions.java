/*
 * Reports whether location permission is granted. Before API 29 it checks fine location; from API
 * 29 on it checks only background location, so a foreground-only grant returns false there.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class Permissions {

    public static boolean hasLocationPermission(Context context) {
        return Build.VERSION.SDK_INT < 29 ? ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                : ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
