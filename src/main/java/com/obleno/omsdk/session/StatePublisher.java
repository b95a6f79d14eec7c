package com.obleno.omsdk.session;

/**
 * Keeps the state last published for a session, whole or as an update, and when.
 */
public final class StatePublisher {
    public String state;
    public long timestamp;

    public synchronized void publish(String json, long time) {
        state = json;
        timestamp = time;
    }

    public synchronized void publishUpdate(String json, long time) {
        publish(json, time);
    }
}
