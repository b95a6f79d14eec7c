/*
 * Captures List<String> as a generic type so Gson can serialize cluster tags.
 */
package storage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ClusterTagsWriteToken extends TypeToken<List<String>> {
    public ClusterTagsWriteToken() {}
}
