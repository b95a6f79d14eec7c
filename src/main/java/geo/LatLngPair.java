package geo;

/**
 * A checked position in degrees, as used for tile calculations.
 */
public final class LatLngPair {
    public final double latitude;
    public final double longitude;

    public LatLngPair(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
