/*
 * Wraps a PollingClient so that invoking this object runs its suspending polling call.
 */
package com.obleno.datacollector.endpoint

internal class PollingCallCoroutine(private val client: PollingClient) {

    suspend operator fun invoke() {
        client.makePoolingCallSuspendable()
    }
}
