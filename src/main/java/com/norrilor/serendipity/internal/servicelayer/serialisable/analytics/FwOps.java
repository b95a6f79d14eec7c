/*
 * Framework operation counters for analytics: config, geopoint and authentication-failure counts,
 * plus a list of APIError records under api_errors. They are set by the four-argument constructor
 * or by Gson and read through getters.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Plain java object used to model framework ops for the analytics service
 */
public class FwOps implements Serializable
{
    private static final long serialVersionUID = 8624942316338136463L;
    @SerializedName("config_count")
    private int config_count;
    @SerializedName("geopoint_count")
    private int geopoint_count;
    @SerializedName("auth_fail_count")
    private int auth_fail_count;
    /**
     * The caller's list is held by reference, and getApiErrors returns it unchanged, so it stays
     * null when no list was given.
     */
    @SerializedName("api_errors")
    private List<APIError> apiErrors;

    public FwOps()
    {
    }

    public FwOps(int config_count, int geopoint_count, int auth_fail_count, List<APIError> apiErrors)
    {
        this.config_count = config_count;
        this.geopoint_count = geopoint_count;
        this.auth_fail_count = auth_fail_count;
        this.apiErrors = apiErrors;
    }

    public List<APIError> getApiErrors()
    {
        return apiErrors;
    }

    public int getAuth_fail_count()
    {
        return auth_fail_count;
    }

    public int getConfig_count()
    {
        return config_count;
    }

    public int getGeopoint_count()
    {
        return geopoint_count;
    }
}
