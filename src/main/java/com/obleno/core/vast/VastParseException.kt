package com.obleno.core.vast

/** The VAST document cannot be read: not XML, or not a VAST root. */
class VastParseException(message: String?, cause: Throwable? = null) : Exception(message, cause)
