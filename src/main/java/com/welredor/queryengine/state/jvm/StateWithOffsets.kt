/*
 * Pairs a CRDT state with an optional list of offset strings and converts the pair to and from
 * JSON.
 */
package com.welredor.queryengine.state.jvm

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import java.io.InputStream
import kotlin.jvm.JvmStatic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

/**
 * The JSON keys are s and cm. Because offsets defaults to null, input without cm still decodes,
 * and a null offsets value is left out when encoding.
 */
@Serializable
data class StateWithOffsets(
    @SerialName("s") @Serializable(with = CRDTStateSerializer::class) val state: CRDTState,
    @SerialName("cm") val offsets: List<String>? = null,
) {
    fun serialize(): String = Json.encodeToString(this)

    companion object {
        // Decodes the whole stream as one JSON object.
        @JvmStatic
        fun fromInputStream(input: InputStream): StateWithOffsets = Json.decodeFromStream(input)

        @JvmStatic
        fun fromString(input: String): StateWithOffsets = Json.decodeFromString(input)
    }
}
