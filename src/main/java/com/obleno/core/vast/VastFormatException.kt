package com.obleno.core.vast

/** A VAST element holds a value of the wrong form, e.g. a non-integer Expires. */
class VastFormatException(val value: String, val tag: String) : Exception("Invalid value \"$value\" in <$tag>")
