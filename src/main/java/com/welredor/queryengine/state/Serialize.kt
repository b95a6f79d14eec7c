/*
 * Serializes a CRDTState to compact JSON text or bytes. toSimple maps a null state to JSON null
 * and an error to its message. A value node becomes an array of an optional command string
 * followed by payload elements, built per payload kind, with groups dispatched by variant through
 * fold. clean then compacts that tree before toString and toBytes encode it.
 */
package com.welredor.queryengine.state

import com.welredor.queryengine.state.ExtendedAlgebra.Error
import com.welredor.queryengine.state.ExtendedAlgebra.Null
import com.welredor.queryengine.state.ExtendedAlgebra.Value
import com.welredor.queryengine.state.PrimitiveOperation.Add
import com.welredor.queryengine.state.PrimitiveOperation.Max
import com.welredor.queryengine.state.PrimitiveOperation.Min
import com.welredor.queryengine.state.PrimitiveOperation.Mul
import com.welredor.queryengine.state.StatePayload.NumberGroup
import com.welredor.queryengine.state.StatePayload.StringGroup
import com.welredor.queryengine.state.StatePayload.Tuple
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object Serialize {
  /**
   * Encodes the cleaned tree from toJson with the default Json instance, so the output shows
   * clean's compaction rather than the raw tree.
   */
  @JvmStatic
  fun toString(s: CRDTState): String = Json.encodeToString(toJson(s))

  @JvmStatic
  fun toJson(s: CRDTState): JsonElement = clean(toSimple(s))

  /**
   * The text from toString encoded as UTF-8 bytes.
   */
  @JvmStatic
  fun toBytes(s: CRDTState): ByteArray = toString(s).encodeToByteArray()

  // Recursively turns empty arrays into null, unwraps single-element arrays
  // and drops null-valued object entries.
  private fun clean(j: JsonElement): JsonElement =
    if (j is JsonArray && j.isEmpty()) {
      JsonNull
    } else if (j is JsonArray && j.size == 1) {
      // Unwrapping recurses, so [[5]] collapses to 5 and [[]] to null. Arrays of two or more
      // elements keep their size and clean each element.
      clean(j[0])
    } else {
      if (j is JsonArray) {
        j.map { clean(it) }.let(::JsonArray)
      } else if (j is JsonObject) {
        // Null entries are filtered before their values are cleaned, so {"a": []} becomes {"a":
        // null} and keeps the key.
        j.entries.filter { it.value !is JsonNull }.associate { it.key to clean(it.value) }.let(::JsonObject)
      } else {
        j
      }
    }

  /**
   * Value states are cast to StateNode, so a value of any other type throws ClassCastException.
   */
  internal fun toSimple(s: CRDTState): JsonElement =
    when (val st = s.state) {
      is Null -> JsonNull
      is Error -> JsonPrimitive(st.error)
      is Value -> serializePayload(st.v as StateNode)
    }

  private fun serializePayload(k: StateNode): JsonElement {
    val payload = translatePayload(k.payload)
    // A command string, when present, is always the first array element, ahead of every payload
    // element.
    return if (k.commands != null) {
      JsonArray(listOf(JsonPrimitive(printPrimitiveCommands(k.commands))) + payload)
    } else {
      JsonArray(payload)
    }
  }

  /**
   * Renders each operation as an optional "b" plus its bound, then a letter, then n only when n is
   * not 1. For example, Add() followed by Mul(n = 3) with a bound stringifying to 10 gives
   * "pb10m3", joined with no separator.
   */
  private fun printPrimitiveCommands(s: PrimitiveCommands): String {
    fun printOp(c: PrimitiveOperation): Char =
      when (c) {
        is Add -> 'p'
        is Mul -> 'm'
        is Max -> 'v'
        is Min -> 'n'
      }

    fun printOne(c: PrimitiveOperation): String {
      val bound =
        when (c) {
          is Add -> if (c.bound != null) "b" + stringify(c.bound as Num) else ""
          is Mul -> if (c.bound != null) "b" + stringify(c.bound as Num) else ""
          else -> ""
        }

      return if (c.n == 1) {
        bound + printOp(c)
      } else {
        "$bound${printOp(c)}" + c.n
      }
    }

    return s.value.joinToString("", transform = ::printOne)
  }

  /**
   * Picks one handler by CRDTGroup variant, so each translator passes four lambdas instead of
   * repeating the when.
   */
  private fun <T, K : Comparable<K>> CRDTGroup<K>.fold(
    onUnbounded: (CRDTGroup.Unbounded<K>) -> T,
    onWindowed: (CRDTGroup.Windowed<K>) -> T,
    onUniqueLimit: (CRDTGroup.UniqueLimit<K>) -> T,
    onCountLimit: (CRDTGroup.CountLimit<K>) -> T
  ) =
    when (this) {
      is CRDTGroup.Unbounded -> onUnbounded(this)
      is CRDTGroup.Windowed -> onWindowed(this)
      is CRDTGroup.UniqueLimit -> onUniqueLimit(this)
      is CRDTGroup.CountLimit -> onCountLimit(this)
    }

  private fun translatePayload(p: StatePayload): List<JsonElement> =
    when (p) {
      is Tuple ->
        p.value.map {
          // Tuple elements map one to one, so Error and Null entries keep their positions in the
          // array.
          when (it) {
            is Value -> serializeNum(it.v as Num)
            is Error -> JsonPrimitive(it.error)
            is Null -> JsonNull
          }
        }
      is StringGroup -> translateStringGroup(p.value)
      is NumberGroup -> translateNumberGroup(p.value)
    }

  private fun <K : Comparable<K>> CRDTGroup<K>.groupCommand(): JsonElement? =
    fold(
      { groupCommandUnbounded(it) },
      { groupCommandWindowed(it) },
      { groupCommandUniqueLimit(it) },
      { groupCommandCountLimit(it) }
    )

  private fun translateStringGroup(v: CRDTGroup<String>): List<JsonElement> {
    val grouped = v.groupCommand()
    val cutoff =
      v.fold(
        { stringCutoffUnbounded(it) },
        { stringCutoffWindowed(it) },
        { stringCutoffUniqueLimit(it) },
        { stringCutoffCountLimit(it) }
      )
    val r =
      v.fold(
        { stringObjUnbounded(it) },
        { stringObjWindowed(it) },
        { stringObjUniqueLimit(it) },
        { stringObjCountLimit(it) }
      )
    // The layout is group command, then cutoff, then the group object. With neither present and no
    // commands, clean unwraps the enclosing array to the object alone.
    return buildList {
      if (grouped != null) {
        add(grouped)
      }
      if (cutoff != null) {
        add(cutoff)
      }
      add(r)
    }
  }

  /**
   * Same layout and order as translateStringGroup, using the handlers for number-keyed groups.
   */
  private fun translateNumberGroup(v: CRDTGroup<Num>): List<JsonElement> {
    val grouped = v.groupCommand()
    val cutoff =
      v.fold(
        { numberCutoffUnbounded(it) },
        { numberCutoffWindowed(it) },
        { numberCutoffUniqueLimit(it) },
        { numberCutoffCountLimit(it) }
      )
    val r =
      v.fold(
        { numberObjUnbounded(it) },
        { numberObjWindowed(it) },
        { numberObjUniqueLimit(it) },
        { numberObjCountLimit(it) }
      )
    return buildList {
      if (grouped != null) {
        add(grouped)
      }
      if (cutoff != null) {
        add(cutoff)
      }
      add(r)
    }
  }

  /**
   * Produces the bound text written after the "b" marker in command strings.
   */
  internal fun stringify(v: Num): String = v.number.toString()

  private fun serializeNum(v: Num): JsonElement = JsonPrimitive(v.number)
}
