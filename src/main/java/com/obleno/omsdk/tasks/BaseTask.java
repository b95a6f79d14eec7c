/*
 * Base for AsyncTasks that act on a shared JsonHolder and report completion to a single
 * TaskCallback. onPostExecute casts the background result to String and passes it to onResult.
 * Subclasses extend onResult and call super last, so the callback fires after their own work.
 */
package com.obleno.omsdk.tasks;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class BaseTask extends AsyncTask {
    public final JsonHolder holder;
    public TaskCallback listener;

    public BaseTask(JsonHolder h) {
        holder = h;
    }

    public final void setListener(TaskCallback l) {
        listener = l;
    }

    @Override
    public void onPostExecute(Object result) {
        onResult((String) result);
    }

    public void onResult(String result) {
        if (null != listener) {
            listener.onTaskComplete(this);
        }
    }

    public final void executeOn(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }
}
