package com.norrilor.serendipity.internal.storage.model;

import app.util.DateUtils;

/**
 * Connectivity Model Class
 */
public class ConnectivityEvent extends Event implements Comparable<ConnectivityEvent> {

    /**
     * Fixed for serialization compatibility; see the note on the other models.
     */
    private static final long serialVersionUID = -2826720400128226914L;

    /**
     * The Direction, Whether the peripheral was connected or disconnected.
     */
    private String direction;

    /**
     * The unique SSID of the connected AP broadcasting the name of wireless network.
     */
    private final String ssid;

    /**
     * Implements to compare the connectivityEvent.
     *
     * @param connectivityEvent the event to compare with
     * @return Value of Compared Values
     */
    @Override
    public int compareTo(final ConnectivityEvent connectivityEvent) {
        // Orders events by timestamp alone, so two events with the same time compare as 0 whatever
        // their other fields.
        return Long.compare(getTimestamp(), connectivityEvent.getTimestamp());
    }

    /**
     * Constructor for the Connectivity Event Data Model
     *
     * @param type   the type of the connectivity event
     * @param sub    the subclass of the connectivity event
     * @param s      the state of the connectivity event
     * @param ssid   the unique string ssid of the connected device
     * @param nsTime the timestamp
     * @param offset the timezone offset
     */
    public ConnectivityEvent(final String type, final String sub, final String s, final String ssid, final long nsTime, final long offset) {
        // The base constructor receives nsTime as the event timestamp; the name does not change
        // how it is stored.
        super(type, sub, nsTime, offset);
        this.direction = s;
        this.ssid = ssid;
    }

    public String getDirection() {
      return direction;
    }

    @SuppressWarnings("unused")
    public String getSsid() {
      return ssid;
    }

    public void setDirection(String direction) {
      this.direction = direction;
    }

    /**
     * Returns the values in String Format.
     */
    @Override
    public String toString() {
        // Throws NullPointerException if direction, type or subtype is null. A null ssid prints as
        // "null".
        return DateUtils.formatWithOffset(getTimestamp(), getOffset()) + "," +
                getSubtype() + "," + getType().toLowerCase() + " " + getSubtype().toLowerCase() +
                "/" + direction.toLowerCase() + ", " + ssid;
    }
}
