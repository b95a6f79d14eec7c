/*
 * Schedules and cancels the SDK's background work through WorkManager under two fixed unique
 * names: a repeating lifecycle job and a one-time processing job. Both schedulers return without
 * enqueueing when consent is not granted, and both jobs wait for a connected network. register
 * runs the two schedulers in turn, and unregister cancels both names.
 */
package app.scheduling;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.norrilor.serendipity.internal.work.DailyWorker;
import com.norrilor.serendipity.internal.work.ProcessWorker;

import app.store.FrameworkStore;

import java.util.concurrent.TimeUnit;

public final class CloudMessagingRegistrar {

    public static void scheduleLifecycleWork(Context context, FrameworkStore settings) {
        if (!settings.isConsentGranted()) return;
        // Runs DailyWorker about every 26 hours, inside a 2-hour flex window at the end of each
        // period, only while a network connection is available.
        final PeriodicWorkRequest lifecycleRequest = new PeriodicWorkRequest.Builder(
                DailyWorker.class,
                26L,
                TimeUnit.HOURS,
                2L,
                TimeUnit.HOURS)
                .addTag("norrilor_lifecycle_work")
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()).build();
        // KEEP leaves an already scheduled job of this name untouched, so calling this repeatedly
        // does not reset its timing.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "norrilor_lifecycle_work",
                ExistingPeriodicWorkPolicy.KEEP,
                lifecycleRequest);
    }

    public static void scheduleProcessingWork(Context context, FrameworkStore settings) {
        if (!settings.isConsentGranted()) return;
        // ProcessWorker runs once, no sooner than 2 minutes after enqueueing, and only when a
        // network connection is available.
        final OneTimeWorkRequest processRequest = new OneTimeWorkRequest
                .Builder(ProcessWorker.class)
                .setInitialDelay(2L, TimeUnit.MINUTES)
                .addTag("norrilor_processing_work")
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()).build();

        // With KEEP, a pending or running job of this name makes this request a no-op, so repeated
        // register calls do not stack processing runs.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "norrilor_processing_work",
                ExistingWorkPolicy.KEEP,
                processRequest);
    }

    /**
     * Schedules both the daily lifecycle work and the processing run.
     */
    public static void register(Context context, FrameworkStore settings) {
        scheduleLifecycleWork(context, settings);
        scheduleProcessingWork(context, settings);
    }

    /**
     * Cancels the work that register scheduled.
     */
    public static void unregister(Context context, FrameworkStore settings) {
        // Cancellation ignores consent and the settings argument, so it also stops work scheduled
        // before consent was withdrawn.
        WorkManager.getInstance(context).cancelUniqueWork("norrilor_lifecycle_work");
        WorkManager.getInstance(context).cancelUniqueWork("norrilor_processing_work");
    }
}
