package com.welredor.android

/** A page view being tracked; closing it sends how long the page was viewed. */
class PageTracker internal constructor(private val scopedTracker: ScopedTracker) {
    fun close() = scopedTracker.close()
}
