package geo;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

/**
 * A POI position near the user with its distance in metres; sorts nearest first.
 */
public final class GeoPoint implements Comparable<GeoPoint> {
    public final LatLng latLng;
    public final String poiId;
    public final String geoTile;
    public final double distance;

    public GeoPoint(LatLng latLng, String poiId, String geoTile, double distance) {
        this.latLng = latLng;
        this.poiId = poiId;
        this.geoTile = geoTile;
        this.distance = distance;
    }

    @Override
    public int compareTo(GeoPoint other) {
        return Double.compare(distance, other.distance);
    }
}
