/*
 * Carries six int totals, a count and a duration for each of three groups, under JSON keys that
 * match the field names exactly. Values are set once through the constructor or by Gson and are
 * then only read; the class has no setters.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpportunityStats implements Serializable {

    /**
     * The fixed UID keeps Java-serialized instances readable until it is changed.
     */
    private static final long serialVersionUID = -3471406181112499919L;

    @SerializedName("total_non_def_oppo_duration")
    private int total_non_def_oppo_duration;

    @SerializedName("total_non_def_oppo_count")
    private int total_non_def_oppo_count;

    @SerializedName("total_def_oppo_duration")
    private int total_def_oppo_duration;

    @SerializedName("total_def_oppo_count")
    private int total_def_oppo_count;

    @SerializedName("total_consumption_duration")
    private int total_consumption_duration;

    @SerializedName("total_consumption_count")
    private int total_consumption_count;

    /**
     * When Gson uses this constructor, a total missing from the JSON reads as 0.
     */
    public OpportunityStats() {
    }

    /**
     * Parameters follow field order: non-default duration, then its count, then default duration
     * and count, then consumption duration and count. Because all six are ints, passing them out
     * of order still compiles but stores each value under the wrong key.
     */
    public OpportunityStats(int total_non_def_oppo_duration, int total_non_def_oppo_count, int total_def_oppo_duration, int total_def_oppo_count, int total_consumption_duration, int total_consumption_count) {
        this.total_non_def_oppo_duration = total_non_def_oppo_duration;
        this.total_non_def_oppo_count = total_non_def_oppo_count;
        this.total_def_oppo_duration = total_def_oppo_duration;
        this.total_def_oppo_count = total_def_oppo_count;
        this.total_consumption_duration = total_consumption_duration;
        this.total_consumption_count = total_consumption_count;
    }

    public int getTotal_consumption_count() {
        return total_consumption_count;
    }

    public int getTotal_consumption_duration() {
        return total_consumption_duration;
    }

    public int getTotal_def_oppo_count() {
        return total_def_oppo_count;
    }

    public int getTotal_def_oppo_duration() {
        return total_def_oppo_duration;
    }

    public int getTotal_non_def_oppo_count() {
        return total_non_def_oppo_count;
    }

    public int getTotal_non_def_oppo_duration() {
        return total_non_def_oppo_duration;
    }
}
