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
        // Integer division, so a route maximum of 25 gives a step size of 2, and step 10 requests
        // 20, not 25. A maximum below 10 gives 0 and every request sets the volume to 0.
        stepSize = routeInfo.getVolumeMax() / STEPS;
        this.routeInfo = routeInfo;
    }

    @Override
    public void onSetVolumeTo(int volume) {
        // The local volume is updated straight away and does not wait for the route to confirm the
        // change.
        routeInfo.requestSetVolume(stepSize * volume);
        setCurrentVolume(volume);
    }

    @Override
    public void onAdjustVolume(int direction) {
        // direction is usually -1, 0 or 1. The sum is not clamped, so it can fall below 0 or
        // exceed STEPS.
        int volume = getCurrentVolume() + direction;
        routeInfo.requestSetVolume(stepSize * volume);
        setCurrentVolume(volume);
    }

}
