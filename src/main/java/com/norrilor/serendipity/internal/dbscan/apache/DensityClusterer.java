package com.norrilor.serendipity.internal.dbscan.apache;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.store.FrameworkStore;

/**
 * DBSCAN over the points' projected positions: a point with at least minPoints neighbours within
 * eps metres (itself included) is a core point; clusters grow from core points through their
 * neighbours; what no cluster reaches is noise. eps is the stored CLUSTER_EPS_LABEL (30 m by
 * default). The first pass asks for 10 points; the pass over the first pass's noise (proto
 * clusters) asks for 4.
 */
public class DensityClusterer {
    private final double eps;
    private final int minPoints;

    public DensityClusterer(FrameworkStore store, boolean subClustering) {
        this.eps = store.prefs.getInt("CLUSTER_EPS_LABEL", 30);
        this.minPoints = subClustering ? 4 : 10;
    }

    /**
     * The clusters found and the points left as noise. Point statuses are set on the way.
     */
    public Pair<List<Cluster>, Set<Point>> cluster(Collection<Point> input) {
        List<Point> points = new ArrayList<>(new LinkedHashSet<>(input));
        List<Cluster> clusters = new ArrayList<>();
        Set<Point> visited = new HashSet<>();
        Set<Point> clustered = new HashSet<>();
        for (Point point : points) {
            if (!visited.add(point)) {
                continue;
            }
            List<Point> neighbours = neighbours(point, points);
            if (neighbours.size() < minPoints) {
                point.setStatus(Point.PointStatus.NOISE);
                continue;
            }
            List<Point> members = new ArrayList<>();
            point.setStatus(Point.PointStatus.CORE_POINT);
            members.add(point);
            clustered.add(point);
            List<Point> seeds = new ArrayList<>(neighbours);
            for (int i = 0; i < seeds.size(); i++) {
                Point current = seeds.get(i);
                if (visited.add(current)) {
                    List<Point> currentNeighbours = neighbours(current, points);
                    if (currentNeighbours.size() >= minPoints) {
                        current.setStatus(Point.PointStatus.CORE_POINT);
                        seeds.addAll(currentNeighbours);
                    }
                }
                if (clustered.add(current)) {
                    if (current.getStatus() != Point.PointStatus.CORE_POINT) {
                        current.setStatus(Point.PointStatus.PART_OF_CLUSTER);
                    }
                    members.add(current);
                }
            }
            clusters.add(new Cluster("", members, Cluster.ClusterType.UNKNOWN));
        }
        Set<Point> noise = new HashSet<>();
        for (Point point : points) {
            if (!clustered.contains(point)) {
                noise.add(point);
            }
        }
        return new Pair<>(clusters, noise);
    }

    private List<Point> neighbours(Point point, List<Point> points) {
        List<Point> result = new ArrayList<>();
        for (Point other : points) {
            if (point.distanceTo(other) <= eps) {
                result.add(other);
            }
        }
        return result;
    }
}
