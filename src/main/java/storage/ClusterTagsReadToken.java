/*
 * Captures List<String> as a generic type so Gson can deserialize cluster tags.
 */
package storage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ClusterTagsReadToken extends TypeToken<List<String>> {
    public ClusterTagsReadToken() {}
}
