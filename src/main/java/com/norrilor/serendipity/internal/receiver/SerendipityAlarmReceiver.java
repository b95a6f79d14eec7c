/*
 * Receives the alarms that BootCompletedReceiver.scheduleAlarm sets up. Once the framework is
 * registered and consent is granted, it runs an AlarmActionTask with the alarm intent on a new
 * thread; while unregistered it only marks a new installation.
 */
package com.norrilor.serendipity.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.background.AlarmActionTask;

import app.store.FrameworkStore;

import app.prefs.QuickPrefs;

public class SerendipityAlarmReceiver extends BroadcastReceiver {

  public static final int DEFAULT_CODE = 0;

  @Override
  public final void onReceive(Context context, Intent intent) {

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

    Thread thread = new Thread(new AlarmActionTask(context, intent, frameworkStore));
    thread.start();
  }
}
