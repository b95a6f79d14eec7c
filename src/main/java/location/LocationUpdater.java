package location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.norrilor.serendipity.internal.receiver.LocationReceiver;

import java.util.concurrent.TimeUnit;

import app.store.FrameworkStore;

/**
 * Asks the location service for fixes, delivered to LocationReceiver as
 * com.norrilor.action.process.location broadcasts.
 */
public final class LocationUpdater {

    public void startLocationUpdates(Context context, FrameworkStore settings) {
        Intent intent = new Intent(context, LocationReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction("com.norrilor.action.process.location");
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 84, intent, flags);
        LocationRequest request = new LocationRequest.Builder(TimeUnit.MINUTES.toMillis(5)).build();
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, pendingIntent);
    }
}
