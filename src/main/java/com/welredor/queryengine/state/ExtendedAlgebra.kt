/*
 * Models a three-state result of Value, Error or Null, with helpers for mapping, combining and
 * ordering. map and value() expose the Value case, and create lifts a Kotlin nullable. map2 and
 * flatMap2 merge two results under rules that depend on the Combination passed in, and the two
 * comparators rank the states for the Min and Max tuple choices in Combination.
 */
package com.welredor.queryengine.state

/**
 * A value extended with an error state and a null state, kept as one flattened type.
 */
sealed interface ExtendedAlgebra<out A> {
    data class Value<out A>(val v: A) : ExtendedAlgebra<A>
    data class Error(val error: String) : ExtendedAlgebra<Nothing>
    object Null : ExtendedAlgebra<Nothing>

    fun <B> map(f: (A) -> B): ExtendedAlgebra<B> =
        when (this) {
            is Null -> this
            is Error -> this
            is Value -> Value(f(v))
        }

    /**
     * Returns null for both Null and Error, so callers cannot tell them apart here.
     */
    fun value(): A? =
        when (this) {
            is Value -> v
            else -> null
        }

    companion object {
        fun <A> create(a: A?): ExtendedAlgebra<A> =
            when (a) {
                null -> Null
                else -> Value(a)
            }

        fun <A> map2(
            c: Combination,
            a: ExtendedAlgebra<A>,
            b: ExtendedAlgebra<A>,
            f: (A, A) -> A
        ): ExtendedAlgebra<A> =
            flatMap2(c, a, b) { x, y -> Value(f(x, y)) }

        /**
         * Delta rules come first. Of two Errors, a survives only if its message sorts higher,
         * otherwise the result is Null, so Error("x") against Error("y") gives Null; equal
         * messages fall through. A Null b keeps a, and a Null a gives Null. In every other case
         * Values combine through f, Null defers to the other side, an Error beats a Value, and two
         * Errors keep the greater message.
         */
        fun <A> flatMap2(
            c: Combination,
            a: ExtendedAlgebra<A>,
            b: ExtendedAlgebra<A>,
            f: (A, A) -> ExtendedAlgebra<A>
        ): ExtendedAlgebra<A> =
            when {
                c == Combination.Delta && a is Error && b is Error && a.error > b.error -> a
                c == Combination.Delta && a is Error && b is Error && a.error < b.error ->
                    Null
                c == Combination.Delta && b is Null -> a
                c == Combination.Delta && a is Null -> Null
                a is Value && b is Value -> f(a.v, b.v)
                a is Value && b is Null -> a
                a is Value && b is Error -> b
                a is Null -> b
                a is Error && b is Error -> Error(maxOf(a.error, b.error))
                a is Error -> a
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * Orders Null below Value below Error, with Errors compared by message.
         */
        fun <A : Comparable<A>> comparator(): Comparator<ExtendedAlgebra<A>> =
            Comparator<ExtendedAlgebra<A>> { a1, a2 ->
                when {
                    a1 is Null && a2 is Null -> 0
                    a1 is Null -> -1
                    a2 is Null -> 1
                    a1 is Error && a2 is Error -> compareValues(a1.error, a2.error)
                    a1 is Error -> 1
                    a2 is Error -> -1
                    a1 is Value && a2 is Value -> compareValues(a1.v, a2.v)
                    else -> 0
                }
            }

        /**
         * Orders Error below Value below Null, so a minimum never picks Null over a present
         * result.
         */
        fun <A : Comparable<A>> nullsHighComparator(): Comparator<ExtendedAlgebra<A>> =
            Comparator<ExtendedAlgebra<A>> { a1, a2 ->
                when {
                    a1 is Null && a2 is Null -> 0
                    a1 is Null -> 1
                    a2 is Null -> -1
                    a1 is Error && a2 is Error -> compareValues(a1.error, a2.error)
                    a1 is Error -> -1
                    a2 is Error -> 1
                    a1 is Value && a2 is Value -> compareValues(a1.v, a2.v)
                    else -> 0
                }
            }
    }
}
