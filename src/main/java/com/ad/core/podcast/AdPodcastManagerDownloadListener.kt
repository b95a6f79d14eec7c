package com.ad.core.podcast

/**
 * Listener interface for the status of downloads handled by the download manager.
 */
interface AdPodcastManagerDownloadListener {
    /**
     * All callbacks have empty defaults, so implementers override only the ones they need.
     */
    open fun didDownload(
        adPodcastManager: AdPodcastManager,
        bytesDownloaded: Long,
        bytesExpected: Long,
        asset: DownloadableAsset
    ) {
    }
    open fun didFinishDownload(adPodcastManager: AdPodcastManager, asset: DownloadableAsset) {}
    open fun didReceive(adPodcastManager: AdPodcastManager, error: Error, asset: DownloadableAsset) {}
}
