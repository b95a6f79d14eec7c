/*
 * Tree of request nodes, each holding a kind, an optional result or error, and its children; the
 * tree can be walked pre-order with flatten or reduced to its leaves.
 */
package com.obleno.core.adrequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * @property children Child [RequestNode]s.
 * @property parent Optional parent [RequestNode].
 * @property kind The node's [NodeType].
 * @property result Optional result.
 * @property error Optional recorded error.
 */
public final class RequestNode {
    public NodeType kind;
    public RequestNode parent;
    public Pair result;
    public Error error;
    /**
     * Null marks a leaf; an empty list makes leaves() yield nothing for this node.
     */
    public List children;

    /**
     * Pre-order walk: for a root with leaf children A and B the result is [root, A, B].
     */
    public final List flatten() {
        List list = CollectionsKt.mutableListOf(this);
        Iterable<RequestNode> iterable = this.children;
        if (iterable != null) {
            for (RequestNode child : iterable) {
                list.addAll(child.flatten());
            }
        }
        return list;
    }

    public final ArrayList leaves() {
        ArrayList list = new ArrayList();
        Iterable iterable = this.children;
        if (iterable == null) {
            list.add(this);
        } else {
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                list.addAll(((RequestNode) iterator.next()).leaves());
            }
        }
        return list;
    }
}
