/*
 * Passes analytics events on to registered connectors and buffers early events so that connectors
 * added later can replay them. log stores the event in eventList while initialCollectDone is false
 * and forwards it to every current connector. add registers a connector once and replays the
 * buffer to it. A main-looper callback posted from init ends buffering and clears the buffer 30
 * seconds after construction, so replay only covers events logged in that window. Both lists are
 * copy-on-write, so each iteration works on a snapshot while other threads add or remove entries.
 */
package com.obleno.common.analytics.internal

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.obleno.common.analytics.AnalyticsCollectorForModules
import com.obleno.common.analytics.AnalyticsConnector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

internal class AnalyticsCollectorCore : AnalyticsCollectorForModules {

    // -------------------------------------------------------------------------------------------------------------
    // region [Properties]
    // -------------------------------------------------------------------------------------------------------------

    @VisibleForTesting
    internal val initialCollectDone = AtomicBoolean(false)
    /**
     * Holds events logged before the timer fires, in logging order; it is cleared once and then
     * stays empty.
     */
    @VisibleForTesting
    internal val eventList: CopyOnWriteArrayList<AnalyticsEvent> = CopyOnWriteArrayList()
    /**
     * Registered connectors, kept free of duplicates by the equality check in add.
     */
    @VisibleForTesting
    internal val connectorList: CopyOnWriteArrayList<AnalyticsConnector> = CopyOnWriteArrayList()

    // -------------------------------------------------------------------------------------------------------------
    // endregion [Properties]
    // -------------------------------------------------------------------------------------------------------------

    // -------------------------------------------------------------------------------------------------------------
    // region [init]
    // -------------------------------------------------------------------------------------------------------------

    init {
        // Runs once, 30000 ms after construction, whether or not any connector was ever added.
        Handler(Looper.getMainLooper()).postDelayed({
            // Value is used to stop the initial event buffering.
            // We are only buffering events that are collected and no connector is there.
            // This is needed for some very early logs.
            // Here we are stopping it after 30 seconds as a fallback.
            initialCollectDone.set(true)
            eventList.clear()
        }, 30000)
    }
    // -------------------------------------------------------------------------------------------------------------
    // endregion [init]
    // -------------------------------------------------------------------------------------------------------------

    // -------------------------------------------------------------------------------------------------------------
    // region [Override]
    // -------------------------------------------------------------------------------------------------------------

    override fun add(connector: AnalyticsConnector) {
        // This return leaves add itself, because forEach is inline, so a connector already present
        // is neither added again nor sent the buffer a second time.
        connectorList.forEach { if (it == connector) return }
        connectorList.add(connector)

        // After the timer has fired the buffer is empty, so a late connector only gets events
        // logged from now on.
        eventList.forEach { connector.onLog(it) }
    }

    override fun log(analyticsEvent: AnalyticsEvent) {
        AdLogger.log(LogType.d, "Analytics-core", "log $analyticsEvent")
        // Once buffering has ended, events are only forwarded and are not kept.
        if (!initialCollectDone.get()) {
            eventList.add(analyticsEvent)
        }

        connectorList.forEach {
            it.onLog(analyticsEvent)
        }
    }

    override fun remove(connector: AnalyticsConnector) {
        // Removing during forEach is allowed because the iteration runs over a snapshot; remove
        // deletes the first element equal to the connector.
        connectorList.forEach {
            if (it == connector) {
                connectorList.remove(it)
            }
        }
    }

    override fun send() {
        connectorList.forEach {
            it.onSend()
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // endregion [Override]
    // -------------------------------------------------------------------------------------------------------------
}
