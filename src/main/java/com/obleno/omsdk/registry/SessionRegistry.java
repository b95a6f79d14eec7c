package com.obleno.omsdk.registry;

import com.obleno.omsdk.session.TrackedSession;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sessions being measured, which the state tasks publish to.
 */
public final class SessionRegistry {
    public static final SessionRegistry instance = new SessionRegistry();

    public final CopyOnWriteArrayList<TrackedSession> sessions = new CopyOnWriteArrayList<>();
}
