package com.welredor.android.engine

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType

/** Events' properties as the query engine reads them: maps, lists, strings, numbers, booleans. */
internal object MapPropertyType : PropertyType<Any> {
    override fun asNumber(p: Any): Double? = (p as? Number)?.toDouble() ?: (p as? String)?.toDoubleOrNull()

    override fun asString(p: Any): String? = p as? String

    override fun asTime(p: Any): Long? = (p as? Number)?.toLong()

    override fun asBoolean(p: Any): Boolean? = p as? Boolean

    override fun asPropertyObject(p: Any?): PropertyObject<Any>? = (p as? Map<*, *>)?.let(::MapPropertyObject)

    override fun getProperty(p: Any, path: List<String>): Any? = (p as? Map<*, *>)?.let { MapPropertyObject(it).getProperty(path) }

    override fun arrayLength(p: Any?): Int? = (p as? List<*>)?.size

    override fun arrayIndex(p: Any?, i: Int): Any? = (p as? List<*>)?.getOrNull(i)
}

internal class MapPropertyObject(private val map: Map<*, *>) : PropertyObject<Any> {
    override fun getProperty(path: List<String>): Any? =
        path.fold(map as Any?) { value, key -> (value as? Map<*, *>)?.get(key) }
}
