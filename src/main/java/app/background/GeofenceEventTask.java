/*
 * Turns a Google Play services geofencing intent into stored events and, for journey actions,
 * notifications. It gathers the triggering geofence ids and looks up matching POIs under the POI
 * lock. For entry or exit transitions it builds one GeofenceEvent and one JourneyEvent per
 * geofence. A geofence id starting with "ACTION:" names a journey action, which is notified when
 * its direction fits the transition and its profile, if it has one, holds. Journey events go to
 * FrameworkStore records and geofence events to StorageCleaner, and the day's geofence count is
 * recorded.
 */
package app.background;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerPOI;
import com.norrilor.serendipity.internal.storage.model.GeofenceEvent;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import app.analytics.CalendarUtils;
import app.notification.NotificationSender;
import app.profile.ProfileSyncManager;
import app.store.FrameworkStore;
import app.util.ListUtils;
import app.util.StringUtils;

import storage.PoiDatabase;
import storage.StorageCleaner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

@SuppressWarnings( { "PMD.NPathComplexity", "checkstyle:methodLength" } )
public final class GeofenceEventTask implements Runnable
{
    public final Context context;
    public final FrameworkStore settings;

    public final Intent intent;

    public GeofenceEventTask( final Context context, final Intent intent, final FrameworkStore settings )
    {
        this.context = context;
        this.settings = settings;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        // Background priority, since the task does database reads and writes on its own thread.
        Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );

        final Context thcontext = context.getApplicationContext();
        final FrameworkStore thsettings = settings;

        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent( intent );

        // An event reporting an error carries no usable triggering data, so the task ends without
        // storing anything.
        if( geofencingEvent.hasError() )
        {
            return;
        }

        final List<Geofence> geofenceList = geofencingEvent.getTriggeringGeofences();

        if( !ListUtils.isNotEmpty( geofenceList ) )
        {
            return;
        }
        // The set removes duplicate request ids before the POI query.
        final Set<String> geofenceIdSet = new HashSet<>();

        for( final Geofence geofence : geofenceList )
        {
            geofenceIdSet.add( geofence.getRequestId() );
        }

        final Map<String, ContainerPOI> containerPoiMap;
        if( !geofenceIdSet.isEmpty() )
        {
            final String[] geofenceIdArray = geofenceIdSet.toArray( new String[ 0 ] );
            synchronized( StorageCleaner.POI_LOCK )
            {
                // Only ids that match stored POIs appear in the map. Other ids are absent and are
                // later checked for the ACTION: prefix or left without a geohash.
                containerPoiMap = new PoiDatabase( thcontext ).getPoisByIds( geofenceIdArray );
            }
        }
        else
        {
            containerPoiMap = new HashMap<>();
        }

        // Offset of the default time zone from UTC in milliseconds, taken at the current moment;
        // for example, UTC+1 gives 3600000. It is stored beside each event's time.
        final long offset = TimeZone.getDefault().getOffset( System.currentTimeMillis() );
        // Event time is the triggering location's fix time in UTC milliseconds, not the time this
        // task runs.
        final long timestamp =
            geofencingEvent.getTriggeringLocation().getTime();

        final ArrayList<GeofenceEvent> geofenceEvents = new ArrayList<>();
        final ArrayList<JourneyEvent> journeyEvents = new ArrayList<>();

        final int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Only entry and exit build events. Any other transition, such as dwell, leaves both lists
        // empty, so nothing is stored.
        if( geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
            geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT )
        {
            final String transition;
            // Maps the transition to the label stored in every event: "entry" or "exit".
            switch( geofenceTransition )
            {
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                {
                    transition = "entry";
                    break;
                }
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                {
                    transition = "exit";
                    break;
                }
                default:
                {
                    transition = "the Geofence service is not available now";
                    break;
                }
            }

            /*
             * Send notifications for journey actions matching the triggered geofences
             */
            final CvcqlAction.Type actionType = CvcqlAction.Type.JOURNEY;
            final long now = java.lang.System.currentTimeMillis(); // UTC
            // Journey actions active at the current UTC time are loaded once and then scanned for
            // every triggering geofence.
            final ArrayList<ContainerAction> containerActions =
                FrameworkStore.loadActionsByType( thcontext, actionType, now );

            final NotificationSender notificationSender = new NotificationSender( thcontext, thsettings );
            final ProfileSyncManager profileSyncManager = new ProfileSyncManager( thcontext, thsettings );
            final Gson gson = new Gson();

            // Each triggering geofence always yields one geofence event and one journey event,
            // whether or not it matched a POI or an action.
            for( final Geofence geofence : geofencingEvent.getTriggeringGeofences() )
            {
                //
                // create an event per geofence
                //
                final String geofenceId = geofence.getRequestId();
                // Every event is tagged with the vendor "public"; the geohash stays empty unless a
                // POI supplies one.
                final String geofenceVendor = "public";
                String geoHash = "";
                final long localTimestamp = timestamp;
                final long localOffset = offset;
                // A POI match takes priority: its geohash is used, and no action lookup happens
                // for that id.
                if( containerPoiMap.containsKey( geofenceId ) )
                {
                    final ContainerPOI containerPOI = containerPoiMap.get( geofenceId );
                    geoHash = containerPOI.getGeohash();
                }
                else if( geofenceId.startsWith( "ACTION:" ) )
                {
                    // Removing the prefix gives the action id; for example, "ACTION:42" gives
                    // "42".
                    final String actionId = geofenceId.replace( "ACTION:", "" );
                    for( final ContainerAction action : containerActions )
                    {
                        // The first matching action that passes both the direction and the profile
                        // check is notified, and then the scan stops. A failed check moves on to
                        // the next action in the list.
                        if( actionId.equals( action.getActionId() ) )
                        {
                            final String serialised = action.getSerialised();
                            final CvcqlProfileAction cvcqlAction =
                                gson.fromJson( serialised, CvcqlProfileAction.class );

                            //
                            // an outbound action needs an exit, any other direction an entry
                            //
                            switch( cvcqlAction
                                .getCvcqlNotification().getJourneyAction().getDirection() )
                            {
                                // Outbound needs an exit transition. Here continue skips to the
                                // next action in the list, not to the next geofence.
                                case "outbound":
                                {
                                    if( geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT )
                                    {
                                        continue;
                                    }
                                    break;
                                }
                                // Inbound and every other direction string need an entry
                                // transition.
                                case "inbound":
                                default:
                                {
                                    if( geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER )
                                    {
                                        continue;
                                    }
                                    break;
                                }
                            }

                            //
                            // either there is no profile assigned to the action, or the assigned
                            // profile has to match
                            //
                            final String profileName = action.getProfileName();
                            final ProfileTrilean profileState;
                            // An action without a profile name applies to everyone and is treated
                            // as TRUE.
                            if( !StringUtils.isNotBlank( profileName ) )
                            {
                                profileState = ProfileTrilean.TRUE;
                            }
                            else
                            {
                                profileState = FrameworkStore.loadProfileState( profileSyncManager.context, profileName );
                            }
                            // Only TRUE lets the action fire; an INDETERMINATE profile is skipped
                            // just like FALSE.
                            if( profileState.equals( ProfileTrilean.FALSE )
                                || profileState.equals( ProfileTrilean.INDETERMINATE ) )
                            {
                                continue;
                            }
                            geoHash = "";

                            notificationSender.prepareNotification( action );
                            break;
                        }
                    }
                }
                // The three numeric values are passed as 0.0; the ids, transition, geohash, time
                // and offset carry the data.
                final GeofenceEvent geofenceEvent = new GeofenceEvent(
                    "geospatial",
                    geofenceVendor,
                    transition,
                    geofenceId,
                    geoHash,
                    0.0,
                    0.0,
                    0.0,
                    localTimestamp,
                    localOffset
                );
                geofenceEvents.add( geofenceEvent );


                //
                // create a journey event per geofence
                //
                final JourneyEvent journeyEvent = new JourneyEvent("geospatial",
                    geofenceVendor,
                    transition,
                    geofenceId,
                	geoHash,
                	localTimestamp,
                	localOffset
                );
                journeyEvents.add( journeyEvent );
            }
        }

        // both geofence and journey events are stored
        if( ListUtils.isNotEmpty( journeyEvents ) )
        {
            // Journey events are written as FrameworkStore records. Both lists always have the
            // same size, because each geofence adds one entry to each.
            FrameworkStore.storeRecords( thcontext, journeyEvents );
        }

        if( ListUtils.isNotEmpty( geofenceEvents ) )
        {
            // Geofence events are saved through StorageCleaner, and their count, for example 3 for
            // three triggering geofences, is recorded under "count_geofence" for the current day
            // of year.
            StorageCleaner.saveEvents( thcontext, geofenceEvents );
            FrameworkStore.storeAcornRecord( thcontext,
                CalendarUtils.getCalendarField( java.lang.System.currentTimeMillis(), Calendar.DAY_OF_YEAR ),
                geofenceEvents.size(), "count_geofence" );
        }

        // Clear out all of the events
        journeyEvents.clear();
        geofenceEvents.clear();
    }
}
