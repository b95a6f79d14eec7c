/*
 * Counters for the core-algorithm section of an analytics report: two decimation coefficients,
 * counts of locations, activities, geofences and journals, ignored journeys, and failure counts
 * for four kinds of schedule. With no getters or setters, values enter only through the
 * eleven-argument constructor or Gson reflection, and leave only as JSON or through Java
 * serialisation.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CoreAlgo implements Serializable
{
    private static final long serialVersionUID = -7820603557089970310L;

    /**
     * The JSON keys say coeff while the fields say Factor. Renaming a field leaves the JSON
     * unchanged, but editing a SerializedName changes the key that is sent.
     */
    @SerializedName("slate_decimation_coeff")
    private int slateDecimationFactor;
    @SerializedName("bimble_decimation_coeff")
    private int bimbleDecimationFactor;
    @SerializedName("location_count")
    private int locationCount;
    @SerializedName("activity_count")
    private int activityCount;
    @SerializedName("geofence_count")
    private int geofenceCount;
    @SerializedName("journals_count")
    private int journalsCount;
    @SerializedName("ignored_journeys")
    private int ignoredJourneys;
    @SerializedName("journey_schedule_failed")
    private int journeyScheduleFailed;
    @SerializedName("connectivity_schedule_failed")
    private int connectivityScheduleFailed;
    @SerializedName("activity_schedule_failed")
    private int activityScheduleFailed;
    @SerializedName("device_schedule_failed")
    private int deviceScheduleFailed;

    public CoreAlgo()
    {
    }

    /**
     * Arguments are assigned in the same order as the fields, all as plain ints with no range
     * checks.
     */
    public CoreAlgo(int slateDecimationFactor, int bimbleDecimationFactor, int locationCount, int activityCount,
                    int geofenceCount, int journalsCount, int ignoredJourneys, int journeyScheduleFailed,
                    int connectivityScheduleFailed, int activityScheduleFailed, int deviceScheduleFailed)
    {
        this.slateDecimationFactor = slateDecimationFactor;
        this.bimbleDecimationFactor = bimbleDecimationFactor;
        this.locationCount = locationCount;
        this.activityCount = activityCount;
        this.geofenceCount = geofenceCount;
        this.journalsCount = journalsCount;
        this.ignoredJourneys = ignoredJourneys;
        this.journeyScheduleFailed = journeyScheduleFailed;
        this.connectivityScheduleFailed = connectivityScheduleFailed;
        this.activityScheduleFailed = activityScheduleFailed;
        this.deviceScheduleFailed = deviceScheduleFailed;
    }
}
