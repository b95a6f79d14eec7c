package com.norrilor.serendipity.internal.storage.model;

import app.util.DateUtils;

/**
 * Geotile Event Model Class
 */
public class GeotileEvent extends Event implements Comparable<GeotileEvent> {
    /**
     * Key names exposed for use when building or parsing records.
     */
    public static final String TILE_X = "tile_x";
    public static final String TILE_Y = "tile_y";
    public static final String ZOOM_LEVEL = "zoom_level";
    public static final String JOURNEY = "journey";
    public static final String TILES = "tiles";
    public static final String JOURNEYS = "journeys";
    /**
     * Fixed so serialized events keep loading.
     */
    private static final long serialVersionUID = -7867211455121943591L;
    /**
     * The Direction, if entering or exiting
     */
    private String direction;
    /**
     * The tileX, first dimension of tile(x,y)
     */
    private int tileX;
    /**
     * The tileY, second dimension of tile(x,y)
     */
    private int tileY;
    /**
     * The zoom level of the tile
     */
    private int zoomLevel;
    /**
     * The registered speed we are going to
     */
    private double speed;
    /**
     * The direction we are travelling in
     */
    private double heading;
    /**
     * The registered altitude we are going to
     */
    private double altitude;

    /**
     * Implements to compare the Event.
     *
     * @param geotileEvent compare geotileEvent
     * @return Value of Compared Values
     */
    @Override
    public int compareTo(final GeotileEvent geotileEvent) {
        // Orders by timestamp alone; ties compare as 0.
        return Long.compare(getTimestamp(), geotileEvent.getTimestamp());
    }

    /**
     * Constructor for the Geotile Event Data Model
     *
     * @param type      the type of the event
     * @param sub       the subclass of the event
     * @param direction the direction of the event
     * @param x         Geotile x
     * @param y         Geotile y
     * @param z         Zoom level
     * @param speed     speed we are travelling
     * @param heading   Direction we are travelling
     * @param altitude  altitude above sea level
     * @param nsTime    the timestamp
     * @param offset    the timezone offset
     */
    public GeotileEvent(final String type,
                        final String sub,
                        final String direction,
                        final int x,
                        final int y,
                        final int z,
                        final double speed,
                        final double heading,
                        final double altitude,
                        final long nsTime,
                        final long offset) {
        // nsTime is handed to the base as the timestamp; the name does not convert units.
        super(type, sub, nsTime, offset);
        this.direction = direction;
        this.tileX = x;
        this.tileY = y;
        this.zoomLevel = z;
        this.speed = speed;
        this.heading = heading;
        this.altitude = altitude;
    }

    public double getAltitude() {
      return altitude;
    }

    public String getDirection() {
      return direction;
    }

    public double getHeading() { return heading; }

    public double getSpeed() {
      return speed;
    }

    public int getTileX() {
      return tileX;
    }

    public int getTileY() {
      return tileY;
    }

    public int getZoomLevel() {
      return zoomLevel;
    }

    public void setAltitude(double altitude) {
      this.altitude = altitude;
    }

    public void setDirection(String direction) {
      this.direction = direction;
    }

    public void setHeading(double heading) {
      this.heading = heading;
    }

    public void setSpeed(double speed) {
      this.speed = speed;
    }

    public void setTileX(int tileX) {
      this.tileX = tileX;
    }

    public void setTileY(int tileY) {
      this.tileY = tileY;
    }

    public void setZoomLevel(int zoomLevel) {
      this.zoomLevel = zoomLevel;
    }

    /**
     * Returns the values in String Format.
     */
    @Override
    public String toString() {
        // Prints the timestamp twice, once formatted with the offset and once raw.
        return "GeotileEvent{" +
                "timestampSL=" + DateUtils.formatWithOffset(getTimestamp(), getOffset()) +
                ", direction=" + direction +
                ", tileX=" + tileX +
                ", tileY=" + tileY +
                ", zoomLevel=" + zoomLevel +
                ", speed=" + speed +
                ", heading=" + heading +
                ", altitude=" + altitude +
                ", timestamp=" + getTimestamp() +
                '}';
    }
}
