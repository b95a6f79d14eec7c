/*
 * Declares an empty internal class whose only member is an empty companion object.
 */
package com.obleno.core.companion

internal class CompanionDefaults {
    companion object
}
