/*
 * Notified by a task after it has handled its result.
 */
package com.obleno.omsdk.tasks;

public interface TaskCallback {
    void onTaskComplete(BaseTask task);
}
