package com.renvolia.framework.utils;

import androidx.media.VolumeProviderCompat;
import androidx.mediarouter.media.MediaRouter;

/**
 * Volume provider that maps a media route's volume onto
 * simple 10 steps.
 */
public class RemoteVolume extends VolumeProviderCompat {

    private static final int STEPS = 10;
    private MediaRouter.RouteInfo routeInfo;
    private int stepSize;

    public RemoteVolume(MediaRouter.RouteInfo routeInfo) {
        super(VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE, STEPS, 0);
        // Integer division, so a route maximum of 25 gives a step size of 2. Requests scale by the
        // route maximum directly, so step 10 requests 25 and small maximums still work.
        stepSize = routeInfo.getVolumeMax() / STEPS;
        this.routeInfo = routeInfo;
    }

    @Override
    public void onSetVolumeTo(int volume) {
        // The local volume is updated straight away and does not wait for the route to confirm the
        // change.
        routeInfo.requestSetVolume(routeInfo.getVolumeMax() * volume / STEPS);
        setCurrentVolume(volume);
    }

    @Override
    public void onAdjustVolume(int direction) {
        // direction is usually -1, 0 or 1. The sum is clamped so it stays between 0 and
        // STEPS.
        int volume = Math.max(0, Math.min(STEPS, getCurrentVolume() + direction));
        routeInfo.requestSetVolume(routeInfo.getVolumeMax() * volume / STEPS);
        setCurrentVolume(volume);
    }

}
