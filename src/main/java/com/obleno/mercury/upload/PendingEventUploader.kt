/*
 * Gathers every stored event into one frame tagged with a fresh random UUID, posts it as an
 * octet-stream body, and deletes the rows only when the transport returns a non-null response. A
 * null response asks WorkManager to retry until the worker's attempt count reaches 3, and then
 * reports failure.
 */
package com.obleno.mercury.upload

import androidx.work.ListenableWorker
import com.obleno.mercury.services.ServiceContainer
import com.obleno.mercury.events.proto.EventFrameV2
import com.obleno.mercury.events.proto.EventPacketV2
import com.obleno.mercury.plugin.internal.work.MercuryEventSyncWorker
import com.google.protobuf.ByteString
import java.util.UUID

internal class PendingEventUploader(
    private val worker: MercuryEventSyncWorker,
    private val url: String,
    private val services: ServiceContainer)
{

    suspend fun upload(): ListenableWorker.Result {
        val dao = services.database.value.mercuryEventDao()
        val events = dao.findAll()
        // An empty table means there is nothing to send, so the worker reports success without any
        // network call.
        if (events.isEmpty()) { return ListenableWorker.Result.success() }

        val encoder = services.eventEncoder.value
        val frameBuilder = EventFrameV2.newBuilder()
            .setFrameUuid(UUID.randomUUID().toString())

        events.forEach {
            val payload = encoder.encodePayload(it.event)
            // An event whose payload the encoder returns as null is left out of the frame.
            if (payload != null) {
                val packetBuilder = EventPacketV2.newBuilder()
                    .setEventUuid(it.uuid)
                    .setClientFields(ByteString.copyFrom(it.clientFields))
                    .setPayloadMessageType(it.type)
                    .setPayload(payload)
                frameBuilder.addEvents(packetBuilder)
            }
        }

        val frame = frameBuilder.build().toByteArray()
        val response = services.httpTransport.value.send(url, mapOf("Content-Type" to "application/octet-stream"), frame)

        // Any non-null response counts as delivered, and the rows read at the start are deleted
        // inside one database transaction.
        if (response != null) {
            dao.database.runInTransaction {
                dao.deleteEvents(events)
            }
            return ListenableWorker.Result.success()
        } else {
            // With runAttemptCount at 0, 1 or 2 the work is retried, and from a count of 3 onward
            // it fails.
            return if(worker.runAttemptCount >= 3) { ListenableWorker.Result.failure() }
                else { ListenableWorker.Result.retry() }
        }
    }

}
