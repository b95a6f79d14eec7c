/*
 * Records whether a single consumption record was synced. It calls updateSyncStatus with true or
 * false under StorageCleaner.consumptionLock. Each call opens a new ConsumptionDatabaseHelper on
 * the uploader's context.
 */
package app.framework;

import app.listener.SyncCallback;
import storage.ConsumptionDatabaseHelper;
import storage.StorageCleaner;

import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;

public final class ConsumptionSyncCallback implements SyncCallback {

    public final RetrofitConsumption consumption;
    public final ConsumptionUploader request;

    /**
     * Holds the one RetrofitConsumption that the matching request sent; both outcomes update
     * exactly that record.
     */
    public ConsumptionSyncCallback(ConsumptionUploader consumptionUploader, RetrofitConsumption retrofitConsumption) {
        this.request = consumptionUploader;
        this.consumption = retrofitConsumption;
    }

    @Override
    public final void onSuccess() {
        synchronized (StorageCleaner.consumptionLock) {
            new ConsumptionDatabaseHelper(request.context).updateSyncStatus(consumption, true);
        }
    }

    @Override
    public final void onFailure() {
        synchronized (StorageCleaner.consumptionLock) {
            new ConsumptionDatabaseHelper(request.context).updateSyncStatus(consumption, false);
        }
    }
}
