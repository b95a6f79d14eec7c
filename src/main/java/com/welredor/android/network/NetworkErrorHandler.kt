package com.welredor.android.network

import com.welredor.android.logging.Logger
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retryWhen

/**
 * How the SDK's network flows meet failure: network errors are retried a few times with a
 * growing pause, and what still fails is logged and ends the flow.
 */
internal class NetworkErrorHandler(private val logger: Logger, private val retries: Long = 3, private val pauseMs: Long = 1_000) {

    fun <T> Flow<T>.retryWhenConnectedFlow(): Flow<T> =
        retryWhen { cause, attempt ->
            (cause is IOException && cause !is Api.HttpException && attempt < retries).also { retry ->
                if (retry) delay(pauseMs shl attempt.toInt())
            }
        }

    fun <T> Flow<T>.catchAndLogError(message: () -> String): Flow<T> =
        catch { logger.e(it, message) }
}
