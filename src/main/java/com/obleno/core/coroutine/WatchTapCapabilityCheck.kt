/*
 * Suspends the caller until a capability reply arrives, returning true, false or null. It attaches
 * a CapabilityReplyListener to the Wearable message client and chains SendMessageCompleteListener
 * to the registration task, which shares the same continuation. The listener is removed again on
 * failure, on the first reply or on cancellation.
 */
package com.obleno.core.coroutine

import android.content.Context
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.suspendCancellableCoroutine

class WatchTapCapabilityCheck(
    private val context: Context,
    private val node: Node
) {
    suspend operator fun invoke(): Boolean? {
        return suspendCancellableCoroutine { continuation ->
            val messageClient = Wearable.getMessageClient(context)

            val messageReceivedListener = CapabilityReplyListener(messageClient, continuation)

            // ResponseCallback runs only after registration completes, and a failed registration
            // ends the check with null.
            messageClient.addListener(messageReceivedListener)
                .addOnCompleteListener(
                    SendMessageCompleteListener(
                        messageClient,
                        messageReceivedListener,
                        continuation,
                        context,
                        node,
                    )
                )

            // Detaching on cancellation stops a late reply from reaching this cancelled
            // continuation.
            continuation.invokeOnCancellation { messageClient.removeListener(messageReceivedListener) }
        }
    }
}
