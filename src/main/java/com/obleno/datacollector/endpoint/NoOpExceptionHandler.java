/*
 * Supplies a coroutine exception handler element, stored under the constructor's key, that
 * silently drops every uncaught exception.
 */
package com.obleno.datacollector.endpoint;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class NoOpExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * The key is handed to the base element, which uses it to place this handler in a coroutine
     * context.
     */
    public NoOpExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Uncaught coroutine exceptions are ignored.
    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable th) {
    }
}
