package com.obleno.core.topics

import com.ad.core.module.ModuleLifecycleManager
import com.obleno.core.topics.models.ConfigTopicsPlugin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The topics module's configuration: validated, kept, reset; a disabled module fetches nothing. */
@RunWith(RobolectricTestRunner::class)
class TopicsPluginManagerTest {

    @After
    fun reset() = ModuleLifecycleManager.uninitialize()

    @Test
    fun sessionLifetimesAreClampedAndOtherValuesKeepTheCurrentConfiguration() {
        fun lifetime(seconds: Long) = TopicsPluginManager.validatedConfiguration(ConfigTopicsPlugin(sessionLifetime = seconds)).sessionLifetime
        assertEquals(3600L, lifetime(600L))
        assertEquals(604800L, lifetime(10_000_000L))
        assertEquals(7200L, lifetime(7200L))
        assertEquals(0L, lifetime(-5L))
        assertEquals(TopicsPluginManager.currentConfiguration, TopicsPluginManager.validatedConfiguration("not a config"))
    }

    @Test
    fun enabledModulesAreInitializedWithTheirConfigurationAndResetOnUninitialize() {
        ModuleLifecycleManager.addModule(TopicsPluginManager)
        ModuleLifecycleManager.initializeEnabledModules { ConfigTopicsPlugin(enabled = true, sessionLifetime = 3600L) }
        assertEquals(ConfigTopicsPlugin(enabled = true, sessionLifetime = 3600L), TopicsPluginManager.currentConfiguration)

        ModuleLifecycleManager.uninitialize()
        assertEquals(ConfigTopicsPlugin(), TopicsPluginManager.currentConfiguration)
        var called = false
        // disabled: the callback runs at once, nothing is fetched
        TopicsPluginManager.initialize(ConfigTopicsPlugin(enabled = false)) { called = true }
        assertTrue(called)
    }
}
