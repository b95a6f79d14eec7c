/*
 * Uploads the keys of the user's tags as audience ids, together with the stored client hash keys,
 * in one asynchronous request. Nothing is sent when the store holds no client hashes or when no
 * tag keys remain after filtering.
 */
package sync.tasks;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAudiences;
import com.norrilor.serendipity.internal.servicelayer.serialisable.audience.RetrofitAudience;

import app.framework.ConsumptionUploader;
import app.framework.LinkedAudiencesCallback;
import app.framework.NoOpSyncCallback;

import api.ApiClientFactory;

import app.tracking.UserProfiler;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import app.util.ListUtils;
import app.util.MapUtils;

import retrofit2.Call;

public final class AudienceUploadTask implements Callable<Boolean> {

    /**
     * These two tag keys are removed before upload, so they never appear among the audience ids.
     */
    private static final String UNWANTED_TAG_ONE = "2050";
    private static final String UNWANTED_TAG_TWO = "9999";

    public final ConsumptionUploader serviceContext;

    public AudienceUploadTask(ConsumptionUploader serviceContext) {
        this.serviceContext = serviceContext;
    }

    @Override
    public Boolean call() {
        Map<String, Long> clientHashes = serviceContext.dataStore.getClientHashes();

        // This check runs first, so without client hashes the user tags are never read and the
        // task returns false.
        if (!MapUtils.isNotEmpty(clientHashes)) {
            return false;
        }

        UserProfiler userProfiler = new UserProfiler(serviceContext.context, serviceContext.dataStore);
        Map<String, String> tagValues = userProfiler.getUserTags();

        tagValues.remove(UNWANTED_TAG_ONE);
        tagValues.remove(UNWANTED_TAG_TWO);

        // Only the keys are sent; tag values are dropped.
        ArrayList<String> audienceIds = new ArrayList<>(tagValues.keySet());

        boolean isNotEmpty = ListUtils.isNotEmpty(audienceIds);

        if (isNotEmpty) {
            RetrofitAudience retrofitAudience = new RetrofitAudience(audienceIds);

            // The platform name is the host package with "-android" appended; for example,
            // "com.example.app" becomes "com.example.app-android".
            RequestAudiences request = new RequestAudiences(
                    serviceContext.frameworkData.getClientId(),
                    serviceContext.frameworkData.getFrameworkId(),
                    new ArrayList<>(clientHashes.keySet()),
                    serviceContext.context.getPackageName() + "-android",
                    retrofitAudience
            );

            // No list is tied to the outcome; the callback is a NoOpSyncCallback, while
            // LinkedAudiencesCallback also receives the request URL.
            NoOpSyncCallback callback = new NoOpSyncCallback();
            Call call = ApiClientFactory.getInstance(serviceContext.dataStore).api
                    .sendAudiences(serviceContext.frameworkData.getAuthenticationToken(), request);

            call.enqueue(new LinkedAudiencesCallback(serviceContext, callback, call.request().url().toString()));
        }

        // True means a request was queued, not that it was delivered.
        return isNotEmpty;
    }
}
