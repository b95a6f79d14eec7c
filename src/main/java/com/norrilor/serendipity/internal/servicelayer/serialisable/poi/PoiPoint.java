/*
 * Carries one named point with its coordinates, bound by Gson from JSON in which the id arrives
 * under geo_point_id rather than poi_id.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PoiPoint implements Serializable {

    private static final long serialVersionUID = 4425158195344959724L;

    @SerializedName("geo_point_id")
    public String poiId;

    @SerializedName("coordinates")
    public PoiCoordinate coordinate;

    @SerializedName("name")
    public String name;

    public PoiCoordinate getCoordinate() {
        return coordinate;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    @Override
    public String toString() {
        // The coordinate is printed through its own toString, or as null when absent.
        return "PoiPoint{" + "name='" + name + '\'' + ", poiId='" + poiId + '\'' + ", coordinate=" + coordinate + '}';
    }

}
