/*
 * Represents a query outcome as either a boolean or a number, and each kind converts to the other.
 * The companion's invoke overloads choose the wrapper from the argument type.
 */
package com.welredor.queryengine.queries

import kotlin.jvm.JvmInline

sealed interface QueryResultType {
    fun asBoolean(): Boolean

    fun asNumber(): Number

    @JvmInline
    value class BooleanResult(
        val value: Boolean,
    ) : QueryResultType {
        override fun asBoolean(): Boolean = value

        /**
         * true maps to 1 and false to 0.
         */
        override fun asNumber(): Number = if (value) 1 else 0
    }

    @JvmInline
    value class NumberResult(
        val value: Number,
    ) : QueryResultType {
        /**
         * Compared as a double, so 0.5 is true and only zero values are false.
         */
        override fun asBoolean(): Boolean = value.toDouble() != 0.0

        override fun asNumber(): Number = value
    }

    companion object {
        operator fun invoke(value: Boolean): QueryResultType = BooleanResult(value)

        operator fun invoke(value: Number): QueryResultType = NumberResult(value)
    }
}
