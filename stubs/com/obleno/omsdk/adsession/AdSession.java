// Stand-in for the Open Measurement SDK's AdSession (the OM SDK, carried here under
// com.obleno.omsdk, is not served by any registry; its measurement scripts run in a web view this
// host lacks): a session for one creative that keeps, in order, the events it is given between
// start and finish, and what verification scripts it was set up with.
package com.obleno.omsdk.adsession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSession {
    private final CreativeType creativeType;
    private final List<String> verificationScriptUrls;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private boolean started;
    private boolean finished;

    private AdSession(CreativeType creativeType, List<String> verificationScriptUrls) {
        this.creativeType = creativeType;
        this.verificationScriptUrls = new ArrayList<>(verificationScriptUrls);
    }

    public static AdSession createAdSession(CreativeType creativeType, List<String> verificationScriptUrls) {
        return new AdSession(creativeType, verificationScriptUrls);
    }

    public void start() {
        if (!started && !finished) {
            started = true;
            events.add("start");
        }
    }

    public void finish() {
        if (started && !finished) {
            finished = true;
            events.add("finish");
        }
    }

    public void error(ErrorType errorType, String message) {
        record("error:" + errorType + ":" + message);
    }

    /** Keeps an event only while the session runs, as the measurement does. */
    public void record(String event) {
        if (started && !finished) {
            events.add(event);
        }
    }

    /** The events of this session so far, in order. */
    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
