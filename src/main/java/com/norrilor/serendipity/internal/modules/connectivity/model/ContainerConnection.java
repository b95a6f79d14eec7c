package com.norrilor.serendipity.internal.modules.connectivity.model;

import java.io.Serializable;

/**
 * Which connections were available at one moment: 1 available, 0 not, for the network as a
 * whole, WiFi, mobile data and GPS.
 */
public class ContainerConnection implements Serializable {
    private static final long serialVersionUID = -6171829376281640195L;

    private final long timestamp;
    private final int availabilityConnectivity;
    private final int availabilityWiFi;
    private final int availabilityMobile;
    private final int availabilityGPS;
    private final long offset;

    public ContainerConnection(long timestamp, int connectivity, int wifi, int mobile, int gps, long offset) {
        this.timestamp = timestamp;
        this.availabilityConnectivity = connectivity;
        this.availabilityWiFi = wifi;
        this.availabilityMobile = mobile;
        this.availabilityGPS = gps;
        this.offset = offset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getAvailabilityConnectivity() {
        return availabilityConnectivity;
    }

    public int getAvailabilityWiFi() {
        return availabilityWiFi;
    }

    public int getAvailabilityMobile() {
        return availabilityMobile;
    }

    public int getAvailabilityGPS() {
        return availabilityGPS;
    }

    public long getOffset() {
        return offset;
    }
}
