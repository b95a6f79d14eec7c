/*
 * Resumes a suspended coroutine with the Boolean it receives, which turns a callback into a
 * suspend result.
 */
package com.obleno.core.zc

import kotlin.coroutines.Continuation

internal class ResumeBooleanCallback(
    private val continuation: Continuation<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        continuation.resumeWith(Result.success(success))
    }
}
