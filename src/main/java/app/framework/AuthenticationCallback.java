/*
 * Receives the asynchronous result of an authentication request sent by FrameworkInitialiser. An
 * HTTP response goes back to the owner's authenticationSuccess for a 2xx status or to
 * authenticationFailure otherwise, along with the context, store, framework data and error handler
 * captured at construction. A transport failure is handled here by signalling AUTHENTICATION_FAIL
 * and recording the error.
 */
package app.framework;

import android.content.Context;

import com.norrilor.serendipity.internal.servicelayer.enums.FrameworkInitialisationError;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseAuthentication;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.analytics.CalendarUtils;
import app.analytics.DateFormatter;
import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.Defaults;
import startup.InitErrorHandler;

public final class AuthenticationCallback implements Callback<ResponseAuthentication> {

    public final FrameworkInitialiser owner;

    public final Context context;
    public final FrameworkStore store;
    public final FrameworkData frameworkData;
    public final InitErrorHandler listener;

    /**
     * The delta argument is accepted but not kept; every other argument is stored for the owner
     * calls.
     */
    public AuthenticationCallback ( final FrameworkInitialiser owner , long delta , final Context context, final FrameworkStore store, final FrameworkData frameworkData, final InitErrorHandler handler ) {
        this.owner = owner;

        this.context = context;
        this.store = store;
        this.frameworkData = frameworkData;
        this.listener = handler;
    }

    @Override
    public void onFailure ( final Call < ResponseAuthentication > call , final Throwable throwable ) {

        int measurementLevel = Defaults.MEASUREMENT_LEVEL;
        System.nanoTime ( );

        throwable.getMessage ( );

        InitErrorHandler.checkInitError ( FrameworkInitialisationError.AUTHENTICATION_FAIL );

        long now = System.currentTimeMillis ( );
        SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;

        Calendar instance = Calendar.getInstance ( );
        instance.setTimeInMillis ( now );
        int authDay = instance.get ( Calendar.DAY_OF_YEAR );

        FrameworkStore.recordCountByIndex ( authDay , context , "count_auth" );

        int field = CalendarUtils.getCalendarField ( System.currentTimeMillis() , Calendar.DAY_OF_YEAR );
        String utc = DateFormatter.formatDate ( System.currentTimeMillis ( ) , DateUtils.ISO_DATE_TIME_OFFSET );
        // No HTTP status exists on this path, so 499 is recorded in its place, whereas
        // authenticationFailure records the real status.
        APIError error = new APIError("authorisation",499,utc,1);

        FrameworkStore.storeStringByIndex( field , context , new Gson().toJson ( error , APIError.class) );

    }

    @Override
    public void onResponse ( final Call < ResponseAuthentication > call , final Response < ResponseAuthentication > response ) {
        int measurementLevel = Defaults.MEASUREMENT_LEVEL;
        System.nanoTime ( );

        // Retrofit's isSuccessful is true only for statuses 200 to 299, so any other status, such
        // as 401, goes to authenticationFailure.
        if ( response.isSuccessful ( ) ) {

            owner.authenticationSuccess ( context, store, response , frameworkData , listener);
        }
        else
        {
            owner.authenticationFailure ( context , store , response ,listener);
        }
    }
}
