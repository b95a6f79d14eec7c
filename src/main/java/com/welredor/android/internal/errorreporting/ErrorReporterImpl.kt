/*
 * Turns a reported message and an optional throwable into an ErrorEntity and hands it to
 * ErrorRecorder on a background coroutine. An atomic flag admits one report at a time per
 * instance: calls that arrive while a report is running are dropped, and the flag is cleared when
 * the launched block finishes. The entity combines the platform, user id, a short script version
 * string, the message, the stack trace, and host app and device details. Outcomes and failures are
 * written to the logger rather than thrown to the caller.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import com.welredor.android.context.PlatformProvider
import com.welredor.android.engine.ScriptProvider
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.identify.UserIdProvider
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import com.welredor.android.internal.errorreporting.db.model.HostApp
import com.welredor.android.logging.Logger
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirstOrElse
import kotlinx.coroutines.withTimeout

class ErrorReporterImpl(
    private val errorRecorder: ErrorRecorder,
    private val userIdProvider: UserIdProvider,
    private val scriptProvider: ScriptProvider,
    private val platformProvider: PlatformProvider,
    private val appId: String?,
    private val appVersion: String?,
    private val manufacturer: String?,
    private val osVersion: String?,
    private val logger: Logger,
    private val coroutineScope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val currentTimeFunc: () -> Long
) : ErrorReporter {

    // Used to ensure that we can only report 1 error on a given instance at any one time
    private val isReporting = AtomicBoolean(false)

    /**
     * Returns at once; the work runs in coroutineScope on the given dispatcher, which is IO by
     * default.
     */
    override fun report(message: String, throwable: Throwable?) {
        // If we're already in the process of reporting, drop the additional error
        if (!isReporting.compareAndSet(false, true)) {
            return
        }

        // The timestamp is taken before the coroutine is launched
        val now = Date(currentTimeFunc())
        // The flag is reset only in this coroutine's finally block, so a report made while this
        // one runs is discarded, not queued.
        coroutineScope.launch(dispatcher) {
            try {
                // jsVersion becomes a descriptive string on script error, "Script is not yet
                // ready" on an empty stream, and "Error: " plus the exception class name on the 5
                // second timeout or any other exception.
                val jsVersion = try {
                    withTimeout(5_000) {
                        // If the whole script matches SCRIPT_HEADER_REGEX, its last capture group
                        // is kept; otherwise the full text is kept. Either way it is cut to 100
                        // characters.
                        val script = scriptProvider.script
                            .onErrorReturn { "Script loading error: ${it::class.qualifiedName}" }
                            .awaitFirstOrElse { "Script is not yet ready" }

                        (SCRIPT_HEADER_REGEX.matchEntire(script)?.groupValues?.last() ?: script).take(100)
                    }
                } catch (e: Throwable) {
                    "Error: ${e::class.qualifiedName}"
                }
                val hostPlatform = platformProvider.platform
                val userId = userIdProvider.userId()
                // The message is capped at 10240 characters, and the stack trace is null when no
                // throwable was passed.
                val safeMessage = message.take(10240)
                val stacktrace = throwable?.stackTraceToString()

                // scriptUrl and additionalDetails are left null. Missing manufacturer or OS
                // version values get placeholder text.
                val error = ErrorEntity(
                    hostPlatform = hostPlatform,
                    sdkVersion = "v1.9.4 (54)",
                    scriptUrl = null,
                    jsVersion = jsVersion,
                    createdAt = now,
                    userId = userId,
                    errorMessage = safeMessage,
                    throwableStacktrace = stacktrace,
                    additionalDetails = null,
                    hostApp = HostApp(appId, packageVersion = appVersion),
                    hostDeviceAndOsVersion = "${manufacturer ?: "Manufacturer unavailable"} (${osVersion
                        ?: "OS version unavailable"})"
                )

                // Quota and recording failures come back as Left values rather than exceptions,
                // and the when below logs each case.
                val res = errorRecorder.recordError(error)

                when (res) {
                    is Either.Right -> logger.d { "Error recorded" }

                    is Either.Left -> when (val f = res.value) {
                        // Both failure branches attach the caller's original throwable to the log
                        // entry. For Other, the recording exception appears only through f's text.
                        ErrorRecorder.RecordErrorFailure.ErrorQuotaReached -> logger.e(
                            throwable
                        ) { "Error quota reached, error not recorded" }

                        is ErrorRecorder.RecordErrorFailure.Other -> logger.e(throwable) {
                            "Could not record error: $f"
                        }
                    }
                }
            } catch (e: Throwable) {
                // Exceptions from building the entity, such as a failing user id lookup, end up
                // here and are only logged.
                logger.e(throwable) { "Unexpected error while reporting error: ${e.message}" }
            } finally {
                // Clearing the flag whatever the outcome lets the next report call go ahead.
                isReporting.set(false)
            }
        }
    }
}
