/*
 * Drives a repeating update loop on the manager's handler: each run updates the manager and then
 * posts itself back to that same handler.
 */
package com.obleno.core.events;

import com.ad.core.podcast.AdPodcastManager;

public final class PodcastUpdateRunner implements Runnable {
    public final AdPodcastManager manager;

    public PodcastUpdateRunner(AdPodcastManager adPodcastManager) {
        this.manager = adPodcastManager;
    }

    // Updates the manager and reschedules itself every 50 ms.
    @Override
    public final void run() {
        this.manager.update$obleno_core_release();
        // Posting comes after the update, so each 50 ms delay starts only once the update has
        // returned.
        this.manager.handler.postDelayed(this, 50L);
    }
}
