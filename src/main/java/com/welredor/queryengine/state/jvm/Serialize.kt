package com.welredor.queryengine.state.jvm

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

/**
 * This object provides methods for serializing and deserializing user state to/from JSON format.
 */
object Serialize {
    /**
     * Reads JSON data from an [InputStream] and deserializes it into a user state map.
     *
     * @param input The InputStream containing JSON data.
     * @return A user state map representing the deserialized data.
     */
    @JvmStatic
    fun userStateFromInputStream(input: InputStream): Map<String, Map<String, CRDTState>> =
        Json.decodeFromStream(
            MapSerializer(
                keySerializer = String.serializer(),
                valueSerializer =
                    MapSerializer(keySerializer = String.serializer(), valueSerializer = CRDTStateSerializer),
            ),
            input,
        )

    /**
     * Serializes a user state map to JSON and writes it to an [OutputStream].
     *
     * @param map The user state map to be serialized.
     * @param out The OutputStream to which the JSON data will be written.
     */
    @JvmStatic
    fun userStateToOutputStream(
        map: Map<String, Map<String, CRDTState>>,
        out: OutputStream,
    ) = Json.encodeToStream(
        MapSerializer(
            keySerializer = String.serializer(),
            valueSerializer =
                MapSerializer(keySerializer = String.serializer(), valueSerializer = CRDTStateSerializer),
        ),
        map,
        out,
    )
}
