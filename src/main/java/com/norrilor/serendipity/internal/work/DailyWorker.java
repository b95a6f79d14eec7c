package com.norrilor.serendipity.internal.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.analytics.ReportTask;
import app.audience.LinkedAudienceSync;
import app.framework.ServiceRequester;
import app.lifecycle.tasks.ClusterTask;
import app.profile.ProfileSyncManager;
import app.store.DataPurger;
import app.store.FrameworkStore;
import app.sync.Flags;
import app.tcf.TcfFetcher;

/**
 * The SDK's daily run (scheduled every 26 hours by CloudMessagingRegistrar): refreshes the TCF
 * defaults, clusters the locations, refreshes and evaluates the profiles and the linked
 * audiences, reports the day's analytics, purges expired data and uploads what is queued. Runs
 * only with consent, one run at a time.
 */
public final class DailyWorker extends Worker {

    public DailyWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        FrameworkStore store = new FrameworkStore(context);
        if (!store.isConsentGranted() || !store.isFrameworkRegistered()) {
            return Result.success();
        }
        if (!Flags.started.compareAndSet(false, true)) {
            return Result.success();
        }
        try {
            long now = System.currentTimeMillis();
            long lastRun = store.getLifeCycleTimestamp();
            store.setLifeCycleTimestamp(now);
            new TcfFetcher(context, store).syncTcf();
            new ClusterTask(context, store, now).call();
            ProfileSyncManager profiles = new ProfileSyncManager(context, store);
            if (profiles.fetchProfiles()) {
                profiles.processPoiProfiles();
            }
            new LinkedAudienceSync(context, store).syncLinkedAudiences();
            new ReportTask(context, store, lastRun > 0L ? lastRun : now - TimeUnit.DAYS.toMillis(1), now).call();
            DataPurger.purgeExpiredData(context, store, now);
            ServiceRequester.syncIfAllowed(context, store);
        } finally {
            Flags.started.set(false);
        }
        return Result.success();
    }
}
