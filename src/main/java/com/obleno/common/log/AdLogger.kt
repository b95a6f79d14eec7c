package com.obleno.common.log

import android.util.Log

/** The SDK's log: messages go to android.util.Log under the SDK's tag prefix. */
object AdLogger {
    private const val TAG_PREFIX = "Obleno-"

    fun log(type: LogType, tag: String, message: String) {
        Log.println(type.priority, TAG_PREFIX + tag, message)
    }

    /** A misuse of the SDK, always logged as an error. */
    fun logCritical(message: String) {
        log(LogType.e, "Critical", message)
    }
}
