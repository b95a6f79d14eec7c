/*
 * Decodes a JSON stream holding per-user state: "s" maps two levels of string keys to CRDT states
 * read by CRDTStateSerializer, and optional "cm" holds a string list.
 */
package com.welredor.queryengine.state.jvm

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import java.io.InputStream
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

@Serializable
data class UserStateWithOffsets(
  @SerialName("s")
  val state: Map<String, Map<String, @Serializable(with = CRDTStateSerializer::class) CRDTState>>,
  @Suppress("ArrayInDataClass")
  @SerialName("cm")
  val offsets: List<String>? = null
) {
  companion object {
    /**
     * Uses the default Json configuration, so a key outside "s" and "cm" makes decoding fail.
     */
    @JvmStatic
    fun fromInputStream(input: InputStream) = Json.decodeFromStream<UserStateWithOffsets>(input)
  }
}
