/*
 * A self-rescheduling poll on the manager's handler. On each run, unless RadManager is disabled,
 * it passes the player's current time to the manager's RadEventChecker, then posts itself again
 * after the manager's pollInterval.
 */
package com.obleno.core.podcastads;

import com.obleno.core.event.RadEventChecker;
import com.obleno.core.podcast.OblenoAdPodcastManager;
import com.obleno.core.podcast.internal.rad.RadManager;

public final class RadPollTask implements Runnable {
    public final OblenoAdPodcastManager adManager;

    public RadPollTask(OblenoAdPodcastManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public final void run() {
        if (!RadManager.INSTANCE.getDisabled()) {
            RadEventChecker radEventChecker = adManager.getAdRadManager$obleno_core_release();
            if (radEventChecker != null) {
                radEventChecker.checkEvent(adManager.getPlayer().getCurrentTime());
            }
        }
        // Reposting happens even when disabled or with no checker, so polling continues until the
        // task is removed from the handler.
        adManager.handler.postDelayed(this, adManager.pollInterval);
    }
}
