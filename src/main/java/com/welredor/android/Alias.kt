package com.welredor.android

import java.util.Date

/** One of the ids the user is known by, under its tag ("email_sha256", "aaid"...). */
data class Alias(val tag: String, val identity: String, val priority: Int? = null, val expiry: Date? = null) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(tag: String, identity: String, priority: Int? = null, expiry: Date? = null): Alias =
            Alias(tag, identity, priority, expiry)
    }
}
