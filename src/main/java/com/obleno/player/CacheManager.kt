/*
 * Pre-caches remote media assets into a size-capped on-disk ExoPlayer cache and reports download
 * progress to callers. The singleton builds one SimpleCache and a DownloadManager that writes into
 * it at first use; callers queue URIs with addAssetToCache, and players read the same cache
 * through getCacheDataSourceFactory. Download state changes arrive in downloadListener, which
 * fires per-URI listeners, then global listeners, then an analytics event. The shared maps and the
 * manager are cleared by cleanup and rebuilt by reinit, while the cache instance itself stays for
 * the life of the process.
 */
package com.obleno.player

import android.net.Uri
import android.util.Log
import com.obleno.common.CommonContext
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.defaultAnalyticsParams
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object CacheManager {
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes; beyond that the evictor drops least recently used
     * spans, so a pre-cached asset can be evicted before it is played.
     */
    private const val MAX_CACHE_SIZE: Long = 30 * 1024 * 1024
    /**
     * This and the next constant name legacy action files inside the download directory;
     * upgradeActionFile migrates them into the download index at startup.
     */
    private const val DOWNLOAD_ACTION_FILE = "actions"
    private const val DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions"
    private const val DOWNLOAD_CONTENT_DIRECTORY = "obleno_downloads"
    /**
     * One thread, paired with setMaxParallelDownloads(1), so assets download strictly one after
     * another.
     */
    private val downloadExecutor = Executors.newSingleThreadExecutor()
    /**
     * Holds both the cached media and the legacy action files; SimpleCache permits only one
     * instance per directory, so this singleton is its sole owner.
     */
    private val downloadContentDirectory: File = File(CommonContext.context.filesDir, DOWNLOAD_CONTENT_DIRECTORY)
    private val exoPlayerCache: Cache
    private val TAG: String = "CacheManager"
    /**
     * Keyed by the URI string, the same form the download listener derives from request.uri, so
     * the caller's string must match Uri.toString() exactly to be notified.
     */
    internal val listeners: MutableMap<String, CopyOnWriteArrayList<Listener>> = mutableMapOf()
    private var downloadManager: DownloadManager? = null
    /**
     * Attached as custom data to every download request built in addAssetToDownloadQueue.
     */
    private var appData: ByteArray = ByteArray(1024)
    /**
     * Tracks the start signal per URI. QUEUED stores false, and the first DOWNLOADING update flips
     * it to true and fires onDownloadStarted. COMPLETED removes the entry.
     */
    private val downloadStartedMap = mutableMapOf<String, Boolean>()
    internal val globalListenerList = CopyOnWriteArrayList<Listener>()

    /**
     * Translates DownloadManager state changes into Listener callbacks. Other states, such as
     * STOPPED or REMOVING, are only ignored here.
     */
    private val downloadListener = object : DownloadManager.Listener {
        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
            val assetUri = download.request.uri as Uri
            val uriStr = assetUri.toString()
            when (download.state) {
                Download.STATE_COMPLETED -> {
                    Log.d("DownloadManager STATE", "COMPLETED ---> uri:${uriStr}, percentDownloaded: ${download.percentDownloaded}")
                    downloadStartedMap.remove(uriStr)
                    listeners[uriStr]?.forEach {
                        it.onDownloadCompleted(uriStr)
                    }
                    globalListenerList.forEach {
                        it.onDownloadCompleted(uriStr)
                    }
                    logOnDownloadCompleted(uriStr)
                }
                Download.STATE_DOWNLOADING -> {
                    Log.d("DownloadManager STATE", "DOWNLOADING ---> uri:${uriStr}, percentDownloaded: ${download.percentDownloaded}")
                    // Example: QUEUED stores false, then DOWNLOADING at 10% fires started and
                    // stores true, and DOWNLOADING at 50% fires nothing. A download seen first in
                    // DOWNLOADING without a QUEUED update has no entry, so onDownloadStarted never
                    // fires for it.
                    if (downloadStartedMap[uriStr] == false) {
                        downloadStartedMap[uriStr] = true
                        listeners[uriStr]?.forEach {
                            it.onDownloadStarted(uriStr)
                        }
                        globalListenerList.forEach {
                            it.onDownloadStarted(uriStr)
                        }
                        logOnDownloadStarted(uriStr)
                    }
                }
                Download.STATE_QUEUED -> {
                    Log.d("DownloadManager STATE", "QUEUING ---> uri:${uriStr}, percentDownloaded: ${download.percentDownloaded}")
                    downloadStartedMap[uriStr] = false
                }
                Download.STATE_FAILED -> {
                    Log.d("DownloadManager TATE", "FAILED ---> uri:${uriStr}, dP: ${download.percentDownloaded}")
                    listeners[uriStr]?.forEach {
                        // Listeners get only the stop reason, because finalException is not
                        // forwarded.
                        it.onDownloadFailed(uriStr, Error("Stop Reason: ${download.stopReason}"))
                    }
                    globalListenerList.forEach {
                        it.onDownloadFailed(uriStr, Error("Stop Reason: ${download.stopReason}"))
                    }
                    logOnDownloadFailed(uriStr)
                }
            }
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            val assetUri = download.request.uri as Uri
            val uriStr = assetUri.toString()
            // Dropping the per-URI list here means listeners added before cancelDownload receive
            // no further callbacks for that URI.
            listeners.remove(uriStr)
        }

    }

    /**
     * The cache must be built before initDownloadManager, because the downloader factory captures
     * exoPlayerCache.
     */
    init {
        val databaseProvider = ExoDatabaseProvider(CommonContext.context)
        exoPlayerCache = SimpleCache(downloadContentDirectory, LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE), databaseProvider )
        initDownloadManager(databaseProvider)
    }

    private fun initDownloadManager(databaseProvider: DatabaseProvider) {
        val userAgent = Util.getUserAgent(CommonContext.context, "OblenoSDK-PreCache")
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(CommonContext.context, DefaultHttpDataSource.Factory().setUserAgent(userAgent))
        // Download index.
        val downloadIndex: DefaultDownloadIndex = DefaultDownloadIndex(databaseProvider)
        // Migration runs before the DownloadManager is built, so restored entries are already in
        // the index it loads. Tracker entries are added as completed.
        upgradeActionFile(DOWNLOAD_ACTION_FILE, downloadIndex, false)
        upgradeActionFile(DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, true)
        downloadManager = DownloadManager(
            CommonContext.context,
            downloadIndex,
            DefaultDownloaderFactory(
                CacheDataSource.Factory()
                    .setCache(exoPlayerCache)
                    .setUpstreamDataSourceFactory(dataSourceFactory),
                downloadExecutor))
        downloadManager!!.addListener(downloadListener)
        downloadManager!!.setMaxParallelDownloads(1)
        // A persisted paused state would otherwise stop every queued download.
        if (downloadManager?.downloadsPaused == true) {
            downloadManager?.resumeDownloads()
        }
    }

    fun cleanup() {
        listeners.clear()
        // Nulling the manager makes every downloadManager?. call a no-op until reinit runs. The
        // old manager is released first.
        downloadManager?.removeListener(downloadListener)
        downloadManager?.release()
        downloadManager = null
        downloadStartedMap.clear()
        globalListenerList.clear()
    }

    /**
     * Only the manager and listener state are rebuilt, and the existing exoPlayerCache is reused
     * with a fresh database provider.
     */
    internal fun reinit() {
        cleanup()
        initDownloadManager(ExoDatabaseProvider(CommonContext.context))
    }

    /**
     * The listener is registered before queuing, so a state change raised right after addDownload
     * still finds it.
     */
    fun addAssetToCache(assetUri: String, listener: Listener? = null) {
        listener?.let {
            addListener(assetUri, it)
        }
        addAssetToDownloadQueue(assetUri)
    }

    fun removeAssetFromCache(assetUri: String) {
        // Deletes the cached bytes for that key but leaves any DownloadManager entry. The listener
        // list is emptied but its map key stays.
        exoPlayerCache.removeResource(assetUri)
        listeners[assetUri]?.clear()
    }

    private fun  addListener(assertUri: String, listener: Listener) {
        // Repeated calls with the same listener add it again, so it is called once per
        // registration.
        if (listeners[assertUri] == null) {
            listeners[assertUri] = CopyOnWriteArrayList()
        }
        listeners[assertUri]?.add(listener)
    }

    fun removeListener(assertUri: String, listener: Listener) {
        listeners[assertUri]?.let {
            // CopyOnWriteArrayList iterators do not support remove()
            it.removeAll(listOf(listener))
        }
    }

    /**
     * Read-only view of the download cache: a null write sink means playback never adds to it, so
     * only downloads fill it. FLAG_BLOCK_ON_CACHE makes a reader wait on a span another reader
     * holds instead of bypassing the cache.
     */
    fun getCacheDataSourceFactory(upstreamFactory: DataSource.Factory) : DataSource.Factory {
        return CacheDataSource.Factory()
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setCache(exoPlayerCache)
            .setCacheReadDataSourceFactory(FileDataSource.Factory())
            .setCacheWriteDataSinkFactory(null)
            .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE)
            .setEventListener(null)
    }

    fun cancelDownload(assetUri: String) {
        downloadManager?.currentDownloads?.forEach { download ->
            if (download.request.uri.toString() == assetUri && download.percentDownloaded < 100.0f) {
                downloadManager?.removeDownload(assetUri)
            }
        }
    }

    private fun addAssetToDownloadQueue(assetUri: String) {
        // The request id and the URI are both the asset string. That lets cancelAllDownloads pass
        // request.id into cancelDownload, which matches on the URI.
        val downloadRequest = DownloadRequest
            .Builder(assetUri, Uri.parse(assetUri))
            .setData(appData)
            .build()
        downloadManager?.addDownload(downloadRequest)
    }

    fun cancelAllDownloads() {
        // Each match goes through cancelDownload, so completed downloads are logged here but kept.
        downloadManager?.currentDownloads?.forEach { download ->
                val dropbox = download.request.id
                cancelDownload(dropbox)
                Log.d(TAG, "REMOVE download:${download.request.uri} - ${download.percentDownloaded}")
        }
    }

    private fun upgradeActionFile(fileName: String, downloadIndex: DefaultDownloadIndex, addNewDownloadsAsCompleted: Boolean) {
        try {
            // deleteOnFailure is true, so a corrupt action file is discarded. The IOException is
            // only logged, so initialization continues either way.
            ActionFileUpgradeUtil.upgradeAndDelete(
                File(downloadContentDirectory, fileName),  /* downloadIdProvider= */
                null, downloadIndex,  /* deleteOnFailure= */
                true, addNewDownloadsAsCompleted
            )
        } catch (e: IOException) {
            com.google.android.exoplayer2.util.Log.e(TAG, "Failed to upgrade action file: $fileName", e)
        }
    }

    fun addGlobalListener(listener: Listener) {
        // addIfAbsent ignores duplicates, unlike the per-URI addListener.
        globalListenerList.addIfAbsent(listener)
    }

    fun removeGlobalListener(listener: Listener) {
        globalListenerList.remove(listener)
    }

    private fun logOnDownloadStarted(mediaUrl: String) {
        val userInfo = mutableMapOf<String, Any>()
        userInfo.putAll(defaultAnalyticsParams())
        userInfo["assetUrl"] = mediaUrl
        // MIME lookup failures are swallowed, so the event is still logged, just without mimeType.
        // The other two log methods follow the same pattern.
        try {
            val mimeType = Utils.getMimeType(CommonContext.context, Uri.parse(mediaUrl))
            if (mimeType != null) {
                userInfo["mimeType"] = mimeType
            }
        } catch (exception: Exception) {
        }
        val event = AnalyticsEvent("ad-asset-start-download", "PRE-CACHE", AnalyticsCollector.Level.INFO, userInfo)
        // No event is sent when analytics is null.
        CommonContext.analytics?.log(event)
    }

    private fun logOnDownloadCompleted(mediaUrl: String) {
        val userInfo = mutableMapOf<String, Any>()
        userInfo.putAll(defaultAnalyticsParams())
        userInfo["assetUrl"] = mediaUrl
        try {
            val mimeType = Utils.getMimeType(CommonContext.context, Uri.parse(mediaUrl))
            if (mimeType != null) {
                userInfo["mimeType"] = mimeType
            }
        } catch (exception: Exception) {
        }
        val event = AnalyticsEvent("ad-asset-ready", "PRE-CACHE", AnalyticsCollector.Level.INFO, userInfo)
        CommonContext.analytics?.log(event)
    }

    private fun logOnDownloadFailed(mediaUrl: String) {
        val userInfo = mutableMapOf<String, Any>()
        userInfo.putAll(defaultAnalyticsParams())
        userInfo["assetUrl"] = mediaUrl
        // Only the failure event carries an error code, and always the same pre-cache code,
        // whatever the stop reason.
        userInfo["error"] = SDKError.SDKErrorCode.PRE_CACHE_DOWNLOAD_FAILED.rawValue.toString()
        try {
            val mimeType = Utils.getMimeType(CommonContext.context, Uri.parse(mediaUrl))
            if (mimeType != null) {
                userInfo["mimeType"] = mimeType
            }
        } catch (exception: Exception) {
        }
        val event = AnalyticsEvent("ad-asset-download-error", "PRE-CACHE", AnalyticsCollector.Level.ERROR, userInfo)
        CommonContext.analytics?.log(event)
    }
    /**
     * Callbacks are delivered in the order per-URI, then global, each with the URI string as
     * DownloadManager reports it.
     */
    interface Listener {
        fun onDownloadStarted(assetUri: String)
        fun onDownloadCompleted(assetUri: String)
        fun onDownloadFailed(assetUri: String, error: Error)
    }
}
