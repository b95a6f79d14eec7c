/*
 * Describes one leg of a journey: its start and end times, battery level at each end, the labels
 * and tag lists of the source and destination clusters, and the segments that make it up. Fields
 * are public and bound to snake_case JSON keys for Gson, with getters and setters offering the
 * same access. The class is also Java-serializable, so Journey can serialize its legs list along
 * with it.
 */
package com.norrilor.serendipity.internal.journey;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JourneyLeg implements Serializable {

    /**
     * Must stay fixed for stored legs to keep deserializing, and Journey's own serialized form
     * depends on it because it contains these legs.
     */
    private static final long serialVersionUID = 118262345130968891L;

    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    /**
     * These are primitive ints, so a missing battery_start or battery_end key leaves 0 rather than
     * null, and that 0 cannot be told apart from a real reading of zero.
     */
    @SerializedName("battery_start")
    public int batteryStart;
    @SerializedName("battery_end")
    public int batteryEnd;
    @SerializedName("cluster_label_source")
    public String clusterLabelSource;
    @SerializedName("cluster_label_destination")
    public String clusterLabelDestination;
    /**
     * Neither tag list nor the segments list is initialized here, so callers reading them must
     * handle null when the JSON lacks the key.
     */
    @SerializedName("cluster_tags_source")
    public List<String> clusterTagsSource;
    @SerializedName("cluster_tags_destination")
    public List<String> clusterTagsDestination;
    @SerializedName("segments")
    public List<JourneySegment> segments;

    public int getBatteryEnd() {
        return batteryEnd;
    }

    public void setBatteryEnd(int batteryEnd) {
        this.batteryEnd = batteryEnd;
    }

    public int getBatteryStart() {
        return batteryStart;
    }

    public void setBatteryStart(int batteryStart) {
        this.batteryStart = batteryStart;
    }

    public String getClusterLabelDestination() {
        return clusterLabelDestination;
    }

    public void setClusterLabelDestination(String clusterLabelDestination) {
        this.clusterLabelDestination = clusterLabelDestination;
    }

    public String getClusterLabelSource() {
        return clusterLabelSource;
    }

    public void setClusterLabelSource(String clusterLabelSource) {
        this.clusterLabelSource = clusterLabelSource;
    }

    public List<String> getClusterTagsDestination() {
        return clusterTagsDestination;
    }

    public void setClusterTagsDestination(List<String> clusterTagsDestination) {
        this.clusterTagsDestination = clusterTagsDestination;
    }

    public List<String> getClusterTagsSource() {
        return clusterTagsSource;
    }

    public void setClusterTagsSource(List<String> clusterTagsSource) {
        this.clusterTagsSource = clusterTagsSource;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<JourneySegment> getSegments() {
        return segments;
    }

    public void setSegments(List<JourneySegment> segments) {
        this.segments = segments;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * TextUtils.join walks each list; a tag list or segments that is still null, for example on a
     * freshly built leg or JSON that omitted the key, is shown as null.
     */
    @Override
    public String toString() {
        // Battery values are printed inside single quotes like the strings, so 80 appears as '80',
        // and each segment contributes its own toString.
        return "JourneyLeg{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", batteryStart='" + batteryStart + '\'' +
                ", batteryEnd='" + batteryEnd + '\'' +
                ", clusterLabelSource='" + clusterLabelSource + '\'' +
                ", clusterLabelDestination='" + clusterLabelDestination + '\'' +
                ", clusterTagsSource=" + (clusterTagsSource == null ? "null" : TextUtils.join(",", clusterTagsSource)) +
                ", clusterTagsDestination=" + (clusterTagsDestination == null ? "null" : TextUtils.join(",", clusterTagsDestination)) +
                ", segments=" + (segments == null ? "null" : TextUtils.join(",", segments)) +
                '}';
    }

}
