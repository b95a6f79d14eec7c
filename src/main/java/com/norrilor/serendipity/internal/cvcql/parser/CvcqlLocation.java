/*
 * Holds two string lists for a location match, cluster_types and pois, exactly as Gson parses
 * them; either one is null when its key is missing.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CvcqlLocation implements Serializable {
    private static final long serialVersionUID = -6660244413498870716L;

    @SerializedName("cluster_types")
    public List<String> clusterTypes;

    @SerializedName("pois")
    public List<String> pois;

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<String> getClusterTypes() {
        return clusterTypes;
    }

    public List<String> getPois() {
        return pois;
    }

    /**
     * Setters store the caller's list without copying, so later edits to that list also show here.
     */
    public void setClusterTypes(List<String> clusterTypes) {
        this.clusterTypes = clusterTypes;
    }

    public void setPois(List<String> pois) {
        this.pois = pois;
    }

    @Override
    public String toString() {
        // TextUtils.join throws on a null list, so a missing cluster_types or pois
        // prints as null. An empty list prints as empty text.
        return "CvcqlLocation{" +
                "clusterTypes='" + (clusterTypes == null ? "null" : TextUtils.join(",", clusterTypes)) +
                "', pois=" + (pois == null ? "null" : TextUtils.join(",", pois)) +
                '}';
    }
}
