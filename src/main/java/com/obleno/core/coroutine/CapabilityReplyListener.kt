/*
 * Turns one incoming Wearable message into the result of a suspended capability check: the first
 * message detaches this listener and resumes the waiting continuation with true, false or null
 * depending on its path.
 */
package com.obleno.core.coroutine

import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class CapabilityReplyListener(
    private val messageClient: MessageClient,
    private val continuation: CancellableContinuation<Boolean?>
) : MessageClient.OnMessageReceivedListener {
    override fun onMessageReceived(messageEvent: MessageEvent) {
        messageClient.removeListener(this)

        when (messageEvent.path) {
            "/watch-tap-tap_capability_true" -> {
                continuation.resume(true)
            }
            "/watch-tap-tap_capability_false" -> {
                continuation.resume(false)
            }
            else -> {
                // Any other path yields null, the same result used when registration fails.
                continuation.resume(null)
            }
        }
    }
}
