/*
 * Sends the JSON to the selected sessions every time. Unlike SaveTask, it does not compare with
 * the last state or check for an empty result. The background step only turns the JSON into a
 * string. onResult calls publish with the task's timestamp on each registered session whose id is
 * in the set, then calls super so the listener can start the next task.
 */
package com.obleno.omsdk.tasks;

import com.obleno.omsdk.registry.SessionRegistry;
import com.obleno.omsdk.session.TrackedSession;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public final class SendTask extends JsonTask {
    public SendTask(JsonHolder h, HashSet<String> ids, JSONObject json, long timestamp) {
        super(h, ids, json, timestamp);
    }

    @Override
    public final Object doInBackground(Object... params) {
        return json.toString();
    }

    @Override
    public final void onPostExecute(Object s) {
        super.onPostExecute(s);
    }

    @Override
    public final void onResult(String result) {
        // With no registry instance nothing is sent, but the callback below still fires.
        SessionRegistry registry = SessionRegistry.instance;
        if (registry != null) {
            for (TrackedSession p : Collections.unmodifiableCollection(registry.sessions)) {
                if (ids.contains(p.id)) {
                    p.publisher.publish(result, timestamp);
                }
            }
        }
        super.onResult(result);
    }
}
