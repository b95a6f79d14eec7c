package com.welredor.queryengine.interpreter

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull

/**
 * A query definition's JSON: primitives, arrays, and commands as one-key objects,
 * {"cw": [params]} for a call and {"t": null} for a command without params.
 */
@Serializable(with = QJson.Serializer::class)
sealed interface QJson {
    data class FunctionCall(val command: String, val params: List<QJson>) : QJson

    data class FunctionRef(val command: String) : QJson

    data class QArray(val value: List<QJson>) : QJson

    sealed interface QJsonPrimitive : QJson {
        data class QBoolean(val value: Boolean) : QJsonPrimitive

        data class QDouble(val value: Double) : QJsonPrimitive

        data class QLong(val value: Long) : QJsonPrimitive

        object QNull : QJsonPrimitive

        data class QString(val value: String) : QJsonPrimitive
    }

    object Serializer : KSerializer<QJson> {
        override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

        override fun serialize(encoder: Encoder, value: QJson) =
            (encoder as JsonEncoder).encodeJsonElement(toJson(value))

        override fun deserialize(decoder: Decoder): QJson = fromJson((decoder as JsonDecoder).decodeJsonElement())

        fun fromJson(j: JsonElement): QJson =
            when (j) {
                is JsonNull -> QJsonPrimitive.QNull
                is JsonArray -> QArray(j.map(::fromJson))
                is JsonObject -> {
                    require(j.size == 1) { "A command is an object of one key: $j" }
                    val (command, params) = j.entries.first()
                    if (params is JsonArray) FunctionCall(command, params.map(::fromJson)) else FunctionRef(command)
                }
                is JsonPrimitive -> when {
                    j.isString -> QJsonPrimitive.QString(j.content)
                    j.booleanOrNull != null -> QJsonPrimitive.QBoolean(j.booleanOrNull!!)
                    j.longOrNull != null -> QJsonPrimitive.QLong(j.longOrNull!!)
                    else -> QJsonPrimitive.QDouble(j.content.toDouble())
                }
            }

        private fun toJson(q: QJson): JsonElement =
            when (q) {
                is FunctionCall -> JsonObject(mapOf(q.command to JsonArray(q.params.map(::toJson))))
                is FunctionRef -> JsonObject(mapOf(q.command to JsonNull))
                is QArray -> JsonArray(q.value.map(::toJson))
                is QJsonPrimitive.QBoolean -> JsonPrimitive(q.value)
                is QJsonPrimitive.QDouble -> JsonPrimitive(q.value)
                is QJsonPrimitive.QLong -> JsonPrimitive(q.value)
                is QJsonPrimitive.QNull -> JsonNull
                is QJsonPrimitive.QString -> JsonPrimitive(q.value)
            }
    }
}
