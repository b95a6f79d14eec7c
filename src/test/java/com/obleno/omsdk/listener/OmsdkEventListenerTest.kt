package com.obleno.omsdk.listener

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.JavaScriptResource
import com.ad.core.adFetcher.model.Verification
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.obleno.core.event.AdManagerModuleEvent
import com.obleno.omsdk.plugin.OmsdkPlugin
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ad events from the ad manager, queued in order as the OMSDK session's events. */
@RunWith(RobolectricTestRunner::class)
class OmsdkEventListenerTest {
    private inline fun <reified T> proxy(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            when (method.name) {
                "hashCode" -> 0
                "equals" -> false
                "toString" -> T::class.java.simpleName
                else -> answer(method.name)
            }
        } as T

    private var skipOffset: Double? = null
    private val manager = proxy<AdBaseManagerForModules> { null }
    private val ad = proxy<AdDataForModules> {
        when (it) {
            "getId" -> "ad-1"
            "getDuration" -> 30.0
            "getSkipOffset" -> skipOffset
            "apparentAdType" -> Ad.AdType.AUDIO
            "getAllVastVerifications" -> listOf(Verification().apply {
                javaScriptResources = mutableListOf(JavaScriptResource().apply { value = "https://verify.example/omid.js" })
            })
            else -> null
        }
    }
    private val listener = OmsdkEventListener()

    @Before
    fun start() = OmsdkPlugin.initialize()

    @After
    fun end() = OmsdkPlugin.uninitialize()

    private fun send(vararg types: AdEvent.Type, error: Error? = null) =
        types.forEach { listener.onEventReceived(AdManagerModuleEvent(it, manager, ad, null, error)) }

    /** The session's events once the last one expected has been reached. */
    private fun sessionEventsUntil(last: String): List<String> {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            val events = OmsdkPlugin.omsdkModel?.adSession?.events.orEmpty()
            if (events.lastOrNull() == last || System.currentTimeMillis() > deadline) return events
            Thread.sleep(10)
        }
    }

    @Test
    fun anAdsPlaybackIsMeasuredInOrder() {
        listener.onReceivedAdBaseManagerForModules(manager)
        send(
            AdEvent.Type.State.DidStartPlaying,
            AdEvent.Type.Position.FirstQuartile,
            AdEvent.Type.State.DidPausePlaying,
            AdEvent.Type.State.DidResumePlaying,
            AdEvent.Type.Position.Midpoint,
            AdEvent.Type.Position.ThirdQuartile,
            AdEvent.Type.Position.Complete,
            AdEvent.Type.State.DidFinishPlaying,
        )
        assertEquals(
            listOf(
                "start", "loaded:nonSkippable,autoPlay,STANDALONE", "impression", "mediaStart:30.0:1.0",
                "firstQuartile", "pause", "resume", "midpoint", "thirdQuartile", "complete", "finish",
            ),
            sessionEventsUntil("finish")
        )
    }

    @Test
    fun anAdThatCanBeSkippedBeforeItsEndIsMeasuredAsSkippableFromItsOffset() {
        skipOffset = 5.0
        send(AdEvent.Type.State.DidStartPlaying)
        assertEquals("loaded:skippable@5.0,autoPlay,STANDALONE", sessionEventsUntil("mediaStart:30.0:1.0")[1])
    }

    @Test
    fun withoutFactoriesNoMediaEventsGoAndAPlaybackErrorEndsTheSession() {
        send(AdEvent.Type.State.DidStartPlaying, AdEvent.Type.Position.FirstQuartile)
        send(AdEvent.Type.State.PlaybackError, error = Error(" "))
        send(AdEvent.Type.State.DidSkip)
        assertEquals(
            listOf("start", "loaded:nonSkippable,autoPlay,STANDALONE", "impression", "error:GENERIC:(null message)", "finish"),
            sessionEventsUntil("finish")
        )
    }
}
