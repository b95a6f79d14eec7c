package com.ad.core.utils.common.extension

/** "true"/"1"/"yes" (any case, trimmed) read as true, anything else as false. */
fun String.toBooleanPermissive(): Boolean =
    when (trim().lowercase()) {
        "true", "1", "yes" -> true
        else -> false
    }

/** A VAST duration "HH:MM:SS" or "HH:MM:SS.mmm" (or plain seconds) in seconds; null when it does not read. */
fun String.parseToDurationInDouble(): Double? {
    val parts = trim().split(":")
    if (parts.size > 3 || parts.any { it.isEmpty() }) return null
    var seconds = 0.0
    for (part in parts) {
        seconds = seconds * 60 + (part.toDoubleOrNull() ?: return null)
    }
    return seconds
}

/** Seconds to whole milliseconds. */
fun Double.toMillisecondsTimestamp(): Long = (this * 1000).toLong()

/** Milliseconds to seconds. */
fun Long.toSecondsTimestamp(): Double = this / 1000.0
