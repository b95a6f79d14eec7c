package com.obleno.datacollector.config

/** The self-declared caller's settings: whether it posts, and in which format. */
data class ConfigSelfDeclared(val enabled: Boolean, val dataFormat: DataFormatEnum)
