/*
 * Handles completion of the task that registered the reply listener. On success, it runs a
 * follow-up step for the node. On failure, it detaches the reply listener and ends the pending
 * check with null.
 */
package com.obleno.core.coroutine

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Node
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume

internal class SendMessageCompleteListener(
    private val messageClient: MessageClient,
    private val messageListener: CapabilityReplyListener,
    private val continuation: CancellableContinuation<Boolean?>,
    private val context : Context,
    private val node : Node
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            // The callback thread blocks until ResponseCallback finishes; the continuation is left
            // for the reply listener to resume.
            runBlocking { ResponseCallback(context, node)() }
        } else {
            messageClient.removeListener(messageListener)
            // Without this resume the caller would stay suspended, since no listener remains to
            // answer.
            continuation.resume(null)
        }
    }
}
