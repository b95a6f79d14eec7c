/*
 * Runs service-layer calls outside the per-request callbacks. fetchDefaultAcorn makes a blocking
 * call and stores the returned acorn code, network type and district in FrameworkStore. canSync
 * and syncIfAllowed apply the same gate before any upload, in order: online, not locked down, then
 * authentication. uploadCloudToken builds a RequestServiceLayer and enqueues it with
 * CloudTokenCallback. Each failure path records a serialized APIError, and an HTTP error from
 * fetchDefaultAcorn also sets the lock-down expiry.
 */
package app.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.analytics.CalendarUtils;
import app.analytics.DateFormatter;
import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.DeviceStats;
import app.util.ErrorBodyParser;
import app.util.NetworkChecker;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseDefaultSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.google.gson.Gson;

import api.ApiClientFactory;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public final class ServiceRequester {

    public static final int DEFAULT_FLAG = 0;

    public final FrameworkInitialiser helper = new FrameworkInitialiser();

    /**
     * Must not be called on the main thread, because call.execute() blocks until the server
     * replies or the request throws.
     */
    public static void fetchDefaultAcorn(Context context, FrameworkStore dataStore) {

        Call<ResponseDefaultSocioeconomic> call =
                ApiClientFactory.getInstance(dataStore).api.getDefaultAcorn();
        System.nanoTime();
        Response<ResponseDefaultSocioeconomic> response;
        try {
            response = call.execute();
        } catch (IOException ioException) {
            // 499: the request got no response from the server
            FrameworkStore.storeStringByIndex(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6),
                    context, new Gson().toJson(new APIError("default_acorn",
                                    499,
                                    DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET),
                                    1),
                            APIError.class));
            // Returning here skips every data-store update, so a failed request leaves the
            // previous acorn values in place.
            return;
        }
        System.nanoTime();
        if (response.isSuccessful()) {
            ResponseDefaultSocioeconomic body = response.body();
            new Gson().toJson(body);
            // A null body or an acorn code of -1 counts as no usable result and falls to
            // setHomeFallback(-2) below.
            if (body != null && body.getAcornCode() != -1) {
                // Get current active network chosen by the Android device
                ConnectivityManager cm = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                // For example, an active TYPE_MOBILE or TYPE_WIMAX network stores 10, TYPE_WIFI
                // stores 2, and having no active network stores 0.
                int fallbackNetworkType;
                if (activeNetwork != null) {
                    switch (activeNetwork.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_WIMAX:

                            fallbackNetworkType = 10;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                        case ConnectivityManager.TYPE_BLUETOOTH:
                        case ConnectivityManager.TYPE_ETHERNET:

                            fallbackNetworkType = 2;
                            break;
                        default:

                            fallbackNetworkType = 0;
                    }
                } else {
                    fallbackNetworkType = 0;
                }

                // The network type is written before the acorn code, so both refer to the same
                // successful response.
                dataStore.setIpNetworkType(fallbackNetworkType);
                dataStore.setIpUserAcornCode(body.getAcornCode());
                Map<String, String> demographics = body.getGeographies();
                // The null check is needed because a Map can contain a key mapped to null; the
                // district is then left unchanged.
                if(demographics.containsKey("NUTS3") &&
                        demographics.get("NUTS3") != null)
                {
                    dataStore.setIpUserDistrict(demographics.get("NUTS3"));
                }
            } else {
                dataStore.setHomeFallback(-2);
            }
        } else {
            response.code();
            ErrorBodyParser.logErrorBody(response);
            // Only an HTTP error locks down the data store; an IOException from execute() does
            // not.
            dataStore.setLockDownExpiry();
            FrameworkStore.storeStringByIndex(CalendarUtils.getCalendarField(System.currentTimeMillis(), 6),
                    context, new Gson().toJson(new APIError("default_acorn",
                                    response.code(),
                                    DateFormatter.formatDate(System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET),
                                    1),
                            APIError.class)
            );
        }
    }

    /**
     * The checks run in order. Offline or locked down returns false without contacting the server.
     * When isTokenExpiring() is false, the result is whatever ServerAuthenticator.authenticate
     * returns; otherwise it is true without authenticating.
     */
    public static boolean canSync(Context context, FrameworkStore dataStore) {
        if (!NetworkChecker.isOnline(context)) {
            return false;
        }
        if (dataStore.isLockedDown()) {
            return false;
        }
        if (!dataStore.isTokenExpiring()) {
            return ServerAuthenticator.authenticate(context, dataStore);
        }
        return true;
    }

    /**
     * Applies the same gate as canSync, but holds ConsumptionUploader.lock for the whole
     * check-and-run. Two threads therefore cannot run request.runChecks() at the same time.
     */
    public static void syncIfAllowed(Context context, FrameworkStore dataStore) {
        // The uploader is built before the lock is taken, so it captures dataStore state that may
        // change while this thread waits.
        ConsumptionUploader request = new ConsumptionUploader(context, dataStore);

        synchronized (ConsumptionUploader.lock) {
            if (NetworkChecker.isOnline(context)) {
                if (dataStore.isLockedDown()) {
                    return;
                }
                if (!dataStore.isTokenExpiring()) {
                    if (ServerAuthenticator.authenticate(context, dataStore)) {
                        // frameworkData is reloaded only after a fresh authentication, so
                        // runChecks sees any token that authenticate stored.
                        request.frameworkData = dataStore.getFrameworkData();
                        request.runChecks();
                    }
                } else {
                    request.runChecks();
                }
            }
        }
    }

    public static void uploadCloudToken(Context context, FrameworkStore dataStore) {

        // Uses canSync, so an offline or locked-down device sends no token at all.
        if (canSync(context, dataStore)) {
            final ConsumptionUploader request = new ConsumptionUploader(context, dataStore);

            RequestServiceLayer sl = new RequestServiceLayer(
                    request.frameworkData.getClientId(),
                    request.frameworkData.getFrameworkId(),
                    DeviceStats.getAppName(context),
                    DeviceStats.getAppVersion(context),
                    dataStore.getConfigVersion(),
                    dataStore.getConfigRevision(),
                    context.getPackageName());
            // The timestamp is taken once and formatted in the same ISO pattern used for the
            // stored error records.
            final long curTime = System.currentTimeMillis();
            String formattedDate = DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(curTime));
            sl.setTimestamp(formattedDate);
            sl.setCloud_token(dataStore.preferences.getString("CLOUD_MESSAGING_TOKEN", ""));
            sl.setCvcql_version("1.8.0");
            sl.setChannelType("GCM");
            // The authentication token is read from request.frameworkData, which the
            // ConsumptionUploader constructor supplies.
            Call call = ApiClientFactory.getInstance(dataStore).api
                    .post2ServiceLayer(request.frameworkData.getAuthenticationToken(),
                            sl, "core", "cloud_token");
            final Gson gson = new Gson();
            String url = call.request().url().toString();
            gson.toJson(sl);
            // enqueue returns immediately. CloudTokenCallback receives the outcome on Retrofit's
            // callback thread and reads request.context from this uploader.
            call.enqueue(new CloudTokenCallback(request, gson, url));
        }

    }

}
