package geo2;

/**
 * Radii used to project at a standard latitude of 30 degrees.
 */
public final class GeoConstants
{
    /**
     * Radius of the parallel at a latitude of 30 degrees
     */
    public static final double parallelRadius;
    /**
     * Earth radius divided by the cosine of a latitude of 30 degrees
     */
    public static final double inverseParallelRadius;

    static {
        // 30 degrees in radians
        double cos = Math.cos(0.5235987755982988);
        // cos 30° ≈ 0.866, so this is ≈ 5.52e6 and the inverse is ≈ 7.36e6, in the radius's units.
        parallelRadius = cos * 6.371228E06;
        inverseParallelRadius = 6.371228E06 / cos;
    }
}
