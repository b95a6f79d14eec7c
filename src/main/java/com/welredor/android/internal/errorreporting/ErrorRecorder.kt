/*
 * Declares the contract for storing one error report under a quota. The sealed failure type
 * separates a reached quota from any other thrown failure. The companion factory builds the
 * implementation from a DAO, a configuration source and a clock.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import com.welredor.android.config.ConfigProvider
import com.welredor.android.internal.errorreporting.db.ErrorDao
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity

interface ErrorRecorder {

    suspend fun recordError(
        error: ErrorEntity
    ): Either<RecordErrorFailure, Unit>

    sealed class RecordErrorFailure {
        object ErrorQuotaReached : RecordErrorFailure()

        data class Other(val e: Throwable) : RecordErrorFailure()
    }

    companion object {

        /**
         * currentTimeFunc is expected to return epoch milliseconds, because the implementation
         * subtracts a period in milliseconds from it to find the quota window.
         */
        internal operator fun invoke(
            errorDao: ErrorDao,
            configProvider: ConfigProvider,
            currentTimeFunc: () -> Long
        ): ErrorRecorder = ErrorRecorderImpl(errorDao, configProvider, currentTimeFunc)
    }
}
