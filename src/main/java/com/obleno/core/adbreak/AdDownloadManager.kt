package com.obleno.core.adbreak

import android.content.Context
import com.ad.core.podcast.AdPodcastManager
import com.ad.core.podcast.AdPodcastManagerDownloadListener
import com.ad.core.podcast.DownloadCondition
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The podcast manager's downloads: the conditions they wait for and the listeners told of their
 * progress.
 */
internal class AdDownloadManager(
    val context: Context,
    val podcastManager: AdPodcastManager,
    val conditions: Set<DownloadCondition>?
) {
    val downloadListeners = CopyOnWriteArrayList<AdPodcastManagerDownloadListener>()
}
