/*
 * Handles the asynchronous result of the cloud-token upload that ServiceRequester.uploadCloudToken
 * enqueues. Unlike the other request callbacks, it wraps no SyncCallback, so no local record
 * changes either way. It also leaves the lock-down expiry untouched on an HTTP error. Failures are
 * only recorded as a serialized APIError tagged "cloud_token".
 */
package app.framework;

import app.analytics.CalendarUtils;
import app.analytics.DateFormatter;
import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.ErrorBodyParser;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CloudTokenCallback implements Callback {

    public final ConsumptionUploader request;
    /**
     * The Gson instance comes from uploadCloudToken, so the request and the response body are
     * serialized with the same instance.
     */
    public final Gson gson;

    public CloudTokenCallback(ConsumptionUploader request, Gson gson, String url) {
        this.request = request;
        this.gson = gson;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        t.getMessage();
        // No HTTP status exists when the call throws, so 499 is recorded instead of a response
        // code.
        FrameworkStore.storeStringByIndex(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6), request.context,
                new Gson().toJson(new APIError("cloud_token", 499,
                        DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET),
                        1), APIError.class));

    }

    @Override
    public final void onResponse(Call call, Response response) {
        boolean success = response.isSuccessful();

        response.code();
        if (success) {
            gson.toJson(response.body());
        } else {
            response.toString();
            ErrorBodyParser.logErrorBody(response);
            // An HTTP error stores the server's actual status code under the "cloud_token" tag.
            FrameworkStore.storeStringByIndex(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6), request.context,
                    new Gson().toJson(new APIError("cloud_token", response.code(),
                            DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET),
                            1), APIError.class));

        }
    }
}
