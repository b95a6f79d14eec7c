package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One consumption opportunity in the analytics report: when it started and how long it lasted in
 * seconds.
 */
public class ConsumptionStats implements Serializable {
    private static final long serialVersionUID = 2395061707460164128L;

    @SerializedName("date")
    public String date;

    @SerializedName("duration")
    public int duration;

    public ConsumptionStats(String date, int duration) {
        this.date = date;
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }
}
