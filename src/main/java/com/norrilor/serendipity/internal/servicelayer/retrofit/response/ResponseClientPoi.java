package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiTile;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Holder for the response of the POI request.
 *
 * The layout of this object must match the json object returned
 * by the endpoint.
 */
public class ResponseClientPoi implements Serializable
{
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -5236370103931498835L;
    /**
     * The JSON key is tile_ids, yet each element is read as a whole PoiTile object, so the array
     * items must be objects Gson can map to PoiTile.
     */
    @SerializedName("tile_ids")
    public List<PoiTile> poiTiles;

    @SerializedName("set_id")
    public String setId;

    public ResponseClientPoi(){}

    public List<PoiTile> getPoiTiles()
    {
        // Returns null when the response had no tile_ids key; callers must check.
        return poiTiles;
    }

    public String getSetId()
    {
        return setId;
    }

    @Override
    public String toString()
    {
        // No separator is written between setId and poiTiles.
        return "ResponseClientPoi{" +
                "setId=" + setId +
                "poiTiles=" + poiTiles +
                '}';
    }
}
