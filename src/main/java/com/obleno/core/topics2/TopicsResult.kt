package com.obleno.core.topics2

/**
 * Each result carries a numeric status code fixed by its subclass, and the payload it came with.
 * Abstract rather than sealed: the Java values extend it.
 */
internal abstract class TopicsResult(val statusCode: Int, val payload: Any? = null)
