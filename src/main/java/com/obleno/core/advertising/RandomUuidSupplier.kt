/*
 * Supplies a new random (version 4) UUID string on every call.
 */
package com.obleno.core.advertising

import java.util.UUID

internal object RandomUuidSupplier : Function0<String> {
    override fun invoke(): String = UUID.randomUUID().toString()
}
