/*
 * Maps an integer raw value to its CompanionResourceType constant by checking each constant in
 * order.
 */
package com.obleno.core.companion

import com.ad.core.companion.CompanionResourceType

internal class CompanionResourceTypeResolver {

    fun toCompanionResourceType(rawValue: Int): CompanionResourceType? {
        for (type in CompanionResourceType.values()) {
            if (type.rawValue == rawValue) {
                return type
            }
        }
        // A raw value that matches no constant yields null rather than an exception.
        return null
    }
}
