/*
 * Sends all analytics events not yet sent to the analytics endpoint in one asynchronous request.
 * Events are read from AnalyticsDatabaseHelper while holding ANALYTICS_LOCK. They are wrapped with
 * the client and framework ids, config version and revision, and app details. The call is queued
 * with Retrofit's enqueue, so call returns before any response arrives.
 */
package sync.tasks;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAnalytics;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.AnalyticsModel;

import app.framework.AnalyticsCallback;
import app.framework.ArrayListSyncCallback;
import app.framework.ConsumptionUploader;

import api.ApiClientFactory;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import storage.AnalyticsDatabaseHelper;
import storage.StorageCleaner;

import app.util.DeviceStats;
import app.util.ListUtils;

import retrofit2.Call;

public final class AnalyticsUploadTask implements Callable<Boolean> {

    public final ConsumptionUploader serviceContext;

    public AnalyticsUploadTask(ConsumptionUploader serviceContext) {
        this.serviceContext = serviceContext;
    }

    @Override
    public Boolean call() {
        ArrayList<AnalyticsModel> serializedEvents;
        synchronized (StorageCleaner.ANALYTICS_LOCK) {
            serializedEvents = new AnalyticsDatabaseHelper(serviceContext.context).fetchUnsent();
        }

        // The result says only whether a request was queued: true for a non-empty batch and false
        // otherwise, whatever the server later answers.
        boolean isNotEmpty = ListUtils.isNotEmpty(serializedEvents);

        if (isNotEmpty) {
            RequestAnalytics request = new RequestAnalytics(
                    serviceContext.frameworkData.getClientId(),
                    serviceContext.frameworkData.getFrameworkId(),
                    serializedEvents,
                    serviceContext.dataStore.getConfigVersion(),
                    serviceContext.dataStore.getConfigRevision(),
                    DeviceStats.getAppName(serviceContext.context),
                    DeviceStats.getAppVersion(serviceContext.context),
                    serviceContext.context.getPackageName()
            );
            // The callback receives the same event list that went into the request, and
            // AnalyticsCallback is given the request URL as a string alongside it.
            ArrayListSyncCallback callback = new ArrayListSyncCallback(serviceContext, serializedEvents);
            Call call = ApiClientFactory.getInstance(serviceContext.dataStore).api
                    .sendFrameworkAnalytics(serviceContext.frameworkData.getAuthenticationToken(), request);

            call.enqueue(new AnalyticsCallback(serviceContext, callback, call.request().url().toString()));
        }

        return isNotEmpty;
    }
}
