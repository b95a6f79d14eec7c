package com.welredor.android.logging

import android.util.Log

/**
 * The SDK's log; messages are built only when written.
 */
interface Logger {
    fun i(message: () -> String)

    fun d(message: () -> String)

    fun e(throwable: Throwable? = null, message: () -> String)

    companion object {
        private const val TAG = "Welredor"

        /** Writes to the Android log. */
        val android: Logger = object : Logger {
            override fun i(message: () -> String) {
                Log.i(TAG, message())
            }

            override fun d(message: () -> String) {
                Log.d(TAG, message())
            }

            override fun e(throwable: Throwable?, message: () -> String) {
                Log.e(TAG, message(), throwable)
            }
        }
    }
}
