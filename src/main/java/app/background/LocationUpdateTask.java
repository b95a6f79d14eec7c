/*
 * Handles a batch of location updates. It takes the last fix, saves it as the latest location, and
 * decides whether geofences and POIs need refreshing. Geofences are refreshed only while POIs are
 * stored, and only when no earlier geofence position exists or the device moved farther than the
 * stored update distance. POIs are fetched when no earlier POI position exists or the move exceeds
 * Config.POI_UPDATE_DISTANCE, and only while connected. Without a valid token and after a failed
 * authentication, the position is saved as pending instead.
 */
package app.background;

import android.content.Context;
import android.location.Location;
import android.os.Process;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.receiver.LocationReceiver;

import app.framework.ServerAuthenticator;
import geofence.GeofenceManager;
import geofence.NearbyLocator;
import poi.PoiFetcher;
import app.prefs.EncryptedPreferences;
import app.store.FrameworkStore;
import app.util.Config;
import app.util.NetworkChecker;
import app.util.StringUtils;

import storage.PoiDatabase;
import storage.StorageCleaner;

import java.util.List;

@SuppressWarnings( { "checkstyle:methodLength", "checkstyle:localVariableCount" } )
public final class LocationUpdateTask implements Runnable
{
    public final LocationReceiver receiver;
    public final List<Location> locations;
    public final FrameworkStore settings;
    public final Context context;

    public LocationUpdateTask( final LocationReceiver receiver,
        final List<Location> locations,
        final FrameworkStore settings,
        final Context context )
    {
        this.receiver = receiver;
        this.locations = locations;
        this.settings = settings;
        this.context = context;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );

        // Expects a non-empty list and takes its last element as the current position; an empty
        // list throws IndexOutOfBoundsException.
        final Location location = locations.get( locations.size() - 1 );

        final LatLng lastKnownPosition = new LatLng( location.getLatitude(), location.getLongitude()
        );
        settings.setLatestLocation( lastKnownPosition );

        final LatLng latestLocation = lastKnownPosition;
        //
        // Register new geofences when enough movement has occurred
        //
        final long poiCount;
        synchronized( StorageCleaner.POI_LOCK )
        {
            poiCount = new PoiDatabase( context.getApplicationContext() ).count();
        }
        // With no stored POIs the geofence step is skipped, but the POI step below still runs.
        if( 0L != poiCount )
        {
            final EncryptedPreferences preferences = settings.preferences;
            final String geofenceLatitude = preferences.getString( "GEOFENCE_LAST_UPDATE_LAT", null );
            final String geofenceLongitude = preferences.getString( "GEOFENCE_LAST_UPDATE_LNG", null );
            final LatLng lastGeofenceUpdate;
            // Both coordinates must be non-blank to form an earlier position; otherwise it counts
            // as never updated and moved stays true. Values that are not numbers make parseDouble
            // throw.
            if( StringUtils.isNotBlank( geofenceLatitude ) && StringUtils.isNotBlank( geofenceLongitude ) )
            {
                lastGeofenceUpdate = new LatLng( Double.parseDouble( geofenceLatitude ),
                    Double.parseDouble( geofenceLongitude ) );
            }
            else
            {
                lastGeofenceUpdate = null;
            }

            boolean moved = true;
            if( null != lastGeofenceUpdate )
            {
                // The threshold is read from the settings as a long, defaulting to
                // Config.SMALL_RADIUS, and widened to float. With 500 stored, a move of 600
                // refreshes and a move of 400 does not.
                final float updateDistance =
                    settings.preferences.getLong( "GEOFENCE_UPDATE_DISTANCE", Config.SMALL_RADIUS );
                moved = NearbyLocator.haversineDistance( lastGeofenceUpdate, latestLocation ) > updateDistance;
            }
            if( moved )
            {
                GeofenceManager.refreshGeofences( context.getApplicationContext(), latestLocation, settings );
            }
        }

        //
        // Register new POIs when enough movement has occurred
        //
        final EncryptedPreferences preferences = settings.preferences;
        final String poiLatitude = preferences.getString( "POI_LAST_UPDATE_LAT", null );
        final String poiLongitude = preferences.getString( "POI_LAST_UPDATE_LNG", null );
        LatLng lastPoiUpdate = null;
        if( StringUtils.isNotBlank( poiLatitude ) && StringUtils.isNotBlank( poiLongitude ) )
        {
            lastPoiUpdate = new LatLng( Double.parseDouble( poiLatitude ), Double.parseDouble( poiLongitude ) );
        }
        // With an earlier POI position, a move at or below the threshold ends the task; with none,
        // a fetch is always attempted.
        if( null != lastPoiUpdate )
        {
            final float poiDistance = Config.POI_UPDATE_DISTANCE;
            if( !( NearbyLocator.haversineDistance( lastPoiUpdate, latestLocation ) > poiDistance ) )
            {
                return;
            }
        }

        final Context applicationContext = context.getApplicationContext();
        // The POI step uses a fresh FrameworkStore built on the application context, not the
        // settings that were passed in.
        final FrameworkStore poiSettings = new FrameworkStore( applicationContext );
        // When offline, nothing is fetched or saved as pending for this update.
        if( NetworkChecker.isConnected( applicationContext ) )
        {
            // without a valid token and no successful authentication the location is kept for later
            if( !poiSettings.hasValidToken() && !ServerAuthenticator.authenticate( applicationContext, poiSettings ) )
            {
                poiSettings.setPendingPoiLocation( latestLocation );
            }
            else
            {
                // Reached with a valid token, or after authenticate succeeded; because of the
                // short-circuit &&, authenticate runs only when the token is invalid.
                PoiFetcher.fetchPois( applicationContext, latestLocation, poiSettings );
            }
        }
    }
}
