package com.welredor.android.identify

/** The current user's id. */
interface UserIdProvider {
    fun userId(): String
}
