package com.welredor.android.errorreporting

/** Reports the SDK's own errors to its back end. */
interface ErrorReporter {
    fun report(message: String, throwable: Throwable?)
}
