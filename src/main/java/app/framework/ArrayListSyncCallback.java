/*
 * Writes the result of an analytics upload back to the local analytics database. Both outcomes
 * pass the same captured item list to markProcessed: true on success, false on failure. Each write
 * holds StorageCleaner.analyticsLock, so it cannot interleave with other code that synchronizes on
 * that lock.
 */
package app.framework;

import app.listener.SyncCallback;
import storage.AnalyticsDatabaseHelper;
import storage.StorageCleaner;

import java.util.ArrayList;
import java.util.List;

public final class ArrayListSyncCallback implements SyncCallback {

    public final List items;
    public final ConsumptionUploader request;

    public ArrayListSyncCallback(ConsumptionUploader request, ArrayList items) {
        this.request = request;
        this.items = items;
    }

    @Override
    public final void onSuccess() {
        synchronized (StorageCleaner.analyticsLock) {
            new AnalyticsDatabaseHelper(request.context).markProcessed((ArrayList) items, true);
        }
    }

    @Override
    public final void onFailure() {
        synchronized (StorageCleaner.analyticsLock) {
            new AnalyticsDatabaseHelper(request.context).markProcessed((ArrayList) items, false);
        }
    }
}
