/*
 * Builds one ConsumptionProfiler from the given context and store and exposes it as a final field.
 */
package app.consumption;

import android.content.Context;

import app.store.FrameworkStore;

public final class ConsumptionHolder {

    public final ConsumptionProfiler profiler;

    public ConsumptionHolder ( final Context context , final FrameworkStore store ) {
        profiler = new ConsumptionProfiler ( context , store );
    }
}
