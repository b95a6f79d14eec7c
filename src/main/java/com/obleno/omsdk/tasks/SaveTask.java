/*
 * Publishes a JSON state to the selected sessions only when it differs from the last state stored
 * on the StateTracker holder. The background step compares the states, stores the new one and
 * returns null when nothing changed. onResult then skips publishing on an empty result, or calls
 * publishUpdate on each registered session whose id is in the task's set.
 */
package com.obleno.omsdk.tasks;

import android.text.TextUtils;

import com.obleno.omsdk.registry.SessionRegistry;
import com.obleno.omsdk.session.TrackedSession;
import com.obleno.omsdk.state.StateTracker;
import com.obleno.omsdk.util.JsonUtils;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public final class SaveTask extends JsonTask {
    public SaveTask(JsonHolder h, HashSet<String> ids, JSONObject json, long timestamp) {
        super(h, ids, json, timestamp);
    }

    @Override
    public final Object doInBackground(Object... params) {
        // unchanged state yields no result
        if (JsonUtils.isSame(json, ((StateTracker) holder).lastState)) return null;

        ((StateTracker) holder).lastState = json;
        return json.toString();
    }

    @Override
    public final void onPostExecute(Object s) {
        super.onPostExecute(s);
    }

    @Override
    public final void onResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            SessionRegistry registry = SessionRegistry.instance;
            if (registry != null) {
                // Goes through a read-only view of the registry's sessions, and sessions whose id
                // is not in the set are skipped.
                for (TrackedSession p : Collections.unmodifiableCollection(registry.sessions)) {
                    if (ids.contains(p.id)) {
                        p.publisher.publishUpdate(result, timestamp);
                    }
                }
            }
        }
        // Runs even when nothing was published, so a waiting queue still moves on to its next
        // task.
        super.onResult(result);
    }
}
