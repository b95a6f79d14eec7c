package com.norrilor.serendipity.internal.modules.location.model;

import java.io.Serializable;

/**
 * A position in degrees.
 */
public class LatLng implements Serializable {
    private static final long serialVersionUID = 4476343406339423341L;

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "LatLng{" + latitude + "," + longitude + '}';
    }
}
