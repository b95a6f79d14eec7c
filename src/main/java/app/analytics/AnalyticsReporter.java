/*
 * Builds and stores one analytics record for each of up to ten past days in a time range.
 * reportRange sets both ends of the range to the last millisecond of their day, collects OS stats
 * once, and then steps back one day at a time from the interval end, calling storeAnalytics for
 * each day. storeAnalytics reads that day's counters, API error entries, cluster count and
 * consumption periods from storage, each under the StorageCleaner lock for that store. It
 * assembles an AnalyticsModel, serialises it with Gson and saves it through FrameworkStore under a
 * random UUID.
 */
package app.analytics;

import android.content.Context;
import android.util.Pair;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.AnalyticsModel;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.ConsumptionStats;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.CoreAlgo;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.FrequentLocationHistogram;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.FwOps;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.OperativeSystemStats;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.OpportunityStats;
import com.google.gson.Gson;

import app.container.ContainerAnalytics;
import app.container.ContainerAnalyticsCount;
import app.store.FrameworkStore;
import app.util.DateUtils;
import app.util.DeviceStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import storage.AnalyticsCountsDatabase;
import storage.ClusterDatabase;
import storage.ApiErrorStore;
import storage.StorageCleaner;

public final class AnalyticsReporter {
    public final Context context;
    public final Gson gson = new Gson();
    public final FrameworkStore store;

    public AnalyticsReporter(Context context, FrameworkStore store) {
        this.context = context;
        this.store = store;
    }

    /**
     * Reads the counters for one day-of-year key while holding the analytics counts lock, so the
     * read cannot overlap StorageCleaner work that uses the same lock.
     */
    public final ContainerAnalyticsCount getAnalyticsContainer(int day) {
        synchronized (StorageCleaner.ANALYTICS_COUNTS_LOCK) {
            return new AnalyticsCountsDatabase(this.context).loadDayCounts(day);
        }
    }

    /**
     * Joins the config, POI and auth-fail counts from the given counters with the API error
     * entries stored for the same day key; analyticsCount must be non-null.
     */
    public final FwOps fetchFwOpsInfo(ContainerAnalyticsCount analyticsCount, int day) {
        ArrayList fwOpsList;
        synchronized (StorageCleaner.lockO) {
            fwOpsList = new ApiErrorStore(this.context).getForDay(day);
        }
        return new FwOps(analyticsCount.configCount, analyticsCount.poiCount, analyticsCount.authFailCount, fwOpsList);
    }

    public final void reportRange(long intervalStart, long intervalEnd) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(intervalEnd);
        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so both ends
        // become 23:59:59.999 and their difference no longer depends on the time of day.
        end.set(11, 23);
        end.set(12, 59);
        end.set(13, 59);
        end.set(14, 999);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(intervalStart);
        start.set(11, 23);
        start.set(12, 59);
        start.set(13, 59);
        start.set(14, 999);
        // Example: a start on Monday 08:00 and an end on Thursday 17:00 both move to 23:59:59.999,
        // which gives 3 days; a 20-day range is capped at 10; an end earlier than the start gives
        // a negative count, so the loop does not run.
        long loopCount = Math.min(10L, TimeUnit.MILLISECONDS.toDays(end.getTimeInMillis() - start.getTimeInMillis()));
        OperativeSystemStats opSystemStats = DeviceStats.buildOperativeSystemStats(this.context, this.store);
        // Each pass subtracts a day before using targetTime, so the end's own day is never
        // reported; with a count of 3 ending on Thursday, the reports cover Wednesday, Tuesday and
        // Monday.
        long targetTime = intervalEnd;
        // One report per day, walking back from the end of the interval
        for (int i = 0; ((long) i) < loopCount; i++) {
            targetTime -= TimeUnit.DAYS.toMillis(1);
            // Field 6 is DAY_OF_YEAR, the key used for counters and API errors, so the same date
            // in two different years maps to the same key.
            int day = CalendarUtils.getCalendarField(targetTime, 6);
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.setTimeInMillis(targetTime);
            // Sets the time to midnight of targetTime's day; adding one day (field 6) and
            // subtracting 1 ms then gives 23:59:59.999 of that same day, so both bounds are
            // inclusive.
            dayCalendar.set(11, 0);
            dayCalendar.set(12, 0);
            dayCalendar.set(13, 0);
            dayCalendar.set(14, 0);
            long dayStart = dayCalendar.getTimeInMillis();
            dayCalendar.add(6, 1);
            long dayEnd = dayCalendar.getTimeInMillis() - 1L;
            storeAnalytics(day, targetTime, dayStart, dayEnd, intervalEnd, opSystemStats);
        }
    }

    /**
     * r holds the inclusive day bounds; r.second serves as the report date, as the end of the
     * consumption range and as the timestamp of the stored record.
     */
    private void storeAnalytics(int day, long targetTime, long dayStart, long dayEnd, long intervalEnd, OperativeSystemStats opSystemStats) {
        Pair<Long, Long> r = new Pair<>(dayStart, Long.valueOf(dayEnd));
        ((Long) r.second).longValue();
        long clusterCount;
        // Only the number of stored clusters is used; the histogram gets that count, zero and an
        // empty map.
        synchronized (StorageCleaner.CLUSTER_LOCK) {
            clusterCount = new ClusterDatabase(this.context).loadAllClusters().size();
        }
        FrequentLocationHistogram mostFrequentCluster = new FrequentLocationHistogram((int) clusterCount, 0, new HashMap<String, Integer>());
        ((Long) r.first).longValue();
        ((Long) r.second).longValue();
        ArrayList<Object> poiInteractions = new ArrayList<>();
        ContainerAnalyticsCount analytics = getAnalyticsContainer(day);
        FwOps fwOps = fetchFwOpsInfo(analytics, day);
        ArrayList<ConsumptionStats> opportunityStats = FrameworkStore.loadRangeP(this.context, ((Long) r.first).longValue(), ((Long) r.second).longValue());
        // The seventh CoreAlgo argument is what loadUntilEndOfDay returns for the day end, but
        // only once at least 28 whole days (counted from the epoch) separate targetTime from the
        // install time; before that it is 0.
        CoreAlgo coreAlgo = new CoreAlgo(0, analytics.decimationCount, analytics.locationCount, analytics.activityCount, analytics.geofenceCount, 0, (int) (TimeUnit.MILLISECONDS.toDays(targetTime) - TimeUnit.MILLISECONDS.toDays(this.store.getInstallTimestamp())) >= 28 ? (int) this.store.loadUntilEndOfDay(this.context, ((Long) r.second).longValue()) : 0, analytics.scheduleFailed, analytics.connectivityScheduleFailed, analytics.activityScheduleFailed, analytics.deviceScheduleFailed);
        int totalOpportunityTime = 0;
        // Durations are added into an int, together with the number of consumption periods that
        // fall in the day's bounds.
        for (ConsumptionStats analyticsOpportunity : opportunityStats) {
            totalOpportunityTime += analyticsOpportunity.getDuration();
        }
        int opportunities = opportunityStats.size();
        OpportunityStats opportunityStats2 = new OpportunityStats(0, 0, 0, 0, totalOpportunityTime, opportunities);
        SimpleDateFormat isoFormat = DateUtils.ISO_DATE_TIME_OFFSET;
        // Carries two timestamps, the day end and the interval end, both formatted with the shared
        // ISO date-time-with-offset format.
        AnalyticsModel model = new AnalyticsModel(mostFrequentCluster, poiInteractions, fwOps, opSystemStats, DateFormatter.formatDate(((Long) r.second).longValue(), isoFormat), DateFormatter.formatDate(intervalEnd, isoFormat), opportunityStats, coreAlgo, opportunityStats2);
        this.gson.toJson(model);
        // Saved with a random UUID, the model's JSON, the day end, and the default zone's current
        // offset from UTC in milliseconds (for example 3600000 for UTC+1).
        FrameworkStore.storeAnalytics(this.context, new ContainerAnalytics(UUID.randomUUID().toString(), this.gson.toJson(model, AnalyticsModel.class), ((Long) r.second).longValue(), (long) TimeZone.getDefault().getOffset(System.currentTimeMillis())));
    }
}
