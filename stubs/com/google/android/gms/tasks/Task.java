// Stand-in for Play services tasks' Task (Play services are not on this host): a task that is
// already complete, with a result or a failure; listeners run on the executor they are given.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

public class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        if (failure == null) {
            executor.execute(() -> listener.onSuccess(result));
        }
        return this;
    }

    /** The listener runs at once: the task is already complete. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (failure == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    /** The listener runs at once: the task is already complete. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }

    /** Called by kotlinx-coroutines-play-services' Task.await(). */
    public boolean isComplete() {
        return true;
    }

    public boolean isCanceled() {
        return false;
    }

    public boolean isSuccessful() {
        return failure == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return failure;
    }

    /** The listener runs at once: the task is already complete. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        if (failure != null) {
            executor.execute(() -> listener.onFailure(failure));
        }
        return this;
    }

    /** The listener runs on the activity's main thread. */
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        if (failure == null) {
            activity.runOnUiThread(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (failure != null) {
            activity.runOnUiThread(() -> listener.onFailure(failure));
        }
        return this;
    }
}
