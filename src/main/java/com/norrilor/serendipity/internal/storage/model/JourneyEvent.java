package com.norrilor.serendipity.internal.storage.model;

import app.util.DateUtils;

/**
 * Journey event model ordered by timestamp. The no-arg constructor leaves every field unset.
 */
public class JourneyEvent extends Event implements Comparable<JourneyEvent> {

    /**
     * Fixed for serialization compatibility.
     */
    private static final long serialVersionUID = 7659135159889180257L;

    /**
     * Direction of the journey event
     */
    private String direction;

    /**
     * The ID of a given poi
     */
    private String poi_id;

    /**
     * The geohash of the observed location
     */
    private String geohash;

    public JourneyEvent() {
    }

    @Override
    public int compareTo(final JourneyEvent journeyEvent) {
        return Long.compare(this.getTimestamp(), journeyEvent.getTimestamp());
    }


    /**
     * Constructor for the Journey Event Data Model
     *
     * @param type          the type of the journey event
     * @param sub           the subclass of the journey event
     * @param direction     the direction of the journey event
     * @param geofence      the ID of the poi
     * @param geohash       the geohash of the location
     * @param timestampInMS the timestamp
     * @param timeZone      the timezone offset
     */
    public JourneyEvent(final String type,
                        final String sub,
                        final String direction,
                        final String geofence,
                        final String geohash,
                        final long timestampInMS,
                        final long timeZone) {
        // timeZone is passed as the base offset, the same slot the other events fill with offset.
        super(type, sub, timestampInMS, timeZone);
        this.direction = direction;
        // The geofence argument is stored as poi_id.
        this.poi_id = geofence;
        this.geohash = geohash;
    }

    public String getDirection() {
      return direction;
    }

    public String getGeohash() {
      return geohash;
    }

    public String getPoi_id() {
      return poi_id;
    }

    public void setDirection(String direction) {
      this.direction = direction;
    }

    public void setGeohash(String geohash) {
      this.geohash = geohash;
    }

    public void setPoi_id(String geofenceId) {
      this.poi_id = geofenceId;
    }

    @Override
    public String toString() {
        return "JourneyEvent{" +
                "timestampSL=" + DateUtils.formatWithOffset(getTimestamp(), getOffset()) +
                ", type=" + getType() +
                ", subtype=" + getSubtype() +
                ", direction=" + direction +
                ", poi_id=" + poi_id +
                ", geohash=" + geohash +
                ", timestamp=" + getTimestamp() +
                ", offset=" + getOffset() +
                '}';
    }
}
