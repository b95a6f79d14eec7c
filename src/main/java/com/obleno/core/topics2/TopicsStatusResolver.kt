/*
 * Returns the MergeType whose value equals the string, or OVERRIDE when none matches.
 */
package com.obleno.core.topics2

internal class TopicsStatusResolver {
    fun fromValueOrDefault(value: String) =
        MergeType.values().firstOrNull { it.value == value } ?: MergeType.OVERRIDE
}
