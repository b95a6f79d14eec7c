/*
 * Runs three cleanup stages in turn: it clears cached data when 422 errors were recorded for the
 * analytics or consumption APIs, deletes databases whose migration status is 2, and on a schedule
 * stored in PURGE_TIMESTAMP clears entries older than a year and after a 60-day window. The caller
 * supplies the current time as now_ts, so every schedule decision is made against that value
 * rather than the clock.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.EncryptedPreferences;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import storage.ApiErrorStore;
import storage.StorageCleaner;

public final class DataPurger {
    public static void purgeExpiredData(Context context, FrameworkStore store, long now_ts) {
        // Look for 422 errors recorded for the analytics and consumption APIs.
        ArrayList<APIError> cachedAPIErrors;
        // The error list is read while holding StorageCleaner.lockO, so the read is serialized
        // with any other code taking that lock.
        synchronized (StorageCleaner.lockO) {
            ApiErrorStore errStore = new ApiErrorStore(context);
            cachedAPIErrors = errStore.getErrors();
        }
        boolean has_analytics = false;
        boolean has_consumption = false;
        // The scan stops early once both flags are set; for errors 422 analytics, 500 consumption,
        // 422 consumption, both are set at the third entry.
        for(APIError err: cachedAPIErrors) {
            if (err.getError() == 422) {
                err.toString();
                // Other API names are ignored; a null name makes the string switch throw
                // NullPointerException.
                switch (err.getApi()) {
                    case "analytics":
                        has_analytics = true;
                        break;

                    case "consumption":
                        has_consumption = true;
                        break;
                }
            }
            if (has_analytics && has_consumption) break;
        }
        // Actually purge if we had a 422
        if (has_analytics || has_consumption) {
            if (has_analytics) {
                FrameworkStore.purgeExpiredEntries(context);
            }
            if (has_consumption) {
                FrameworkStore.purgeCachedEntries(context);
            }
            // Runs after either purge, and only when at least one matching 422 was found.
            FrameworkStore.clearR(context);
        }

        // Databases in state 2 are moved to state 3 and then deleted.
        ArrayList<String> names1 = new ArrayList<>();
        FrameworkStore exampleStore = new FrameworkStore(context);
        Map<String, Integer> state = exampleStore.getDbMigrationStatus();
        for(Map.Entry<String, Integer> vals : state.entrySet()) {
            if(vals.getValue() == 2) {
                names1.add(vals.getKey());
            }
        }
        // Names are gathered in the loop above and re-marked here, so the map is not changed while
        // its entry set is being iterated.
        for (String value : names1) {
            state.put(value, 3);
        }
        // The status is saved before any deletion, so a database whose deletion throws still stays
        // marked 3.
        exampleStore.setDbMigrationStatus(state);
        names1.size();
        // Delete databases one-by-one.
        for(String name : names1){
            // A failure on one database is printed and the loop goes on to the next.
            try {
                context.deleteDatabase(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Handled expired entries.
        long purge_ts = store.preferences.getLong("PURGE_TIMESTAMP", 0L);
        // With no stored timestamp, the first purge is set 14 calendar months after the install
        // time, for example month 0 gives month 14, and saved encrypted under the hashed key;
        // apply writes asynchronously.
        if (purge_ts <= 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            calendar.setTimeInMillis(store.getInstallTimestamp());
            calendar.add(Calendar.MONTH, 14);
            purge_ts = calendar.getTimeInMillis();
            EncryptedPreferences prefs = store.preferences;
            SharedPreferences.Editor editor = prefs.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE).edit();
            editor.putString(EncryptedPreferences.hashKey("PURGE_TIMESTAMP"), EncryptedPreferences.encrypt(prefs, Long.toString(purge_ts)));
            editor.apply();
        }

        // Before the due time nothing more is done, so the clearing below runs at most once per
        // scheduled timestamp.
        if (now_ts < purge_ts) { return; }

        // The window starts 60 days before now_ts.
        long start = now_ts - TimeUnit.DAYS.toMillis(60L);
        FrameworkStore.clearAfter(context, start);

        // The cutoff is one calendar year before now_ts in the default time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        calendar.setTimeInMillis(now_ts);
        calendar.add(Calendar.YEAR, -1);
        long before_ts = calendar.getTimeInMillis();
        // The next purge is due 60 days after this one; a purge at day 0 schedules day 60, and the
        // new time is stored before clearAllBefore runs.
        long next_purge_ts = now_ts + TimeUnit.DAYS.toMillis(60L);
        EncryptedPreferences prefs = store.preferences;
        SharedPreferences.Editor editor = prefs.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE).edit();
        editor.putString(EncryptedPreferences.hashKey("PURGE_TIMESTAMP"), EncryptedPreferences.encrypt(prefs, Long.toString(next_purge_ts)));
        editor.apply();
        FrameworkStore.clearAllBefore(context, before_ts);
    }
}
