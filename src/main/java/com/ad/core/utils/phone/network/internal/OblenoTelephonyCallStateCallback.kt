package com.ad.core.utils.phone.network.internal

/**
 * Receives the call state reported by the call-state listeners, legacy or current.
 */
class OblenoTelephonyCallStateCallback(
    @get:JvmName("getOnCallStateChanged\$obleno_core_release")
    internal val onCallStateChanged: (Int) -> Unit
)
