/*
 * Wraps one analytics range report as a Callable so it can be submitted to an executor. call
 * builds a new AnalyticsReporter from the stored context and store, reports from startTime to
 * endTime, and returns TRUE once reporting completes. Any exception thrown while reporting reaches
 * whoever calls call.
 */
package app.analytics;

import android.content.Context;

import app.store.FrameworkStore;

import java.util.concurrent.Callable;

public final class ReportTask implements Callable {

    public final long endTime;
    public final Context context;
    public final FrameworkStore store;
    public final long startTime;

    public ReportTask(Context context, FrameworkStore store, long startTime, long endTime) {
        this.context = context;
        this.store = store;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final Object call() {
        AnalyticsReporter analyticsReporter = new AnalyticsReporter(this.context, this.store);
        analyticsReporter.reportRange(this.startTime, this.endTime);
        return Boolean.TRUE;
    }
}
