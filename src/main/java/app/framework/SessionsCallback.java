/*
 * Handles the asynchronous result of a sessions upload. Success calls the wrapped
 * MultiListSyncCallback's onSuccess, which marks the sessions and audience flags as sent. A
 * transport failure or an HTTP error calls onFailure to revert them and stores an APIError tagged
 * "sessions". An HTTP error also sets the lock-down expiry. The constructor accepts only
 * MultiListSyncCallback.
 */
package app.framework;

import app.analytics.CalendarUtils;
import app.analytics.DateFormatter;
import app.listener.SyncCallback;
import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.ErrorBodyParser;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SessionsCallback implements Callback {

    public final SyncCallback callback;
    public final ConsumptionUploader request;

    public SessionsCallback(ConsumptionUploader request, MultiListSyncCallback callback, String url) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        t.getMessage();
        callback.onFailure();
        // Recorded with 499 because a thrown failure carries no HTTP status.
        FrameworkStore.storeStringByIndex(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6), request.context,
                new Gson().toJson(new APIError("sessions", 499,
                        DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET),
                        1), APIError.class));
    }

    @Override
    public final void onResponse(Call call, Response response) {
        boolean success = response.isSuccessful();

        response.code();
        if (success) {
            new Gson().toJson(response.body());
            callback.onSuccess();
        } else {
            response.toString();
            ErrorBodyParser.logErrorBody(response);
            // The lock-down is set before the callback runs, so any sync started from the callback
            // already sees the data store as locked down.
            request.dataStore.setLockDownExpiry();
            callback.onFailure();
            // The stored record carries the real status code, so it can be told apart from a
            // transport failure's 499.
            FrameworkStore.storeStringByIndex(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6), request.context,
                    new Gson().toJson(new APIError("sessions", response.code(),
                            DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET),
                            1), APIError.class));

        }
    }
}
