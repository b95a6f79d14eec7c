/*
 * Contract for a module keyed by moduleId that builds and validates its own config, is started
 * with one, and can be stopped.
 */
package com.ad.core.module

import kotlin.reflect.KClass

interface ModuleLifecycle<T : ModuleLifecycleConfig> {
    val moduleId: String
    val configClass: KClass<T>
    fun initialize(config: T, callback: (() -> Unit)? = null)
    fun uninitialize()
    fun defaultConfiguration(): T
    fun validatedConfiguration(config: Any?): T
    fun activityOnDestroy() {}
}
