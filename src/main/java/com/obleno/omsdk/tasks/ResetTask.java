/*
 * Clears lastState on the holder, which must be a StateTracker, so the next SaveTask has no stored
 * state to compare against.
 */
package com.obleno.omsdk.tasks;

import com.obleno.omsdk.state.StateTracker;

public final class ResetTask extends BaseTask {

    public ResetTask(JsonHolder h) {
        super(h);
    }

    @Override
    public final Object doInBackground(Object... args) {
        ((StateTracker) holder).lastState = null;
        return null;
    }
}
