package com.welredor.queryengine.state

import kotlinx.serialization.KSerializer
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

/**
 * Reads and writes a [CRDTState] in the form [Serialize] writes it: null, an error string, or an
 * array of an optional command string and the payload (tuple values, or for a group an optional
 * group command "W", "C<n>", "U<n>", a cutoff "S<key>" / "N<key>" and the object of children).
 */
object CRDTStateSerializer : KSerializer<CRDTState> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: CRDTState) =
        (encoder as JsonEncoder).encodeJsonElement(Serialize.toJson(value))

    override fun deserialize(decoder: Decoder): CRDTState = fromJson((decoder as JsonDecoder).decodeJsonElement())

    private val commandsRegex = Regex("((b-?[0-9.]+(E-?[0-9]+)?)?[pmvn][0-9]*)+")
    private val commandRegex = Regex("(b(-?[0-9.]+(?:E-?[0-9]+)?))?([pmvn])([0-9]*)")
    private val groupCommandRegex = Regex("[WCU][0-9]*")

    fun fromJson(j: JsonElement): CRDTState =
        CRDTState(
            when (j) {
                is JsonNull -> ExtendedAlgebra.Null
                is JsonArray -> ExtendedAlgebra.Value(node(j))
                is JsonObject -> ExtendedAlgebra.Value(node(JsonArray(listOf(j))))
                is JsonPrimitive ->
                    if (j.isString) {
                        commands(j.content)?.let { ExtendedAlgebra.Value(StateNode(it, StatePayload.Tuple(emptyList()))) }
                            ?: ExtendedAlgebra.Error(j.content)
                    } else {
                        ExtendedAlgebra.Value(StateNode(null, StatePayload.Tuple.values(listOf(num(j.content)))))
                    }
            }
        )

    private fun node(arr: JsonArray): StateNode {
        val cmds = arr.firstOrNull()?.string()?.let(::commands)
        val items = if (cmds != null) arr.drop(1) else arr.toList()
        val obj = items.lastOrNull() as? JsonObject
        val payload = if (obj == null) {
            StatePayload.Tuple(items.map {
                when {
                    it is JsonNull -> ExtendedAlgebra.Null
                    it.string() != null -> ExtendedAlgebra.Error(it.string()!!)
                    else -> ExtendedAlgebra.Value(num((it as JsonPrimitive).content))
                }
            })
        } else {
            group(items.dropLast(1), obj)
        }
        return StateNode(cmds, payload)
    }

    private fun group(head: List<JsonElement>, obj: JsonObject): StatePayload {
        val groupCommand = head.firstOrNull()?.string()?.takeIf { groupCommandRegex.matches(it) }
        val cutoff = (if (groupCommand != null) head.getOrNull(1) else head.firstOrNull())?.string()
        val kind = groupCommand?.first()
        val n = groupCommand?.drop(1)?.toIntOrNull() ?: 0
        val key = cutoff?.drop(1)?.ifEmpty { null }
        val children = obj.mapValues { fromJson(it.value) }
        return if (cutoff?.startsWith("N") == true) {
            StatePayload.NumberGroup(build(kind, n, key?.let(::num), children.mapKeys { num(it.key) }))
        } else {
            StatePayload.StringGroup(build(kind, n, key, children))
        }
    }

    private fun <K : Any> build(kind: Char?, n: Int, key: K?, m: Map<K, CRDTState>): CRDTGroup<K> =
        when (kind) {
            'W' -> CRDTGroup.Windowed(key, m)
            'C' -> CRDTGroup.CountLimit(n, key, m)
            'U' -> CRDTGroup.UniqueLimit(n, key, m)
            else -> CRDTGroup.Unbounded(m)
        }

    private fun commands(s: String): PrimitiveCommands? =
        if (!commandsRegex.matches(s)) null
        else PrimitiveCommands(commandRegex.findAll(s).map { m ->
            val bound = m.groupValues[2].ifEmpty { null }?.let(::num)
            val n = m.groupValues[4].toIntOrNull() ?: 1
            when (m.groupValues[3]) {
                "p" -> PrimitiveOperation.Add(n, bound)
                "m" -> PrimitiveOperation.Mul(n, bound)
                "v" -> PrimitiveOperation.Max(n)
                else -> PrimitiveOperation.Min(n)
            }
        }.toList())

    private fun JsonElement.string(): String? = (this as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun num(s: String): Num =
        if (s.any { it == '.' || it == 'E' || it == 'e' }) Num.NFloat(s.toDouble())
        else s.toLongOrNull()?.let { Num.NInt(it) } ?: Num.NFloat(s.toDouble())
}
