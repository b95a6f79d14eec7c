package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Feed of the station list: a JSON array of stations, looked up by id, code, name and brand.
 */
public class StationListFeed extends Feed {

    public ArrayList<StationListItem> stations = new ArrayList<>();

    @Override
    public void parseData(InputStream in) {
        ArrayList<StationListItem> parsed;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            parsed = new Gson().fromJson(reader, new TypeToken<ArrayList<StationListItem>>(){}.getType());
        } catch (JsonParseException e) {
            // On bad JSON the observers get the exception and the list stays as it was.
            setChanged();
            notifyObservers(e);
            return;
        }
        stations = (parsed != null) ? parsed : new ArrayList<StationListItem>();
        setChanged();
        notifyObservers(stations);
    }

    public ArrayList<StationListItem> getStations() {
        return stations;
    }

    public boolean hasStations() {
        return stations != null && !stations.isEmpty();
    }

    /**
     * Shows one station until the feed loads again.
     */
    public void setStationListItem(StationListItem item) {
        stations = new ArrayList<>();
        if (item != null) stations.add(item);
    }

    /**
     * Matches the station id as text or the station code.
     */
    public StationListItem getStationListItem(String idOrCode) {
        if (idOrCode == null || stations == null) return null;
        for (StationListItem station : stations) {
            if (idOrCode.equals(String.valueOf(station.stationId)) || idOrCode.equalsIgnoreCase(station.stationCode)) {
                return station;
            }
        }
        return null;
    }

    public StationListItem getStationListItem(int stationId) {
        if (stations == null) return null;
        for (StationListItem station : stations) {
            if (station.stationId == stationId) return station;
        }
        return null;
    }

    public StationListItem getStationListItemByName(String name) {
        if (name == null || stations == null) return null;
        for (StationListItem station : stations) {
            if (name.equalsIgnoreCase(station.stationName)) return station;
        }
        return null;
    }

    /**
     * The stream delay of the station with that id or code, 0 when it is not listed.
     */
    public int getStationStreamDelaySecs(String stationId) {
        StationListItem station = getStationListItem(stationId);
        return (station != null) ? station.stationStreamDelay : 0;
    }

    public ArrayList<StationListItem> getPremiumStations() {
        ArrayList<StationListItem> premiumStations = new ArrayList<>();
        if (stations == null) return premiumStations;
        for (StationListItem station : stations) {
            if (station.isPremium()) premiumStations.add(station);
        }
        return premiumStations;
    }

    public ArrayList<StationListItem> getStationsByBrand(String brandCode) {
        ArrayList<StationListItem> brandStations = new ArrayList<>();
        if (brandCode == null || stations == null) return brandStations;
        for (StationListItem station : stations) {
            if (brandCode.equalsIgnoreCase(station.getBrandCode())) brandStations.add(station);
        }
        return brandStations;
    }

    public String getStationBrandCodeByStationCode(String stationCode) {
        StationListItem station = getStationListItem(stationCode);
        return (station != null) ? station.getBrandCode() : null;
    }
}
