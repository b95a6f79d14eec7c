package com.obleno.common.log

/** Android log levels, by their android.util.Log letters. */
enum class LogType(val priority: Int) {
    v(android.util.Log.VERBOSE),
    d(android.util.Log.DEBUG),
    i(android.util.Log.INFO),
    w(android.util.Log.WARN),
    e(android.util.Log.ERROR)
}
