/*
 * Records the outcome of a sessions upload in two places. The first list goes to
 * SessionDatabase.updateSentStatus, and the second to FrameworkStore.storeAudienceFlagged. Both
 * receive the same true or false flag.
 */
package app.framework;

import app.listener.SyncCallback;
import app.store.FrameworkStore;
import storage.SessionDatabase;
import storage.StorageCleaner;

import java.util.ArrayList;
import java.util.List;

public final class MultiListSyncCallback implements SyncCallback {

    public final List firstItems;
    public final List secondItems;
    public final ConsumptionUploader request;

    public MultiListSyncCallback(ConsumptionUploader request, ArrayList firstItems, ArrayList secondItems) {
        this.request = request;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
    }

    @Override
    public final void onSuccess() {
        // Only the database write holds StorageCleaner.sessionLock. The audience-flag write that
        // follows runs outside the lock.
        synchronized (StorageCleaner.sessionLock) {
            new SessionDatabase(request.context).updateSentStatus((ArrayList) firstItems, true);
        }
        // This runs after the session update has committed and the lock is released. If the
        // database update throws, the flags are never stored.
        FrameworkStore.storeAudienceFlagged(request.context, (ArrayList) secondItems, true);
    }

    @Override
    public final void onFailure() {
        synchronized (StorageCleaner.sessionLock) {
            new SessionDatabase(request.context).updateSentStatus((ArrayList) firstItems, false);
        }
        FrameworkStore.storeAudienceFlagged(request.context, (ArrayList) secondItems, false);
    }
}
