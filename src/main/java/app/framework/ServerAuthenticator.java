/*
 * Makes blocking server calls with Retrofit's execute, outside the asynchronous start-up chain:
 * fetching socioeconomic codes and re-authenticating the framework. Both read the stored
 * FrameworkData and record a serialised APIError keyed by day of year on any failure. They call
 * setLockDownExpiry on the store only when the server answers with a non-2xx status. Because
 * execute waits for the reply, callers must run these off the Android main thread.
 */
package app.framework;

import android.content.Context;
import android.util.Pair;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

import app.analytics.CalendarUtils;
import app.analytics.DateFormatter;
import api.ApiClientFactory;
import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.Defaults;
import app.util.ErrorBodyParser;
import app.util.ListUtils;

public abstract class ServerAuthenticator {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Returns a pair whose first value is TRUE with the response body on a 2xx reply, and FALSE
     * with null on empty input, transport failure or an error status.
     */
    public static Pair< Boolean , ResponseSocioeconomic > fetchSocioeconomicCodes ( final Context context , final FrameworkStore store , final ArrayList codes )
    {
        Boolean success = Boolean.FALSE;

        // When ListUtils.isNotEmpty rejects the codes, no request is sent and no error is
        // recorded.
        if ( ( ! ListUtils.isNotEmpty ( codes ) ) )
        {
            return new Pair <> ( success , null );
        }

        // The stored framework data must be non-null here, because its token and client id are
        // read directly.
        final FrameworkData frameworkData = store.getFrameworkData();

        final String frameworkToken = frameworkData.getAuthenticationToken ( );
        final String clientId = frameworkData.getClientId ( );
        // Only the first page of results is requested, with the result set fixed to acorn.
        final int pageNumber = 1 ; // first page
        final String resultSet = "acorn";
        final ArrayList socioeconomicCodes = codes;

        final Call<ResponseSocioeconomic> socioRequest = ApiClientFactory.getInstance( store ).api.getSocioeconomicCodes ( frameworkToken , clientId , pageNumber , resultSet ,  socioeconomicCodes );

        System.nanoTime ( );

        Response<ResponseSocioeconomic> response;

        try
        {
            response = socioRequest.execute ( );
        }
        catch (IOException e)
        {
            long now = System.currentTimeMillis ( );
            SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
            int field = CalendarUtils.getCalendarField ( now , Calendar.DAY_OF_YEAR );
            String utc = DateFormatter.formatDate ( System.currentTimeMillis ( ) , DateUtils.ISO_DATE_TIME_OFFSET );
            APIError error = new APIError("socioeconomic",499,utc,1);

            FrameworkStore.storeStringByIndex( field , context , new Gson().toJson ( error , APIError.class ) );

            return new Pair <> ( success , null );
        }

        int measurementLevel = Defaults.MEASUREMENT_LEVEL;
        System.nanoTime ( );

        if ( response.isSuccessful ( ) ) {

            ResponseSocioeconomic body = response.body();

            new Gson().toJson ( body );

            success = Boolean.TRUE;

            return new Pair <> ( success , body );
        }
        else
        {

            int httpCode = response.code ( );

            ErrorBodyParser.logErrorBody ( response );

            // An error status sets the lock-down expiry before the error record is stored.
            store.setLockDownExpiry ( );

            long now = System.currentTimeMillis ( );
            SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
            int field = CalendarUtils.getCalendarField ( now , Calendar.DAY_OF_YEAR );
            String utc = DateFormatter.formatDate ( System.currentTimeMillis() , DateUtils.ISO_DATE_TIME_OFFSET );
            APIError error = new APIError("socioeconomic",httpCode,utc,1);

            FrameworkStore.storeStringByIndex( field , context , new Gson().toJson ( error , APIError.class ) );

            return new Pair <> (  success , null );
        }
    }

    /**
     * Sends the same request as FrameworkInitialiser's authentication step but waits for the
     * reply, returning true only after a 2xx reply whose token and expiry were written to the
     * framework data and store. Unlike the callback path, it signals no init error and bumps no
     * count_auth counter.
     */
    public static boolean authenticate ( final Context context , final FrameworkStore store ) {

        // Must be non-null: its client id, framework id and password are read without a check.
        final FrameworkData frameworkData = store.getFrameworkData ( );

        Call<ResponseAuthentication> authRequest;

        RequestAuthentication requestAuthentication;

        String clientId = frameworkData.getClientId ( );
        String frameworkId = frameworkData.getFrameworkId ( );
        String secretId = frameworkData.getPassword ( );
        String packageName = context.getPackageName ( );

        String versionName = store.getConfigVersion ( );
        String revisionLabel = store.getConfigRevision ( );

        requestAuthentication = new RequestAuthentication ( clientId , frameworkId , secretId , versionName , revisionLabel , packageName );

        requestAuthentication.toString ( );

        authRequest = ApiClientFactory.getInstance( store ).api.auth ( requestAuthentication );

        System.nanoTime ( );

        boolean success = false;

        Response<ResponseAuthentication> response;

        try
        {
            response = authRequest.execute ( );

        }
        catch (IOException e)
        {
            long now = System.currentTimeMillis ( );
            SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
            int field = CalendarUtils.getCalendarField ( now , Calendar.DAY_OF_YEAR );
            String utc = DateFormatter.formatDate ( System.currentTimeMillis ( ) , DateUtils.ISO_DATE_TIME_OFFSET );
            APIError error = new APIError("authorisation",499,utc,1);

            FrameworkStore.storeStringByIndex( field , context , new Gson().toJson ( error , APIError.class ) );

            return success;
        }

        int measurementLevel = Defaults.MEASUREMENT_LEVEL;
        System.nanoTime ( );

        if ( response.isSuccessful ( ) ) {

            ResponseAuthentication body = response.body();

            new Gson ( ).toJson ( body );

            frameworkData.setAuthenticationToken ( body.getAuthenticationToken ( ) );

            frameworkData.setExpiresIn ( body.getExpiresIn ( ) );

            store.setTokenExpiry ( body.getExpiresIn ( ) );

            // Persisted together, so later reads of the framework data see the new token.
            store.setFrameworkData ( frameworkData );

            success = true;
        }
        else
        {

            int httpCode = response.code ( );

            ErrorBodyParser.logErrorBody ( response );

            store.setLockDownExpiry ( );

            long now = System.currentTimeMillis ( );
            SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
            int field = CalendarUtils.getCalendarField ( now , Calendar.DAY_OF_YEAR );
            String utc = DateFormatter.formatDate ( System.currentTimeMillis() , DateUtils.ISO_DATE_TIME_OFFSET );
            APIError error = new APIError("authorisation",httpCode,utc,1);

            FrameworkStore.storeStringByIndex( field , context , new Gson().toJson ( error , APIError.class ) );

            return success;
        }

        return success;
    }
}
