package com.norrilor.serendipity.internal.dbscan.apache;

import java.io.Serializable;

/**
 * One location fix as a clustering point: its position in degrees, the time it was taken, its
 * position on the equal-area projection (metres; y then x) the distances are measured on, the id
 * of the stored location, and the cluster it was put in. Points sort by time; points of the same
 * stored location are equal.
 */
public class Point implements Serializable, Comparable<Point> {
    private static final long serialVersionUID = 1887236481925392514L;

    public enum PointStatus {
        UNKNOWN,
        NOISE,
        PART_OF_CLUSTER,
        CORE_POINT
    }

    private final double[] point;
    private final long time;
    private final double[] pointsAxis;
    private final String locationId;
    private String clusterLabel;
    private PointStatus status = PointStatus.UNKNOWN;

    public Point(double[] point, long time, double[] pointsAxis, String locationId, String clusterLabel) {
        this.point = point;
        this.time = time;
        this.pointsAxis = pointsAxis;
        this.locationId = locationId;
        this.clusterLabel = clusterLabel;
    }

    public double getLatitude() {
        return point[0];
    }

    public double getLongitude() {
        return point[1];
    }

    public long getTime() {
        return time;
    }

    public double[] getPointsAxis() {
        return pointsAxis;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getClusterLabel() {
        return clusterLabel;
    }

    public void setClusterLabel(String clusterLabel) {
        this.clusterLabel = clusterLabel;
    }

    public PointStatus getStatus() {
        return status;
    }

    public void setStatus(PointStatus status) {
        this.status = status;
    }

    /**
     * Distance in metres on the projection.
     */
    public double distanceTo(Point other) {
        double dy = pointsAxis[0] - other.pointsAxis[0];
        double dx = pointsAxis[1] - other.pointsAxis[1];
        return Math.sqrt(dy * dy + dx * dx);
    }

    @Override
    public int compareTo(Point other) {
        return Long.compare(time, other.time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Point)) {
            return false;
        }
        Point other = (Point) o;
        return locationId == null ? other.locationId == null && time == other.time : locationId.equals(other.locationId);
    }

    @Override
    public int hashCode() {
        return locationId == null ? Long.hashCode(time) : locationId.hashCode();
    }
}
