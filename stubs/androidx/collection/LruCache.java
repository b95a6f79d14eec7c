// Stand-in for androidx.collection's LruCache (AAR only, not on a plain class path): only the members this project calls.
package androidx.collection;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache that holds at most maxSize units (sizeOf per entry, 1 by default) and evicts the least
 * recently used entries when over. Thread-safe; entryRemoved runs outside the lock.
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<>(0, 0.75f, true);
    private final int mMaxSize;
    private int mSize;

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        mMaxSize = maxSize;
    }

    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            return mMap.get(key);
        }
    }

    /** Returns the value previously held under key, or null. */
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        V previous;
        synchronized (this) {
            mSize += safeSizeOf(key, value);
            previous = mMap.put(key, value);
            if (previous != null) {
                mSize -= safeSizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }
        trimToSize(mMaxSize);
        return previous;
    }

    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        V previous;
        synchronized (this) {
            previous = mMap.remove(key);
            if (previous != null) {
                mSize -= safeSizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }
        return previous;
    }

    public final synchronized int size() {
        return mSize;
    }

    /** Evicts least recently used entries until the total size is at most maxSize. */
    private void trimToSize(int maxSize) {
        List<Map.Entry<K, V>> evicted = new ArrayList<>();
        synchronized (this) {
            Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
            while (mSize > maxSize && it.hasNext()) {
                Map.Entry<K, V> eldest = it.next();
                evicted.add(new AbstractMap.SimpleEntry<>(eldest));
                mSize -= safeSizeOf(eldest.getKey(), eldest.getValue());
                it.remove();
            }
        }
        for (Map.Entry<K, V> e : evicted) {
            entryRemoved(true, e.getKey(), e.getValue(), null);
        }
    }

    private int safeSizeOf(K key, V value) {
        int size = sizeOf(key, value);
        if (size < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return size;
    }

    /** Size of one entry in the units of maxSize; 1 unless overridden. */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    /** Called after an entry was evicted (evicted true), removed or replaced (newValue set). */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }
}
