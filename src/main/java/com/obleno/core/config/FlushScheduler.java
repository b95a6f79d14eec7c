/*
 * Holds process-wide flush settings: an interval, a fetch batch size and a single FlushTask posted
 * on a main-looper Handler. setup applies any valid new values, drops pending runs of the task and
 * runs it once at once on the calling thread. cleanup only drops pending runs.
 */
package com.obleno.core.config;

import android.os.Handler;
import android.os.Looper;

public final class FlushScheduler {
    public static final FlushScheduler INSTANCE = new FlushScheduler();
    public static int fetchBatchSize = 100;
    public static final FlushTask flushTask = new FlushTask();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static long interval = 3600;

    public static final int access$getFetchBatchSize$p() {
        return fetchBatchSize;
    }

    public static final Handler access$getHandler$p() {
        return handler;
    }

    public static final long access$getInterval$p() {
        return interval;
    }

    /**
     * A newInterval of 0 or less keeps the old interval, and a batch size outside 1..900 keeps the
     * old size. For example, setup(0, 901) changes neither value but still restarts the task.
     */
    public final void setup(long newInterval, int newBatchSize) {
        if (newInterval > 0) {
            interval = newInterval;
        }
        boolean batchSizeInRange = false;
        if (1 <= newBatchSize && newBatchSize < 901) {
            batchSizeInRange = true;
        }
        if (batchSizeInRange) {
            fetchBatchSize = newBatchSize;
        }
        // Clears any run still queued on handler before the task is invoked directly below.
        handler.removeCallbacks(flushTask);
        flushTask.run();
    }

    public final void cleanup() {
        handler.removeCallbacks(flushTask);
    }
}
