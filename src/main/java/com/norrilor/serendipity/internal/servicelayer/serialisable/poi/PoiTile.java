/*
 * Groups the points of one tile under its id, read by Gson from the id and points keys.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PoiTile implements Serializable {

    private static final long serialVersionUID = 444149237012364841L;

    @SerializedName("points")
    public List<PoiPoint> points;

    @SerializedName("id")
    public String id;

    public String getId() {
        return id;
    }

    public List<PoiPoint> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        // List.toString calls PoiPoint.toString for each element, and the result is wrapped in
        // single quotes while id is left unquoted.
        return "PoiTile{" + "id=" + id + ", points='" + points + '\'' + '}';
    }

}
