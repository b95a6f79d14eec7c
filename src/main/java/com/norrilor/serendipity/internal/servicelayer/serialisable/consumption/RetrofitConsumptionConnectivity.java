package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One connectivity change during a consumption: its start and end time and the connection kind.
 */
public class RetrofitConsumptionConnectivity implements Serializable {
    private static final long serialVersionUID = -1958476400385526337L;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("type")
    public String type;

    public RetrofitConsumptionConnectivity(String startTime, String endTime, String type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }
}
