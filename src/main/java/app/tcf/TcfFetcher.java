/*
 * Fetches TCF defaults from the API synchronously and saves them in the FrameworkStore. syncTcf
 * first asks ServiceRequester whether a sync is allowed, then runs the call built from the client
 * id, and a successful response body is passed to store.setTcfDefaults. A non-success response
 * sets a lock-down expiry and records an APIError under today's day-of-year index, and an
 * IOException records one with code 499. Because execute() blocks, the method must not run on the
 * Android main thread.
 */
package app.tcf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseTcf;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.google.gson.Gson;

import app.analytics.CalendarUtils;
import app.analytics.DateFormatter;
import api.ApiClientFactory;
import app.store.FrameworkStore;
import app.framework.ServiceRequester;
import app.util.DateUtils;
import app.util.ErrorBodyParser;

import java.io.IOException;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public final class TcfFetcher {
    public final Context context;
    public final SharedPreferences prefs;
    public final FrameworkStore store;

    public TcfFetcher(Context context, FrameworkStore store) {
        this.context = context;
        this.store = store;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Fetches the TCF defaults from the API and stores them.
     *
     * @return true if the defaults were fetched and stored
     */
    public final boolean syncTcf() {
        // Returns false with no network call when the requester says a sync is not allowed.
        if (!ServiceRequester.canSync(context, store)) {
            return false;
        }

        Context context = this.context;
        FrameworkStore frameworkStore = this.store;
        Call<ResponseTcf> tcf = ApiClientFactory.getInstance(frameworkStore).api.getTcfDefaults(frameworkStore.getFrameworkData().getClientId());
        boolean success = false;
        ResponseTcf data = null;
        long startTime = System.nanoTime();
        try {
            // execute() runs the request on the calling thread and throws IOException on transport
            // failure.
            Response<ResponseTcf> result = tcf.execute();
            startTime = System.nanoTime();
            if (result.isSuccessful()) {
                data = result.body();
                new Gson().toJson(data);
                success = true;
            } else {
                result.code();
                ErrorBodyParser.logErrorBody(result);
                // An HTTP error status such as 500 sets a lock-down expiry and stores a JSON error
                // record indexed by the current day of the year, e.g. index 32 on 1 February.
                store.setLockDownExpiry();
                FrameworkStore.storeStringByIndex(
                        CalendarUtils.getCalendarField(System.currentTimeMillis(), Calendar.DAY_OF_YEAR),
                        context,
                        new Gson().toJson(
                                new APIError("tcf", result.code(), DateFormatter.formatDate(System.currentTimeMillis(),
                                        DateUtils.ISO_DATE_TIME_OFFSET), 1), APIError.class));
            }
        } catch (IOException e) {
            // 499: the request did not complete on the client side
            FrameworkStore.storeStringByIndex(
                    CalendarUtils.getCalendarField(System.currentTimeMillis(), Calendar.DAY_OF_YEAR),
                    context,
                    new Gson().toJson(
                            new APIError("tcf", 499, DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET), 1), APIError.class));
        }

        if (!success) {
            return false;
        }

        // A successful response can still carry a null body, as with an empty 204 reply; this
        // returns false rather than storing null.
        if (data == null) {
            return false;
        }

        store.setTcfDefaults(data);
        return true;
    }
}
