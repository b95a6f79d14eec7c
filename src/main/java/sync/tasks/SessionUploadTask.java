/*
 * Sends unsent states from StateDatabase and session pairs from SessionPairBuilder in one
 * asynchronous request. States are loaded under STATE_LOCK, but session pairs are built without
 * holding it. The request is queued with Retrofit's enqueue, so call returns before any response
 * arrives.
 */
package sync.tasks;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestSessions;

import app.framework.ConsumptionUploader;
import app.framework.MultiListSyncCallback;
import app.framework.SessionsCallback;

import api.ApiClientFactory;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import storage.StateDatabase;
import storage.StorageCleaner;

import app.session2.SessionPairBuilder;
import app.util.DeviceStats;
import app.util.ListUtils;

import retrofit2.Call;

public final class SessionUploadTask implements Callable<Boolean> {

    public final ConsumptionUploader serviceContext;

    public SessionUploadTask(ConsumptionUploader serviceContext) {
        this.serviceContext = serviceContext;
    }

    @Override
    public Boolean call() {
        ArrayList stateList;
        synchronized (StorageCleaner.STATE_LOCK) {
            stateList = new StateDatabase(serviceContext.context).loadUnsentStates();
        }

        ArrayList sessionPairs = new SessionPairBuilder(serviceContext.context, serviceContext.dataStore).buildSessionPairs();

        // A request goes out when either list has entries; the other list may be empty and is
        // still set on the request.
        boolean isNotEmpty = ListUtils.isNotEmpty(sessionPairs) || ListUtils.isNotEmpty(stateList);

        if (isNotEmpty) {
            RequestSessions request = new RequestSessions(
                    serviceContext.frameworkData.getClientId(),
                    serviceContext.frameworkData.getFrameworkId(),
                    DeviceStats.getAppName(serviceContext.context),
                    DeviceStats.getAppVersion(serviceContext.context),
                    serviceContext.dataStore.getConfigVersion(),
                    serviceContext.dataStore.getConfigRevision(),
                    serviceContext.context.getPackageName()
            );

            request.setSessionList(sessionPairs);
            request.setStateList(stateList);

            // Both lists are handed to the callback in the same order as in the request, sessions
            // first. SessionsCallback also receives the request URL.
            MultiListSyncCallback callback = new MultiListSyncCallback(serviceContext, sessionPairs, stateList);
            Call call = ApiClientFactory.getInstance(serviceContext.dataStore).api
                    .sendSessions(serviceContext.frameworkData.getAuthenticationToken(), request);

            call.enqueue(new SessionsCallback(serviceContext, callback, call.request().url().toString()));
        }

        // True means a request was queued, not that it was delivered.
        return isNotEmpty;
    }
}
