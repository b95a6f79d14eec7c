/*
 * Merges two tuples of ExtendedAlgebra values under a PrimitiveOperation in three ways: Append
 * accumulates, Join takes element-wise maxima, and Delta keeps only what the first tuple adds
 * beyond the second. Element-wise cases call ExtendedAlgebra.map2 with the Combination itself, so
 * Delta's Null and Error rules apply there. Min and Max instead pick one whole tuple through
 * listComparator.
 */
package com.welredor.queryengine.state

interface Combination {
    fun operation(
        op: PrimitiveOperation,
        tupA: List<ExtendedAlgebra<Num>>,
        tupB: List<ExtendedAlgebra<Num>>
    ): List<ExtendedAlgebra<Num>>

    fun <A : Any> maybeTraverse(a: A?, b: A?, fn: (A, A) -> A): A?

    object Append : Combination {
        // Add and Mul combine paired elements by sum or product, capped at op.bound when it is
        // set: with bound 10, 7 plus 5 gives 10. zip stops at the shorter tuple. For Min and Max
        // the element orderings favour Error and disfavour Null in both directions, and a tie
        // returns tupA.
        override fun operation(
            op: PrimitiveOperation,
            tupA: List<ExtendedAlgebra<Num>>,
            tupB: List<ExtendedAlgebra<Num>>
        ): List<ExtendedAlgebra<Num>> =
            when (op) {
                is PrimitiveOperation.Add ->
                    tupA.zip(tupB) { xAlg, yAlg ->
                        ExtendedAlgebra.map2(this, xAlg, yAlg) { left, right ->
                            op.bound?.let { minOf(left + right, it) } ?: (left + right)
                        }
                    }
                is PrimitiveOperation.Mul ->
                    tupA.zip(tupB) { xAlg, yAlg ->
                        ExtendedAlgebra.map2(this, xAlg, yAlg) { left, right ->
                            op.bound?.let { minOf(left * right, it) } ?: (left * right)
                        }
                    }
                is PrimitiveOperation.Min ->
                    minOf(tupA, tupB, listComparator(ExtendedAlgebra.nullsHighComparator<Num>()))
                is PrimitiveOperation.Max ->
                    maxOf(tupA, tupB, listComparator(ExtendedAlgebra.comparator<Num>()))
            }

        // Returns whichever side is present, and fn runs only when both are.
        override fun <A : Any> maybeTraverse(a: A?, b: A?, fn: (A, A) -> A): A? =
            when {
                b == null -> a
                a == null -> b
                else -> fn(a, b)
            }
    }

    object Join : Combination {
        /**
         * Add and Mul both keep the larger paired element, capped at bound: with bound 5, 3 and 8
         * give 5.
         */
        override fun operation(
            op: PrimitiveOperation,
            tupA: List<ExtendedAlgebra<Num>>,
            tupB: List<ExtendedAlgebra<Num>>
        ): List<ExtendedAlgebra<Num>> =
            when (op) {
                is PrimitiveOperation.Add ->
                    tupA.zip(tupB) { xAlg, yAlg ->
                        ExtendedAlgebra.map2(this, xAlg, yAlg) { left, right ->
                            op.bound?.let { minOf(it, maxOf(left, right)) } ?: maxOf(left, right)
                        }
                    }
                is PrimitiveOperation.Mul ->
                    tupA.zip(tupB) { xAlg, yAlg ->
                        ExtendedAlgebra.map2(this, xAlg, yAlg) { left, right ->
                            op.bound?.let { minOf(it, maxOf(left, right)) } ?: maxOf(left, right)
                        }
                    }
                is PrimitiveOperation.Min ->
                    minOf(tupA, tupB, listComparator(ExtendedAlgebra.nullsHighComparator<Num>()))
                is PrimitiveOperation.Max ->
                    maxOf(tupA, tupB, listComparator(ExtendedAlgebra.comparator<Num>()))
            }

        override fun <A : Any> maybeTraverse(a: A?, b: A?, fn: (A, A) -> A): A? =
            when {
                b == null -> a
                a == null -> b
                else -> fn(a, b)
            }
    }

    object Delta : Combination {
        /**
         * Yields a Null tuple sized like tupB when tupA is no improvement over tupB, and otherwise
         * returns tupA.
         */
        override fun operation(
            op: PrimitiveOperation,
            tupA: List<ExtendedAlgebra<Num>>,
            tupB: List<ExtendedAlgebra<Num>>
        ): List<ExtendedAlgebra<Num>> =
            when (op) {
                is PrimitiveOperation.Min -> {
                    when {
                        // A tie counts as no improvement, so tupA must sort strictly lower to be
                        // kept.
                        listComparator(ExtendedAlgebra.nullsHighComparator<Num>()).compare(tupA, tupB) >= 0 ->
                            tupB.map { ExtendedAlgebra.Null }
                        else -> tupA
                    }
                }
                is PrimitiveOperation.Max -> {
                    when {
                        listComparator(ExtendedAlgebra.comparator<Num>()).compare(tupA, tupB) <= 0 ->
                            tupB.map { ExtendedAlgebra.Null }
                        else -> tupA
                    }
                }
                is PrimitiveOperation.Bounded -> {
                    // Each tupA element is capped at bound, then kept only if it still exceeds its
                    // tupB partner, with Null lowest and Error highest: with bound 10, 12 against
                    // 10 gives Null, and 12 against 9 gives Value(10).
                    tupA.zip(tupB) { xAlg, yAlg ->
                        val toCompare: ExtendedAlgebra<Num> =
                            when {
                                // A Null or Error element is compared uncapped.
                                op.bound != null && xAlg.value() != null ->
                                    ExtendedAlgebra.Value(minOf(xAlg.value()!!, op.bound!!))
                                else -> xAlg
                            }

                        when {
                            ExtendedAlgebra.comparator<Num>().compare(toCompare, yAlg) <= 0 ->
                                ExtendedAlgebra.Null
                            else -> toCompare
                        }
                    }
                }
            }

        /**
         * A missing first value yields null even when b is present.
         */
        override fun <A : Any> maybeTraverse(a: A?, b: A?, fn: (A, A) -> A): A? =
            when {
                b == null -> a
                a == null -> null
                else -> fn(a, b)
            }
    }
}
