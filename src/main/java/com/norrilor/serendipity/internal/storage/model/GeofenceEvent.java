package com.norrilor.serendipity.internal.storage.model;

import app.util.DateUtils;

/**
 * GeofenceEvent Model Class
 */

public class GeofenceEvent extends Event implements Comparable<GeofenceEvent> {

    /**
     * Fixed for serialization compatibility of stored geofence events.
     */
    private static final long serialVersionUID = 5705908439517183718L;

    /**
     * The Direction, Whether it is enter or exit
     */
    private String direction;

    /**
     * The unique geofence_id of the registered geofence locations.
     */
    private String geofence_id;

    /**
     * The geohash of the registered geofence location
     */
    private String geohash;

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
     * Implements to compare the geofenceEvent.
     *
     * @param geofenceEvent the event to compare with
     * @return Value of Compared Values
     */

    @Override
    public int compareTo(final GeofenceEvent geofenceEvent) {

        // Orders by timestamp alone; events at the same time compare as 0.
        return Long.compare(this.getTimestamp(), geofenceEvent.getTimestamp());
    }

    /**
     * Constructor
     *
     * @param type       the type of the geofence event
     * @param subtype    the subclass of the geofence event
     * @param direction  the direction of the geofence event
     * @param geofenceId the unique id of the geofence
     * @param geohash    geohash of the location
     * @param speed      speed we are travelling
     * @param heading    Direction we are travelling
     * @param altitude   altitude above sea level
     * @param timestamp  the timestamp
     * @param offset     the timezone offset
     */
    public GeofenceEvent(final String type,
                         final String subtype,
                         final String direction,
                         final String geofenceId,
                         final String geohash,
                         final double speed,
                         final double heading,
                         final double altitude,
                         final long timestamp,
                         final long offset) {
        // The timestamp and offset go to the base Event, where getTimestamp and getOffset read
        // them.
        super(type, subtype, timestamp, offset);
        this.direction = direction;
        this.geofence_id = geofenceId;
        this.geohash = geohash;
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

    public String getGeofence_id() {
      return geofence_id;
    }

    public String getGeohash() {
      return geohash;
    }

    public double getHeading() { return heading; }

    public double getSpeed() {
      return speed;
    }

    public void setAltitude(double altitude) {
      this.altitude = altitude;
    }

    public void setDirection(String direction) {
      this.direction = direction;
    }

    public void setGeofence_id(String geofence_id) {
      this.geofence_id = geofence_id;
    }

    public void setGeohash(String geohash) {
      this.geohash = geohash;
    }

    public void setHeading(double heading) {
      this.heading = heading;
    }

    public void setSpeed(double speed) {
      this.speed = speed;
    }

    @Override
    public String toString() {


        // Only the exact string "entry" prints geo_enter; any other value, including a different
        // case, prints geo_exit. A null direction throws NullPointerException.
        if (this.getDirection().equals("entry"))
            return DateUtils.formatWithOffset(getTimestamp(), getOffset()) + ", geo_enter: " + getGeofence_id() + " " + getGeohash();

        else {
            return DateUtils.formatWithOffset(getTimestamp(), getOffset()) + ", geo_exit: " + getGeofence_id() + " " + getGeohash();

        }
    }
}
