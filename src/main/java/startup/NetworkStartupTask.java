/*
 * Background startup task that starts location reporting, creates an ActivityTracker and registers
 * cloud messaging, and then, when the device is online, may fetch a default acorn code from the
 * service. Whether it fetches depends on the stored IP_NETWORK_TYPE and IP_USER_ACORN_CODE values
 * and on the type of the active network.
 */
package startup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import app.framework.ServiceRequester;
import app.journey.SessionStarter;
import app.scheduling.CloudMessagingRegistrar;
import app.session.ActivityTracker;
import app.store.FrameworkStore;
import app.tracking.UserProfiler;
import app.util.NetworkChecker;

public final class NetworkStartupTask implements Runnable {

    public final Context context;
    public final FrameworkStore state;

    public NetworkStartupTask(Context context, FrameworkStore state) {
        this.context = context;
        this.state = state;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        SessionStarter.startLocationReporting(context, state);
        new ActivityTracker(context);
        CloudMessagingRegistrar.register(context, state);

        Context context1 = context;
        FrameworkStore store = state;
        UserProfiler profiler = new UserProfiler(context1, store);
        if (NetworkChecker.isConnected(context1)) {
            int ipType = store.prefs.getInt("IP_NETWORK_TYPE", 0);
            int acornCode = store.prefs.getInt("IP_USER_ACORN_CODE", -1);

            // Nothing further runs when the stored type is 2 and an acorn code is already stored
            // (anything other than -1).
            if (ipType != 2 || acornCode == -1) {
                // Stored type codes: 10 for mobile and WiMAX, 2 for Wi-Fi, Bluetooth and Ethernet
                int reportedType = 0;
                ConnectivityManager manager = (ConnectivityManager) context1.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // With no active network, or a type not listed below, reportedType stays 0.
                if (networkInfo != null) {
                    int type = networkInfo.getType();
                    if (type == ConnectivityManager.TYPE_MOBILE) {
                        reportedType = 10;
                    } else if (type == ConnectivityManager.TYPE_WIFI) {
                        reportedType = 2;
                    } else if (type == ConnectivityManager.TYPE_WIMAX) {
                        reportedType = 10;
                    } else if (type == ConnectivityManager.TYPE_BLUETOOTH
                            || type == ConnectivityManager.TYPE_ETHERNET) {
                        reportedType = 2;
                    }
                }
                // The fetch is skipped when the stored type is 10 and the current network does not
                // map to 2; for example, stored 10 on mobile does nothing, while stored 10 on
                // Wi-Fi fetches again.
                if (ipType != 10 || reportedType == 2) {
                    // A stored type of 0 together with a known acorn code also returns without
                    // fetching.
                    if (ipType == 0 && acornCode != -1) {
                        return;
                    }
                    // When the profiler has no acorn code (-1), home fallback 6 is set before the
                    // fetch.
                    if (profiler.getAcornCode() == -1) {
                        store.setHomeFallback(6);
                    }
                    new ServiceRequester();
                    ServiceRequester.fetchDefaultAcorn(context1, store);
                }
            }
        }
    }
}
