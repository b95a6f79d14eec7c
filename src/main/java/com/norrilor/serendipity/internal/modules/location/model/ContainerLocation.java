package com.norrilor.serendipity.internal.modules.location.model;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;

import java.io.Serializable;

/**
 * A stored location fix, as read from the location table.
 */
public class ContainerLocation implements Serializable {
    private static final long serialVersionUID = -5185633164400470744L;

    private final String locationId;
    private final long alertTime;
    private final String provider;
    private final long time;
    private final long elapsedNanos;
    private final double latitude;
    private final double longitude;
    private final double y_latitude;
    private final double x_longitude;
    private final String clusterLabel;
    private final Cluster.ClusterType clusterType;
    private final Point.PointStatus pointStatus;
    private final double altitude;
    private final float speed;
    private final float bearing;
    private final float horizontalAccuracy;
    private final float verticalAccuracy;
    private final float speedAccuracy;
    private final float bearingAccuracy;
    private final long offset;

    public ContainerLocation(String locationId, long alertTime, String provider, long time, long elapsedNanos,
                             double latitude, double longitude, double y_latitude, double x_longitude,
                             String clusterLabel, Cluster.ClusterType clusterType, Point.PointStatus pointStatus,
                             double altitude, float speed, float bearing, float horizontalAccuracy,
                             float verticalAccuracy, float speedAccuracy, float bearingAccuracy, long offset) {
        this.locationId = locationId;
        this.alertTime = alertTime;
        this.provider = provider;
        this.time = time;
        this.elapsedNanos = elapsedNanos;
        this.latitude = latitude;
        this.longitude = longitude;
        this.y_latitude = y_latitude;
        this.x_longitude = x_longitude;
        this.clusterLabel = clusterLabel;
        this.clusterType = clusterType;
        this.pointStatus = pointStatus;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.speedAccuracy = speedAccuracy;
        this.bearingAccuracy = bearingAccuracy;
        this.offset = offset;
    }

    public String getLocationId() {
        return locationId;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getY_latitude() {
        return y_latitude;
    }

    public double getX_longitude() {
        return x_longitude;
    }

    public long getOffset() {
        return offset;
    }
}
