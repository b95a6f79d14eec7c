/*
 * Marks a batch of journeys as sent or not sent, depending on the upload outcome. Both callbacks
 * pass the same captured list to JourneyDatabase.setJourneysSent under StorageCleaner.journeyLock.
 */
package app.framework;

import app.listener.SyncCallback;
import storage.JourneyDatabase;
import storage.StorageCleaner;

import java.util.ArrayList;
import java.util.List;

public final class ListSyncCallback implements SyncCallback {

    public final List items;
    public final ConsumptionUploader request;

    public ListSyncCallback(ConsumptionUploader request, ArrayList items) {
        this.request = request;
        // The list reference is kept as given, so it must still hold the sent journeys when the
        // callback fires.
        this.items = items;
    }

    @Override
    public final void onSuccess() {
        synchronized (StorageCleaner.journeyLock) {
            new JourneyDatabase(request.context).setJourneysSent((ArrayList) items, true);
        }
    }

    @Override
    public final void onFailure() {
        synchronized (StorageCleaner.journeyLock) {
            new JourneyDatabase(request.context).setJourneysSent((ArrayList) items, false);
        }
    }
}
