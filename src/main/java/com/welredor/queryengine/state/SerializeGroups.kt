package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// How Serialize writes a group: its command, its cutoff and its children (see CRDTStateSerializer).

internal fun <K : Any> groupCommandUnbounded(g: CRDTGroup.Unbounded<K>): JsonElement? = null

internal fun <K : Any> groupCommandWindowed(g: CRDTGroup.Windowed<K>): JsonElement? = JsonPrimitive("W")

internal fun <K : Any> groupCommandUniqueLimit(g: CRDTGroup.UniqueLimit<K>): JsonElement? = JsonPrimitive("U${g.n}")

internal fun <K : Any> groupCommandCountLimit(g: CRDTGroup.CountLimit<K>): JsonElement? = JsonPrimitive("C${g.n}")

private fun stringCutoff(key: String?): JsonElement? = key?.let { JsonPrimitive("S$it") }

internal fun stringCutoffUnbounded(g: CRDTGroup.Unbounded<String>): JsonElement? = null

internal fun stringCutoffWindowed(g: CRDTGroup.Windowed<String>): JsonElement? = stringCutoff(g.key)

internal fun stringCutoffUniqueLimit(g: CRDTGroup.UniqueLimit<String>): JsonElement? = stringCutoff(g.limit)

internal fun stringCutoffCountLimit(g: CRDTGroup.CountLimit<String>): JsonElement? = stringCutoff(g.limit)

// A number group always carries its cutoff, which marks its keys as numbers
private fun numberCutoff(key: Num?): JsonElement = JsonPrimitive("N" + (key?.let(Serialize::stringify) ?: ""))

internal fun numberCutoffUnbounded(g: CRDTGroup.Unbounded<Num>): JsonElement? = numberCutoff(null)

internal fun numberCutoffWindowed(g: CRDTGroup.Windowed<Num>): JsonElement? = numberCutoff(g.key)

internal fun numberCutoffUniqueLimit(g: CRDTGroup.UniqueLimit<Num>): JsonElement? = numberCutoff(g.limit)

internal fun numberCutoffCountLimit(g: CRDTGroup.CountLimit<Num>): JsonElement? = numberCutoff(g.limit)

private fun stringObj(g: CRDTGroup<String>): JsonElement = JsonObject(g.group.mapValues { Serialize.toSimple(it.value) })

internal fun stringObjUnbounded(g: CRDTGroup.Unbounded<String>): JsonElement = stringObj(g)

internal fun stringObjWindowed(g: CRDTGroup.Windowed<String>): JsonElement = stringObj(g)

internal fun stringObjUniqueLimit(g: CRDTGroup.UniqueLimit<String>): JsonElement = stringObj(g)

internal fun stringObjCountLimit(g: CRDTGroup.CountLimit<String>): JsonElement = stringObj(g)

private fun numberObj(g: CRDTGroup<Num>): JsonElement =
    JsonObject(g.group.entries.associate { Serialize.stringify(it.key) to Serialize.toSimple(it.value) })

internal fun numberObjUnbounded(g: CRDTGroup.Unbounded<Num>): JsonElement = numberObj(g)

internal fun numberObjWindowed(g: CRDTGroup.Windowed<Num>): JsonElement = numberObj(g)

internal fun numberObjUniqueLimit(g: CRDTGroup.UniqueLimit<Num>): JsonElement = numberObj(g)

internal fun numberObjCountLimit(g: CRDTGroup.CountLimit<Num>): JsonElement = numberObj(g)
