package com.ad.core.wear.communication

import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.obleno.interactivead.helper.messages.WearableMessageTapTapToWatch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Messages to the watch: serialised as JSON, to one node or to every connected one. */
@RunWith(RobolectricTestRunner::class)
class WatchMessageSenderTest {
    private val sender = WatchMessageSender(RuntimeEnvironment.getApplication())

    private fun node(id: String) = object : Node {
        override fun getId() = id
    }

    @After
    fun disconnect() = NodeClient.connect(null)

    @Test
    fun theMessageGoesAsJsonToEveryConnectedNode() {
        NodeClient.connect(node("watch-1"))
        NodeClient.connect(node("watch-2"))
        runBlocking { sender.sendMessage("/start-detector", null, WearableMessageTapTapToWatch("TapTapDetector")) }

        for (id in listOf("watch-1", "watch-2")) {
            val received = MessageClient.received(id).single()
            assertEquals("/start-detector", received.path)
            assertEquals("{\"detectorName\":\"TapTapDetector\"}", received.data.decodeToString())
        }
        assertEquals(listOf("watch-1", "watch-2"), runBlocking { sender.getConnectedWearables() }!!.map { it.id })
    }

    @Test
    fun aGivenNodeAloneGetsItAndNoMessageIsAnEmptyPayload() {
        NodeClient.connect(node("watch-3"))
        NodeClient.connect(node("watch-4"))
        runBlocking { sender.sendMessage("/stop-detector", "watch-4") }

        assertEquals(0, MessageClient.received("watch-3").size)
        assertEquals(0, MessageClient.received("watch-4").single().data.size)
    }
}
