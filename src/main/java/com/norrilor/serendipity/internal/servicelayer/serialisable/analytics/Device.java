/*
 * Holds a battery_consumption list of untyped Object entries, filled by the constructor or Gson
 * and read back through one getter that returns the stored list itself.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Device implements Serializable
{
    private static final long serialVersionUID = 5859695249614287583L;

    @SerializedName("battery_consumption")
    private List<Object> batteryConsumptions;

    public Device()
    {
    }

    public Device(List<Object> batteryConsumptions)
    {
        this.batteryConsumptions = batteryConsumptions;
    }

    public List<Object> getBatteryConsumptions()
    {
        return batteryConsumptions;
    }
}
