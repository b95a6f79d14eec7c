package com.ad.core.utils.phone

/** The outcome of a request: what it gave, or why it failed. */
sealed class ResultIO {
    abstract val success: Any?
    abstract val failure: Any?

    class Success(override val success: Any?) : ResultIO() {
        override val failure: Any? = null
    }

    class Failure(override val failure: Error) : ResultIO() {
        override val success: Any? = null
    }
}
