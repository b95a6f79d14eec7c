/*
 * A coroutine context element registered under the key given to its constructor; every uncaught
 * exception handed to it is dropped without logging or rethrowing.
 */
package com.obleno.core.coroutine;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class SilentExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Pass CoroutineExceptionHandler.Key here so coroutines find this element as their exception
     * handler.
     */
    public SilentExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Uncaught coroutine exceptions are ignored.
    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
    }
}
