// Stand-in for Play services cast's CastSession (not served by any reachable registry): only the
// members this project calls. A session made by SessionManager when a cast route is selected; it
// owns one RemoteMediaClient and keeps the message callbacks it is given (no messages arrive).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> messageCallbacks = new HashMap<>();

    CastSession() {
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback)
            throws IOException {
        if (namespace == null || namespace.isEmpty()) {
            throw new IllegalArgumentException("namespace cannot be empty");
        }
        messageCallbacks.put(namespace, callback);
    }
}
