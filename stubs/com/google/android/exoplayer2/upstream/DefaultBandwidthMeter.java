// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served by any reachable registry): stores its context, measures nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    private final Context context;

    private DefaultBandwidthMeter(Context context) {
        this.context = context;
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(context);
        }
    }
}
