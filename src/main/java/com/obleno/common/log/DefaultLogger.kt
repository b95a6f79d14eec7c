package com.obleno.common.log

/** Short forms of AdLogger.log for the SDK's modules. */
object DefaultLogger {
    fun d(tag: String, message: String) = AdLogger.log(LogType.d, tag, message)

    fun i(tag: String, message: String) = AdLogger.log(LogType.i, tag, message)

    fun e(tag: String, message: String) = AdLogger.log(LogType.e, tag, message)
}
