package app.session2;

import android.content.Context;

import com.norrilor.serendipity.internal.application.model.ContainerSession;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitSession;

import app.store.FrameworkStore;
import app.util.DateUtils;

import storage.SessionDatabase;
import storage.StorageCleaner;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Pairs stored start sessions with their matching end sessions, drops short pairs and writes the
 * unpaired sessions back to storage.
 */
public final class SessionPairBuilder
{
    public final SessionState state;

    public SessionPairBuilder( Context context, FrameworkStore settings )
    {
        state = new SessionState( context, settings );
    }

    @SuppressWarnings( "PMD.NcssCount" ) public ArrayList<RetrofitSession> buildSessionPairs()
    {
        final ArrayList<ContainerSession> initAndCompSessionList;
        // The session table is read under the shared session lock, so the load does not overlap
        // other holders of that lock.
        synchronized( StorageCleaner.SESSION_LOCK )
        {
            initAndCompSessionList = new SessionDatabase( state.context ).loadUnsentSessions();
        }
        final int totalSessionCount = initAndCompSessionList.size();

        final ArrayList<RetrofitSession> sessionPairsList = new ArrayList<>();
        for( int i = 0; i < totalSessionCount; i++ )
        {
            // we are considering the only start sessions for pairing
            if( initAndCompSessionList.get( i ).isStarted() )
            {
                // only looking for end sessions which can be paired with the start session.
                // initAndCompSessionList List that contains active start session followed by
                // stored end sessions.

                final ContainerSession startSession = initAndCompSessionList.get( i );
                // The search starts at the start session itself, but that entry is skipped because
                // it is started; only later end sessions can match.
                for( int j = i; j < totalSessionCount; j++ )
                {
                    // this currently active session should not be paired with later start sessions.
                    if( !initAndCompSessionList.get( j ).isStarted() )
                    {
                        // A start and an end session pair only when their activity hashes are
                        // equal; the first such end session is taken.
                        if( startSession.getActivityHash() == initAndCompSessionList.get( j ).getActivityHash() )
                        {
                            final ContainerSession endSession = initAndCompSessionList.get( j );
                            final RetrofitSession session = new RetrofitSession( startSession.getSessionId(),
                                endSession.getSessionId(),
                                DateUtils.formatWithOffset( startSession.getTimestamp(), startSession.getOffset() ),
                                DateUtils.formatWithOffset( endSession.getTimestamp(), endSession.getOffset() ) );
                            sessionPairsList.add( session );
                            // Only one end session is paired per start session; further end
                            // sessions with the same hash stay unpaired.
                            break;
                        }
                    }
                }
            }
        }

        // we need to segregate the paired sessions found, from the total sessions stored.
        // If we don't find the matching pair, this single session is kept in the list
        // and stored again. On the other hand, we already have
        // a pair of <start,end> sessions in the sessionPairsList.
        //
        // sessionPairsList, List that contains identified pairs of start and end sessions.
        for( int i = 0; i < initAndCompSessionList.size(); i++ )
        {
            for( final RetrofitSession sessionPair : sessionPairsList )
            {
                if( sessionPair.getSessionIdStart().equals(
                    initAndCompSessionList.get( i ).getSessionId() )
                    || sessionPair.getSessionIdEnd().equals(
                    initAndCompSessionList.get( i ).getSessionId() ) )
                {
                    // Removing shifts the next element into slot i, so i is stepped back to look
                    // at that slot again.
                    initAndCompSessionList.remove( i );
                    // temporarily changing the size of the list by removing one element, so we clear
                    // this tweak, by resetting the element position to last index to get a hit on next
                    // slot.
                    i -= 1;
                    break;
                }
            }
        }

        // session pairs whose start and end are less than 30 secs apart are skipped
        for( int i = 0; i < sessionPairsList.size(); i++ )
        {
            final RetrofitSession retrofitSession = sessionPairsList.get( i );

            final long startTimestamp = DateUtils.parseOffsetDateTime( retrofitSession.getActiveStartTime() );
            final long endTimestamp = DateUtils.parseOffsetDateTime( retrofitSession.getActiveEndTime() );
            // difference in milliseconds
            final long sessionDiff = endTimestamp - startTimestamp;

            // Pairs shorter than 30 seconds are dropped, for example start 10:00:00 and end
            // 10:00:20 give 20000 ms, below 30000 ms.
            if( sessionDiff < TimeUnit.SECONDS.toMillis( 30L ) )
            {
                sessionPairsList.remove( i );
                // As with the removal above, i is stepped back so the element shifted into slot i
                // is not skipped.
                i -= 1;
            }
        }
        // Only unpaired sessions remain in the list here, and these are stored again for a later
        // pairing.
        FrameworkStore.storeWooRecords( state.context, initAndCompSessionList );
        return sessionPairsList;
    }
}
