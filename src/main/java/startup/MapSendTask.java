/*
 * Runnable that hands a push payload map to CvcqlActionHandler at background priority, but only
 * when the store reports the framework registered and consent granted.
 */
package startup;

import android.content.Context;
import android.os.Process;

import app.store.FrameworkStore;
import action.handler.CvcqlActionHandler;

import java.util.Map;

import org.json.JSONException;

public final class MapSendTask implements Runnable {

    public final FrameworkStore state;
    public final Context context;
    public final Map data;

    public MapSendTask(FrameworkStore state, Context context, Map data) {
        this.state = state;
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // If either check fails, the payload is dropped with no callback or error.
        if (state.isFrameworkRegistered() && state.isConsentGranted()) {
            CvcqlActionHandler handler = new CvcqlActionHandler(context, state);
            Map data1 = data;
            // A JSONException thrown by handlePushPayload is swallowed, so a bad payload ends the
            // task silently.
            try {
                handler.handlePushPayload(data1);
            } catch (JSONException ignored) {
            }
        }
    }
}
