/*
 * Process-wide registry of lifecycle modules, keyed by moduleId in a concurrent map. Modules are
 * registered first, then initializeEnabledModules starts each one whose caller-supplied config is
 * enabled. uninitialize stops every module and empties the registry, so modules must be added
 * again before the next start.
 */
package com.ad.core.module

import android.annotation.SuppressLint
import java.util.concurrent.ConcurrentHashMap

object ModuleLifecycleManager {
    @SuppressLint("StaticFieldLeak")
    val modulesMap = ConcurrentHashMap<String, ModuleLifecycle<ModuleLifecycleConfig>>()
    fun addModule(module: ModuleLifecycle<out ModuleLifecycleConfig>): Boolean {
        // The first module registered under an id keeps it; a later module with the same id is
        // rejected with false.
        if (modulesMap[module.moduleId] != null) {
            return false
        }
        modulesMap[module.moduleId] = module as ModuleLifecycle<ModuleLifecycleConfig>
        return true
    }

    fun removeModule(module: ModuleLifecycle<out ModuleLifecycleConfig>): Boolean {
        return modulesMap.remove(module.moduleId) != null
    }

    fun initializeEnabledModules(getModuleLifecycleConfig: (ModuleLifecycle<out ModuleLifecycleConfig>) -> ModuleLifecycleConfig?) {
        modulesMap.values.forEach {
            val config = getModuleLifecycleConfig(it)
            // A null config or one with enabled false leaves the module untouched. No completion
            // callback is passed.
            if (config?.enabled == true) it.initialize(config)
        }
    }

    fun uninitialize() {
        modulesMap.values.forEach {
            it.uninitialize()
        }
        modulesMap.clear()
    }

    fun activityOnDestroy() {
        modulesMap.values.forEach {
            it.activityOnDestroy()
        }
    }
}
