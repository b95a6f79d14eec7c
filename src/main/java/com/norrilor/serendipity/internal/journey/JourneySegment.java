/*
 * Holds one segment of a journey leg as four strings (start time, end time, activity and
 * connectivity), bound to snake_case JSON keys for Gson and carried inside JourneyLeg's segments
 * list when legs are serialized.
 */
package com.norrilor.serendipity.internal.journey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JourneySegment implements Serializable {

    /**
     * Keep unchanged so segments serialized inside stored legs can still be read.
     */
    private static final long serialVersionUID = 7945651052081888286L;

    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("activity")
    public String activity;
    @SerializedName("connectivity")
    public String connectivity;

    public String getActivity() {
        return activity;
    }

    public String getConnectivity() {
        return connectivity;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setConnectivity(String connectivity) {
        this.connectivity = connectivity;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Null fields are printed as the word null inside the quotes, for example activity='null'.
        return "JourneySegment{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", activity='" + activity + '\'' +
                ", connectivity='" + connectivity + '\'' +
                '}';
    }

}
