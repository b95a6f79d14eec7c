package com.welredor.queryengine.state

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One query's state: null, an error, or a node of commands and payload.
 */
@Serializable(with = CRDTStateSerializer::class)
data class CRDTState(val state: ExtendedAlgebra<StateNode>) {
    constructor(node: StateNode) : this(ExtendedAlgebra.Value(node))

    constructor(commands: PrimitiveCommands?, payload: StatePayload) : this(StateNode(commands, payload))

    constructor(payload: StatePayload) : this(null, payload)

    constructor(group: Map<String, CRDTState>) : this(StatePayload.StringGroup(group))

    private val node: StateNode? get() = state.value()

    fun isEmpty(): Boolean = node?.isEmpty() ?: (state == ExtendedAlgebra.Null)

    fun asSingletonTuple(): Num? = (node?.payload as? StatePayload.Tuple)?.value?.firstOrNull()?.value()

    /** The first two slots of a tuple; a missing or null slot counts as 0. */
    fun asPair(): Pair<Num, Num>? =
        (node?.payload as? StatePayload.Tuple)?.value?.let { t ->
            (t.getOrNull(0)?.value() ?: Num.NInt(0)) to (t.getOrNull(1)?.value() ?: Num.NInt(0))
        }

    fun asStringGroup(): Map<String, CRDTState>? = (node?.payload as? StatePayload.StringGroup)?.value?.group

    @Suppress("UNCHECKED_CAST")
    fun <K : Any> asCountLimitedGroup(): CRDTGroup.CountLimit<K>? =
        (node?.payload as? StatePayload.StateGroupPayload<*>)?.value as? CRDTGroup.CountLimit<K>

    fun dropPrimitiveCommands(): CRDTState = withPrimitiveCommands(null)

    fun withPrimitiveCommands(commands: PrimitiveCommands?): CRDTState = CRDTState(state.map { it.copy(commands = commands) })

    companion object {
        val `null`: CRDTState = CRDTState(ExtendedAlgebra.Null)

        fun SingletonTupleState(op: PrimitiveOperation, v: Long): CRDTState =
            CRDTState(PrimitiveCommands(listOf(op)), StatePayload.Tuple.values(listOf(Num.NInt(v))))

        fun SingletonTupleStateWithDouble(op: PrimitiveOperation, v: Double): CRDTState =
            CRDTState(PrimitiveCommands(listOf(op)), StatePayload.Tuple.values(listOf(Num.NFloat(v))))
    }
}

fun CRDTState.toJson(): JsonElement = Serialize.toJson(this)
