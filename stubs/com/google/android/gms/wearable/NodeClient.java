// Stand-in for Play services wearable's NodeClient (the Play services app that reaches watches is
// not on this host): no watch is connected unless a test or run connects one.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NodeClient {
    static final List<Node> connected = new CopyOnWriteArrayList<>();

    /** Makes a node connected, as pairing a watch does; null disconnects them all. */
    public static void connect(Node node) {
        if (node == null) {
            connected.clear();
        } else {
            connected.add(node);
        }
    }

    public Task<List<Node>> getConnectedNodes() {
        return new Task<>(new ArrayList<>(connected), null);
    }
}
