/*
 * Builds OkHttpDataSource instances for ExoPlayer's HTTP stack from a shared OkHttp call factory,
 * user agent and optional cache control. Each new source also gets a fixed header map applied as
 * request properties and, when given, a transfer listener. The secondary constructors pass null
 * for the listener, the cache control or both.
 */
package com.renvolia.framework.player

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import okhttp3.CacheControl
import okhttp3.Call

/**
 * A [HttpDataSource.Factory] that produces [OkHttpDataSource] instances.
 */
class OkHttpDataSourceFactory(
    private val callFactory: Call.Factory,
    private val userAgent: String?,
    private val listener: TransferListener?,
    private val cacheControl: CacheControl?,
    private val headers: Map<String, String>?,
) : HttpDataSource.BaseFactory() {
    constructor(
        callFactory: Call.Factory,
        userAgent: String?,
        headers: Map<String, String>?,
    ) : this(callFactory, userAgent, null, null, headers)

    constructor(
        callFactory: Call.Factory,
        userAgent: String?,
        cacheControl: CacheControl?,
        headers: Map<String, String>?,
    ) : this(callFactory, userAgent, null, cacheControl, headers)

    constructor(
        callFactory: Call.Factory,
        userAgent: String?,
        listener: TransferListener?,
        headers: Map<String, String>?,
    ) : this(callFactory, userAgent, listener, null, headers)

    /**
     * Called by BaseFactory with its default request properties; the fixed headers are set on the
     * new source afterwards, on top of those defaults.
     */
    override fun createDataSourceInternal(defaultRequestProperties: HttpDataSource.RequestProperties): OkHttpDataSource {
        val dataSource =
            OkHttpDataSource(callFactory, userAgent, cacheControl, defaultRequestProperties)
        setHeadersForDataSource(dataSource, headers)
        if (listener != null) {
            dataSource.addTransferListener(listener)
        }
        return dataSource
    }

    /**
     * Does nothing for a null source, null headers or a source that is not an HttpDataSource;
     * otherwise each map entry becomes one request property.
     */
    protected fun setHeadersForDataSource(dataSource: DataSource?, headers: Map<String, String>?) {
        if (dataSource == null || headers == null) {
            return
        }
        if (dataSource is HttpDataSource) {
            for ((key, value) in headers) {
                dataSource.setRequestProperty(key, value)
            }
        }
    }
}
