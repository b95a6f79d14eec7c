/*
 * Converts DvrBufferInfo to and from a JSON object with the keys max-buffer-size, start and
 * latest, all read and written through one shared Long adapter. Reading accepts the keys in any
 * order, skips keys it does not know, and throws if a value is JSON null or a key is absent.
 * Writing always emits all three keys in a fixed order.
 */
package com.ad.core.streaming

import com.obleno.core.r.AdapterFactory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DvrBufferInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DvrBufferInfo>() {
    /**
     * The position in this list is the branch taken in fromJson: 0 is max-buffer-size, 1 is start
     * and 2 is latest. A key not in the list gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("max-buffer-size", "start",
        "latest")

    private val longAdapter: JsonAdapter<Long> =
        AdapterFactory.create(moshi, Long::class.java, "maxBufferSize",
        "moshi.adapter(Long::clas…),\n      \"maxBufferSize\")")

    override fun fromJson(reader: JsonReader): DvrBufferInfo {
        reader.beginObject()
        var maxBufferSize: Long? = null
        var start: Long? = null
        var latest: Long? = null
        // If a key appears more than once, each later value overwrites the earlier one, so the
        // last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    maxBufferSize = longAdapter.fromJson(reader)
                    if (maxBufferSize == null) {
                        throw Util.unexpectedNull("maxBufferSize", "max-buffer-size", reader)
                    }
                }
                1 -> {
                    start = longAdapter.fromJson(reader)
                    if (start == null) {
                        throw Util.unexpectedNull("start", "start", reader)
                    }
                }
                2 -> {
                    latest = longAdapter.fromJson(reader)
                    if (latest == null) {
                        throw Util.unexpectedNull("latest", "latest", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after the whole object has been read. For example,
        // {"start":1,"latest":2} is read fully and then fails on maxBufferSize.
        return DvrBufferInfo(
            maxBufferSize = maxBufferSize ?: throw Util.missingProperty("maxBufferSize",
            "max-buffer-size", reader),
            start = start ?: throw Util.missingProperty("start", "start", reader),
            latest = latest ?: throw Util.missingProperty("latest", "latest", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DvrBufferInfo?) {
        // Callers that need to write nulls must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("max-buffer-size")
        longAdapter.toJson(writer, value.maxBufferSize)
        writer.name("start")
        longAdapter.toJson(writer, value.start)
        writer.name("latest")
        longAdapter.toJson(writer, value.latest)
        writer.endObject()
    }

    /**
     * The capacity of 35 only sizes the builder and does not limit the text.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("DvrBufferInfo").append(')')
    }
}
