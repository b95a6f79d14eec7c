package com.ad.core.module

/** A module's configuration: whether it is initialized. */
interface ModuleLifecycleConfig {
    val enabled: Boolean
}
