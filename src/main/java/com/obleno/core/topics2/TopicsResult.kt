package com.obleno.core.topics2

/**
 * Each result carries a numeric status code fixed by its subclass.
 */
internal sealed class TopicsResult(val statusCode: Int)
