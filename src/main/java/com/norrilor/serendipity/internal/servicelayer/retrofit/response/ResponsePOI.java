/*
 * Wraps the list of POI objects read from the key pois and renders it for logging through
 * toString.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import android.text.TextUtils;

import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.POI;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.util.ListUtils;

public class ResponsePOI implements Serializable
{
    private static final long serialVersionUID = 3518142979348470288L;

    @SerializedName("pois")
    public List<POI> pois;

    public List<POI> getPois()
    {
        return pois;
    }

    @Override
    public String toString()
    {
        // The literal null stays unless ListUtils.isNotEmpty accepts the list; in that case
        // TextUtils.join writes each POI's toString, separated by commas.
        String poiString = "null";
        if (ListUtils.isNotEmpty(pois))
        {
            poiString = TextUtils.join(",", pois);
        }
        return "ResponsePOI{" + "pois=" + poiString + '}';
    }
}
