/*
 * Receives the asynchronous result of the TCF defaults request that FrameworkInitialiser enqueues,
 * either from initialise or after authenticationSuccess. A 2xx response goes to the owner's
 * tcfSuccess and any other status to tcfFailure, with the captured context, store and handler. A
 * transport failure is handled here.
 */
package app.framework;

import android.content.Context;

import com.norrilor.serendipity.internal.servicelayer.enums.FrameworkInitialisationError;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseTcf;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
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

public final class TcfCallback implements Callback<ResponseTcf> {

    public final FrameworkInitialiser owner;

    public final Context context;
    public final FrameworkStore store;
    public final InitErrorHandler listener;

    /**
     * Unlike the other two callbacks it holds no framework data, since tcfSuccess and tcfFailure
     * take none; delta is not stored.
     */
    public TcfCallback ( final FrameworkInitialiser owner, long delta , final Context context, final FrameworkStore store, final InitErrorHandler handler ) {
        this.owner = owner;

        this.context = context;
        this.store = store;
        this.listener = handler;
    }

    @Override
    public void onFailure ( final Call < ResponseTcf > call , final Throwable throwable ) {
        int measurementLevel = Defaults.MEASUREMENT_LEVEL;
        System.nanoTime ( );

        throwable.getMessage ( );

        InitErrorHandler.checkInitError ( FrameworkInitialisationError.TCF_FAIL );

        long now = System.currentTimeMillis ( );
        SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
        int field = CalendarUtils.getCalendarField ( now , Calendar.DAY_OF_YEAR );
        String utc = DateFormatter.formatDate ( System.currentTimeMillis ( ) , DateUtils.ISO_DATE_TIME_OFFSET );
        APIError error = new APIError("tcf",499,utc,1);

        FrameworkStore.storeStringByIndex(field, context, new Gson().toJson ( error , APIError.class));

    }

    @Override
    public void onResponse ( final Call < ResponseTcf > call , final Response < ResponseTcf > response ) {
        int measurementLevel = Defaults.MEASUREMENT_LEVEL;
        System.nanoTime ( );

        // Any status outside 200 to 299 goes to tcfFailure, which records the real status.
        if ( response.isSuccessful ( ) ) {

            owner.tcfSuccess ( this.context, this.store, response , this.listener);
        }
        else
        {
            owner.tcfFailure ( this.context, this.store, response ,this.listener);
        }
    }
}
