package com.norrilor.serendipity.internal.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.framework.ServiceRequester;
import app.store.FrameworkStore;
import journey.JourneyProcessor;

/**
 * The one-off run two minutes after registering: turns the locations received into visits and
 * journeys and uploads what is queued.
 */
public final class ProcessWorker extends Worker {

    public ProcessWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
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
        new JourneyProcessor(context, store).processLocations();
        ServiceRequester.syncIfAllowed(context, store);
        return Result.success();
    }
}
