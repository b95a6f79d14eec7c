package geo;

import app.util.TileCalculator;

/**
 * A map tile in TMS numbering (y counted from the south) at a zoom level.
 */
public final class Tile {
    public final int x;
    public final int y;
    public final int zoom;

    public Tile(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    /**
     * The tile's quadtree key, one digit a zoom level (rows counted from the north, as quadtree
     * keys count them).
     */
    public String getQuadTree() {
        int northY = (1 << zoom) - 1 - y;
        StringBuilder key = new StringBuilder();
        for (int level = zoom; level > 0; level--) {
            int mask = 1 << (level - 1);
            int digit = 0;
            if ((x & mask) != 0) {
                digit += 1;
            }
            if ((northY & mask) != 0) {
                digit += 2;
            }
            key.append(digit);
        }
        return key.toString();
    }

    /**
     * The geohash of the tile's centre, with as many characters as the zoom level.
     */
    public String getHash() {
        double n = Math.pow(2, zoom);
        double lon = (x + 0.5) / n * 360.0 - 180.0;
        double northY = n - 1 - y + 0.5;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * northY / n))));
        double[] latRange = {-90.0, 90.0};
        double[] lonRange = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < zoom) {
            double[] range = even ? lonRange : latRange;
            double value = even ? lon : lat;
            double mid = (range[0] + range[1]) / 2;
            if (value > mid) {
                ch |= TileCalculator.BIT_MASKS[bit];
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (bit < 4) {
                bit++;
            } else {
                hash.append(TileCalculator.BASE32_CHARS[ch]);
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
