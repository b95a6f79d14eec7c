/*
 * Records the outcome of a profile upload across three stores. The first list goes to
 * ProfileDatabase.updateSentStatus under StorageCleaner.profileLock. The second goes to
 * FrameworkStore.updateDeviceRecords and the third to FrameworkStore.storeFlagged, both outside
 * the lock. Every write gets the same true or false flag.
 */
package app.framework;

import app.listener.SyncCallback;
import app.store.FrameworkStore;
import storage.ProfileDatabase;
import storage.StorageCleaner;

import java.util.ArrayList;
import java.util.List;

public final class TripleListSyncCallback implements SyncCallback {

    public final List firstItems;
    public final List secondItems;
    public final List thirdItems;
    public final ConsumptionUploader request;

    public TripleListSyncCallback(ConsumptionUploader request, ArrayList firstItems, ArrayList secondItems,
                           ArrayList thirdItems) {
        this.request = request;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.thirdItems = thirdItems;
    }

    @Override
    public final void onSuccess() {
        // Only the profile database write is synchronized; the two FrameworkStore writes that
        // follow run without any lock.
        synchronized (StorageCleaner.profileLock) {
            new ProfileDatabase(request.context).updateSentStatus((ArrayList) firstItems, true);
        }
        // Runs only after the profile update returns. An exception there leaves the device records
        // and flags unchanged.
        FrameworkStore.updateDeviceRecords(request.context, (ArrayList) secondItems, true);
        FrameworkStore.storeFlagged(request.context, (ArrayList) thirdItems, true);
    }

    @Override
    public final void onFailure() {
        synchronized (StorageCleaner.profileLock) {
            new ProfileDatabase(request.context).updateSentStatus((ArrayList) firstItems, false);
        }
        FrameworkStore.updateDeviceRecords(request.context, (ArrayList) secondItems, false);
        FrameworkStore.storeFlagged(request.context, (ArrayList) thirdItems, false);
    }
}
