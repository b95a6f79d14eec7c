// Stand-in for Play services wearable's Wearable entry point (the Play services app that reaches
// watches is not on this host): hands out the node and message clients of this stand-in.
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {
    private Wearable() {}

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }
}
