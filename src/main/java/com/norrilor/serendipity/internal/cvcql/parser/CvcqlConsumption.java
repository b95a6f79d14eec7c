/*
 * Holds the three numbers of a time-spent-consuming condition, which Gson maps from the gte, lt
 * and period keys into greaterThan, lessThan and period. The fields are primitive longs, so a
 * missing key leaves 0 rather than null, and no check ties the two bounds together.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlConsumption implements Serializable {
    private static final long serialVersionUID = 4976862447780211322L;

    @SerializedName("gte")
    public long greaterThan;
    @SerializedName("lt")
    public long lessThan;
    @SerializedName("period")
    public long period;

    public long getGreaterThan() {
        return greaterThan;
    }

    public long getLessThan() {
        return lessThan;
    }

    public long getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return "CvcqlConsumption{" +
                "greaterThan=" + greaterThan +
                ", lessThan=" + lessThan +
                ", period=" + period +
                '}';
    }
}
