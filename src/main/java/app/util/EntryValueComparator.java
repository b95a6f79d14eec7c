package app.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Compares {@link Map.Entry} objects
 * based on their values, in descending order.
 *
 */
public final class EntryValueComparator implements Comparator {

    @Override
    public final int compare(final Object a, final Object b) {
        // The arguments are swapped to give descending order; values must be mutually Comparable,
        // and a null value throws.
        return ((Comparable) ((Map.Entry) b).getValue()).compareTo(((Map.Entry) a).getValue());
    }
}
