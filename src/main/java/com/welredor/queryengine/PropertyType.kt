package com.welredor.queryengine

/**
 * How the engine reads the host's values of type P: as numbers, strings, times, booleans,
 * objects and arrays.
 */
interface PropertyType<P> {
    fun asNumber(p: P): Double?

    fun asString(p: P): String?

    fun asTime(p: P): Long?

    fun asBoolean(p: P): Boolean?

    fun asPropertyObject(p: P?): PropertyObject<P>?

    fun getProperty(p: P, path: List<String>): P?

    fun arrayLength(p: P?): Int?

    fun arrayIndex(p: P?, i: Int): P?
}
