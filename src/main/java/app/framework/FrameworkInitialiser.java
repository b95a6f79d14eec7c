/*
 * Runs framework start-up as a chain of asynchronous requests: registration, then authentication,
 * then fetching TCF defaults. initialise picks the first step still needed from the FrameworkData
 * held in FrameworkStore. Each enqueued request's callback class calls back into the matching
 * success or failure method here, where a success persists its results and enqueues the next step.
 * Failures signal a FrameworkInitialisationError through InitErrorHandler and store a serialised
 * APIError keyed by day of year, while the final TCF success marks the framework registered and
 * starts the follow-up services.
 */
package app.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.internal.servicelayer.enums.FrameworkInitialisationError;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseTcf;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

import app.analytics.CalendarUtils;
import app.analytics.DateFormatter;
import api.ApiClientFactory;
import app.journey.SessionStarter;
import app.scheduling.CloudMessagingRegistrar;
import app.session.ActivityTracker;
import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.DeviceStats;
import app.util.ErrorBodyParser;
import app.util.StringUtils;
import storage.StorageCleaner;
import startup.InitErrorHandler;

public final class FrameworkInitialiser {

    public static final int DEFAULT_FLAG = 0x00000000;

    public FrameworkInitialiser ( ) {

    }

    /**
     * Returns as soon as a request is enqueued; results arrive later on the callback objects, so
     * no step is finished when this method returns.
     */
    public void initialise ( final Context context , final ClientConfiguration configuration , final InitErrorHandler initerrordhandler ) {

        synchronized ( StorageCleaner.ANALYTICS_COUNTS_LOCK ) {

            File databaseCheck = context.getDatabasePath ( "analytics_counts.db" );

            if ( databaseCheck != null ) {

                databaseCheck.exists ( );
            }
        }

        SharedPreferences activityPreference = context.getSharedPreferences ( "norrilor_quick_shared_preferences" , 0 );

        activityPreference.getBoolean ( "IS_NEW_INSTALLATION" , false );

        FrameworkStore fwStore = new FrameworkStore ( context );

        // The client API from the configuration is saved before any branch below builds a request
        // through ApiClientFactory with this store.
        String customHost = configuration.getClientApi ();

        fwStore.setClientApi ( customHost );

        FrameworkData frameworkData = fwStore.getFrameworkData ( );

        // Null means nothing is stored yet, so a fresh FrameworkData is built from the
        // configuration, and its client id and secret are sent for registration.
        if ( frameworkData == null ) {

            frameworkData = new FrameworkData ( configuration );

            String clientKey = frameworkData.getClientId ( );
            String secret = frameworkData.getSecret ( );

            String appName = DeviceStats.getAppName ( context );
            String appVersion = DeviceStats.getAppVersion ( context );
            String osName = "Android";
            String packageName = context.getPackageName ( );
            String signature = frameworkData.getClientConfiguration ( ).getSignature ( );

            // A missing signature is sent as an empty string rather than null.
            if ( signature == null ) {
                signature = "";
            }

            String osVersionRelease = Build.VERSION.RELEASE;
            String deviceManufacturer = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;

            RequestRegistration requestRegistration;

            requestRegistration = new RequestRegistration ( clientKey , secret , appName , appVersion , signature , osName , osVersionRelease , deviceManufacturer , deviceModel , packageName );

            new Gson ( ).toJson ( requestRegistration );

            Call < ResponseRegistration > registerRequest = ApiClientFactory.getInstance( fwStore ).api.register ( requestRegistration );

            long delta = System.nanoTime ( );

            // RegistrationCallback routes the reply to registrationSuccess or registrationFailure.
            registerRequest.enqueue ( new RegistrationCallback ( this , delta , context , fwStore , frameworkData , initerrordhandler ) );
        }
        else if ( !( StringUtils.isNotBlank ( frameworkData.getAuthenticationToken ( ) ) ) )
        {
            RequestAuthentication requestAuthentication;

            String clientId1 = frameworkData.getClientId ( );
            String frameworkId1 = frameworkData.getFrameworkId ( );
            String secretId = frameworkData.getPassword ( );
            String packageName = context.getPackageName ( );

            // Config version and revision come from the store, the same source that
            // registrationSuccess and ServerAuthenticator.authenticate use.
            String versionName = fwStore.getConfigVersion ( );
            String revisionLabel = fwStore.getConfigRevision ( );

            requestAuthentication = new RequestAuthentication ( clientId1 , frameworkId1 , secretId , versionName , revisionLabel , packageName );

            new Gson ( ).toJson ( requestAuthentication );

            Call < ResponseAuthentication > authRequest = ApiClientFactory.getInstance( fwStore ).api.auth ( requestAuthentication );

            long delta = System.nanoTime ( );

            authRequest.enqueue ( new AuthenticationCallback ( this , delta , context , fwStore , frameworkData ,initerrordhandler) );
        }
        else
        {
            // With a token present only the TCF step remains, and it runs only if
            // ServiceRequester.canSync allows; otherwise TCF_FAIL is signalled without a request.
            if ( ServiceRequester.canSync ( context, fwStore ) ) {

                Call < ResponseTcf > tcfRequest = ApiClientFactory.getInstance( fwStore ).api.getTcfDefaults ( frameworkData.getClientId ( ) );

                long delta = System.nanoTime ( );

                tcfRequest.enqueue ( new TcfCallback ( this , delta , context , fwStore , initerrordhandler) );
            }
            else
            {
                InitErrorHandler.checkInitError ( FrameworkInitialisationError.TCF_FAIL );
            }
        }
    }

    /**
     * Called by RegistrationCallback for a 2xx reply; the body must be non-null, since its fields
     * are read directly.
     */
    void registrationSuccess ( final Context context, final FrameworkStore store, final Response<ResponseRegistration> response , final FrameworkData frameworkData , final InitErrorHandler initerrordhandler ) {

        response.code ( );

        ResponseRegistration body;

        body = response.body ( );

        new Gson ( ).toJson ( body );

        frameworkData.setFrameworkId ( body.getFrameworkID ( ) );
        frameworkData.setPassword ( body.getFrameworkPassword ( ) );

        // The new framework id and password are persisted before authenticating, so a later
        // initialise that reads this data back with a blank token resumes at authentication.
        store.setFrameworkData ( frameworkData );

        // A successful registration clears any back-off that registrationFailure set after a 418
        // reply.
        store.setTeapotExpiry ( 0L );

        String clientId = frameworkData.getClientId ( );
        String frameworkId = frameworkData.getFrameworkId ( );
        String secretId = frameworkData.getPassword ( );
        String packageName = context.getPackageName ( );

        String versionName = store.getConfigVersion ( );
        String revisionLabel = store.getConfigRevision ( );

        RequestAuthentication requestAuthentication;

        requestAuthentication = new RequestAuthentication ( clientId , frameworkId , secretId , versionName , revisionLabel , packageName );

        new Gson ( ).toJson ( requestAuthentication );

        Call < ResponseAuthentication > authRequest = ApiClientFactory.getInstance( store ).api.auth ( requestAuthentication );

        long delta = System.nanoTime ( );

        // The same framework data object travels on to AuthenticationCallback, which hands it to
        // authenticationSuccess to receive the token.
        authRequest.enqueue ( new AuthenticationCallback ( this , delta , context , store, frameworkData, initerrordhandler) );
    }

    /**
     * Called for a non-2xx registration reply; the real HTTP status is recorded, unlike
     * RegistrationCallback.onFailure, which records 499.
     */
    void registrationFailure ( final Context context , final FrameworkStore store , final Response <ResponseRegistration> response,final InitErrorHandler handler) {

        int httpCode = response.code ( );

        response.toString ( );

        ErrorBodyParser.logErrorBody ( response );

        long now = System.currentTimeMillis ( );
        SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
        int field = CalendarUtils.getCalendarField ( now , Calendar.DAY_OF_YEAR );
        String utc = DateFormatter.formatDate ( System.currentTimeMillis ( ) , DateUtils.ISO_DATE_TIME_OFFSET );
        APIError error = new APIError("registration",httpCode,utc,1);

        FrameworkStore.storeStringByIndex(field, context, new Gson().toJson ( error , APIError.class));

        FrameworkInitialisationError initialisationError;

        // 418: back off for three to six hours
        if ( httpCode == 418 ) {
            int delay = 3 * 60 * 60;

            // nextInt gives 0 to 10,799, so the delay runs from 10,800 to 21,599 seconds; a draw
            // of 3,600 gives 14,400 seconds, four hours.
            delay += new Random().nextInt( 3 * 60 * 60 );

            store.setTeapotExpiry ( (long) delay );
            initialisationError = FrameworkInitialisationError.TEAPOT;
        }
        else
        {
            initialisationError = FrameworkInitialisationError.REGISTER_FAIL;
        }

        // Signalled after the error record is stored: TEAPOT for 418 and REGISTER_FAIL for any
        // other status.
        InitErrorHandler.checkInitError ( initialisationError );

    }

    /**
     * Expects a non-null body on a 2xx reply; the token and its expiry go into the framework data
     * and the store before the TCF request is enqueued with the client id.
     */
    void authenticationSuccess ( final Context context, final FrameworkStore store,final Response <ResponseAuthentication> response , final FrameworkData frameworkData , final InitErrorHandler initerrordhandler ) {

        response.code ( );

        ResponseAuthentication body;

        body = response.body ( );

        new Gson ( ).toJson ( body );

        frameworkData.setAuthenticationToken ( body.getAuthenticationToken ( ) );

        frameworkData.setExpiresIn ( body.getExpiresIn ( ) );

        store.setTokenExpiry ( body.getExpiresIn ( ) );

        // Once this data is read back with a non-blank token, initialise takes its third branch
        // and skips registration and authentication.
        store.setFrameworkData ( frameworkData );

        String apiKey = frameworkData.getClientId ( );

        Call < ResponseTcf > tcfRequest = ApiClientFactory.getInstance( store ).api.getTcfDefaults ( apiKey );

        long delta = System.nanoTime ( );

        tcfRequest.enqueue ( new TcfCallback ( this , delta , context , store ,initerrordhandler ) );
    }

    /**
     * Handles a non-2xx reply: the init error is signalled first, then today's count_auth counter
     * is bumped and an APIError with the real status is stored.
     */
    void authenticationFailure ( final Context context , final FrameworkStore store , final Response<ResponseAuthentication>response ,final InitErrorHandler handler) {

        int errorCode = response.code ( );

        response.toString ( );

        ErrorBodyParser.logErrorBody ( response );

        InitErrorHandler.checkInitError ( FrameworkInitialisationError.AUTHENTICATION_FAIL );

        long now = System.currentTimeMillis ( );
        SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;

        Calendar instance = Calendar.getInstance ( );
        instance.setTimeInMillis ( now );
        int authDay = instance.get ( Calendar.DAY_OF_YEAR );

        // The index is the day of the year from the default Calendar, 1 to 366, so the same date
        // in different years shares an index.
        FrameworkStore.recordCountByIndex ( authDay , context , "count_auth" );

        int field = CalendarUtils.getCalendarField ( System.currentTimeMillis() , Calendar.DAY_OF_YEAR );
        String utc = DateFormatter.formatDate ( System.currentTimeMillis ( ) , DateUtils.ISO_DATE_TIME_OFFSET );
        APIError error = new APIError("authorisation",errorCode,utc,1);

        FrameworkStore.storeStringByIndex( field , context , new Gson().toJson ( error , APIError.class) );
    }

    /**
     * Last step of the chain; expects a non-null body and persists the registered flag, install
     * timestamp, TCF defaults and processing time before starting the follow-up services.
     */
    void tcfSuccess ( final Context context, final FrameworkStore store,final Response <ResponseTcf> response ,final InitErrorHandler handler) {

        response.code ( );

        ResponseTcf body;

        body = response.body ( );

        new Gson ( ).toJson ( body );

        store.markFrameworkRegistered ( );

        store.saveInstallTimestamp();

        store.setTcfDefaults ( body );

        // record the TCF processing time
        store.setTcfProcessingTimestamp ( System.currentTimeMillis() );

        // Location reporting and cloud messaging use a separate FrameworkStore built from the
        // handler's init task context, while the remaining calls use the store passed in.
        FrameworkStore frameworkStore = new FrameworkStore ( handler.initTask.context );

        SessionStarter.startLocationReporting ( handler.initTask.context , frameworkStore );

        new ActivityTracker ( handler.initTask.context );

        CloudMessagingRegistrar.register ( handler.initTask.context , frameworkStore );

        new ServiceRequester ( );

        store.setHomeFallback ( 6 );

        ServiceRequester.fetchDefaultAcorn ( context , store );

        // The cloud messaging token is read from the store's preferences with an empty default, so
        // the upload runs only when a token was saved; it is marked sent before the upload call.
        if( StringUtils.isNotBlank ( store.prefs.getString ( "CLOUD_MESSAGING_TOKEN" , "" ) ) )
        {
            store.markCloudTokenSent ( );
            ServiceRequester.uploadCloudToken ( context , store );
        }
    }

    /**
     * Handles a non-2xx TCF reply by signalling TCF_FAIL and storing an APIError with the real
     * status; nothing stored by the earlier steps is undone.
     */
    void tcfFailure ( final Context context, final FrameworkStore store,final Response <ResponseTcf> response ,final InitErrorHandler handler) {

        int errorCode = response.code ( );

        response.toString ( );

        ErrorBodyParser.logErrorBody ( response );

        InitErrorHandler.checkInitError ( FrameworkInitialisationError.TCF_FAIL );

        long now = System.currentTimeMillis ( );
        SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
        int field = CalendarUtils.getCalendarField ( now , Calendar.DAY_OF_YEAR );
        String utc = DateFormatter.formatDate ( System.currentTimeMillis ( ) , DateUtils.ISO_DATE_TIME_OFFSET );
        APIError error = new APIError("tcf",errorCode,utc,1);

        FrameworkStore.storeStringByIndex(field, context, new Gson().toJson ( error , APIError.class));
    }
}
