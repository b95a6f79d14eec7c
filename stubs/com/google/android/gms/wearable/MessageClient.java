// Stand-in for Play services wearable's MessageClient (the Play services app that reaches watches
// is not on this host): a message to a connected node is kept in that node's inbox, one to any
// other node fails.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageClient {
    static final List<OnMessageReceivedListener> listeners = new CopyOnWriteArrayList<>();
    static final Map<String, List<MessageEvent>> inboxes = new ConcurrentHashMap<>();

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        for (Node node : NodeClient.connected) {
            if (node.getId().equals(nodeId)) {
                List<MessageEvent> inbox = inboxes.computeIfAbsent(nodeId, id -> new CopyOnWriteArrayList<>());
                inbox.add(new Message(path, data));
                return new Task<>(inbox.size(), null);
            }
        }
        return new Task<>(null, new IllegalStateException("Node " + nodeId + " is not connected"));
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        listeners.add(listener);
        return new Task<>(null, null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return new Task<>(listeners.remove(listener), null);
    }

    /** What was sent to a node, in order. */
    public static List<MessageEvent> received(String nodeId) {
        List<MessageEvent> inbox = inboxes.get(nodeId);
        return inbox == null ? new ArrayList<>() : new ArrayList<>(inbox);
    }

    static final class Message implements MessageEvent {
        private final String path;
        private final byte[] data;

        Message(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }
    }
}
