/*
 * Background task that lowers its own thread priority and then asks ServiceRequester to upload a
 * cloud token using the context and store it was built with.
 */
package startup;

import android.content.Context;
import android.os.Process;

import app.framework.ServiceRequester;
import app.store.FrameworkStore;

public final class DeferredStartTask implements Runnable {

    public final Context context;
    public final FrameworkStore state;

    public DeferredStartTask(Context context, FrameworkStore state) {
        this.context = context;
        this.state = state;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        new ServiceRequester();
        ServiceRequester.uploadCloudToken(context, state);
    }
}
