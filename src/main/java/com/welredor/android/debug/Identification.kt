package com.welredor.android.debug

import java.util.Date

/**
 * Debug event recording an identification of the user under an alias
 */
data class Identification(
    override val tag: String,
    override val alias: String,
    val expiry: Date?,
    override val priority: Int?,
    override val time: Date,

    val insertionResult: InsertionResult
) : Identify {

    /**
     * Result of inserting the identification
     */
    enum class InsertionResult {
        /**
         * The identification was inserted
         */
        Success,

        /**
         * Nothing was inserted as the identification had already expired
         */
        AlreadyExpired
    }
}
