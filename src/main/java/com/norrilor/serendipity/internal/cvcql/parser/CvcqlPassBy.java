/*
 * Holds the periodic pass-by condition of a query: points, period and radius integers plus the
 * pois string list, all read by Gson from keys of the same names.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Represents the passBy object in a query option
 */
public class CvcqlPassBy implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -7699362358284050707L;

    /**
     * Primitive ints read as 0 when their key is missing, so 0 can't be told apart from an absent
     * value.
     */
    @SerializedName("points")
    public int points;

    @SerializedName("period")
    public int period;

    /**
     * radius has a getter but no setter, so only Gson or direct field access fills it.
     */
    @SerializedName("radius")
    public int radius;

    /**
     * Null when the key is absent, because no default list is assigned here, unlike the lists in
     * CvcqlPayload.
     */
    @SerializedName("pois")
    public List<String> pois;

    public int getPeriod() {
        return period;
    }

    public int getPoints() {
        return points;
    }

    public List<String> getPois() {
        return pois;
    }

    public int getRadius() {
        return radius;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPois(List<String> pois) {
        this.pois = pois;
    }

    /**
     * TextUtils.join iterates the list, so a null pois is printed as null.
     */
    @Override
    public String toString() {
        return "CvcqlPassBy{" +
            "points=" + points +
            ", period=" + period +
            ", radius=" + radius +
            ", pois=" + (pois == null ? "null" : TextUtils.join(",", pois)) +
            '}';
    }
}
