package com.welredor.android

/**
 * Properties sent with an event: strings, numbers, booleans, lists and nested properties.
 */
class EventProperties internal constructor(private val values: Map<String, Any?>) {

    class Builder {
        private val values = linkedMapOf<String, Any?>()

        fun with(key: String, value: Any?): Builder = apply { values[key] = value }

        fun build(): EventProperties = EventProperties(values.toMap())
    }

    /** The values as plain maps and lists, leaving out nulls. */
    internal fun toMap(): Map<String, Any> =
        values.mapNotNull { (k, v) -> plain(v)?.let { k to it } }.toMap()

    private fun plain(v: Any?): Any? =
        when (v) {
            is EventProperties -> v.toMap()
            is Iterable<*> -> v.mapNotNull(::plain)
            else -> v
        }

    override fun equals(other: Any?): Boolean = other is EventProperties && other.values == values

    override fun hashCode(): Int = values.hashCode()

    override fun toString(): String = toMap().toString()

    companion object {
        /** A value the back end replaces with what it knows of the sender's internet provider. */
        @JvmStatic
        val ISP_INFO: String = "\$ip_isp_info"

        /** A value the back end replaces with what it knows of the sender's location. */
        @JvmStatic
        val GEO_INFO: String = "\$ip_geo_info"

        /** One set of properties from several; where a key stands twice, the earlier one holds. */
        @JvmStatic
        fun merge(vararg properties: EventProperties?): EventProperties? =
            properties.filterNotNull().takeIf { it.isNotEmpty() }?.let { ps ->
                EventProperties(ps.reversed().fold(mapOf()) { acc, p -> acc + p.values })
            }
    }
}
