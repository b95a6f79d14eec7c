/*
 * Runs the polling client's call and then schedules the next run on the client's handler. Inside
 * an ad break it waits the configured ad-break interval; outside one it waits the upload interval.
 */
package com.obleno.datacollector.endpoint;

public final class PollingRunnable implements Runnable {
    public final PollingClient owner;

    public PollingRunnable(PollingClient pollingClient) {
        this.owner = pollingClient;
    }

    // Makes the polling call, then reschedules itself with the interval that fits the ad break state.
    @Override
    public final void run() {
        this.owner.makePoolingCall$obleno_data_collector_release();
        // Any other ad break state ends the loop, because no further run is posted.
        switch (this.owner.adBreakState) {
            default:
                return;
            case INSIDE_AD_BREAK:
                PollingClient pollingClient = this.owner;
                // Config intervals are seconds as doubles; e.g. 2.5 becomes 2500 ms, and any
                // fraction of a millisecond is cut off by the cast.
                pollingClient.handler.postDelayed(this, (long) (pollingClient.config.getAdBreakInterval() * 1000.0d));
                return;
            case OUTSIDE_AD_BREAK:
                PollingClient pollingClient2 = this.owner;
                pollingClient2.handler.postDelayed(this, (long) (pollingClient2.config.getUploadInterval() * 1000.0d));
                return;
        }
    }
}
