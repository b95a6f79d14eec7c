package poi;

import android.content.Context;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerPOI;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponsePOI;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.POI;

import java.io.IOException;
import java.util.ArrayList;

import api.ApiClientFactory;
import app.store.FrameworkStore;
import retrofit2.Response;
import storage.PoiDatabase;
import storage.StorageCleaner;

/**
 * Fetches the public POIs around a location from the back end into the POI table.
 */
public final class PoiFetcher {
    /**
     * The postcode of a classification record for a tile that has none.
     */
    public static final String placeholder = "unknown";

    /**
     * Returns whether POIs were fetched; on success the location is remembered as where POIs
     * were last fetched for.
     */
    public static boolean fetchPois(Context context, LatLng location, FrameworkStore settings) {
        FrameworkData data = settings.getFrameworkData();
        Response<ResponsePOI> response;
        try {
            response = ApiClientFactory.getInstance(settings).api
                    .getPois(data.getAuthenticationToken(), data.getClientId(), location.latitude, location.longitude).execute();
        } catch (IOException e) {
            return false;
        }
        if (!response.isSuccessful() || response.body() == null || response.body().getPois() == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        ArrayList<ContainerPOI> pois = new ArrayList<>();
        for (POI poi : response.body().getPois()) {
            pois.add(new ContainerPOI(poi.getPoiId(), poi.getGeohash(), now));
        }
        synchronized (StorageCleaner.POI_LOCK) {
            new PoiDatabase(context).insertAll(pois);
        }
        settings.setPoiLastUpdate(location);
        return true;
    }
}
