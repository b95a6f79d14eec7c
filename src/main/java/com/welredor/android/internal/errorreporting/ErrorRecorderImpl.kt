/*
 * Records one error through the DAO while enforcing a quota per period. It reads the current
 * configuration, computes the start of a sliding window from the injected clock, and lets the DAO
 * decide whether the error still fits. Anything thrown along the way becomes Other, and a null DAO
 * result becomes ErrorQuotaReached.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import arrow.core.flatMap
import arrow.core.left
import arrow.core.right
import com.welredor.android.config.ConfigProvider
import com.welredor.android.internal.errorreporting.db.ErrorDao
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.rx2.awaitFirstOrElse

internal class ErrorRecorderImpl(
    private val errorDao: ErrorDao,
    private val configProvider: ConfigProvider,
    private val currentTimeFunc: () -> Long
) : ErrorRecorder {

    override suspend fun recordError(error: ErrorEntity): Either<ErrorRecorder.RecordErrorFailure, Unit> =
        Either.catch {
            // If the configuration stream completes without emitting, the default fallback
            // configuration is used instead, so a quota always applies.
            val config = configProvider.configuration.awaitFirstOrElse {
                ConfigProvider.defaultConfigFallback()
            }

            val currentTimeInMillis = currentTimeFunc.invoke()
            val period = TimeUnit.SECONDS
                .toMillis(config.errorQuotaPeriodInSeconds.toLong())

            // The window starts at now minus the period. For example, at now=1,000,000 ms with
            // errorQuotaPeriodInSeconds=60, errors since 940,000 ms count toward errorQuotaLimit.
            val from = Date(currentTimeInMillis - period)

            // An exception from the DAO is caught by Either.catch and mapped to Other below, so
            // the quota check in flatMap only sees successful results.
            errorDao.cullAndAttemptToReportError(
                error = error,
                since = from,
                quota = config.errorQuotaLimit
            )
        }.mapLeft { e ->
            ErrorRecorder.RecordErrorFailure.Other(e)
        }.flatMap { res ->
            // Dao query returns null if error quota limit was reached
            if (res == null) ErrorRecorder.RecordErrorFailure.ErrorQuotaReached.left() else Unit.right()
        }
}
