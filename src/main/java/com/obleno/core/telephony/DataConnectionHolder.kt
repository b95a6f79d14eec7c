package com.obleno.core.telephony

/**
 * Receives the network type reported by the data-connection listeners, legacy or current.
 */
class DataConnectionHolder(@JvmField val onNetworkTypeChanged: (Int) -> Unit)
