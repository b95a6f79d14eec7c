/*
 * Formats a number's low byte as two lowercase hex digits, e.g. 300 gives 2c.
 */
package com.obleno.core.podcastads

internal object HexByteFormatter : (Number) -> String {
    override fun invoke(value: Number): String {
        return "%02x".format(value.toByte())
    }
}
