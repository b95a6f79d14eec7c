/*
 * Records one API failure for analytics: the api name, an integer error code, an occurrence count
 * and a timestamp kept as a string. It is built by Gson through the empty constructor or by the
 * four-argument one, read through getters, and printed on one line by toString.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class APIError implements Serializable
{
    private static final long serialVersionUID = 3484584250837531045L;
    @SerializedName("api")
    private String api;
    @SerializedName("error")
    private int error;
    @SerializedName("count")
    private int count;
    @SerializedName("timestamp")
    private String timestamp;

    public APIError()
    {
    }

    @Override
    public String toString()
    {
        // String fields are wrapped in single quotes and ints left bare, e.g. APIError{api='x',
        // error=500, count=2, timestamp='t'}.
        StringBuilder apiString = new StringBuilder();
        apiString.append("APIError{");
        apiString.append("api='").append(api).append('\'');
        apiString.append(", error=").append(error);
        apiString.append(", count=").append(count);
        apiString.append(", timestamp='").append(timestamp).append('\'');
        apiString.append('}');
        return apiString.toString();
    }

    /**
     * Arguments come in the order api, error, timestamp, count, which differs from the field
     * order, so swapping the two ints still compiles.
     */
    public APIError(String api, int error, String timestamp, int count)
    {
        this.api = api;
        this.error = error;
        this.timestamp = timestamp;
        this.count = count;
    }

    public String getApi()
    {
        return api;
    }

    public int getCount()
    {
        return count;
    }

    public int getError()
    {
        return error;
    }

    public String getTimestamp()
    {
        return timestamp;
    }
}
