/*
 * Sends messages to paired Wear OS nodes through the Wearable API, running the blocking
 * Tasks.await calls on the IO dispatcher. sendMessage targets either the given node id or every
 * currently connected node, and sends each one the same payload: the JSON of the WearableMessage
 * as bytes, or an empty array when no message is given.
 */
package com.ad.core.wear.communication

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class WatchMessageSender(@JvmField val appContext: Context) {

    @JvmOverloads
    suspend fun sendMessage(
        path: String,
        nodeId: String? = null,
        message: WearableMessage? = null,
    ) {
        withContext(Dispatchers.IO) {
            // Without an explicit node the message goes to every connected node
            val targetIds = nodeId?.let { listOf(it) }
                ?: Tasks.await(Wearable.getNodeClient(appContext).connectedNodes).map { it.id }
            // Each send task is started but not awaited, so this returns once all sends are
            // queued, without their results.
            targetIds.forEach { targetId ->
                Wearable.getMessageClient(appContext)
                    .sendMessage(
                        targetId,
                        path,
                        message?.let {
                            Json.encodeToString<WearableMessage>(it).encodeToByteArray()
                        } ?: byteArrayOf(),
                    )
            }
        }
    }

    suspend fun getConnectedWearables(): List<Node>? {
        var connectedNodes: List<Node>? = null
        withContext(Dispatchers.IO) {
            connectedNodes = Tasks.await(Wearable.getNodeClient(appContext).connectedNodes)
        }
        return connectedNodes
    }
}
