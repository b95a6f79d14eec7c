package com.obleno.omsdk.session;

/**
 * A measured session: its id and the publisher its state goes out through.
 */
public final class TrackedSession {
    public final String id;
    public final StatePublisher publisher;

    public TrackedSession(String id, StatePublisher publisher) {
        this.id = id;
        this.publisher = publisher;
    }
}
