package com.norrilor.serendipity.internal.dbscan.apache;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util.TileCalculator;

/**
 * A group of points found by the density clusterer, with its label, kind, visit count and the
 * tags (POI set ids, home/work) given to it. Clusters sort largest first.
 */
public class Cluster implements Serializable, Comparable<Cluster> {
    private static final long serialVersionUID = -4327140916733519125L;

    public enum ClusterType {
        UNKNOWN,
        VANILLA,
        PROTO,
        NOISE
    }

    private String label;
    private final List<Point> points;
    private ClusterType type;
    private int visitCount;
    private final List<String> tags;

    public Cluster(String label, Collection<Point> points, ClusterType type) {
        this(label, points, type, 0, null);
    }

    public Cluster(String label, Collection<Point> points, ClusterType type, int visitCount, List<String> tags) {
        this.label = label;
        this.points = points == null ? new ArrayList<>() : new ArrayList<>(points);
        this.type = type;
        this.visitCount = visitCount;
        this.tags = tags == null ? new ArrayList<>() : new ArrayList<>(tags);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<Point> getPoints() {
        return points;
    }

    public int getPointsCount() {
        return points.size();
    }

    public ClusterType getType() {
        return type;
    }

    public void setType(ClusterType type) {
        this.type = type;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * The mean position of the points, or null for a cluster without points.
     */
    public LatLng getCentroid() {
        if (points.isEmpty()) {
            return null;
        }
        double latitude = 0;
        double longitude = 0;
        for (Point point : points) {
            latitude += point.getLatitude();
            longitude += point.getLongitude();
        }
        return new LatLng(latitude / points.size(), longitude / points.size());
    }

    /**
     * The quadtree key of the tile holding the centroid at the given zoom; null without points.
     */
    public String getQuadTree(int zoom) {
        LatLng centroid = getCentroid();
        return centroid == null ? null : TileCalculator.toTile(centroid, zoom).getQuadTree();
    }

    /**
     * The centroid's tile at zoom 14, the zoom of the classification tiles.
     */
    public String getQuadTree() {
        return getQuadTree(14);
    }

    @Override
    public int compareTo(Cluster other) {
        return Integer.compare(other.getPointsCount(), getPointsCount());
    }
}
