/*
 * Handles a Retrofit response generically for any request, tagging recorded errors with a name
 * that the caller supplies. Success serializes the body with the caller's Gson and calls the
 * SyncCallback's onSuccess. Failure calls onFailure and stores an APIError under that name. An
 * HTTP error also sets the lock-down expiry.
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

public final class NamedRequestCallback implements Callback {

    public final SyncCallback callback;
    public final ConsumptionUploader request;
    public final Gson gson;
    /**
     * Used as the request tag in every stored APIError, for both transport failures and HTTP
     * errors.
     */
    public final String name;

    public NamedRequestCallback(ConsumptionUploader request, String requestName, Gson gson, SyncCallback callback, String url) {
        this.request = request;
        this.name = requestName;
        this.gson = gson;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        t.getMessage();
        callback.onFailure();
        // The callback is notified before the error is stored, so local state is reverted even if
        // storing the error fails.
        FrameworkStore.storeStringByIndex(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6), request.context,
                new Gson().toJson(new APIError(name, 499,
                        DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET),
                        1), APIError.class));
    }

    @Override
    public final void onResponse(Call call, Response response) {
        boolean success = response.isSuccessful();

        response.code();
        if (success) {
            gson.toJson(response.body());
            callback.onSuccess();
        } else {
            response.toString();
            ErrorBodyParser.logErrorBody(response);
            // Only a received non-success status triggers lock-down; a thrown transport failure
            // does not.
            request.dataStore.setLockDownExpiry();
            callback.onFailure();
            FrameworkStore.storeStringByIndex(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6), request.context,
                    new Gson().toJson(new APIError(name, response.code(),
                            DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET),
                            1), APIError.class));

        }
    }
}
