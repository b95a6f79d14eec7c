/*
 * Prunes stored client hashes older than 100 days. When any hashes remain and syncing is allowed,
 * it asks the linked-audiences endpoint which audiences those hashes belong to and hands the
 * returned list to the settings. syncLinkedAudiences does the pruning and stores the result, while
 * fetchLinkedAudiences makes the blocking Retrofit call and reports back a success flag plus body.
 * A failed call writes an APIError JSON record into the service history for the current day of
 * year, and an HTTP error also sets a lock-down expiry. Because the call is synchronous, callers
 * should run it on a background thread.
 */
package app.audience;

import android.content.Context;
import android.util.Pair;

import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseLinkedAudiences;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.google.gson.Gson;

import app.analytics.CalendarUtils;
import app.analytics.DateFormatter;
import app.framework.ServiceRequester;
import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.ErrorBodyParser;
import app.util.MapUtils;
import app.util.StringUtils;

import api.ApiClientFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public final class LinkedAudienceSync
{
    public final Context context;
    public final FrameworkStore settings;

    public LinkedAudienceSync( final Context context, final FrameworkStore settings )
    {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Whenever hashes were stored, the pruned map is written back before any network gate, so
     * expiry happens on every call even if the request is later skipped or fails.
     */
    @SuppressWarnings( "PMD.NcssCount] [ExcessiveMethodLength" ) public void syncLinkedAudiences()
    {
        Map<String, Long> clientHashes = settings.getClientHashes();

        if( MapUtils.isNotEmpty( clientHashes ) )
        {
            final HashMap<String, Long> clientHashesFiltered = new HashMap<>();
            final long currentTimeMillis = System.currentTimeMillis();
            for( Map.Entry<String, Long> hashEntry : clientHashes.entrySet() )
            {
                // Age is counted in whole days, truncated. A hash stored 99 days and 23 hours ago
                // gives 99 and is kept, while one stored exactly 100 days ago gives 100 and is
                // dropped. A timestamp in the future gives a negative age and is kept.
                final long timeInDays =
                    TimeUnit.MILLISECONDS.toDays( currentTimeMillis - hashEntry.getValue() );
                // keep only the hashes younger than 100 days
                if( timeInDays < 100L )
                {
                    clientHashesFiltered.put( hashEntry.getKey(), hashEntry.getValue() );
                }
            }
            // reset the client hash, if the current hash is no longer in the stored hashes.
            final String clientHash = settings.preferences.getString( "CLIENT_HASH", "" );
            // The current hash is reset only when one is set and it fell out of the pruned map; a
            // blank current hash is left alone.
            if( StringUtils.isNotBlank( clientHash ) && !clientHashesFiltered.containsKey( clientHash ) )
            {
                settings.resetClientHash();
            }
            settings.setClientHashes( clientHashesFiltered );
            clientHashes = clientHashesFiltered;
        }
        else
        {
            clientHashes = new HashMap<>();
        }

        // Reached with an empty map when nothing was stored or every hash expired; no request is
        // made in that case.
        if( !MapUtils.isNotEmpty( clientHashes ) )
        {
            return;
        }

        // When ServiceRequester refuses the sync, the previously stored linked audiences stay as
        // they were.
        if( !ServiceRequester.canSync( context, settings ) )
        {
            return;
        }

        final Pair<Boolean, ResponseLinkedAudiences> syncResult =
            fetchLinkedAudiences( context, settings, clientHashes );

        // On failure the earlier audiences are kept; fetchLinkedAudiences has already written the
        // failure to the service history.
        if( !syncResult.first )
        {
            return;
        }

        // A successful response with no body leaves the stored audiences untouched.
        if( null == syncResult.second )
        {
            return;
        }

        final List<String> linkedAudiences = syncResult.second.getLinkedAudiences();

        // The server's list, including an empty one, is handed to the settings as is, with no
        // merging against earlier values here.
        settings.setLinkedAudiences( linkedAudiences );
    }

    /**
     * Blocks on the request. It returns (true, body) for a 2xx status and (false, null) for a
     * thrown IOException or any other status. Only the hash keys are sent; their timestamps stay
     * local.
     */
    @SuppressWarnings( "PMD.NPathComplexity" ) private static Pair<Boolean, ResponseLinkedAudiences> fetchLinkedAudiences(
        final Context context,
        final FrameworkStore settings,
        final Map<String, Long> clientHashes )
    {
        // For a package named com.example.app the id sent is com.example.app-android.
        final String applicationId = context.getPackageName() + "-android";
        final ArrayList<String> hashes = new ArrayList<>( clientHashes.keySet() );

        // The framework data is read once and supplies the token, client id and framework id for
        // the request.
        final FrameworkData frameworkData = settings.getFrameworkData();

        final Call<ResponseLinkedAudiences> linkedAudiencesCall = ApiClientFactory.getInstance( settings ).api
            .getLinkedAudiences(
                frameworkData.getAuthenticationToken(),
                frameworkData.getClientId(),
                frameworkData.getFrameworkId(),
                applicationId,
                hashes );

        final Response<ResponseLinkedAudiences> response;
        try
        {
            // Retrofit's execute runs on the calling thread and throws IOException on network
            // failure instead of returning a response.
            response = linkedAudiencesCall.execute();
        }
        catch( final IOException ex )
        {
            // record the failed call as offline (499)
            final long currentTimeMillis = System.currentTimeMillis();
            // The record is keyed by day of year and holds the endpoint name, the status, an ISO
            // timestamp with offset and a count of 1, serialised with Gson.
            FrameworkStore.storeServiceHistory(
                CalendarUtils.getCalendarField( currentTimeMillis, Calendar.DAY_OF_YEAR ),
                context,
                new Gson().toJson( new APIError( "linked_audiences",
                    499,
                    DateFormatter.formatDate( System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET ),
                    1 ), APIError.class ) );

            return new Pair<>(  /*success*/false, null );
        }

        // isSuccessful means a status from 200 to 299; the body can still be null, which the
        // caller checks.
        if( response.isSuccessful() )
        {
            final ResponseLinkedAudiences linkedAudiences = response.body();
            return new Pair<>(  /*success*/true, linkedAudiences );
        }
        else
        {
            // Error path: the body is logged, a lock-down expiry is set, and the real status, for
            // example 503, is recorded in that day's service history.
            ErrorBodyParser.logErrorBody( response );
            settings.setLockDownExpiry();

            final long currentTimeMillis = System.currentTimeMillis();
            FrameworkStore.storeServiceHistory(
                CalendarUtils.getCalendarField( currentTimeMillis, Calendar.DAY_OF_YEAR ),
                context,
                new Gson().toJson( new APIError( "linked_audiences",
                    response.code(),
                    DateFormatter.formatDate( System.currentTimeMillis(), DateUtils.ISO_DATE_TIME_OFFSET ),
                    1 ), APIError.class ) );

            return new Pair<>( false, null );
        }
    }
}
