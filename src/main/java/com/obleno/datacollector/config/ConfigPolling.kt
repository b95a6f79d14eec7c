package com.obleno.datacollector.config

/**
 * The polling client's settings: whether it polls, the body format, and the seconds between polls
 * outside and inside an ad break.
 */
data class ConfigPolling(
    val enabled: Boolean,
    val dataFormat: DataFormatEnum,
    val uploadInterval: Double,
    val adBreakInterval: Double
)
