// Stand-in for Play services tasks' Tasks (Play services are not on this host): the stand-in's
// tasks are already complete, so await answers the result or throws the failure wrapped as the
// real one does.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {}

    public static <T> T await(Task<T> task) throws ExecutionException {
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
