package com.welredor.android

import com.welredor.android.event.api.model.ClientInfo

/** Tracks an event within a view, with the client context it happened in. */
internal interface ContextualEventTracker {
    fun track(eventName: String, properties: EventProperties?, clientInfo: ClientInfo, viewId: ViewId)
}
