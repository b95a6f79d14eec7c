/*
 * Converts MergeType to and from its string value, mapping a JSON null to OVERRIDE on reading.
 */
package com.obleno.core.topics.models

import com.obleno.core.topics2.MergeType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class TopicsCacheTypeJsonAdapter: JsonAdapter<MergeType>() {
    @FromJson
    override fun fromJson(reader: JsonReader): MergeType {
        // A null token is consumed before returning OVERRIDE, so the reader moves past it. Any
        // other token is read as a string and resolved by MergeType.fromValueOrDefault.
        return if (reader.peek() != JsonReader.Token.NULL) {
            val cacheType = reader.nextString()
            return MergeType.Companion.fromValueOrDefault(cacheType)
        } else {
            reader.nextNull<Unit>()
            MergeType.OVERRIDE
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: MergeType?) {
        // A null MergeType is written as a JSON null.
        writer.value(value?.value)
    }
}
