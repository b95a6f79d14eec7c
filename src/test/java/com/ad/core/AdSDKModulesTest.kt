package com.ad.core

import android.media.MediaFormat
import android.os.Looper
import com.ad.core.adManager.AdManager
import com.ad.core.adManager.AdManagerSettings
import com.ad.core.module.ModuleLifecycleManager
import com.obleno.core.topics.TopicsPluginManager
import com.ad.core.adFetcher.VastFetcher
import com.obleno.omsdk.plugin.OmsdkPlugin
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import server.StandInServer

/** The modules AdSDK starts with: an ad played from a playlist is measured by OMSDK; topics are registered. */
@RunWith(RobolectricTestRunner::class)
class AdSDKModulesTest {
    private lateinit var server: StandInServer
    private var manager: AdManager? = null

    @Before
    fun setUp() {
        server = StandInServer(0).start()
        AdSDK.initialize(RuntimeEnvironment.getApplication())
        val mp3 = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg") }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build())
        ShadowMediaCodec.addDecoder("test.mp3.decoder", ShadowMediaCodec.CodecConfig(8192, 8192) { input, out -> out.put(input) })
    }

    @After
    fun tearDown() {
        manager?.reset()
        AdSDK.cleanup()
        server.stop()
    }

    private fun await(timeoutMillis: Long = 60000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    @Test
    fun aPlayedAdIsMeasuredAndCleanupEndsTheModules() {
        assertSame(TopicsPluginManager, ModuleLifecycleManager.modulesMap["topics"])
        assertNotNull(TopicsPluginManager.topicsHelper)
        var answered = false
        VastFetcher.requestAdManager("${server.url()}/obleno/vast?ads=1&type=audio", AdManagerSettings.Builder().build()) { adManager, _ ->
            manager = adManager
            answered = true
        }
        await { answered }
        manager!!.prepare()
        manager!!.play()
        await { OmsdkPlugin.omsdkModel?.adSession?.events?.lastOrNull() == "finish" }
        val events = OmsdkPlugin.omsdkModel!!.adSession!!.events
        assertEquals(listOf("start", "impression", "firstQuartile", "midpoint", "thirdQuartile", "complete", "finish"),
            events.filter { !it.contains(':') })

        AdSDK.cleanup()
        assertNull(OmsdkPlugin.omsdkModel)
        assertNull(TopicsPluginManager.topicsHelper)
        assertEquals(emptySet<String>(), ModuleLifecycleManager.modulesMap.keys)
    }
}
