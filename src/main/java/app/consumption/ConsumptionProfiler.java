/*
 * Decides whether the watch time recorded over a recent window falls inside a given range, and
 * answers with a three-valued ProfileTrilean. evaluateWatchTime reads the window's consumption
 * records from ConsumptionDatabaseHelper while holding StorageCleaner.CONSUMPTION_LOCK. It pairs
 * each STOP with an earlier PLAY of the same media asset and sums the gaps. When the install
 * happened inside the window, the bounds shrink to the part of the window since install.
 */
package app.consumption;

import android.content.Context;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;

import app.store.FrameworkStore;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import storage.ConsumptionDatabaseHelper;
import storage.StorageCleaner;

import app.util.ListUtils;

public final class ConsumptionProfiler {

    public final Context context;
    public final FrameworkStore store;

    public ConsumptionProfiler ( final Context context , final FrameworkStore store ) {
        this.context = context;
        this.store = store;
    }

    /**
     * Returns INDETERMINATE when days is zero or the stored install timestamp is under seven days
     * past the epoch, such as 0; otherwise returns TRUE or FALSE by comparing the summed seconds
     * against min and max.
     */
    public final ProfileTrilean evaluateWatchTime ( long min , long max , final long days ) {

        ProfileTrilean trilean = ProfileTrilean.INDETERMINATE;

        if ( days == 0 ) {
            return trilean;
        }

        long now = System.currentTimeMillis ( );
        long then = now - TimeUnit.SECONDS.toMillis ( days );

        long installTimestamp = store.getInstallTimestamp ( );

        if ( TimeUnit.MILLISECONDS.toDays ( installTimestamp ) < 7L ) {
            TimeUnit.MILLISECONDS.toDays ( installTimestamp );
            return trilean;
        }

        // When the install falls after the window start, both bounds are scaled by the share of
        // the window since install, and the window then starts at install; a share of 0.5 turns
        // min 600 and max 1200 into 300 and 600, while max 0 stays 0.
        if( installTimestamp > then )
        {
            double percent = (double)(now - installTimestamp) / (double)TimeUnit.SECONDS.toMillis(days);

            min = Math.round( percent * min );
            max = Math.round( percent * max );
            then = installTimestamp;
        }

        ArrayList<ContainerConsumption> list;

        synchronized ( StorageCleaner.CONSUMPTION_LOCK ) {
            list = new ConsumptionDatabaseHelper ( context ).getConsumptionsBetween ( then , now );
        }

        // With no records the answer is TRUE only for the exact pair min -1 and max 1, and FALSE
        // for any other bounds.
        if ( !ListUtils.isNotEmpty ( list )) {
            if( min == -1L && max == 1L )
            {
                trilean = ProfileTrilean.TRUE;
            }
            else
            {
                trilean = ProfileTrilean.FALSE;
            }
            return trilean;
        }

        long cumulative = 0L;

        // Each pass removes the head record, so the loop ends; a head that is not a STOP is
        // dropped unpaired, and a STOP can pair only with a PLAY still behind it in the list.
        while ( !list.isEmpty ( ) ) {

            ContainerConsumption first = list.iterator ( ).next ( );

            list.remove ( first );

            if ( first.getAction ( ).equals ( Consumption.Action.STOP ) ) {

                for ( int i = 0 ; i < list.size ( ) ; i++ ) {

                    ContainerConsumption pause = list.get ( i );

                    if ( first.getSafeMediaAssetId ( ).equals ( pause.getSafeMediaAssetId ( ) ) && pause.getAction ( ).equals ( Consumption.Action.PLAY ) ) {

                        // Only a PLAY at or before the STOP counts; a STOP at 10,000,000 ms and a
                        // PLAY at 9,400,000 ms add 600,000 ms, while a gap above 86,400 seconds is
                        // skipped and the search goes on.
                        if ( first.getTimestamp ( ) >= pause.getTimestamp ( ) ) {

                            /*
                             *  Margin = 24 hours.
                             */

                            double margin = (double)( ( first.getTimestamp ( ) - pause.getTimestamp ( ) ) ) / ( 1000.0 );
                            double maxInterval = ( 24.0 * 60.0 * 60.0 );

                            if( margin > maxInterval )
                            {
                                // ignore
                            }
                            else
                            {
                                cumulative += first.getTimestamp ( ) - pause.getTimestamp ( );
                                // Removing the matched PLAY keeps it from pairing with a later
                                // STOP, and the break keeps only the first match.
                                list.remove ( i );
                                break;
                            }
                        }
                    }
                }
            }
        }

        long seconds = TimeUnit.MILLISECONDS.toSeconds ( cumulative );

        // Both bounds are exclusive and max 0 means no upper limit; 1,200 seconds with min 600 and
        // max 0 gives TRUE.
        if ( seconds > min && ( seconds < max || max == 0 ) ) {
            trilean = ProfileTrilean.TRUE;
        } else {
            trilean = ProfileTrilean.FALSE;
        }

        return trilean;
    }
}
