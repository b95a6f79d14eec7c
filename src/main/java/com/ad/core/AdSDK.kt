/*
 * Holds the application context and wires up the SDK-wide services: initialize registers lifecycle
 * tracking, creates the analytics collector and adds the modules, and cleanup undoes that work and
 * clears the context. Process foreground and background changes come from ProcessLifecycleOwner
 * into appLifecycleObserver, which updates isInForeground, CommonContext and every registered
 * Listener. The getters that need a context (applicationName, applicationVersion) return an empty
 * string before initialize or after cleanup. initialize is expected to be called before anything
 * that reads applicationContext or analytics.
 */
package com.ad.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ad.core.companion.AdCompanionOptions
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.module.ModuleLifecycleManager
import com.ad.core.module.ModuleManager
import com.obleno.common.CommonContext
import com.obleno.common.analytics.AnalyticsCollectorForModules
import com.obleno.common.analytics.internal.AnalyticsCollectorCore
import com.obleno.common.extension.getPackageInfoCompat
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.core.advertising.ActivityTracker
import com.obleno.core.companion2.CompanionModuleConnector
import com.obleno.core.helper.TopicsHelper
import com.obleno.core.topics.TopicsPluginManager
import com.obleno.core.video.ResourceModule
import com.obleno.omsdk.listener.OmsdkEventListener
import com.obleno.omsdk.plugin.OmsdkPlugin
import com.obleno.datacollector.DataCollectorManager
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The lint suppression is needed because this object keeps a Context in a static field; it only
 * stores the application-level context.
 */
@SuppressLint("StaticFieldLeak")
object AdSDK {
    /**
     * Set by initialize and cleared by cleanup; every reader here null-checks it.
     */
    private var appContext: Context? = null

    interface Listener {
        /**
         * Called when the foreground state of the client application changes.
         * @param newForegroundState  A boolean value that is true when the client application is
         * in foreground, and false when it is in background
         */
        fun onUpdateProcessState(newForegroundState: Boolean)
    }

    var integratorContext: IntegratorContext? = null

    /**
     * The same instance is registered in initialize and unregistered in cleanup, so the unregister
     * call matches the registration.
     */
    private val activityLifecycleTracker = ActivityTracker()

    /**
     * Current foreground activity.
     */
    var currentActivity: WeakReference<Activity>? = null
        internal set

    val applicationContext: Context?
        get() {
            return appContext
        }

    /**
     * Analytics Collector
     * */
    var analytics: AnalyticsCollectorForModules? = null
        private set

    val applicationName: String
        get() {
            // When labelRes is 0 the label is not a string resource, so nonLocalizedLabel is used;
            // otherwise the resource is resolved with getString.
            val context = appContext ?: return ""
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
        }

    val applicationVersion: String
        get() {
            val context = appContext ?: return ""
            try {
                val packageManager = context.packageManager
                // A null versionName maps to an empty string, and NameNotFoundException is logged
                // and also yields an empty string.
                return packageManager.getPackageInfoCompat(context.packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return ""
        }

    var xpaid: String? = null

    /**
     * AdCompanion options,
     * Used to enable or disable features related to ad companion experience
     */
    internal var optimizeCompanionDisplay = true

    var isInForeground : Boolean = false
        private set

    fun setAdCompanionOptions(adCompanionOptions: AdCompanionOptions) {
        CompanionModuleConnector.companionManager.options = adCompanionOptions
        // A copy of the flag is kept here so internal code can read it without going through the
        // companion manager.
        optimizeCompanionDisplay = adCompanionOptions.optimizeCompanionDisplay
    }

    /**
     * Copy-on-write lets listeners be added or removed while the observer iterates over a
     * snapshot; addIfAbsent keeps duplicates out, so each listener gets one callback per
     * transition.
     */
    internal var listenerList = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listenerList.addIfAbsent(listener)
    }

    /**
     * onStart notifies listeners before updating CommonContext, while onStop updates CommonContext
     * before notifying listeners.
     */
    internal val appLifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            AdLogger.log(LogType.d, "AdSDK lifecycle", "Foreground")
            isInForeground = true
            for (listener in listenerList) {
                listener.onUpdateProcessState(isInForeground)
            }
            CommonContext.setIsInForeground(isInForeground)
        }

        override fun onStop(owner: LifecycleOwner) {
            AdLogger.log(LogType.d, "AdSDK lifecycle", "Background")
            isInForeground = false
            CommonContext.setIsInForeground(isInForeground)
            for (listener in listenerList) {
                listener.onUpdateProcessState(isInForeground)
            }
        }
    }

    fun initialize(context: Context) {
        appContext = context.applicationContext
        CommonContext.setMainContext(context)
        (appContext as? Application)?.registerActivityLifecycleCallbacks(activityLifecycleTracker)

        // Adding an observer to a lifecycle that is already started replays onStart, so
        // isInForeground can become true during this call; the next line then pushes the current
        // value to CommonContext.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
        CommonContext.setIsInForeground(isInForeground)
        val analyticsCollector = AnalyticsCollectorCore()
        analytics = analyticsCollector
        CommonContext.setAnalytics(analyticsCollector)
        // ModuleManager is initialized before any module is added, and OmsdkPlugin is initialized
        // before its event listener is registered.
        ModuleManager.initialize()
        ModuleManager.add(CompanionModuleConnector)
        ModuleManager.add(ResourceModule)
        OmsdkPlugin.initialize()
        ModuleManager.add(OmsdkEventListener())
        TopicsPluginManager.topicsHelper = TopicsHelper(context.applicationContext)
        ModuleLifecycleManager.addModule(TopicsPluginManager)
        DataCollectorManager.start(context)
    }

    /**
     * Teardown clears the modules and plugins first, then analytics and the observers, and clears
     * the context last, so the context getters return empty strings afterwards. isInForeground
     * keeps its last value.
     */
    fun cleanup() {
        DataCollectorManager.cleanup()
        ResourceModule.cleanup()
        CompanionModuleConnector.cleanup()
        UrlEventDispatcher.cleanup()
        ModuleManager.removeAll()
        OmsdkPlugin.uninitialize()
        ModuleLifecycleManager.uninitialize()
        analytics = null
        CommonContext.setAnalytics(null)
        xpaid = null
        (appContext as? Application)?.unregisterActivityLifecycleCallbacks(activityLifecycleTracker)

        ProcessLifecycleOwner.get().lifecycle.removeObserver(appLifecycleObserver)
        appContext = null
        CommonContext.setMainContext(null)
    }

    fun removeListener(listener: Listener) {
        listenerList.remove(listener)
    }
}
