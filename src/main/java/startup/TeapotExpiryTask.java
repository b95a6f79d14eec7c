/*
 * Background task that re-runs framework initialisation through the ServiceRequester helper once
 * the stored TEAPOT_EXPIRY time has passed, handing it an InitErrorHandler that refers back to
 * this task.
 */
package startup;

import android.content.Context;
import android.os.Process;

import com.norrilor.serendipity.api.initialise.ClientConfiguration;

import app.framework.ServiceRequester;
import app.store.FrameworkStore;

public final class TeapotExpiryTask implements Runnable {

    public final FrameworkStore state;
    public final Context context;
    public final ClientConfiguration configuration;

    public TeapotExpiryTask(FrameworkStore state, Context context, ClientConfiguration configuration) {
        this.state = state;
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ServiceRequester requester = new ServiceRequester();
        // A missing TEAPOT_EXPIRY reads as 0, so with no stored expiry initialisation runs at
        // once; a future millisecond timestamp holds it back until that time.
        long teapotExpiry = state.prefs.getLong("TEAPOT_EXPIRY", 0L);
        // The check uses >=, so initialisation also runs at exactly the expiry moment.
        if (System.currentTimeMillis() >= teapotExpiry) {
            Context context1 = context;
            ClientConfiguration configuration1 = configuration;
            InitErrorHandler callback = new InitErrorHandler(this);
            requester.helper.initialise(context1, configuration1, callback);
        }
    }
}
