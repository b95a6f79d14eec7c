/*
 * Models primitive numeric operations as immutable data classes, each holding a count n that
 * defaults to 1. Add and Mul also hold an optional bound through Bounded.
 */
package com.welredor.queryengine.state

sealed interface PrimitiveOperation {
  val n: Int

  data class Add(override val n: Int = 1, override val bound: Num? = null) : Bounded {
    override fun withValue(v: Int): PrimitiveOperation = copy(n = v)
  }

  data class Mul(override val n: Int = 1, override val bound: Num? = null) : Bounded {
    override fun withValue(v: Int): PrimitiveOperation = copy(n = v)
  }

  data class Max(override val n: Int = 1) : PrimitiveOperation {
    override fun withValue(v: Int): PrimitiveOperation = copy(n = v)
  }

  data class Min(override val n: Int = 1) : PrimitiveOperation {
    override fun withValue(v: Int): PrimitiveOperation = copy(n = v)
  }

  enum class Op {
    ADD,
    MUL,
    MAX,
    MIN
  }

  sealed interface Bounded : PrimitiveOperation {
    val bound: Num?
  }

  /**
   * Returns a copy of the same kind with only n replaced, keeping any bound.
   */
  fun withValue(v: Int): PrimitiveOperation
}
