package com.welredor.android.identity

import com.welredor.android.errorreporting.ErrorReporter

/**
 * A source of one alias of the user (under [tag]) that the SDK keeps in the identity it sends:
 * set when known, removed when cleared.
 */
abstract class AliasProvider(val tag: String) {
    private var known = false
    private var alias: String? = null
    private var listener: ((String?) -> Unit)? = null
    private var errorReporter: ErrorReporter? = null

    /** Hands each alias, the one known so far first, to [listener]; errors to [errorReporter]. */
    @Synchronized
    internal fun observe(errorReporter: ErrorReporter, listener: (String?) -> Unit) {
        this.errorReporter = errorReporter
        this.listener = listener
        if (known) listener(alias)
    }

    @Synchronized
    protected fun setAlias(alias: String) {
        known = true
        this.alias = alias
        listener?.invoke(alias)
    }

    @Synchronized
    protected fun clearAlias() {
        known = true
        alias = null
        listener?.invoke(null)
    }

    protected fun reportError(throwable: Throwable) {
        errorReporter?.report("Alias provider $tag failed", throwable)
    }
}
