/*
 * Supplies a coroutine exception handler element, stored under the constructor's key, whose
 * handler does nothing with any uncaught exception.
 */
package com.obleno.datacollector.endpoint;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class EmptyExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * The base element keeps the key so a coroutine context can find this handler by it.
     */
    public EmptyExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Uncaught coroutine exceptions are ignored.
    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable th) {
    }
}
