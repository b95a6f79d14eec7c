package app.util;

import geo.LatLngPair;
import geo.Tile;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

public abstract class TileCalculator {
    public static final char[] BASE32_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'b', 'c', 'd', 'e', 'f', 'g',
            'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r',
            's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
    public static final int[] BIT_MASKS = {16, 8, 4, 2, 1};

    /**
     * Computes the TMS tile that contains the given position at the given zoom.
     *
     * @param latLng latitude and longitude of the position
     * @param zoom   zoom level of the tile
     * @return the tile containing the position
     */

    public static Tile toTile(LatLng latLng, int zoom) {
        // Out-of-range coordinates are replaced with a fixed position so a tile is still returned.
        double olat = latLng.getLatitude();
        double olng = latLng.getLongitude();
        final LatLngPair position;

        // possible corner case where location is wrong.
        if (((-180d <= olng) && (olng <= 180d)) && (((-90d <= olat) && (olat <= 90d)))) {
            position = new LatLngPair(olat, olng);
        } else {
            position = new LatLngPair(-77.8499966, 166.7499971);
        }

        //Half the Earth's circumference at the equator, in meters
        double originShift = 2 * Math.PI * 6378137 / 2.0;
        //Meters per pixel at zoom 0 for 256 pixel tiles
        double initialResolution = 2 * Math.PI * 6378137 / 256;
        //X point in meters
        double mx = position.longitude * originShift / 180.0;
        //Y point in meters
        double my = (Math.log(Math.tan((90 + position.latitude) * Math.PI / 360.0)) / (Math.PI / 180.0));
        // Web Mercator: y in metres is scaled like x from degrees, using the WGS84 equatorial
        // radius 6378137.
        my = my * originShift / 180.0;
        //Resolution (meters per pixel) at the zoom
        double res = initialResolution / (Math.pow(2, zoom));
        //Pixel position of point on x axis with zoom
        int px = (int) Math.round((mx + originShift) / res);
        // Pixel coordinates are made non-negative; with ceil(...)-1 an exact multiple of 256 lands
        // in the lower tile, e.g. px 256 gives tile 0.
        px = Math.abs(px);
        //Pixel position of point on y axis with zoom
        int py = (int) Math.round((my - originShift) / res);
        py = Math.abs(py);
        /*
          x=tx/256 where tx is Pixel position of point on x axis with z zoom
          and 256 is OSM standard.
          Use ceil to round up
          Minus 1 because of the way OSM tiles are named
        */
        int tx = (int) ((Math.ceil((float) px / (float) (256))) - 1);
        /*
          y=ty/256 where ty is Pixel position of point on y axis with z zoom
          Use ceil to round up
          Minus 1 because of the way OSM tiles are named
        */
        int ty = (int) ((Math.ceil((float) py / (float) (256))) - 1);
        //Inverse tis Y (OSM numbers from top-left corner, TMS numbers from bottom-left corner of tile)
        int tmsTileY = (int) (Math.pow(2, (double) zoom) - 1 - (double) ty);
        // At zoom 1, OSM row 0 becomes TMS row 1 (2^1 - 1 - 0).
        return new Tile(tx, tmsTileY, zoom);
    }

}
