/*
 * Holds one location cluster entry: its id and label, coordinates, start and end instants in epoch
 * milliseconds, a duration and offset, tags, a visit type and the journey events attached to it.
 * The eight-argument constructor fills the core values, while tags, type and events are set
 * afterwards through setters. Gson maps every field by its snake_case key, and Java serialization
 * stores the whole object.
 */
package com.norrilor.serendipity.internal.lifecycle.cluster;

import com.norrilor.serendipity.internal.storage.model.JourneyEvent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.DateUtils;

public class VisitedCluster implements Serializable {

    private static final long serialVersionUID = -1693447035717227701L;
    @SerializedName("visited_cluster_id")
    private String visitedClusterId;
    @SerializedName("cluster_label")
    private String clusterLabel;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("duration")
    private long duration;
    @SerializedName("offset")
    private long offset;
    @SerializedName("cluster_tags")
    private List<String> clusterTags;
    /**
     * Field initializers run for both constructors, and Gson builds through the no-argument one. A
     * missing visited_cluster_type key therefore leaves NONE and a missing journey_events key
     * leaves an empty list, while clusterTags stays null.
     */
    @SerializedName("visited_cluster_type")
    private VisitedClusterType visitedClusterType = VisitedClusterType.NONE;
    @SerializedName("journey_events")
    private List<JourneyEvent> journeyEvents = new ArrayList<>();

    public VisitedCluster() {
    }

    /**
     * Duration and offset are stored as given and are not derived from startTime and endTime, and
     * a later setEndTime leaves duration unchanged.
     */
    public VisitedCluster(String visitedClusterId, String clusterLabel, double latitude, double longitude, long startTime, long endTime, long duration, long offset) {
        this.visitedClusterId = visitedClusterId;
        this.clusterLabel = clusterLabel;
        this.latitude = latitude;
        this.longitude = longitude;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.offset = offset;
    }

    public String getClusterLabel() {
        return clusterLabel;
    }

    public List<String> getClusterTags() {
        return clusterTags;
    }

    public void setClusterTags(List<String> clusterTags) {
        this.clusterTags = clusterTags;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<JourneyEvent> getJourneyEvents() {
        return journeyEvents;
    }

    public void setJourneyEvents(List<JourneyEvent> journeyEvents) {
        this.journeyEvents = journeyEvents;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getOffset() {
        return offset;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getVisitedClusterId() {
        return visitedClusterId;
    }

    public VisitedClusterType getVisitedClusterType() {
        return visitedClusterType;
    }

    public void setVisitedClusterType(VisitedClusterType visitedClusterType) {
        this.visitedClusterType = visitedClusterType;
    }

    @Override
    public String toString() {
        // Start and end are rendered as dates through the shared DateUtils formatter, so a
        // startTime of 0 prints as the epoch instant. Tags and journey events are not printed.
        return "VisitedCluster{" +
                "visitedClusterId='" + visitedClusterId + '\'' +
                ", clusterLabel='" + clusterLabel + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", startTime=" + DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(startTime)) +
                ", endTime=" + DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(endTime)) +
                ", duration=" + duration +
                ", offset=" + offset +
                ", visitedClusterType=" + visitedClusterType +
                '}';
    }

    /**
     * Gson and Java serialization both store these constants by name, so renaming one breaks
     * reading existing data.
     */
    public enum VisitedClusterType {
        NONE,
        VISITED,
        TRANSITED
    }
}
