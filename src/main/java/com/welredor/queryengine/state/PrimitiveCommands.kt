package com.welredor.queryengine.state

/**
 * The operations a node's tuple is combined with, one after another over its slots.
 */
data class PrimitiveCommands(val value: List<PrimitiveOperation>) : List<PrimitiveOperation> by value

fun List<PrimitiveOperation>.asPrimitiveCommands(): PrimitiveCommands = PrimitiveCommands(this)
