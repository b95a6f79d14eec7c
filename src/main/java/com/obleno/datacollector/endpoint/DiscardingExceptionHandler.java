/*
 * Supplies a coroutine exception handler element, stored under the key given to its constructor,
 * whose handler drops every uncaught exception it receives.
 */
package com.obleno.datacollector.endpoint;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class DiscardingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * The key goes straight to the base element, which uses it to place this handler in a
     * coroutine context.
     */
    public DiscardingExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Uncaught coroutine exceptions are ignored.
    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable th) {
    }
}
