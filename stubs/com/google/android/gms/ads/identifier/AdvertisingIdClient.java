// Stand-in for Play services' AdvertisingIdClient (it asks the Play services app, which is not
// here): it answers with the advertising id info a test or run has fed it, and without one it
// fails as a device without Play services does.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class AdvertisingIdClient {
    private static volatile Info fed;

    private AdvertisingIdClient() {}

    /** What the next lookups answer; null makes them fail again. */
    public static void feed(Info info) {
        fed = info;
    }

    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        Info info = fed;
        if (info == null) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return info;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
