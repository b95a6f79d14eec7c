/*
 * Receiver for batched location results. Once the framework is registered and consent is granted,
 * it extracts the locations from the intent and starts up to three background threads that share
 * the same list. The list refresh and connectivity report run whenever locations are present,
 * while the location update runs only with location permission. extractLocationEvent decides
 * whether the broadcast holds usable locations at all.
 */
package com.norrilor.serendipity.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Pair;

import com.google.android.gms.location.LocationResult;

import app.background.ListRefreshTask;
import app.background.LocationUpdateTask;
import app.background.ConnectivityReportTask;

import app.store.FrameworkStore;

import java.util.List;
import java.util.ListIterator;

import app.prefs.QuickPrefs;

import app.util.Permissions;
import app.util.ListUtils;
import app.util.StringUtils;

public class LocationReceiver extends BroadcastReceiver {

  public static final int DEFAULT_CODE = 0;

  @Override
  public final void onReceive(final Context context, Intent intent) {

    final FrameworkStore frameworkStore = new FrameworkStore(context);
    if (!frameworkStore.isFrameworkRegistered()) {
      // Framework has not yet been registered, so we can't do anything until it is
      QuickPrefs.markNewInstallation(context);
      return;
    }

    boolean isConsentGranted = frameworkStore.isConsentGranted();
    if (!isConsentGranted) {
      return;
    }


    // Each early exit in extractLocationEvent pairs FALSE with a null list, so checking the flag
    // first keeps those null lists away from the tasks.
    Pair<Boolean, List<Location>> pairResult = extractLocationEvent(intent);
    if (!pairResult.first) {
      // No onLocationUpdate event, because no locations are available
      return;
    }

    final List<Location> locations = pairResult.second;

    // The same list instance goes to ListRefreshTask and LocationUpdateTask, which may read it at
    // the same time.
    Thread thread = new Thread(new ListRefreshTask(context, frameworkStore, locations));
    thread.start();

    boolean hasLocationPermission = Permissions.hasLocationPermission(context);

    if (hasLocationPermission) {
      Thread thread2 = new Thread(new LocationUpdateTask(this, locations, frameworkStore, context));
      thread2.start();
    }

    Thread thread3 = new Thread(new ConnectivityReportTask(context, frameworkStore));
    thread3.start();
  }

  /**
   * Gives (true, locations) only for an intent with the location-processing action and a
   * LocationResult holding at least one location; a null intent, another action or no result gives
   * (false, null).
   */
  private static Pair<Boolean, List<Location>> extractLocationEvent(Intent intent) {
    if (intent == null) {
      return new Pair<>(Boolean.FALSE, null);
    }

    String action = intent.getAction();
    if (!StringUtils.isNotBlank(action) || !"com.norrilor.action.process.location".equals(action)) {
      return new Pair<>(Boolean.FALSE, null);
    }

    LocationResult result = LocationResult.extractResult(intent);
    if (result == null) {
      return new Pair<>(Boolean.FALSE, null);
    }

    List<Location> locations = result.getLocations();
    if ("obfuscationBuild".matches("simulationBuild")
            || "obfuscationBuild".matches("obfuscationSimulationBuild")
            || "obfuscationBuild".matches("importBuild")) {
      // Simulated builds only keep locations marked with the test altitude
      ListIterator<Location> iterator = locations.listIterator();
      // Removing through the ListIterator drops entries during the walk, which a for-each loop
      // would reject with ConcurrentModificationException; the altitude test is exact double
      // equality.
      while (iterator.hasNext()) {
        if (iterator.next().getAltitude() != 7676.0) {
          iterator.remove();
        }
      }
      if (!ListUtils.isNotEmpty(locations)) {
        return new Pair<>(Boolean.FALSE, null);
      }
    }

    return new Pair<>(ListUtils.isNotEmpty(locations), locations);
  }
}
