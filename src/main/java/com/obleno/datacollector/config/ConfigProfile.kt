package com.obleno.datacollector.config

/** The profile collector's settings: whether it posts, and in which format. */
data class ConfigProfile(val enabled: Boolean, val dataFormat: DataFormatEnum)
