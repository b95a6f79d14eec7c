/*
 * Reads and writes ConfigTopicsPlugin as JSON through Moshi adapters for each field type. fromJson
 * records which of the four keys it saw in a bitmask. It then either calls the public constructor,
 * when all four are present, or calls Kotlin's defaults constructor so that absent fields get
 * their declared defaults.
 */
package com.obleno.core.topics.models

import com.obleno.core.topics2.MergeType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class ConfigTopicsPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConfigTopicsPlugin>() {
    /**
     * The index order here (0 enabled, 1 shouldRecordObservation, 2 sessionLifetime, 3 cacheType)
     * must match the branches and mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enabled",
        "shouldRecordObservation", "sessionLifetime", "cacheType")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "enabled")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java, emptySet(), "sessionLifetime")

    private val topicsCacheTypeAdapter: JsonAdapter<MergeType> = moshi.adapter(
        MergeType::class.java, emptySet(), "cacheType")

    /**
     * The reflective constructor is cached after the first lookup. Concurrent first calls may each
     * look it up, and this only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<ConfigTopicsPlugin>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ConfigTopicsPlugin)"

    override fun fromJson(reader: JsonReader): ConfigTopicsPlugin {
        reader.beginObject()
        // These placeholder values are only used when their key is present; otherwise the
        // constructor's defaults replace them.
        var enabled: Boolean? = false
        var shouldRecordObservation: Boolean? = false
        var sessionLifetime: Long? = 0L
        var cacheType: MergeType? = null
        // The mask starts with every bit set, and reading field n clears bit n. For example, JSON
        // holding only "enabled" leaves 0xfffffffe, so the other three fields take their defaults:
        // true, 7200 and OVERRIDE.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for any field throws instead of falling back to the
                    // default.
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                            "enabled", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    shouldRecordObservation = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("shouldRecordObservation", "shouldRecordObservation", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    sessionLifetime = longAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("sessionLifetime",
                            "sessionLifetime", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    cacheType = topicsCacheTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cacheType",
                            "cacheType", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown keys are consumed together with their values, so that the rest of
                    // the object stays readable.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only when all four bits are cleared were all the fields read, and then the plain
        // constructor is enough.
        if (mask0 == 0xfffffff0.toInt()) {

            return ConfigTopicsPlugin(
                    enabled = enabled!!,
                    shouldRecordObservation = shouldRecordObservation!!,
                    sessionLifetime = sessionLifetime!!,
                    cacheType = cacheType as MergeType
            )
        }
        // This is the defaults constructor: the four values, then the mask telling it which
        // parameters to default, then a marker argument passed as null.
        val localConstructor: Constructor<ConfigTopicsPlugin> = constructorRef ?:
        ConfigTopicsPlugin::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                MergeType::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
            constructorRef = this
        }

        return localConstructor.newInstance(
                enabled,
                shouldRecordObservation,
                sessionLifetime,
                cacheType,
                mask0,
                null
        )
    }

    /**
     * The writer always emits all four keys, so reading its output back takes the
     * plain-constructor path.
     */
    override fun toJson(writer: JsonWriter, value: ConfigTopicsPlugin?) {
        if (value == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("shouldRecordObservation")
        booleanAdapter.toJson(writer, value.shouldRecordObservation)
        writer.name("sessionLifetime")
        longAdapter.toJson(writer, value.sessionLifetime)
        writer.name("cacheType")
        topicsCacheTypeAdapter.toJson(writer, value.cacheType)
        writer.endObject()
    }
}
