/*
 * Receives the asynchronous result of the registration request that
 * FrameworkInitialiser.initialise enqueues. An HTTP response goes to the owner's
 * registrationSuccess for a 2xx status or to registrationFailure otherwise, with the context,
 * store, framework data and handler captured at construction. A transport failure is handled here.
 */
package app.framework;

import android.content.Context;

import com.norrilor.serendipity.internal.servicelayer.enums.FrameworkInitialisationError;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseRegistration;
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

public final class RegistrationCallback implements Callback<ResponseRegistration> {

    public final FrameworkInitialiser owner;

    public final Context context;
    public final FrameworkStore store;
    public final FrameworkData frameworkData;
    public final InitErrorHandler listener;

    /**
     * The delta argument is not stored; the remaining arguments are kept for the owner calls.
     */
    public RegistrationCallback ( final FrameworkInitialiser owner , long delta , final Context context, final FrameworkStore store, final FrameworkData frameworkData, final InitErrorHandler handler ) {
        this.owner = owner;

        this.context = context;
        this.store = store;
        this.frameworkData = frameworkData;
        this.listener = handler;
    }

    @Override
    public void onFailure ( final Call < ResponseRegistration > call , final Throwable throwable ) {

        int measurementLevel = Defaults.MEASUREMENT_LEVEL;
        System.nanoTime ( );

        throwable.getMessage ( );

        InitErrorHandler.checkInitError ( FrameworkInitialisationError.REGISTER_FAIL );

        long now = System.currentTimeMillis ( );
        SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
        int field = CalendarUtils.getCalendarField ( now , Calendar.DAY_OF_YEAR );
        String utc = DateFormatter.formatDate ( System.currentTimeMillis ( ) , DateUtils.ISO_DATE_TIME_OFFSET );
        APIError error = new APIError("registration",499,utc,1);

        FrameworkStore.storeStringByIndex(field, context, new Gson().toJson ( error , APIError.class));

    }

    @Override
    public void onResponse ( final Call < ResponseRegistration > call , final Response < ResponseRegistration > response ) {
        int measurementLevel = Defaults.MEASUREMENT_LEVEL;
        System.nanoTime ( );

        // isSuccessful is true only for 200 to 299, so a 418 reply goes to registrationFailure,
        // which sets the back-off.
        if ( response.isSuccessful ( ) ) {

            owner.registrationSuccess ( context, store, response , frameworkData ,listener);
        }
        else
        {
            owner.registrationFailure ( context , store , response ,listener);
        }
    }
}
