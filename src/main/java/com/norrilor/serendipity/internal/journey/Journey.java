/*
 * Holds one journey as a list of legs plus start time, end time and type strings, mapped to
 * snake_case JSON keys through Gson and also storable by Java serialization. The id travels with
 * neither form, so callers must set it after reading.
 */
package com.norrilor.serendipity.internal.journey;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Journey implements Serializable {

    /**
     * Changing this value makes previously serialized Journey objects fail to deserialize.
     */
    private static final long serialVersionUID = -3589255148303041009L;

    @SerializedName("legs")
    public List<JourneyLeg> legs;
    /**
     * Transient, so both Gson and Java serialization skip it, and a read-back Journey has a null
     * id until setJourneyId runs.
     */
    public transient String journeyId;
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("journey_type")
    public String journeyType;

    /**
     * Starting with an empty list means a JSON document with no legs key still yields a usable,
     * empty legs list.
     */
    public Journey() {
        legs = new ArrayList<>();
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public String getJourneyType() {
        return journeyType;
    }

    public void setJourneyType(String journeyType) {
        this.journeyType = journeyType;
    }

    public List<JourneyLeg> getLegs() {
        return legs;
    }

    public void setLegs(List<JourneyLeg> legs) {
        this.legs = legs;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Each leg is rendered through its own toString and the results are joined with commas.
        return "Journey{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", journeyType='" + journeyType + '\'' +
                ", legs=" + TextUtils.join(",", legs) +
                '}';
    }
}
