/*
 * Root analytics report that Gson maps to JSON, nesting the histogram, framework-ops, OS,
 * consumption, core-algorithm and opportunity sections under their snake_case keys alongside two
 * date strings. The full constructor fills every serialised section, while analyticsId is set
 * separately through setAnalyticsId and never reaches the JSON. Getters return the stored
 * references unchanged, including the journey_stats list of Object, whose element type is not
 * fixed.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Pojo object for reports, analytics etc
 */
public class AnalyticsModel implements Serializable
{
    private static final long serialVersionUID = 8685544389469609392L;

    /**
     * The transient modifier keeps this id out of Java serialisation and, under Gson's default
     * exclusions, out of JSON, so it is null after either form of deserialisation.
     */
    public transient String analyticsId;
    @SerializedName("report_date")
    private String report_date;
    @SerializedName("freq_loc_hist")
    private FrequentLocationHistogram freq_loc_hist;
    @SerializedName("journey_stats")
    private List<Object> journey_stats;
    @SerializedName("fw_ops")
    private FwOps fw_ops;
    @SerializedName("os")
    private OperativeSystemStats os;
    @SerializedName("collation_date")
    private String collation_date;
    @SerializedName("consumption_stats")
    private List<ConsumptionStats> consumptionStats;
    @SerializedName("core_algo")
    private CoreAlgo coreAlgo;
    @SerializedName("opportunity_stats")
    private OpportunityStats opportunityStats;

    public AnalyticsModel()
    {
    }

    /**
     * Parameters do not follow the field order: report_date comes fifth and collation_date sixth,
     * after os, so callers must match positions with care.
     */
    public AnalyticsModel(FrequentLocationHistogram freq_loc_hist, List<Object> journey_stats, FwOps fw_ops, OperativeSystemStats os, String report_date, String collation_date, List<ConsumptionStats> consumptionStats, CoreAlgo coreAlgo, OpportunityStats opportunityStats)
    {
        this.report_date = report_date;
        this.freq_loc_hist = freq_loc_hist;
        this.journey_stats = journey_stats;
        this.fw_ops = fw_ops;
        this.os = os;
        this.consumptionStats = consumptionStats;
        this.coreAlgo = coreAlgo;
        this.collation_date = collation_date;
        this.opportunityStats = opportunityStats;
    }

    public String getAnalyticsId()
    {
        return analyticsId;
    }

    public String getCollation_date()
    {
        return collation_date;
    }

    public List<ConsumptionStats> getConsumptionStats() { return consumptionStats; }

    public CoreAlgo getCoreAlgo() {
        return coreAlgo;
    }

    public FrequentLocationHistogram getFreq_loc_hist() {
        return freq_loc_hist;
    }

    public FwOps getFw_ops() {
        return fw_ops;
    }

    public List<Object> getJourney_stats() {
        return journey_stats;
    }

    public OpportunityStats getOpportunityStats() { return opportunityStats; }

    public OperativeSystemStats getOs() {
        return os;
    }

    public String getReport_date() {
        return report_date;
    }

    public void setAnalyticsId(String analyticsId)
    {
        this.analyticsId = analyticsId;
    }
}
