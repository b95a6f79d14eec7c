/*
 * Starts location updates only after a chain of guards passes: consent is granted, the framework
 * is registered, Google Play services report SUCCESS, no tracking is already flagged, and at least
 * one location permission is held. Any failed guard returns silently without starting anything.
 */
package app.journey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.store.FrameworkStore;
import location.LocationUpdater;

public final class SessionStarter {

    /**
     * When true, startLocationReporting returns before the permission checks; it is volatile so a
     * write from one thread is seen by callers on other threads.
     */
    public static volatile boolean _trackingLock;

    @SuppressLint("MissingPermission")
    public static void startLocationReporting(Context context, FrameworkStore settings) {
        // Check consent given
        if (!settings.isConsentGranted()) {
            return;
        }
        // Framework is not registered
        if (!settings.isFrameworkRegistered()) {
            return;
        }
        // Check for google play
        final int googlePlayServiceAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (googlePlayServiceAvailable != ConnectionResult.SUCCESS) {
            return;
        }
        // If already tracking the user
        if (_trackingLock) {
            return;
        }
        // Permission
        final boolean hasAccessFineLocation = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        final boolean hasAccessCoarseLocation = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either fine or coarse permission is enough, so a user granting only approximate location
        // still gets updates.
        if (!hasAccessFineLocation && !hasAccessCoarseLocation) {
            return;
        }
        // A new LocationUpdater is created per call, so the caller holds no reference to it
        // afterwards.
        new LocationUpdater().startLocationUpdates(context, settings);
    }
}
