package com.welredor.queryengine.state

/**
 * A number held in a state: whole numbers stay whole, anything else is a double.
 */
sealed class Num : Comparable<Num> {
    abstract val number: Number

    data class NInt(override val number: Long) : Num()

    data class NFloat(override val number: Double) : Num()

    operator fun plus(o: Num): Num =
        if (this is NInt && o is NInt) NInt(number + o.number) else NFloat(number.toDouble() + o.number.toDouble())

    operator fun times(o: Num): Num =
        if (this is NInt && o is NInt) NInt(number * o.number) else NFloat(number.toDouble() * o.number.toDouble())

    override fun compareTo(other: Num): Int =
        if (this is NInt && other is NInt) number.compareTo(other.number)
        else number.toDouble().compareTo(other.number.toDouble())
}
