package com.obleno.mercury.services

import com.google.protobuf.ByteString
import org.json.JSONException
import org.json.JSONObject

/** Turns a stored event into the payload of its packet. */
internal class EventEncoder {

    /** The event as compact UTF-8 JSON; null when the stored text is not a JSON object. */
    fun encodePayload(event: String): ByteString? =
        try {
            ByteString.copyFromUtf8(JSONObject(event).toString())
        } catch (e: JSONException) {
            null
        }
}
