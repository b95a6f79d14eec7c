package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject

typealias Predicate<P> = (P?) -> Boolean

typealias PropertyObjectPredicate<P> = (PropertyObject<P>?) -> Boolean

typealias PropertyPath = List<String>

/** An event name in a query definition. */
data class EventIdentifier(val value: String)

/** A property path in a query definition; it stands where a path is read. */
data class PropertyIdentifier(val path: List<String>) : List<String> by path

/** A literal string in a query definition, null for a JSON null. */
data class LiteralIdentifier(val value: String?)

/** A parsed subexpression shared by reference, with its index in the definition's lookup. */
data class SubexpressionIdentifier(val expr: Any, val idx: Int)

/**
 * An Aho-Corasick automaton: per state its edge characters and their targets, its suffix
 * (fallback) state and whether it accepts.
 */
class FSMIdentifier(
    val sources: Array<CharArray>,
    val targets: Array<IntArray>,
    val suArray: IntArray,
    val teArray: BooleanArray,
)
