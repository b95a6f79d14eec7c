/*
 * Runs BaseTasks one at a time, in the order they are enqueued. enqueue sets the queue as the
 * task's listener and starts the task at once if none is running. Each finished task calls
 * onTaskComplete, which clears current and starts the next pending task.
 */
package com.obleno.omsdk.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskQueue implements TaskCallback {

    public final ThreadPoolExecutor executor;

    public final ArrayDeque pending = new ArrayDeque();

    /**
     * Not null while a task is running, and enqueue checks it to decide whether to start a task
     * now.
     */
    public BaseTask current = null;

    public TaskQueue() {
        // single-threaded executor, tasks run one after another
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, queue);
    }

    public final void runNext() {
        current = (BaseTask) pending.poll();
        if (null != current) {
            current.executeOn(executor);
        }
    }


    @Override
    public final void onTaskComplete(BaseTask task) {
        current = null;
        runNext();
    }

    public final void enqueue(BaseTask task) {
        task.setListener(this);
        pending.add(task);
        if ((null == current)) {
            runNext();
        }
    }
}
