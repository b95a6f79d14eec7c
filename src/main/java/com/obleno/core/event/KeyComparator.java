/*
 * Orders QueuedItem objects by ascending priority through Kotlin's compareValues; an argument of
 * any other type throws ClassCastException.
 */
package com.obleno.core.event;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import com.obleno.core.config.QueuedItem;

public final class KeyComparator implements Comparator {
    @Override
    public final int compare(Object queuedItem, Object queuedItem2) {
        return ComparisonsKt.compareValues(((QueuedItem) queuedItem).priority, ((QueuedItem) queuedItem2).priority);
    }
}
