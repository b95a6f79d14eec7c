/*
 * Geofence broadcast receiver that does nothing until the framework is registered (it marks a new
 * installation instead) and consent is granted. It then starts two independent threads, one
 * processing the geofence event in the intent and one refreshing the cache.
 */
package com.norrilor.serendipity.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.background.GeofenceEventTask;

import app.background.CacheRefreshTask;

import app.store.FrameworkStore;

import app.prefs.QuickPrefs;

public class GeofenceReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {

    final String action = intent.getAction();

    FrameworkStore frameworkStore = new FrameworkStore(context);
    if (!frameworkStore.isFrameworkRegistered()) {
      // Framework has not yet been registered, so we can't do anything until it is
      QuickPrefs.markNewInstallation(context);
      return;
    }

    boolean isConsentGranted = frameworkStore.isConsentGranted();
    if (!isConsentGranted) {
      return;
    }

    // The two tasks run concurrently with no ordering between them, and onReceive returns without
    // waiting for either.
    Thread thread = new Thread(new GeofenceEventTask(context, intent, frameworkStore));
    thread.start();

    Thread thread2 = new Thread(new CacheRefreshTask(context, frameworkStore));
    thread2.start();
  }
}
