/*
 * Socioeconomic tile reply: Gson reads a list of SeiTile from tile_ids, a classification string
 * and an integer version, all readable through getters or the public fields.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic.SeiTile;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Holder for the response of the SEI request.
 *
 * The layout of this object must match the json object returned
 * by the endpoint.
 */
public class ResponseSocioeconomic implements Serializable
{
    private static final long serialVersionUID = 7101552404061115582L;

    @SerializedName("tile_ids")
    public List<SeiTile> seiTiles;

    @SerializedName("classification")
    public String classification;

    /**
     * When the version key is absent the int stays 0, so a reported 0 cannot be told apart from a
     * missing value.
     */
    @SerializedName("version")
    public int version;

    /**
     * This explicit no-arg constructor gives Gson a plain way to create instances.
     */
    public ResponseSocioeconomic(){}

    public String getClassification()
    {
        return classification;
    }

    public List<SeiTile> getSeiTiles()
    {
        return seiTiles;
    }

    public int getVersion()
    {
        return version;
    }

    @Override
    public String toString()
    {
        return "ResponseClientPoi{" +
                "classification=" + classification +
                "seiTiles=" + seiTiles +
                "version=" + version +
                '}';
    }
}
