/*
 * When installed in a coroutine context as its exception handler, this element swallows uncaught
 * failures without logging or rethrowing them.
 */
package com.obleno.core.topics3;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Coroutine exception handler that ignores every exception.
 */
public final class SilentExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * For the coroutine machinery to find this element, callers must pass
     * CoroutineExceptionHandler.Key.
     */
    public SilentExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        // ignore exceptions
    }
}
