/*
 * Builds two ContainerState events when run: one records the driving algorithm flag and one
 * records the driving connection flag. Each event gets its own random UUID, its own timestamp and
 * the default time zone offset at that moment. Both events are then stored together through the
 * owner's preferences.
 */
package app.tracking;

import android.os.Process;

import androidx.annotation.NonNull;

import com.norrilor.serendipity.internal.application.model.ContainerState;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stores the driving algorithm and driving connection
 * states, on a background priority thread.
 *
 */
public final class ContainerStateSender implements Runnable {

    /**
     * Supplies both the preferences store and the context that run() passes to storeEvents.
     */
    @NonNull
    public final UserProfiler owner;

    public final boolean driving;

    public final boolean connection;

    public ContainerStateSender(@NonNull final UserProfiler owner,
                                final boolean driving,
                                final boolean connection) {
        this.owner = owner;
        this.driving = driving;
        this.connection = connection;
    }

    @Override
    public final void run() {
        // Lowers the priority of whichever thread calls run(), so this storage work yields to
        // foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The capacity of two matches the exactly two events added below.
        final List<ContainerState> events = new ArrayList<>(2);

        // Driving algorithm state
        events.add(
            new ContainerState(
                UUID.randomUUID().toString(),
                "Driving",
                driving,
                "driving_algo",
                System.currentTimeMillis(),
                TimeZone.getDefault().getOffset(System.currentTimeMillis())
            )
        );

        // Driving connection state
        events.add(
            new ContainerState(
                UUID.randomUUID().toString(),
                "Driving",
                connection,
                "driving_connection",
                System.currentTimeMillis(),
                TimeZone.getDefault().getOffset(System.currentTimeMillis())
            )
        );

        // Both events are stored in a single call, after both have been built.
        owner.prefs.storeEvents(owner.context, events);
    }
}
