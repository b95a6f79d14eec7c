/*
 * Takes unsent journey entries from JourneyDatabase under JOURNEY_LOCK and, when any exist, posts
 * them to the service layer under "core" / "contextual_journeys" through the shared uploader.
 */
package sync.tasks;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;

import app.framework.ConsumptionUploader;
import app.framework.ListSyncCallback;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import storage.JourneyDatabase;
import storage.StorageCleaner;

import app.util.DeviceStats;
import app.util.ListUtils;

public final class ContextualJourneyUploadTask implements Callable<Boolean> {

    public final ConsumptionUploader serviceContext;

    public ContextualJourneyUploadTask(ConsumptionUploader serviceContext) {
        this.serviceContext = serviceContext;
    }

    @Override
    public Boolean call() {
        ArrayList<String> bimbles;
        synchronized (StorageCleaner.JOURNEY_LOCK) {
            // Entries are taken inside the lock, so the read is serialized with any other block
            // synchronized on JOURNEY_LOCK.
            bimbles = new JourneyDatabase(serviceContext.context).takeUnsentJourneys();
        }

        boolean isNotEmpty = ListUtils.isNotEmpty(bimbles);

        if (isNotEmpty) {
            RequestServiceLayer request = new RequestServiceLayer(
                    serviceContext.frameworkData.getClientId(),
                    serviceContext.frameworkData.getFrameworkId(),
                    DeviceStats.getAppName(serviceContext.context),
                    DeviceStats.getAppVersion(serviceContext.context),
                    serviceContext.dataStore.getConfigVersion(),
                    serviceContext.dataStore.getConfigRevision(),
                    serviceContext.context.getPackageName()
            );
            // Journeys are attached after construction; the constructor carries only the client,
            // framework, app and config details.
            request.setBimbles(bimbles);

            // The callback is given the same journey list that was attached to the request.
            serviceContext.postToServiceLayer(
                    request,
                    new ListSyncCallback(serviceContext, bimbles),
                    "core",
                    "contextual_journeys"
            );
        }

        // Returns true when something was posted and false when there were no entries.
        return isNotEmpty;
    }
}
