// Stand-in for Play services location's LocationRequest (the location service is not on this host).
package com.google.android.gms.location;

public class LocationRequest {
    final long intervalMillis;

    LocationRequest(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public static final class Builder {
        private final long intervalMillis;

        public Builder(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public LocationRequest build() {
            return new LocationRequest(intervalMillis);
        }
    }
}
