package com.welredor.android.context

/** The host platform errors are reported from. */
interface PlatformProvider {
    val platform: String
}
