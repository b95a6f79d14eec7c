package com.obleno.core.coroutine

import android.content.Context
import com.ad.core.wear.communication.WatchMessageSender
import com.google.android.gms.wearable.Node

/**
 * Asks the node whether it supports watch tap-tap; its answer comes back to CapabilityReplyListener
 * on one of the two capability reply paths.
 */
internal class ResponseCallback(
    private val context: Context,
    private val node: Node
) {
    suspend operator fun invoke() {
        WatchMessageSender(context).sendMessage("/watch-tap-tap_capability", node.id)
    }
}
