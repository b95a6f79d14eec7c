package connectivity;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrilor.serendipity.internal.modules.connectivity.model.ContainerConnection;
import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;
import com.google.gson.Gson;

import app.store.FrameworkStore;

import java.util.ArrayList;
import java.util.TimeZone;

import storage.StorageCleaner;

import app.util.ListUtils;
import app.util.StringUtils;

import app.journey.ListFactory;

/**
 * Records changes of the device connectivity as events.
 */
public final class ConnectivityTracker {

    /**
     * Reports Current Connectivity.
     *
     * <p>Evaluates the current connectivity (type of the active network, wifi, mobile and gps
     * availability), compares it with the last stored connection and records an event for every
     * availability that went up or down.
     *
     * @param context ApplicationContext.
     * @param store   FrameworkStore.
     */
    public static void reportConnectivity(final Context context, FrameworkStore store) {
        // One timestamp is taken up front so every event of this call carries the same time via
        // container.getTimestamp().
        long timestamp = System.currentTimeMillis();

        // get current container connection
        ContainerConnection container;

        // get network type of the active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            // get the timezone
            long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            // No active network: recorded as connectivity 1 with wifi and mobile availability 0;
            // gps availability still follows the gps provider.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            int location = null != locationManager && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
            container = new ContainerConnection(timestamp, 1, 0, 0, location, offset);
        } else {
            int connectivity;
            // Mobile and WiMAX map to 10, wifi, bluetooth and ethernet to 2, any other type to 0;
            // 1 is reserved for "no active network".
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIMAX:
                    connectivity = 10;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_ETHERNET:
                    connectivity = 2;
                    break;
                default:
                    connectivity = 0;
                    break;
            }


            // boolean (0, 1)
            int wifi = 0;
            // get the wifi information via a connectivity manager.
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wifi counts only when CONNECTED, while mobile below counts when merely available, so
            // the two flags differ in strictness.
            if (wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                wifi = 1;
            }

            // boolean (0, 1)
            int mobile = 0;
            // gets mobile connectivity via a connectivity manager.
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable()) {
                mobile = 1;
            }

            // boolean (0, 1)
            // checks availability for gps
            int location = 0;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Guarded for null because getSystemService may return null for the location service.
            if (null != locationManager && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = 1;
            }

            // get the timezone
            long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            container = new ContainerConnection(timestamp, connectivity, wifi, mobile, location, offset);
        }

        final ArrayList<ConnectivityEvent> systemEvents = ListFactory.create();
        final ArrayList<JourneyEvent> clusters = new ArrayList<>();

        // Without a stored connection the baseline is the install time with all availabilities 0,
        // so the first run reports "up" for everything currently available.
        String json = store.preferences.getString("LAST_CONTAINER_CONNECTION", null);
        ContainerConnection lastContainerConnection;
        if (StringUtils.isNotBlank(json)) {
            lastContainerConnection = new Gson().fromJson(json, ContainerConnection.class);
        } else {
            long value = store.getInstallTimestamp();
            // get the time zone
            long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            lastContainerConnection = new ContainerConnection(value, 1, 0, 0, 0, offset);
        }

        // get the time zone offset
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Events use the time of the new reading, not the time of the stored one.
        long cond = container.getTimestamp();

        // report every availability that changed since the last stored connection
        if (lastContainerConnection.getAvailabilityGPS() != container.getAvailabilityGPS()) {
            String availability = container.getAvailabilityGPS() == 0 ? "down" : "up";
            systemEvents.add(new ConnectivityEvent("connectivity", "gps", availability, "", cond, offset));
            clusters.add(new JourneyEvent("connectivity", "gps", container.getAvailabilityGPS() == 0 ? "down" : "up", "", "", cond, offset));
        }

        if (lastContainerConnection.getAvailabilityWiFi() != container.getAvailabilityWiFi()) {
            String availability = container.getAvailabilityWiFi() == 0 ? "down" : "up";
            systemEvents.add(new ConnectivityEvent("connectivity", "wifi", availability, "", cond, offset));
            clusters.add(new JourneyEvent("connectivity", "wifi", container.getAvailabilityWiFi() == 0 ? "down" : "up", "", "", cond, offset));
        }

        if (lastContainerConnection.getAvailabilityMobile() != container.getAvailabilityMobile()) {
            String availability = container.getAvailabilityMobile() == 0 ? "down" : "up";
            systemEvents.add(new ConnectivityEvent("connectivity", "net", availability, "", cond, offset));
            clusters.add(new JourneyEvent("connectivity", "net", container.getAvailabilityMobile() == 0 ? "down" : "up", "", "", cond, offset));
        }

        // Stored before the events are saved, so a failing save does not cause the same changes to
        // be reported again next time.
        store.setLastContainerConnection(container);

        if (ListUtils.isNotEmpty(systemEvents)) {
            StorageCleaner.saveEvents(context, systemEvents);
        }

        if (ListUtils.isNotEmpty(clusters)) {
            FrameworkStore.storeRecords(context, clusters);
        }

        // Both lists are local; clearing only drops references after they were handed to storage.
        systemEvents.clear();
        clusters.clear();
    }
}
