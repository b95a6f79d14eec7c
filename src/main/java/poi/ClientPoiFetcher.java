package poi;

import android.content.Context;
import android.util.Pair;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseClientPoi;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiPoint;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiTile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import api.ApiClientFactory;
import app.store.FrameworkStore;
import app.task.PairTask;
import retrofit2.Response;
import storage.ClientPoiDatabase;
import storage.StorageCleaner;

/**
 * Fetches the client POI sets profiles depend on, for the tiles not stored yet.
 */
public final class ClientPoiFetcher {
    public final Context context;
    public final FrameworkStore settings;

    public ClientPoiFetcher(Context context, FrameworkStore settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Fetches each (set id, tile ids) pair in turn.
     */
    public void fetchAll(List<Pair<String, List<String>>> dependencies) {
        for (Pair<String, List<String>> dependency : dependencies) {
            new PairTask(dependency, this).call();
        }
    }

    /**
     * Fetches one set for its missing tiles; returns whether the set is complete.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Boolean fetchClientPois(Pair pair) {
        String setId = (String) pair.first;
        ArrayList<String> tileIds = new ArrayList<>((List<String>) pair.second);
        synchronized (StorageCleaner.poiLock) {
            new ClientPoiDatabase(context).removeTileIdsForSet(setId, tileIds);
        }
        if (tileIds.isEmpty()) {
            return Boolean.TRUE;
        }
        FrameworkData data = settings.getFrameworkData();
        Response<ResponseClientPoi> response;
        try {
            response = ApiClientFactory.getInstance(settings).api
                    .getClientPois(data.getAuthenticationToken(), data.getClientId(), setId, tileIds).execute();
        } catch (IOException e) {
            return Boolean.FALSE;
        }
        if (!response.isSuccessful() || response.body() == null || response.body().getPoiTiles() == null) {
            return Boolean.FALSE;
        }
        long now = System.currentTimeMillis();
        ArrayList<ContainerClientPoi> pois = new ArrayList<>();
        for (PoiTile tile : response.body().getPoiTiles()) {
            for (PoiPoint point : tile.getPoints()) {
                pois.add(new ContainerClientPoi(setId, point.getName(), point.getPoiId(), tile.getId(), point.getCoordinate(), now));
            }
        }
        synchronized (StorageCleaner.poiLock) {
            new ClientPoiDatabase(context).insertPois(pois);
        }
        return Boolean.TRUE;
    }
}
