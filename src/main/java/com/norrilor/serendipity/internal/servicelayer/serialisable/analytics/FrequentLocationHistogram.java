/*
 * Frequent-location histogram for analytics: a location count, an integer period and a map from
 * string keys to integer counts, set once through the constructor or by Gson and read through
 * getters.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class FrequentLocationHistogram implements Serializable
{
    private static final long serialVersionUID = 753230217090527047L;
    @SerializedName("num_locations")
    private int num_locations;
    @SerializedName("period")
    private int period;
    /**
     * The constructor stores the caller's map by reference, so later changes to that map show up
     * here and in the JSON.
     */
    @SerializedName("histogram")
    private Map<String, Integer> histogram;

    public FrequentLocationHistogram()
    {
    }

    public FrequentLocationHistogram(int num_locations, int period, Map<String, Integer> histogram)
    {
        this.num_locations = num_locations;
        this.period = period;
        this.histogram = histogram;
    }

    public Map<String, Integer> getHistogram()
    {
        return histogram;
    }

    public int getNum_locations()
    {
        return num_locations;
    }

    public int getPeriod()
    {
        return period;
    }

    @Override
    public String toString()
    {
        // Prints all three fields, with the map in its own toString form.
        return "FrequentLocationHistogram{" +
                "num_locations=" + num_locations +
                ", period=" + period +
                ", histogram=" + histogram +
                '}';
    }
}
