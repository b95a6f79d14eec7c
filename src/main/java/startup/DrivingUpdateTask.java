/*
 * Runnable that records a consumption event and then updates driving-state tracking. It first
 * checks consent and registration in the store, reporting NOT_INITIALISED to the optional listener
 * if either is missing. Otherwise it reports success before doing any work, drops to background
 * priority, saves the consumption under a shared lock, and compares the current driving and
 * car-mode flags with their stored values to emit change events. It then either registers cloud
 * messaging or processes journey locations, and finally reports connectivity.
 */
package startup;

import android.content.Context;
import android.os.Process;

import com.norrilor.serendipity.api.SerendipityError;
import com.norrilor.serendipity.api.SerendipityListener;
import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.application.model.ContainerState;

import app.store.FrameworkStore;

import journey.JourneyProcessor;
import app.scheduling.CloudMessagingRegistrar;
import app.prefs.QuickPrefs;
import app.sync.Flags;
import app.tracking.UserProfiler;
import app.util.DateUtils;
import app.util.ListUtils;
import connectivity.ConnectivityTracker;
import storage.ConsumptionDatabaseHelper;
import storage.StorageCleaner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

public final class DrivingUpdateTask implements Runnable {

    public final FrameworkStore state;
    public final SerendipityListener listener;
    public final Context context;
    public final Consumption consumption;

    public DrivingUpdateTask(FrameworkStore state, SerendipityListener listener, Context context, Consumption consumption) {
        this.state = state;
        this.listener = listener;
        this.context = context;
        this.consumption = consumption;
    }

    @Override
    public void run() {
        // Consent is checked before registration, so an install without consent gets the "not
        // enabled" message even if it is also unregistered; the listener may be null in every
        // branch.
        if (!state.isConsentGranted()) {
            if (listener != null) {
                listener.onError(SerendipityError.NOT_INITIALISED, "The Brightwave SDK " +
                        "is not enabled");
            }
        } else if (!state.isFrameworkRegistered()) {
            // Only the unregistered branch marks a new installation in QuickPrefs.
            QuickPrefs.markNewInstallation(context);
            if (listener != null) {
                listener.onError(SerendipityError.NOT_INITIALISED, "The Brightwave SDK has not yet" +
                        " been initialised");
            }
        } else {
            // Success is reported as soon as both checks pass, before the consumption is stored,
            // so the listener never learns of anything that goes wrong afterwards.
            if (listener != null) {
                listener.onSuccess();
            }

            // Priority is lowered only after the listener callback, so the callback runs at the
            // thread's earlier priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            Context context1 = context;
            FrameworkStore store = state;
            Consumption consumption1 = consumption;
            // The database write holds StorageCleaner.CONSUMPTION_LOCK, so it cannot interleave
            // with other code that synchronises on the same lock.
            synchronized (StorageCleaner.CONSUMPTION_LOCK) {
                ConsumptionDatabaseHelper helper = new ConsumptionDatabaseHelper(context1);
                helper.saveConsumption(consumption1);
            }

            ArrayList<ContainerState> driveEvents = new ArrayList<>(2);
            // The driving value comes from the stored USER_DRIVING flag, while television is the
            // live car-mode result from UserProfiler.
            boolean driving = store.prefs.getBoolean("USER_DRIVING", false);
            boolean television = UserProfiler.isCarMode(context1);

            long timestamp = System.currentTimeMillis();
            SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
            // The offset is the default time zone's offset in milliseconds at this instant,
            // daylight saving included, and is stored with each event.
            long timeOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());

            // On the first run (STATE_DRIVING_FIRST defaults to true) the flag is cleared and both
            // values are stored and recorded unconditionally, giving two events even when both are
            // false.
            if (store.prefs.getBoolean("STATE_DRIVING_FIRST", true)) {
                store.clearDrivingFirst();
                store.setDrivingAlgo(driving);
                ContainerState template = new ContainerState(UUID.randomUUID().toString(),
                        "Driving", driving, "driving_algo", timestamp, timeOffset);
                driveEvents.add(template);
                store.setDrivingConnection(television);
                ContainerState template2 = new ContainerState(UUID.randomUUID().toString(),
                        "Driving", television, "driving_connection", timestamp,
                        timeOffset);
                driveEvents.add(template2);
            } else {
                // Later runs add an event only for a value that differs from its stored copy; for
                // example, driving true with driving_algo stored false adds one event and updates
                // the stored value, while unchanged values add nothing.
                boolean storedDriving = store.prefs.getBoolean("driving_algo",
                        false);
                if (driving != storedDriving) {
                    store.setDrivingAlgo(driving);
                    ContainerState template = new ContainerState(UUID.randomUUID().toString(),
                            "Driving", driving, "driving_algo", timestamp,
                            timeOffset);
                    driveEvents.add(template);
                }

                boolean storedTelevision = store.prefs.getBoolean(
                        "driving_connection", false);
                if (television != storedTelevision) {
                    store.setDrivingConnection(television);
                    ContainerState template2 = new ContainerState(UUID.randomUUID().toString(),
                            "Driving", television, "driving_connection", timestamp,
                            timeOffset);
                    driveEvents.add(template2);
                }
            }

            // Events are stored only when at least one was created, so a run with no changes
            // writes nothing.
            if (ListUtils.isNotEmpty(driveEvents)) {
                FrameworkStore.storeEvents(context1, driveEvents);
            }

            // This unregister happens before the register check below, so a STOP consumption on a
            // new day can unregister and then register again in the same run.
            if (store.prefs.getBoolean("REAL_TIME", true) &&
                    Consumption.Action.STOP.equals(consumption.getAction())) {
                CloudMessagingRegistrar.unregister(context1, store);
            }

            long timestamp1 = consumption.getTimestamp().getTime();
            store.getLifeCycleTimestamp();

            long timestamp2 = store.getLifeCycleTimestamp();
            // Cloud messaging is registered only if the consumption timestamp is positive, falls
            // on a different day from the stored lifecycle timestamp, and Flags.started is not
            // set; otherwise journey locations are processed, so each run does exactly one of the
            // two.
            if (timestamp1 > 0L && DateUtils.isDifferentDay(timestamp1,
                    store.getLifeCycleTimestamp()) && !Flags.started.get()) {
                CloudMessagingRegistrar.register(context1, store);
            } else {
                JourneyProcessor processor = new JourneyProcessor(context1, store);
                processor.processLocations();
            }

            // Connectivity is reported on every run that passes both checks, whichever branch ran
            // above.
            ConnectivityTracker.reportConnectivity(context, state);
        }
    }
}
