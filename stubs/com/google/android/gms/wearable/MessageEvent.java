// Stand-in for Play services wearable's MessageEvent (the Play services app that reaches watches
// is not on this host): a message received from a node.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
