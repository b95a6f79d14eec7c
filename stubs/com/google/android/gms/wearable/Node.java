// Stand-in for Play services wearable's Node (the Play services app that reaches watches is not
// on this host): a connected device as the node client reports it.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
