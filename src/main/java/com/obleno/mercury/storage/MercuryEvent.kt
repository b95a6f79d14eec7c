package com.obleno.mercury.storage

/**
 * One stored event waiting for upload: its id, the client's own fields, the payload's message
 * type and the event itself as JSON text.
 */
internal class MercuryEvent(
    val uuid: String,
    val clientFields: ByteArray,
    val type: String,
    val event: String
)
