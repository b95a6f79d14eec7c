/*
 * Describes one point of interest as Gson binds it from JSON, with public fields keyed by their
 * SerializedName values, such as poi_id for poiId, plus a toString for logging.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.util.ListUtils;

public class POI implements Serializable {

    private static final long serialVersionUID = 2682787082859011380L;

    @SerializedName("type")
    public String type;

    @SerializedName("geohash")
    public String geohash;

    @SerializedName("poi_id")
    public String poiId;

    /**
     * Starts null and stays null when the JSON has no mode key.
     */
    @SerializedName("mode")
    public List<String> mode = null;

    @SerializedName("name")
    public String name;

    public String getGeohash() {
        return geohash;
    }

    public List<String> getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        String mode;
        // When ListUtils.isNotEmpty reports false, the text null is shown instead. Otherwise
        // TextUtils.join turns the modes walk and bus into walk,bus.
        if (ListUtils.isNotEmpty(this.mode)) {
            mode = TextUtils.join(",", this.mode);
        }
        else {
            mode = "null";
        }
        // Unlike the string fields, mode is printed without surrounding quotes.
        return "Poi{" +
                "type='" + type + '\'' +
                ", geohash='" + geohash + '\'' +
                ", poiId='" + poiId + '\'' +
                ", mode=" + mode +
                ", name='" + name + '\'' +
                '}';
    }
}
